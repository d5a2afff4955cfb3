/*
 * Table row that keeps its cells in an ordered list that starts empty; getCells returns that same
 * list, so any edit made through it changes the row.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.{ModelProperty, ModelElementImpl, ModelElement}
import java.util.UUID

class ModelTableRow(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Cells")
  protected var cells: java.util.List[ModelTableCell] = new java.util.ArrayList[ModelTableCell]

  def getCells: java.util.List[ModelTableCell] = cells

  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelTableRow {
  def apply(container: ModelElement): ModelTableRow = new ModelTableRow(container)
}
