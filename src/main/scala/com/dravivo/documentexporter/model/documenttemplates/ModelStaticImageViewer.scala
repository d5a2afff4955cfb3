/*
 * Widget that holds an image reference as a plain string, empty until set; because it extends
 * ModelWidget directly, it has no entity path, unlike ModelDynamicImageViewer.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.{ModelProperty, ModelElement}
import java.util.UUID

class ModelStaticImageViewer(id: UUID, container: ModelElement) extends ModelWidget(id, container) {
  @ModelProperty(name = "Image")
  protected var image: String = ""

  def getImage: String = image

  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelStaticImageViewer {
  def apply(container: ModelElement): ModelStaticImageViewer = new ModelStaticImageViewer(container)
}
