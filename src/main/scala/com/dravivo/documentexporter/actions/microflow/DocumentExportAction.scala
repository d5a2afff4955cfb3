/*
 * Runs a microflow step that fills a document template with objects, exports it in a chosen
 * format, and returns the resulting file object. The factory supplies already parsed expressions.
 * At execution, each parameter expression is evaluated against the microflow scope and turned into
 * a list of objects. The file variable and the language are then resolved, the model document type
 * is mapped to the generator's type, and up to four margin overrides are evaluated. All of these
 * are passed in one call to the document generator. inputConstants and inputVariableNames report
 * what the action reads, including every variable referenced by the parameter expressions.
 */
package com.dravivo.documentexporter.actions.microflow

import com.dravivo.basis.component.LocalComponent
import com.dravivo.basis.session.Language
import com.dravivo.basis.value.{ListValue, DravivoValue, NumberValue, ObjectValue}
import com.dravivo.documentexporter.DocumentGenerator.{DocType, getInstance}
import com.dravivo.documentexporter.model.microflows.{ModelLanguageSettingType, ModelTargetDocumentType}
import com.dravivo.documentexporter.model.microflows.ModelLanguageSettingType.{CURRENTUSER, PROJECTDEFAULT, VARIABLE}
import com.dravivo.languages.mxexpressions.MxExpression
import com.dravivo.modules.microflowengine.actions.MicroflowAction
import com.dravivo.modules.microflowengine.actions.MicroflowAction.referencedVariables
import com.dravivo.modules.microflowengine.microflow.{Microflow, Result}
import com.dravivo.systemwideinterfaces.core.IDravivoObject

import java.lang.Double
import java.util
import scala.jdk.CollectionConverters.MapHasAsJava

class DocumentExportAction(
    component: LocalComponent,
    parameterMapping: Map[String, MxExpression],
    templateId: String,
    modelDocType: ModelTargetDocumentType,
    languageSettingType: ModelLanguageSettingType,
    fileVariableName: String,
    languageVariableName: String,
    marginOverrides: List[MxExpression]
) extends MicroflowAction {
    override def name: String = "DocumentExport"

    /**
     * These are the keys under which inputConstants exposes the constructor values.
     */
    val DOCUMENT_TYPE = "documentType"
    val TEMPLATE_ID = "templateId"
    val LANGUAGE_SETTING_TYPE = "languageSettingType"
    val MARGIN_OVERRIDES = "marginOverrides"
    val PARAMETER_MAPPING = "parameterMapping"

    override def inputConstants: Map[String, AnyRef] = Map(
      PARAMETER_MAPPING -> parameterMapping,
      DOCUMENT_TYPE -> modelDocType,
      TEMPLATE_ID -> templateId,
      LANGUAGE_SETTING_TYPE -> languageSettingType,
      MARGIN_OVERRIDES -> marginOverrides
    )

    /**
     * Both variable names are listed whatever the language setting, so the language variable is
     * declared even when it is not read.
     */
    override def inputVariableNames: Set[String] = {
        Set(fileVariableName, languageVariableName) ++
          referencedVariables(parameterMapping.values)
    }

    def execute(microflow: Microflow): Result = {
        val context = microflow.getContext
        // A null expression means that margin is not overridden. A null expression, or one whose
        // result is not a number, yields null, which java.lang.Double allows. For example, an
        // expression giving NumberValue 1.5 yields 1.5.
        def getOverrideMargin(expr: MxExpression): Double = Option(expr)
          .map(_.evaluate(context, microflow.getScope.getVariables))
          .collect { case NumberValue(number) => Double.valueOf(number.doubleValue()) }
          .orNull

        // Because parameterMapping is a Map, this yields a Map from parameter name to object list.
        val inputParameters = for ((paramName, expr) <- parameterMapping) yield
            paramName -> getObjectList(expr.evaluate(context, microflow.getScope.getVariables))
        // If the file variable is absent or does not hold an object, the generator receives null
        // for it.
        val fileDocument = microflow.getScope.getVariable(fileVariableName).flatMap(DravivoValue.toObject).orNull
        val language = languageSettingType match {
            case CURRENTUSER => component.core.getLanguage(context)
            case PROJECTDEFAULT => component.runtime.getI18NModule.getDefaultLanguage
            case VARIABLE =>
                microflow.getScope.getVariable(languageVariableName) match {
                    case Some(languageObject) => new Language(component, DravivoValue.toObject(languageObject).get)
                    // A missing language variable aborts the action, and the message names the
                    // microflow and this action's caption.
                    case None => throw new IllegalArgumentException(s"Language object should not be null for document generation (Microflow '${microflow.getName()}', action '$caption').")
                }
        }

        // The mapping is one-to-one, so each model type has exactly one generator type.
        val docType = modelDocType match {
            case ModelTargetDocumentType.DOC => DocType.DOC
            case ModelTargetDocumentType.DOCX => DocType.DOCX
            case ModelTargetDocumentType.RTF => DocType.RTF
            case ModelTargetDocumentType.ODT => DocType.ODT
            case ModelTargetDocumentType.PDF => DocType.PDF
            case ModelTargetDocumentType.HTML => DocType.HTML
        }
        // The overrides are read by position as top, bottom, left and right. This requires at
        // least four entries, which the factory always builds.
        val dravivoObject = getInstance().exportToIDravivoObject(
            microflow.getContext,
            templateId,
            docType,
            inputParameters.asJava,
            fileDocument,
            language,
            getOverrideMargin(marginOverrides(0)), // Top
            getOverrideMargin(marginOverrides(1)), // Bottom
            getOverrideMargin(marginOverrides(2)), // Left
            getOverrideMargin(marginOverrides(3)), // Right
        )

        new Result(ObjectValue(dravivoObject))
    }

    /**
     * A single object becomes a one-element list and a list value is returned as is. Any other
     * value, such as an empty result, becomes a new empty list.
     */
    private def getObjectList(value: DravivoValue): util.List[IDravivoObject] = {
        value match {
            case objectValue: ObjectValue =>
                val list = new util.ArrayList[IDravivoObject]()
                list.add(objectValue.value)
                list
            case listValue: ListValue =>
                listValue.value
            case _ =>
                new util.ArrayList[IDravivoObject]()
        }
    }

}
