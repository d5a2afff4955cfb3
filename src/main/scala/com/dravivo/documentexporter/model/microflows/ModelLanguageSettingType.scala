/*
 * Sealed set of three language sources, so the compiler can check that a match over them covers
 * every case.
 */
package com.dravivo.documentexporter.model.microflows

sealed abstract class ModelLanguageSettingType

object ModelLanguageSettingType {
  case object CURRENTUSER extends ModelLanguageSettingType
  case object PROJECTDEFAULT extends ModelLanguageSettingType
  case object VARIABLE extends ModelLanguageSettingType
}
