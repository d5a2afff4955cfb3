/*
 * Widget that adds one attribute path, empty until set; it extends ModelWidget directly, so unlike
 * the entity widgets it has no entity path.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.{ModelProperty, ModelElement}
import java.util.UUID

class ModelDynamicLabel(id: UUID, container: ModelElement) extends ModelWidget(id, container) {
  @ModelProperty(name = "AttributePath")
  protected var attributePath: String = ""

  def getAttributePath: String = attributePath

  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelDynamicLabel {
  def apply(container: ModelElement): ModelDynamicLabel = new ModelDynamicLabel(container)
}
