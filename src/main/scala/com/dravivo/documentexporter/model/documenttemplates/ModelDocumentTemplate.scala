/*
 * Top-level template element that holds four page margins, an optional header and footer, the
 * ordered list of widgets that forms the body, and a name that is qualified by the module that
 * contains it.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.model.projects.ModelModule
import com.dravivo.modelstorage.{ModelProperty, ModelElementImpl, ModelElement}
import java.util.UUID

class ModelDocumentTemplate(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Name")
  protected var name: String = ""
  @ModelProperty(name = "TopMargin")
  protected var topMargin: Double = .0
  @ModelProperty(name = "BottomMargin")
  protected var bottomMargin: Double = .0
  @ModelProperty(name = "LeftMargin")
  protected var leftMargin: Double = .0
  @ModelProperty(name = "RightMargin")
  protected var rightMargin: Double = .0
  @ModelProperty(name = "Header")
  protected var header: ModelHeader = null
  @ModelProperty(name = "Footer")
  protected var footer: ModelFooter = null
  @ModelProperty(name = "Widgets")
  protected var widgets: java.util.List[ModelWidget] = new java.util.ArrayList[ModelWidget]

  /**
   * Each of the four margin getters returns the stored Double unchanged, and each margin is 0.0
   * until it is set.
   */
  def getMarginTopInInch: Double = topMargin

  def getMarginBottomInInch: Double = bottomMargin

  def getMarginLeftInInch: Double = leftMargin

  def getMarginRightInInch: Double = rightMargin

  def getHeader: ModelHeader = header

  def getFooter: ModelFooter = footer

  def getWidgets: java.util.List[ModelWidget] = widgets

  /**
   * The container is cast to ModelModule, so a template held by any other kind of element throws
   * ClassCastException; a template named Invoice in module Shop gives Shop.Invoice.
   */
  def qualifiedName: String = getContainer.asInstanceOf[ModelModule].name + "." + name

  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelDocumentTemplate {
  def apply(container: ModelElement): ModelDocumentTemplate = new ModelDocumentTemplate(container)
}
