/*
 * One sort key, made of an attribute path and a sort order string that defaults to Ascending and
 * is not checked against any set of values.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.{ModelProperty, ModelElementImpl, ModelElement}
import java.util.UUID

class ModelGridSortItem(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  /**
   * Unlike the other fields, this one is public and has no getter, so callers read it, and can
   * overwrite it, directly.
   */
  @ModelProperty(name = "AttributePath")
  var attributePath: String = ""
  @ModelProperty(name = "SortOrder")
  protected var sortOrder: String = "Ascending"

  def getSortOrder: String = sortOrder

  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelGridSortItem {
  def apply(container: ModelElement): ModelGridSortItem = new ModelGridSortItem(container)
}
