/*
 * Header element with one widget, which stays null until set, and a top margin.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.{ModelProperty, ModelElementImpl, ModelElement}
import java.util.UUID

class ModelHeader(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Widget")
  protected var widget: ModelWidget = null
  /**
   * Defaults to 0.0, so a header with no stored margin gets no top margin.
   */
  @ModelProperty(name = "TopMargin")
  protected var topMargin: Double = .0

  def getWidget: ModelWidget = widget

  /**
   * In the RTF test, a template top margin of 0.8 and this value of 0.5 yield \margt1872, that is
   * 1.3 inches at 1440 twips per inch.
   */
  def getTopMargin: Double = topMargin

  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelHeader {
  def apply(container: ModelElement): ModelHeader = new ModelHeader(container)
}
