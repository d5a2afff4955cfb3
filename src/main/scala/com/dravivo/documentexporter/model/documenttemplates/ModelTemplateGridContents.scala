/*
 * Model element wrapping a single widget for template grid contents; the companion apply and the
 * one-argument constructor both create it with a null id.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.{ModelProperty, ModelElementImpl, ModelElement}
import java.util.UUID

class ModelTemplateGridContents(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  /**
   * Left null by this class; getWidget hands back whatever value the field holds, including null.
   */
  @ModelProperty(name = "Widget")
  protected var widget: ModelWidget = null

  def getWidget: ModelWidget = widget

  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelTemplateGridContents {
  def apply(container: ModelElement): ModelTemplateGridContents = new ModelTemplateGridContents(container)
}
