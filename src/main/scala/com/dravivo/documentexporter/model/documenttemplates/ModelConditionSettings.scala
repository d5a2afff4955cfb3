/*
 * Model element with no properties of its own, built from an explicit id or, through the
 * companion's apply, from only a container and a null id.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.{ModelElementImpl, ModelElement}
import java.util.UUID

class ModelConditionSettings(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelConditionSettings {
  def apply(container: ModelElement): ModelConditionSettings = new ModelConditionSettings(container)
}
