/*
 * Grid element that adds a contents element, which is null until set, and a column count that
 * starts at 1.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.{ModelProperty, ModelElement}
import java.util.UUID

class ModelTemplateGrid(id: UUID, container: ModelElement) extends ModelMxGrid(id, container) {
  @ModelProperty(name = "Contents")
  protected var contents: ModelTemplateGridContents = null
  /**
   * No check keeps the count positive, so a stored 0 or negative value is returned unchanged.
   */
  @ModelProperty(name = "NumberOfColumns")
  protected var numberOfColumns: Int = 1

  def getContents: ModelTemplateGridContents = contents

  def getNumberOfColumns: Int = numberOfColumns

  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelTemplateGrid {
  def apply(container: ModelElement): ModelTemplateGrid = new ModelTemplateGrid(container)
}
