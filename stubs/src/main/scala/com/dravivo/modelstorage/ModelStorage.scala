// Plain stand-in for the Dravivo runtime (not served): model storage read from an XML model file,
// the microflow engine and its expressions, with only the members that the module and the example call.
package com.dravivo

import com.dravivo.basis.component.LocalComponent
import com.dravivo.basis.value.{DravivoValue, NumberValue, ObjectValue}
import com.dravivo.systemwideinterfaces.DravivoRuntimeException
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoObject}

import java.io.File
import java.util.UUID
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import scala.collection.mutable
import scala.jdk.CollectionConverters._

package modelstorage {
  trait ModelElement {
    def getContainer: ModelElement
  }

  class ModelElementImpl(id: UUID, container: ModelElement) extends ModelElement {
    def getContainer: ModelElement = container
  }

  class ClassInfo(val cls: Class[_ <: ModelElement], val create: ModelElement => ModelElement)

  /** Builds elements from XML: the attribute "type" names the ClassInfo; properties are attributes or child elements named after them. */
  class ModelReader(classes: collection.Map[String, ClassInfo]) {
    def children(e: Element, name: String): Seq[Element] =
      e.getChildNodes.asScala.collect { case c: Element if c.getTagName == name => c }.toSeq

    implicit class NodeListOps(list: org.w3c.dom.NodeList) {
      def asScala: Seq[org.w3c.dom.Node] = (0 until list.getLength).map(list.item)
    }

    def build(e: Element, container: ModelElement): ModelElement = {
      val info = classes.getOrElse(e.getAttribute("type"), throw new DravivoRuntimeException("Unknown model type " + e.getAttribute("type")))
      val element = info.create(container)
      for (cls <- Iterator.iterate[Class[_]](info.cls)(_.getSuperclass).takeWhile(_ != null); field <- cls.getDeclaredFields;
           property = field.getAnnotation(classOf[ModelProperty]) if property != null) {
        field.setAccessible(true)
        val t = field.getType
        if (t == classOf[java.util.List[_]]) field.set(element, new java.util.ArrayList(children(e, property.name).map(build(_, element)).asJava))
        else if (classOf[ModelElement].isAssignableFrom(t)) children(e, property.name).headOption.foreach(c => field.set(element, build(c, element)))
        else if (e.hasAttribute(property.name)) field.set(element, value(t, e.getAttribute(property.name)))
      }
      element
    }

    private def value(t: Class[_], text: String): AnyRef =
      if (t == classOf[String]) text
      else if (t == java.lang.Double.TYPE) java.lang.Double.valueOf(text)
      else if (t == Integer.TYPE) Integer.valueOf(text)
      else if (t == java.lang.Boolean.TYPE) java.lang.Boolean.valueOf(text)
      else Class.forName(t.getName + "$" + text + "$").getField("MODULE$").get(null) // a model enum's case object
  }
}

package model.projects {
  import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelReader}

  class ModelModule(val name: String) extends ModelElementImpl(null, null) {
    val documents = mutable.ArrayBuffer[ModelElement]()

    def getDocuments(cls: Class[_]): java.util.List[ModelElement] = documents.filter(cls.isInstance).asJava
  }

  class ModelProject(val modules: Seq[ModelModule], val defaultLanguage: String)

  class ModelProjectStore(reader: => ModelReader) {
    private var project = new ModelProject(Nil, "en_US")

    def getProject: ModelProject = project

    /** Reads <project defaultLanguage=".."><module name=".."><document type=".." ../></module></project>. */
    def load(file: File): Unit = {
      val root = DocumentBuilderFactory.newInstance.newDocumentBuilder.parse(file).getDocumentElement
      val modules = for (m <- reader.children(root, "module")) yield {
        val module = new ModelModule(m.getAttribute("name"))
        module.documents ++= reader.children(m, "document").map(reader.build(_, module))
        module
      }
      project = new ModelProject(modules, root.getAttribute("defaultLanguage"))
    }
  }
}

package model.microflows {
  import com.dravivo.model.projects.ModelModule
  import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

  class ModelMicroflowAction(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
    def this(container: ModelElement) = this(null, container)
  }

  /** A microflow document: runs its actions, or, with a Path, returns what its one Parameter reaches over that association path. */
  class ModelMicroflow(container: ModelElement) extends ModelElementImpl(null, container) {
    @ModelProperty(name = "Name") var name: String = ""
    @ModelProperty(name = "Parameter") var parameter: String = ""
    @ModelProperty(name = "Path") var path: String = ""
    @ModelProperty(name = "ReturnsList") var returnsList: Boolean = false
    @ModelProperty(name = "Actions") var actions: java.util.List[ModelMicroflowAction] = new java.util.ArrayList()

    def qualifiedName: String = getContainer.asInstanceOf[ModelModule].name + "." + name
  }

  object ModelMicroflow {
    def apply(container: ModelElement): ModelMicroflow = new ModelMicroflow(container)
  }
}

package modules.microflowengine.actions {
  import com.dravivo.languages.mxexpressions.MxExpression
  import com.dravivo.model.microflows.ModelMicroflowAction
  import com.dravivo.modules.microflowengine.microflow.{Microflow, Result}

  abstract class MicroflowAction {
    def name: String
    def caption: String = name
    def inputConstants: Map[String, AnyRef]
    def inputVariableNames: Set[String]
    def execute(microflow: Microflow): Result
  }

  object MicroflowAction {
    def referencedVariables(expressions: Iterable[MxExpression]): Set[String] = expressions.flatMap(_.variables).toSet
  }

  trait MicroflowActionFactory {
    def createMicroflowAction(component: LocalComponent, modelMicroflowAction: ModelMicroflowAction): MicroflowAction
  }
}

package modules.microflowengine.microflow {
  class Scope(variables: Map[String, DravivoValue]) {
    def getVariables: Map[String, DravivoValue] = variables
    def getVariable(name: String): Option[DravivoValue] = variables.get(name)
  }

  class Microflow(name: String, context: IContext, scope: Scope) {
    def getName(): String = name
    def getContext: IContext = context
    def getScope: Scope = scope
  }

  class Result(val value: DravivoValue)

  /** One call of a microflow of the model by qualified name, as the core builds it. */
  class MicroflowCall(component: LocalComponent, name: String) {
    private val params = mutable.LinkedHashMap[String, DravivoValue]()

    def withParam(parameter: String, value: AnyRef): MicroflowCall = {
      params(parameter) = ObjectValue(value.asInstanceOf[IDravivoObject])
      this
    }

    def execute(context: IContext): AnyRef = {
      val microflow = component.runtime.getMicroflow(name)
      if (microflow.path.nonEmpty) {
        val start = params.get(microflow.parameter).flatMap(DravivoValue.toObject).orNull
        val objects = component.core.retrieveByPath(context, start, microflow.path)
        if (microflow.returnsList) objects else objects.asScala.headOption.orNull
      } else {
        val running = new Microflow(name, context, new Scope(params.toMap))
        microflow.actions.asScala.map(a => component.runtime.getMicroflowActionFactory(a).createMicroflowAction(component, a).execute(running).value).lastOption.orNull
      }
    }
  }
}

package languages {
  package mxexpressions {
    /** A variable ("$Order") or a number literal. */
    class MxExpression(text: String) {
      def variables: Set[String] = if (text.startsWith("$")) Set(text.tail) else Set()

      def evaluate(context: IContext, variables: Map[String, DravivoValue]): DravivoValue =
        if (text.startsWith("$")) variables.getOrElse(text.tail, throw new DravivoRuntimeException("Variable " + text + " is not set"))
        else NumberValue(new java.math.BigDecimal(text))
    }
  }

  object LanguageParser {
    def parseMxExpression(component: LocalComponent, text: String): mxexpressions.MxExpression = {
      if (!text.matches("""\$\w+|-?\d+(\.\d+)?""")) throw new DravivoRuntimeException("Unsupported expression: " + text)
      new mxexpressions.MxExpression(text)
    }
  }
}
