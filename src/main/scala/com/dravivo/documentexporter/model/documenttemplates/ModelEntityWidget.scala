/*
 * Abstract widget base that adds an entity path, a slash-separated string such as
 * Shop.Order/Shop.Line_Order/Shop.Line, which is empty until set.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.{ModelProperty, ModelElement}
import java.util.UUID

abstract class ModelEntityWidget(id: UUID, container: ModelElement) extends ModelWidget(id, container) {
  @ModelProperty(name = "EntityPath")
  protected var entityPath: String = ""

  def getEntityPath: String = entityPath

  def this(container: ModelElement) {
    this(null, container)
  }
}
