/*
 * Widget whose only field of its own is a caption string, empty until set; ModelTitle has the same
 * shape but is a separate type.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.{ModelProperty, ModelElement}
import java.util.UUID

class ModelStaticLabel(id: UUID, container: ModelElement) extends ModelWidget(id, container) {
  @ModelProperty(name = "Caption")
  protected var caption: String = ""

  def getCaption: String = caption

  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelStaticLabel {
  def apply(container: ModelElement): ModelStaticLabel = new ModelStaticLabel(container)
}
