/*
 * Abstract base for widgets that gives each one a name, empty until set; the test matches export
 * parameters such as Lines against this name.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.{ModelProperty, ModelElementImpl, ModelElement}
import java.util.UUID

abstract class ModelWidget(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Name")
  protected var name: String = ""

  def getName: String = name

  def this(container: ModelElement) {
    this(null, container)
  }
}
