/*
 * Model element holding one widget for a data view, read through getWidget; the companion apply
 * and the container-only constructor both build it with a null id.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.{ModelProperty, ModelElementImpl, ModelElement}
import java.util.UUID

class ModelDataViewContents(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  /**
   * Starts as null and nothing in this class assigns it, so getWidget returns null until it is set
   * elsewhere.
   */
  @ModelProperty(name = "Widget")
  protected var widget: ModelWidget = null

  def getWidget: ModelWidget = widget

  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelDataViewContents {
  def apply(container: ModelElement): ModelDataViewContents = new ModelDataViewContents(container)
}
