/*
 * Maps string keys to a class object and a companion factory for each document-template element
 * type, plus two microflow types. Each key is a group prefix, a "$", then an element name. One
 * immutable map holds it all and is never changed after it is built. Four keys use a name that
 * differs from their class: DataViewDropZone, FooterDropZone, HeaderDropZone and
 * TemplateGridDropZone map to ModelDataViewContents, ModelFooter, ModelHeader and
 * ModelTemplateGridContents.
 */
package com.dravivo.documentexporter.model

import com.dravivo.documentexporter.model.documenttemplates._
import com.dravivo.documentexporter.model.microflows.{
  ModelGenerateDocumentAction,
  ModelDocumentTemplateParameterMapping
}
import com.dravivo.modelstorage.ClassInfo

/**
 * Scala builds this object's map once, when the object is first accessed, and later reads reuse
 * that same instance.
 */
object ModelClassMap {
  /**
   * Holds 26 entries, 24 with the DocumentTemplates prefix and 2 with the Microflows prefix. Each
   * value pairs a classOf with the matching companion's apply, passed as a function value, so
   * class and factory must name the same model type. Keys must match exactly, including case and
   * the "$" separator; a key not listed has no entry. Map(...) keeps the last pair when a key
   * repeats, so adding a duplicate key would silently replace the earlier entry. The map's type is
   * inferred, so each new apply must fit the parameter type that ClassInfo's constructor expects.
   */
  val classes = Map(
    "DocumentTemplates$ConditionSettings" -> new ClassInfo(
      classOf[ModelConditionSettings], ModelConditionSettings.apply),
    "DocumentTemplates$DataGrid" -> new ClassInfo(classOf[ModelDataGrid],
                                                  ModelDataGrid.apply),
    "DocumentTemplates$DataGridCell" -> new ClassInfo(classOf[ModelDataGridCell],
                                                      ModelDataGridCell.apply),
    "DocumentTemplates$DataGridColumn" -> new ClassInfo(
      classOf[ModelDataGridColumn],
      ModelDataGridColumn.apply),
    "DocumentTemplates$DataView" -> new ClassInfo(classOf[ModelDataView],
                                                  ModelDataView.apply),
    "DocumentTemplates$DataViewDropZone" -> new ClassInfo(
      classOf[ModelDataViewContents],
      ModelDataViewContents.apply),
    "DocumentTemplates$DocumentTemplate" -> new ClassInfo(
      classOf[ModelDocumentTemplate],
      ModelDocumentTemplate.apply),
    "DocumentTemplates$DynamicImageViewer" -> new ClassInfo(
      classOf[ModelDynamicImageViewer],
      ModelDynamicImageViewer.apply),
    "DocumentTemplates$DynamicLabel" -> new ClassInfo(classOf[ModelDynamicLabel],
                                                      ModelDynamicLabel.apply),
    "DocumentTemplates$FooterDropZone" -> new ClassInfo(classOf[ModelFooter],
                                                        ModelFooter.apply),
    "DocumentTemplates$GridSortBar" -> new ClassInfo(classOf[ModelGridSortBar],
                                                     ModelGridSortBar.apply),
    "DocumentTemplates$GridSortItem" -> new ClassInfo(classOf[ModelGridSortItem],
                                                      ModelGridSortItem.apply),
    "DocumentTemplates$HeaderDropZone" -> new ClassInfo(classOf[ModelHeader],
                                                        ModelHeader.apply),
    "DocumentTemplates$LineBreak" -> new ClassInfo(classOf[ModelLineBreak],
                                                   ModelLineBreak.apply),
    "DocumentTemplates$PageBreak" -> new ClassInfo(classOf[ModelPageBreak],
                                                   ModelPageBreak.apply),
    "DocumentTemplates$StaticImageViewer" -> new ClassInfo(
      classOf[ModelStaticImageViewer],
      ModelStaticImageViewer.apply),
    "DocumentTemplates$StaticLabel" -> new ClassInfo(classOf[ModelStaticLabel],
                                                     ModelStaticLabel.apply),
    "DocumentTemplates$Style" -> new ClassInfo(classOf[ModelStyle],
                                               ModelStyle.apply),
    "DocumentTemplates$Table" -> new ClassInfo(classOf[ModelTable],
                                               ModelTable.apply),
    "DocumentTemplates$TableCell" -> new ClassInfo(classOf[ModelTableCell],
                                                   ModelTableCell.apply),
    "DocumentTemplates$TableRow" -> new ClassInfo(classOf[ModelTableRow],
                                                  ModelTableRow.apply),
    "DocumentTemplates$TemplateGrid" -> new ClassInfo(classOf[ModelTemplateGrid],
                                                      ModelTemplateGrid.apply),
    "DocumentTemplates$TemplateGridDropZone" -> new ClassInfo(
      classOf[ModelTemplateGridContents],
      ModelTemplateGridContents.apply),
    "DocumentTemplates$Title" -> new ClassInfo(classOf[ModelTitle],
                                               ModelTitle.apply),
    "Microflows$DocumentTemplateParameterMapping" -> new ClassInfo(
      classOf[ModelDocumentTemplateParameterMapping],
      ModelDocumentTemplateParameterMapping.apply),
    "Microflows$GenerateDocumentAction" -> new ClassInfo(
      classOf[ModelGenerateDocumentAction],
      ModelGenerateDocumentAction.apply)
  )
}
