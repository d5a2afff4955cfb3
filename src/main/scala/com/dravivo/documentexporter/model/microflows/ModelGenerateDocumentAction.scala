/*
 * Model form of a microflow action that generates a document from a named template. It carries the
 * target format and the language source as sealed-type values. It also holds the names of the file
 * and language variables, the parameter mappings from template widgets to arguments, and, for each
 * page side, an override flag with a margin string. The defaults are PDF output, the current
 * user's language, no mappings and no overrides.
 */
package com.dravivo.documentexporter.model.microflows

import com.dravivo.model.microflows.ModelMicroflowAction
import com.dravivo.modelstorage.{ModelProperty, ModelElement}
import java.util.UUID

class ModelGenerateDocumentAction(id: UUID, container: ModelElement) extends ModelMicroflowAction(id, container) {
  @ModelProperty(name = "ParameterMappings")
  protected var parameterMappings: java.util.List[ModelDocumentTemplateParameterMapping] = new java.util.ArrayList[ModelDocumentTemplateParameterMapping]
  @ModelProperty(name = "DocumentTemplate")
  protected var documentTemplate: String = ""
  @ModelProperty(name = "DocumentType")
  protected var documentType: ModelTargetDocumentType = ModelTargetDocumentType.PDF
  @ModelProperty(name = "LanguageSetting")
  protected var languageSetting: ModelLanguageSettingType = ModelLanguageSettingType.CURRENTUSER
  @ModelProperty(name = "FileVariableName")
  protected var fileVariableName: String = ""
  @ModelProperty(name = "LanguageVariableName")
  protected var languageVariableName: String = ""
  @ModelProperty(name = "OverrideTopMargin")
  protected var overrideTopMargin: Boolean = false
  @ModelProperty(name = "OverrideBottomMargin")
  protected var overrideBottomMargin: Boolean = false
  @ModelProperty(name = "OverrideLeftMargin")
  protected var overrideLeftMargin: Boolean = false
  @ModelProperty(name = "OverrideRightMargin")
  protected var overrideRightMargin: Boolean = false
  /**
   * These margins are strings, unlike the Double margins of ModelDocumentTemplate, and each one
   * pairs with the Override flag for its side; all four flags start false and all four strings
   * start empty.
   */
  @ModelProperty(name = "TopMargin")
  protected var topMargin: String = ""
  @ModelProperty(name = "BottomMargin")
  protected var bottomMargin: String = ""
  @ModelProperty(name = "LeftMargin")
  protected var leftMargin: String = ""
  @ModelProperty(name = "RightMargin")
  protected var rightMargin: String = ""

  def getParameterMappings: java.util.List[ModelDocumentTemplateParameterMapping] = parameterMappings

  def getDocumentTemplate: String = documentTemplate

  def getDocumentType: ModelTargetDocumentType = documentType

  def getLanguageSetting: ModelLanguageSettingType = languageSetting

  def getFileVariableName: String = fileVariableName

  def getLanguageVariableName: String = languageVariableName

  def getOverrideTopMargin: Boolean = overrideTopMargin

  def getOverrideBottomMargin: Boolean = overrideBottomMargin

  def getOverrideLeftMargin: Boolean = overrideLeftMargin

  def getOverrideRightMargin: Boolean = overrideRightMargin

  /**
   * Despite the InInch names, each of these four getters returns the stored string without parsing
   * it, and the string is empty by default.
   */
  def getMarginTopInInch: String = topMargin

  def getMarginBottomInInch: String = bottomMargin

  def getMarginLeftInInch: String = leftMargin

  def getMarginRightInInch: String = rightMargin

  def this(container: ModelElement) {
    this(null, container)
  }
}

object ModelGenerateDocumentAction {
  def apply(container: ModelElement): ModelGenerateDocumentAction = new ModelGenerateDocumentAction(container)
}
