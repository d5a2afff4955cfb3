/*
 * Grid element that adds an ordered, mutable list of columns to what ModelMxGrid holds; the list
 * starts empty, and getColumns returns that same list object rather than a copy.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.{ModelProperty, ModelElement}
import java.util.UUID

class ModelDataGrid(id: UUID, container: ModelElement) extends ModelMxGrid(id, container) {
  @ModelProperty(name = "Columns")
  protected var columns: java.util.List[ModelDataGridColumn] = new java.util.ArrayList[ModelDataGridColumn]

  def getColumns: java.util.List[ModelDataGridColumn] = columns

  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelDataGrid {
  def apply(container: ModelElement): ModelDataGrid = new ModelDataGrid(container)
}
