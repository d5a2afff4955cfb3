/*
 * Abstract entity widget that carries grid settings (style, sort bar, cell spacing and padding,
 * microflow) in property-tagged fields, each exposed through a read-only getter, and that can be
 * built from a container alone with a null id.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.{ModelProperty, ModelElement}
import java.util.UUID

abstract class ModelMxGrid(id: UUID, container: ModelElement) extends ModelEntityWidget(id, container) {
  @ModelProperty(name = "Style")
  protected var style: ModelStyle = null
  @ModelProperty(name = "DbSortBar")
  protected var dbSortBar: ModelGridSortBar = null
  /**
   * Spacing and padding default to 0, and style and sort bar to null, when nothing sets them.
   */
  @ModelProperty(name = "CellSpacing")
  protected var cellSpacing: Int = 0
  @ModelProperty(name = "CellPadding")
  protected var cellPadding: Int = 0
  /**
   * Kept as a plain string reference, "" when no microflow is set.
   */
  @ModelProperty(name = "Microflow")
  protected var microflow: String = ""

  def getStyle: ModelStyle = style

  def getSortBar: ModelGridSortBar = dbSortBar

  def getCellSpacing: Int = cellSpacing

  def getCellPadding: Int = cellPadding

  def getMicroflow: String = microflow

  def this(container: ModelElement) {
    this(null, container)
  }
}
