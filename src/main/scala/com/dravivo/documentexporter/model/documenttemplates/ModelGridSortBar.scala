/*
 * Sort bar element that holds an ordered list of sort items, empty at first; getSortItems returns
 * that same list, so items keep the order in which they were added.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.{ModelProperty, ModelElementImpl, ModelElement}
import java.util.UUID

class ModelGridSortBar(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "SortItems")
  protected var sortItems: java.util.List[ModelGridSortItem] = new java.util.ArrayList[ModelGridSortItem]

  def getSortItems: java.util.List[ModelGridSortItem] = sortItems

  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelGridSortBar {
  def apply(container: ModelElement): ModelGridSortBar = new ModelGridSortBar(container)
}
