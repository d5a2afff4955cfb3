/*
 * Sealed set of the six output formats an action can request; ModelGenerateDocumentAction uses PDF
 * as its default.
 */
package com.dravivo.documentexporter.model.microflows

sealed abstract class ModelTargetDocumentType

object ModelTargetDocumentType {
  case object DOC extends ModelTargetDocumentType
  case object DOCX extends ModelTargetDocumentType
  case object RTF extends ModelTargetDocumentType
  case object ODT extends ModelTargetDocumentType
  case object PDF extends ModelTargetDocumentType
  case object HTML extends ModelTargetDocumentType
}
