/*
 * Widget with no data beyond its inherited name, so its type is all it carries.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class ModelLineBreak(id: UUID, container: ModelElement) extends ModelWidget(id, container) {
  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelLineBreak {
  def apply(container: ModelElement): ModelLineBreak = new ModelLineBreak(container)
}
