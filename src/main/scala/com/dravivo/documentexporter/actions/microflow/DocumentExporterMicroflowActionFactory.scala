/*
 * Builds a DocumentExportAction from a generate-document model action by parsing its parameter
 * arguments and margin expressions against the component. Any other model action type is rejected.
 * The companion exposes, as a Java set, the one model action class this factory accepts.
 */
package com.dravivo.documentexporter.actions.microflow

import com.dravivo.basis.component.LocalComponent
import com.dravivo.documentexporter.model.microflows.ModelGenerateDocumentAction
import com.dravivo.languages.LanguageParser.parseMxExpression
import com.dravivo.languages.mxexpressions.MxExpression
import com.dravivo.model.microflows.ModelMicroflowAction
import com.dravivo.modules.microflowengine.actions.MicroflowActionFactory
import com.dravivo.systemwideinterfaces.DravivoRuntimeException

import scala.jdk.CollectionConverters.{ListHasAsScala, SetHasAsJava}

class DocumentExporterMicroflowActionFactory extends MicroflowActionFactory {
    override def createMicroflowAction(component: LocalComponent, modelMicroflowAction: ModelMicroflowAction): DocumentExportAction = {
        modelMicroflowAction match {
            case documentAction: ModelGenerateDocumentAction => createDocumentExporterAction(component, documentAction)
            // Only ModelGenerateDocumentAction is handled, and anything else raises a runtime
            // exception that shows the model action.
            case _ => throw new DravivoRuntimeException(s"Unknown microflow action: $modelMicroflowAction")
        }
    }

    private def createDocumentExporterAction(component: LocalComponent, documentAction: ModelGenerateDocumentAction): DocumentExportAction = {
        val documentExporterParameterMappings = documentAction.getParameterMappings.asScala

        // The map is keyed by widget name. With toMap, if two mappings share a name, the later one
        // wins.
        val parameterMappings: Map[String, MxExpression] = documentExporterParameterMappings.map(parameterMapping => {
            val parameterName = parameterMapping.getWidgetName
            val expression = parseMxExpression(component, parameterMapping.getArgument)
            (parameterName, expression)
        }).toMap

        // The order top, bottom, left, right must match the indices read in execute. A margin
        // whose override flag is off stays null, so no value is passed for it.
        val marginOverrides = List(
            if (documentAction.getOverrideTopMargin) parseMxExpression(component, documentAction.getMarginTopInInch) else null,
            if (documentAction.getOverrideBottomMargin) parseMxExpression(component, documentAction.getMarginBottomInInch) else null,
            if (documentAction.getOverrideLeftMargin) parseMxExpression(component, documentAction.getMarginLeftInInch) else null,
            if (documentAction.getOverrideRightMargin) parseMxExpression(component, documentAction.getMarginRightInInch) else null,
        )

        // The arguments follow the constructor's order. The template, type and language setting
        // are taken from the model unchanged.
        new DocumentExportAction(
            component,
            parameterMappings,
            documentAction.getDocumentTemplate,
            documentAction.getDocumentType,
            documentAction.getLanguageSetting,
            documentAction.getFileVariableName,
            documentAction.getLanguageVariableName,
            marginOverrides
        )
    }
}

object DocumentExporterMicroflowActionFactory {
    /**
     * This set names the model action class that createMicroflowAction accepts.
     */
    val classes: java.util.Set[Class[_ <: ModelMicroflowAction]] = Set[Class[_ <: ModelMicroflowAction]](
        classOf[ModelGenerateDocumentAction]
    ).asJava
}
