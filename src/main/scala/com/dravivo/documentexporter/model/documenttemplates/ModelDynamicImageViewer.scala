/*
 * Entity widget that adds nothing to ModelEntityWidget, so its only model data are the inherited
 * name and entity path.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class ModelDynamicImageViewer(id: UUID, container: ModelElement) extends ModelEntityWidget(id, container) {
  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelDynamicImageViewer {
  def apply(container: ModelElement): ModelDynamicImageViewer = new ModelDynamicImageViewer(container)
}
