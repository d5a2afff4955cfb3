/*
 * Entity widget that adds a microflow name and a contents element; the microflow starts as an
 * empty string and contents as null, so getContents can return null.
 */
package com.dravivo.documentexporter.model.documenttemplates

import com.dravivo.modelstorage.{ModelProperty, ModelElement}
import java.util.UUID

class ModelDataView(id: UUID, container: ModelElement) extends ModelEntityWidget(id, container) {
  @ModelProperty(name = "Microflow")
  protected var microflow: String = ""
  @ModelProperty(name = "Contents")
  protected var contents: ModelDataViewContents = null

  def getMicroflow: String = microflow

  def getContents: ModelDataViewContents = contents

  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelDataView {
  def apply(container: ModelElement): ModelDataView = new ModelDataView(container)
}
