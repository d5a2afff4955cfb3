/*
 * Grid column element that holds a caption and an attribute path, both empty strings until the
 * model sets them.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.{ModelProperty, ModelElementImpl, ModelElement}
import java.util.UUID

class ModelDataGridColumn(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Caption")
  protected var caption: String = ""
  /**
   * The path is kept as a raw string, and nothing here parses or checks it.
   */
  @ModelProperty(name = "AttributePath")
  protected var attributePath: String = ""

  def getCaption: String = caption

  def getAttributePath: String = attributePath

  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelDataGridColumn {
  def apply(container: ModelElement): ModelDataGridColumn = new ModelDataGridColumn(container)
}
