// Plain stand-in for the Dravivo runtime (not served): objects, their members and values, paths and
// the one XPath form the module builds, with only the members that the module and the example call.
package com.dravivo

import com.dravivo.basis.component.InternalCore
import com.dravivo.core.objectmanagement.member.{DravivoObjectMember, DravivoObjectReference, DravivoObjectReferenceSet}
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoObject}
import com.dravivo.util.paths.MetaObjectPath

import scala.collection.mutable
import scala.jdk.CollectionConverters._

package systemwideinterfaces.core {
  trait IContext

  trait ILanguage {
    def getCode: String
  }

  object ILanguage {
    def apply(code: String): ILanguage = new ILanguage { def getCode: String = code }
  }

  trait IDravivoIdentifier {
    def toLong: Long
    def getObjectType: String
  }

  trait IMetaObject {
    def isPersistable: Boolean
    def isSubClassOf(entity: String): Boolean
    def getMetaAssociationParent(association: String): IMetaObject
  }

  trait IDravivoObjectMember[T] {
    def getValue(context: IContext): T
    def hasReadAccess(context: IContext): Boolean
  }

  trait IDravivoObject {
    def getId: IDravivoIdentifier
    def getType: String
    def getMetaObject: IMetaObject
    def getValue(context: IContext, member: String): AnyRef
    def getMember(context: IContext, member: String): IDravivoObjectMember[_]
  }

  case class DravivoIdentifier(toLong: Long, getObjectType: String) extends IDravivoIdentifier

  class MetaObject(val name: String, val isPersistable: Boolean, generalization: Option[String], core: InternalCore) extends IMetaObject {
    def isSubClassOf(entity: String): Boolean = name == entity || generalization.exists(core.getMetaObject(_).isSubClassOf(entity))

    /** The association's parent entity when this entity holds the reference, else null. */
    def getMetaAssociationParent(association: String): IMetaObject =
      core.associations.get(association).filter(a => isSubClassOf(a.parent)).map(a => core.getMetaObject(a.parent)).orNull
  }

  class DravivoObject(id: IDravivoIdentifier, meta: MetaObject, val values: mutable.Map[String, AnyRef], core: InternalCore) extends IDravivoObject {
    def getId: IDravivoIdentifier = id
    def getType: String = meta.name
    def getMetaObject: IMetaObject = meta

    /** A reference set comes as a new list of ids, which the caller may change. */
    def getValue(context: IContext, member: String): AnyRef = values.get(member) match {
      case Some(ids: Seq[_]) => new java.util.ArrayList[Any](ids.asJava)
      case value => value.orNull
    }

    def getMember(context: IContext, member: String): IDravivoObjectMember[_] = core.associations.get(member) match {
      case Some(a) if a.isSet => new DravivoObjectReferenceSet(this, member)
      case Some(_) => new DravivoObjectReference(this, member)
      case None => new DravivoObjectMember[AnyRef](this, member)
    }

    override def toString: String = getType + "#" + id.toLong
  }
}

package core.objectmanagement.member {
  import com.dravivo.systemwideinterfaces.core.{IDravivoIdentifier, IDravivoObjectMember}

  class DravivoObjectMember[T](owner: IDravivoObject, name: String) extends IDravivoObjectMember[T] {
    def getValue(context: IContext): T = owner.getValue(context, name).asInstanceOf[T]
    def hasReadAccess(context: IContext): Boolean = true
  }

  class DravivoObjectReference(owner: IDravivoObject, name: String) extends DravivoObjectMember[IDravivoIdentifier](owner, name)

  class DravivoObjectReferenceSet(owner: IDravivoObject, name: String) extends DravivoObjectMember[java.util.List[IDravivoIdentifier]](owner, name)
}

package basis.value {
  sealed trait DravivoValue
  case class ObjectValue(value: IDravivoObject) extends DravivoValue
  case class ListValue(value: java.util.List[IDravivoObject]) extends DravivoValue
  case class NumberValue(number: java.math.BigDecimal) extends DravivoValue

  object DravivoValue {
    def toObject(value: DravivoValue): Option[IDravivoObject] = value match {
      case ObjectValue(o) => Option(o)
      case _ => None
    }
  }
}

package datastorage {
  /** Only "//E0[id='N']/A1/E1/…/An/En", sorted by attribute paths relative to En. */
  class XPathQuery(core: InternalCore, xpath: String) {
    private val sorts = mutable.ArrayBuffer[(String, Boolean)]()

    def addSort(path: String, ascending: Boolean): Unit = sorts += path -> ascending

    def execute(context: IContext): java.util.List[IDravivoObject] = {
      val Form = """//([^\[]+)\[id='(\d+)'\]/(.+)""".r
      val Form(entity, id, steps) = xpath
      val start = core.retrieveId(context, core.createDravivoIdentifier(id.toLong))
      val found = core.retrieveByPath(start, MetaObjectPath(entity + "/" + steps))
      sorts.reverse.foldLeft(found) { case (objects, (path, ascending)) =>
        val sorted = objects.sortBy(sortValue(_, path))(Ordering.Option(Ordering.fromLessThan[AnyRef](_.asInstanceOf[Comparable[AnyRef]].compareTo(_) < 0)))
        if (ascending) sorted else sorted.reverse
      }.asJava
    }

    private def sortValue(o: IDravivoObject, path: String): Option[AnyRef] = {
      val parts = path.split("/")
      val owners = core.retrieveByPath(o, MetaObjectPath((o.getType +: parts.init).mkString("/")))
      owners.headOption.flatMap(x => Option(x.getValue(null, parts.last)))
    }
  }
}

package util.paths {
  /** "E0" or "E0/A1/E1/…/An/En". */
  class MetaObjectPath(val startMetaObjectName: String, val steps: List[MetaObjectPath.Step]) {
    def isReferencePath: Boolean = steps.nonEmpty
    def endMetaObjectName: String = steps.lastOption.fold(startMetaObjectName)(_.metaObjectName)
    def stepsPath: String = steps.map(s => s.associationName + "/" + s.metaObjectName).mkString("/")
    def associationPath: String = steps.map(_.associationName).mkString("/")
    override def toString: String = (startMetaObjectName +: steps.map(s => s.associationName + "/" + s.metaObjectName)).mkString("/")
  }

  object MetaObjectPath {
    case class Step(associationName: String, metaObjectName: String)

    def apply(path: String): MetaObjectPath = {
      val parts = path.split("/").toList
      new MetaObjectPath(parts.head, parts.tail.grouped(2).map(p => Step(p.head, p.last)).toList)
    }
  }

  /** A MetaObjectPath plus "/Attribute". */
  class AttributePath(val metaObjectPath: Option[MetaObjectPath], val attributeName: String) {
    def sortOrderPath: String = (metaObjectPath.map(_.stepsPath).filter(_.nonEmpty).toList :+ attributeName).mkString("/")
  }

  object AttributePath {
    def apply(path: String): AttributePath = {
      val i = path.lastIndexOf('/')
      new AttributePath(if (i < 0) None else Some(MetaObjectPath(path.substring(0, i))), path.substring(i + 1))
    }
  }
}
