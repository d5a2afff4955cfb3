/*
 * Pairs a widget name with an argument string for the generate-document action; both start empty,
 * and nothing here checks that the widget exists in the template.
 */
package com.dravivo.documentexporter.model.microflows

import com.dravivo.modelstorage.{ModelProperty, ModelElementImpl, ModelElement}
import java.util.UUID

class ModelDocumentTemplateParameterMapping(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "WidgetName")
  protected var widgetName: String = ""
  /**
   * The argument is held as raw text, and this class neither parses nor evaluates it.
   */
  @ModelProperty(name = "Argument")
  protected var argument: String = ""

  def getWidgetName: String = widgetName

  def getArgument: String = argument

  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelDocumentTemplateParameterMapping {
  def apply(container: ModelElement): ModelDocumentTemplateParameterMapping = new ModelDocumentTemplateParameterMapping(container)
}
