/*
 * Table cell with a single widget field that starts as null, so a cell with no widget gives null
 * from getWidget.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.{ModelProperty, ModelElementImpl, ModelElement}
import java.util.UUID

class ModelTableCell(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Widget")
  protected var widget: ModelWidget = null

  def getWidget: ModelWidget = widget

  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelTableCell {
  def apply(container: ModelElement): ModelTableCell = new ModelTableCell(container)
}
