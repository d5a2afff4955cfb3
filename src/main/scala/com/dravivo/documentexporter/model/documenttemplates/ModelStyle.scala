/*
 * Style element whose only property is an integer border width, 0 unless the model sets it;
 * nothing here limits its range or sign.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.{ModelProperty, ModelElementImpl, ModelElement}
import java.util.UUID

class ModelStyle(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "BorderWidth")
  protected var borderWidth: Int = 0

  def getBorderWidth: Int = borderWidth

  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelStyle {
  def apply(container: ModelElement): ModelStyle = new ModelStyle(container)
}
