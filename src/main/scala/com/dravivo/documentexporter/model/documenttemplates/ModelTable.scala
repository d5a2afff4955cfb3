/*
 * Table widget that holds an ordered list of rows, and each row holds cells with one widget each;
 * the list starts empty and is returned as the same object.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.{ModelProperty, ModelElement}
import java.util.UUID

class ModelTable(id: UUID, container: ModelElement) extends ModelWidget(id, container) {
  @ModelProperty(name = "Rows")
  protected var rows: java.util.List[ModelTableRow] = new java.util.ArrayList[ModelTableRow]

  def getRows: java.util.List[ModelTableRow] = rows

  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelTable {
  def apply(container: ModelElement): ModelTable = new ModelTable(container)
}
