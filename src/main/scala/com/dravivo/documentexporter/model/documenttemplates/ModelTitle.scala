/*
 * Widget whose only field of its own is a caption string, empty until the model sets it; it has
 * the same shape as ModelStaticLabel but is a separate type.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.{ModelProperty, ModelElement}
import java.util.UUID

class ModelTitle(id: UUID, container: ModelElement) extends ModelWidget(id, container) {
  @ModelProperty(name = "Caption")
  protected var caption: String = ""

  def getCaption: String = caption

  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelTitle {
  def apply(container: ModelElement): ModelTitle = new ModelTitle(container)
}
