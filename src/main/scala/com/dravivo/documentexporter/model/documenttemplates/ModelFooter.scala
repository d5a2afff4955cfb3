/*
 * Footer element with one widget and a bottom margin; both are returned exactly as stored, with no
 * checks.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.{ModelProperty, ModelElementImpl, ModelElement}
import java.util.UUID

class ModelFooter(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Widget")
  protected var widget: ModelWidget = null
  /**
   * Defaults to 0.0, so a footer with no stored margin gets no bottom margin.
   */
  @ModelProperty(name = "BottomMargin")
  protected var bottomMargin: Double = .0

  /**
   * A footer whose Widget property was never set gives null here, so callers must test for null
   * before they use the result.
   */
  def getWidget: ModelWidget = widget

  def getBottomMargin: Double = bottomMargin

  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelFooter {
  def apply(container: ModelElement): ModelFooter = new ModelFooter(container)
}
