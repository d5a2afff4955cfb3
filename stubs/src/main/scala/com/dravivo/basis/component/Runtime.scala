// Plain stand-in for the Dravivo runtime (not served): the runtime, its core over an in-memory object
// store read from an XML data file, languages, events, logging and exceptions, with only the members
// that the module and the example call.
package com.dravivo

import com.dravivo.datastorage.XPathQuery
import com.dravivo.model.microflows.{ModelMicroflow, ModelMicroflowAction}
import com.dravivo.modelstorage.{ClassInfo, ModelReader}
import com.dravivo.model.projects.ModelProjectStore
import com.dravivo.modules.microflowengine.actions.MicroflowActionFactory
import com.dravivo.modules.microflowengine.microflow.MicroflowCall
import com.dravivo.systemwideinterfaces.DravivoRuntimeException
import com.dravivo.systemwideinterfaces.core._
import com.dravivo.util.paths.MetaObjectPath

import java.io.{File, InputStream}
import java.nio.file.Files
import javax.xml.parsers.DocumentBuilderFactory
import scala.collection.mutable
import scala.jdk.CollectionConverters._

package basis.component {
  class MxRuntime {
    private val classes = mutable.Map[String, ClassInfo]("Microflows$Microflow" -> new ClassInfo(classOf[ModelMicroflow], ModelMicroflow.apply))
    private val factories = mutable.Map[Class[_], MicroflowActionFactory]()
    private val mainComponent = new LocalComponent(this)
    private val projectStore = new ModelProjectStore(new ModelReader(classes))

    def registerModelClasses(modelClasses: collection.Map[String, ClassInfo]): Unit = classes ++= modelClasses

    def registerMicroflowActionFactory(actionClasses: java.util.Set[Class[_ <: ModelMicroflowAction]], factory: MicroflowActionFactory): Unit =
      actionClasses.forEach(factories(_) = factory)

    def getMicroflowActionFactory(action: ModelMicroflowAction): MicroflowActionFactory =
      factories.getOrElse(action.getClass, throw new DravivoRuntimeException("No factory for " + action.getClass.getName))

    def getMicroflow(name: String): ModelMicroflow = getModelProjectStore.getProject.modules.flatMap(_.documents).collectFirst {
      case m: ModelMicroflow if m.qualifiedName == name => m
    }.getOrElse(throw new DravivoRuntimeException("Unknown microflow " + name))

    def getMainComponent: LocalComponent = mainComponent
    def getModelProjectStore: ModelProjectStore = projectStore
    def getI18NModule: I18NModule = new I18NModule(ILanguage(projectStore.getProject.defaultLanguage))
  }

  class I18NModule(defaultLanguage: ILanguage) {
    def getDefaultLanguage: ILanguage = defaultLanguage
  }

  class LocalComponent(val runtime: MxRuntime) {
    val core = new InternalCore(this)
  }

  /** The object store and the calls into it. */
  class InternalCore(component: LocalComponent) {
    case class Association(parent: String, isSet: Boolean)
    private val entities = mutable.Map[String, MetaObject]()
    private[dravivo] val associations = mutable.Map[String, Association]()
    private val objects = mutable.LinkedHashMap[Long, IDravivoObject]()
    private val contents = mutable.Map[Long, Array[Byte]]()
    val storedFileDocuments = mutable.LinkedHashSet[IDravivoObject]()
    private var userLanguage = "en_US"

    /** Reads <data userLanguage=".."> with <entity name persistable generalization/>,
     * <association name parent child type="Reference|ReferenceSet"/> and <object id entity file? Attr=".." Assoc="ids"/>. */
    def load(file: File): Unit = {
      val root = DocumentBuilderFactory.newInstance.newDocumentBuilder.parse(file).getDocumentElement
      def all(tag: String) = { val l = root.getElementsByTagName(tag); (0 until l.getLength).map(l.item(_).asInstanceOf[org.w3c.dom.Element]) }
      userLanguage = root.getAttribute("userLanguage")
      for (e <- all("entity")) entities(e.getAttribute("name")) =
        new MetaObject(e.getAttribute("name"), e.getAttribute("persistable") != "false", Option(e.getAttribute("generalization")).filter(_.nonEmpty), this)
      for (e <- all("association")) associations(e.getAttribute("name")) = Association(e.getAttribute("parent"), e.getAttribute("type") == "ReferenceSet")
      val ids = all("object").map(e => e.getAttribute("id").toLong -> DravivoIdentifier(e.getAttribute("id").toLong, e.getAttribute("entity"))).toMap
      for (e <- all("object"); id = ids(e.getAttribute("id").toLong)) {
        val values = mutable.Map[String, AnyRef]()
        for (i <- 0 until e.getAttributes.getLength; a = e.getAttributes.item(i); v = a.getNodeValue) values(a.getNodeName) = a.getNodeName match {
          case "id" | "entity" | "file" => v
          case n if associations.contains(n) => if (associations(n).isSet) v.split(" ").filter(_.nonEmpty).map(s => ids(s.toLong)).toSeq else ids(v.toLong)
          case _ if v.matches("""-?\d+(\.\d+)?""") => new java.math.BigDecimal(v)
          case _ if v.matches("""\d{4}-\d\d-\d\d""") => java.sql.Date.valueOf(v)
          case _ => v
        }
        if (e.hasAttribute("file")) contents(id.toLong) = Files.readAllBytes(file.toPath.resolveSibling(e.getAttribute("file")))
        if (getMetaObject(id.getObjectType).isSubClassOf("System.FileDocument")) values.getOrElseUpdate("FileID", java.math.BigDecimal.valueOf(id.toLong))
        objects(id.toLong) = new DravivoObject(id, getMetaObject(id.getObjectType), values, this)
      }
    }

    def createSystemContext: IContext = new IContext {}
    def getLanguage(context: IContext): ILanguage = ILanguage(userLanguage)
    def getMetaObject(name: String): MetaObject = entities.getOrElse(name, throw new DravivoRuntimeException("Unknown entity " + name))
    def createDravivoIdentifier(id: Long): IDravivoIdentifier = objects(id).getId
    def retrieveId(context: IContext, id: IDravivoIdentifier): IDravivoObject = objects.get(id.toLong).orNull
    def retrieveIdList(context: IContext, ids: java.util.List[IDravivoIdentifier]): java.util.List[IDravivoObject] =
      ids.asScala.flatMap(id => objects.get(id.toLong)).asJava

    /** Follows association names ("A1/A2") from the object, forward where it holds the reference, else reversed. */
    def retrieveByPath(context: IContext, start: IDravivoObject, path: String): java.util.List[IDravivoObject] =
      path.split("/").foldLeft(Seq(start))((current, association) => current.flatMap(follow(_, association))).asJava

    def retrieveByPath(context: IContext, start: IDravivoObject, path: String, endEntity: String, unused: Boolean): java.util.List[IDravivoObject] =
      retrieveByPath(context, start, path).asScala.filter(_.getMetaObject.isSubClassOf(endEntity)).asJava

    /** The objects at the end of a MetaObjectPath, each step restricted to its entity. */
    def retrieveByPath(start: IDravivoObject, path: MetaObjectPath): Seq[IDravivoObject] =
      path.steps.foldLeft(Seq(start).filter(_.getMetaObject.isSubClassOf(path.startMetaObjectName)))((current, step) =>
        current.flatMap(follow(_, step.associationName)).filter(_.getMetaObject.isSubClassOf(step.metaObjectName)))

    private def follow(from: IDravivoObject, association: String): Seq[IDravivoObject] = {
      def ids(o: IDravivoObject) = Option(o.getValue(null, association)) match {
        case Some(list: java.util.List[_]) => list.asScala.toSeq
        case other => other.toSeq
      }
      if (from.getMetaObject.getMetaAssociationParent(association) != null) ids(from).flatMap(id => objects.get(id.asInstanceOf[IDravivoIdentifier].toLong)).toSeq
      else objects.values.filter(ids(_).contains(from.getId)).toSeq
    }

    def createXPathQuery(xpath: String): XPathQuery = new XPathQuery(this, xpath)

    def getInputParameters(microflow: String): java.util.Map[String, String] =
      Option(component.runtime.getMicroflow(microflow).parameter).filter(_.nonEmpty).map(p => p -> microflow).toMap.asJava

    def microflowCall(microflow: String): MicroflowCall = new MicroflowCall(component, microflow)

    def storeFileDocumentContent(context: IContext, fileDocument: IDravivoObject, name: String, content: InputStream): Unit = {
      contents(fileDocument.getId.toLong) = content.readAllBytes()
      fileDocument.asInstanceOf[DravivoObject].values("Name") = name
      storedFileDocuments += fileDocument
    }

    def getFileDocumentContent(context: IContext, fileDocument: IDravivoObject): InputStream =
      contents.get(fileDocument.getId.toLong).map(new java.io.ByteArrayInputStream(_)).orNull
  }
}

package basis.event {
  object EventConstants {
    val ModelLoadedTopic = "com/dravivo/events/model/loaded"
  }
}

package basis.session {
  import com.dravivo.basis.component.LocalComponent

  /** A language object's Code. */
  class Language(component: LocalComponent, languageObject: IDravivoObject) extends ILanguage {
    def getCode: String = String.valueOf(languageObject.getValue(component.core.createSystemContext, "Code"))
  }
}

package logging {
  trait ILogNode {
    def trace(message: String): Unit
    def debug(message: String): Unit
    def info(message: String): Unit
  }

  trait ILogManager {
    def getLogNode(name: String): ILogNode
  }

  /** Prints info messages to the error stream. */
  class LogManager extends ILogManager {
    def getLogNode(name: String): ILogNode = new ILogNode {
      def trace(message: String): Unit = ()
      def debug(message: String): Unit = ()
      def info(message: String): Unit = System.err.println(name + ": " + message)
    }
  }
}

package core {
  class CoreException(cause: Throwable) extends Exception(cause)
}

package systemwideinterfaces {
  class DravivoRuntimeException(message: String, cause: Throwable) extends RuntimeException(message, cause) {
    def this(message: String) = this(message, null)
    def this(cause: Throwable) = this(String.valueOf(cause), cause)
  }
}
