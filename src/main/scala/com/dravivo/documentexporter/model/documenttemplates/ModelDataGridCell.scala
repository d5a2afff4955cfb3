/*
 * Model element with no properties of its own, built from an explicit id or, through the
 * companion's apply, from only a container.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.{ModelElementImpl, ModelElement}
import java.util.UUID

class ModelDataGridCell(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelDataGridCell {
  def apply(container: ModelElement): ModelDataGridCell = new ModelDataGridCell(container)
}
