/*
 * Widget with no fields beyond its inherited name, so its type alone marks the break.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class ModelPageBreak(id: UUID, container: ModelElement) extends ModelWidget(id, container) {
  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelPageBreak {
  def apply(container: ModelElement): ModelPageBreak = new ModelPageBreak(container)
}
