/*
 * Tests the document generator end to end against the stub runtime. JUnit creates a new instance
 * for each test, so each test gets its own runtime with the example model and data loaded, along
 * with a system context. Most tests first send the model-loaded event, because until then an
 * export of Shop.Invoice fails with an unknown-template error. Helpers fetch objects by id, read
 * stored file content as bytes, ISO-8859-1 text or a named zip entry, and run either a direct
 * export or the Shop.ExportInvoice microflow. The assertions then look for marker strings in the
 * files that were produced.
 */
package com.dravivo.documentexporter

import com.dravivo.basis.component.MxRuntime
import com.dravivo.basis.event.EventConstants
import com.dravivo.documentexporter.DocumentGenerator.DocType
import com.dravivo.documentexporter.actions.microflow.DocumentExporterMicroflowActionFactory
import com.dravivo.documentexporter.dataretrieval.DocumentDataCache
import com.dravivo.documentexporter.model.ModelClassMap
import com.dravivo.documentexporter.model.documenttemplates.{ModelDocumentTemplate, ModelWidget}
import com.dravivo.documentexporter.model.microflows.ModelGenerateDocumentAction
import com.dravivo.logging.LogManager
import com.dravivo.model.microflows.ModelMicroflowAction
import com.dravivo.modelstorage.ModelReader
import com.dravivo.systemwideinterfaces.DravivoRuntimeException
import com.dravivo.systemwideinterfaces.core.{ILanguage, IDravivoObject}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.osgi.service.event.Event
import org.xml.sax.InputSource

import java.io.{ByteArrayInputStream, File, StringReader}
import java.nio.charset.StandardCharsets.ISO_8859_1
import java.util.zip.{InflaterInputStream, ZipInputStream}
import javax.xml.parsers.DocumentBuilderFactory
import scala.jdk.CollectionConverters._
import scala.util.Try

/** The module's jobs, run through the generator as the host joins it, on the example model and data. */
class DocumentExporterTest {
  val runtime = new MxRuntime
  val generator = new DocumentGenerator(runtime, new LogManager)
  val core = runtime.getMainComponent.core
  // These paths are relative to the working directory, so the tests must run from a directory that
  // contains stubs/example.
  runtime.getModelProjectStore.load(new File("stubs/example/model.xml"))
  core.load(new File("stubs/example/data.xml"))
  val context = core.createSystemContext

  /**
   * Looks up an object by its numeric id in data.xml; the tests use 1 for the order, 20 to 25 for
   * the output files and 31 for the language.
   */
  def obj(id: Long): IDravivoObject = core.retrieveId(context, core.createDravivoIdentifier(id))
  /**
   * Calls the generator's handler directly with an empty property map, so only the topic decides
   * the outcome.
   */
  def event(topic: String): Unit = generator.handleEvent(new Event(topic, java.util.Map.of[String, AnyRef]()))
  def bytes(id: Long): Array[Byte] = core.getFileDocumentContent(context, obj(id)).readAllBytes
  /**
   * ISO-8859-1 maps each byte to exactly one char, so binary output such as PDF survives as text
   * for contains checks.
   */
  def text(id: Long): String = new String(bytes(id), ISO_8859_1)
  def entry(id: Long, name: String): String = {
    val zip = new ZipInputStream(new ByteArrayInputStream(bytes(id)))
    // Reads entries until it reaches the named one and returns that entry's bytes as UTF-8; the
    // final .get throws NoSuchElementException when no entry has the name.
    Iterator.continually(zip.getNextEntry).takeWhile(_ != null).find(_.getName == name).map(_ => new String(zip.readAllBytes, "UTF-8")).get
  }
  /**
   * Exports Shop.Invoice into the given file object; top, when given, is passed as the top margin
   * override, while the other three overrides stay null, and by default the Order parameter is
   * object 1.
   */
  def export(docType: DocType, file: Long, language: String = "en_US", top: java.lang.Double = null,
             parameters: Map[String, List[IDravivoObject]] = Map("Order" -> List(obj(1)))): Unit =
    // The Scala maps and lists are converted because the generator takes a java.util.Map of
    // java.util.List.
    generator.exportToIDravivoObject(context, "Shop.Invoice", docType, parameters.map { case (k, v) => k -> v.asJava }.asJava,
      obj(file), ILanguage(language), top, null, null, null)
  def runExportInvoice(arguments: (String, Long)*): Unit = {
    // Binds each microflow variable name to the object with the given id, then runs the call in
    // the system context.
    val call = core.microflowCall("Shop.ExportInvoice")
    for ((variable, id) <- arguments) call.withParam(variable, obj(id))
    call.execute(context)
  }
  /**
   * Maps the microflow's variable names to object ids; the language object Lang, id 31, is left
   * out so that each test can add it or omit it.
   */
  val allFiles = Seq("Order" -> 1L, "Pdf" -> 20L, "Html" -> 21L, "Doc" -> 22L, "Docx" -> 23L, "Rtf" -> 24L, "Odt" -> 25L)

  @Test def activationRegistersModelClassesAndTheActionFactory(): Unit = {
    val module = runtime.getModelProjectStore.getProject.modules.head
    assertEquals(1, module.getDocuments(classOf[ModelDocumentTemplate]).size)
    assertTrue(runtime.getMicroflowActionFactory(new ModelGenerateDocumentAction(null)).isInstanceOf[DocumentExporterMicroflowActionFactory])
  }

  @Test def modelLoadedEventCollectsTemplatesAndOtherTopicsChangeNothing(): Unit = {
    // An unrelated topic must leave the templates uncollected, so the export below fails until the
    // model-loaded event arrives.
    event("com/dravivo/events/other")
    assertEquals("Unknown document template Shop.Invoice", assertThrows(classOf[DravivoRuntimeException], () => export(DocType.HTML, 21)).getMessage)
    event(EventConstants.ModelLoadedTopic)
    export(DocType.HTML, 21)
    assertTrue(text(21).contains("INV-1001"))
  }

  @Test def generateDocumentActionStoresEachTypeInItsLanguage(): Unit = {
    event(EventConstants.ModelLoadedTopic)
    // Appending Lang with id 31 supplies the language variable; without it, the action fails, as
    // generateDocumentActionErrors shows.
    runExportInvoice(allFiles :+ ("Lang" -> 31L): _*)
    // storedFileDocuments keeps insertion order, so this also checks the order in which the files
    // were stored.
    assertEquals(Seq("invoice.pdf", "invoice.HTML", "22.doc", "invoice.docx", "invoice.rtf", "invoice.odt"),
      core.storedFileDocuments.toSeq.map(_.getValue(context, "Name")))
    assertTrue(text(24).contains("1 dec. 2026"), "current user's language")
    assertTrue(text(21).contains("Dec 1, 2026"), "project default language")
    assertTrue(text(22).contains("01.12.2026"), "language variable")
  }

  @Test def generateDocumentActionErrors(): Unit = {
    event(EventConstants.ModelLoadedTopic)
    val missing = assertThrows(classOf[IllegalArgumentException], () => runExportInvoice(allFiles: _*))
    assertTrue(missing.getMessage.startsWith("Language object should not be null"))
    // A bare ModelMicroflowAction is not a ModelGenerateDocumentAction, so the factory rejects it
    // with DravivoRuntimeException.
    assertThrows(classOf[DravivoRuntimeException], () => new DocumentExporterMicroflowActionFactory()
      .createMicroflowAction(runtime.getMainComponent, new ModelMicroflowAction(null)))
  }

  @Test def exportsPdf(): Unit = {
    event(EventConstants.ModelLoadedTopic)
    export(DocType.PDF, 20)
    val content = bytes(20)
    // Each match of stream followed by a line end marks the start of a PDF stream's data.
    // Inflating from that point recovers Flate-compressed content, and Try turns any stream that
    // is not compressed that way into an empty string. Character offsets equal byte offsets here
    // only because ISO-8859-1 maps one byte to one char.
    val streams = "stream\r?\n".r.findAllMatchIn(new String(content, ISO_8859_1)).map(m => Try(new String(
      new InflaterInputStream(new ByteArrayInputStream(content, m.end, content.length)).readAllBytes, ISO_8859_1)).getOrElse(""))
    assertTrue(text(20).startsWith("%PDF"))
    // PDF text operands are written inside parentheses, which is why the markers are searched for
    // with them.
    assertTrue(streams.exists(s => s.contains("(INV-1001)") && s.contains("(Ada Lovelace)")))
  }

  @Test def rendersEveryWidgetAsHtml(): Unit = {
    event(EventConstants.ModelLoadedTopic)
    export(DocType.HTML, 21)
    val html = text(21)
    for (expected <- Seq("ACME Shop", "<h1>Invoice</h1>", "1,234.5", "Ada Lovelace", "data:image/png;base64,", "<b>Product</b>",
      "light, brass", "1,034.6", "page-break-before", "logo.png", "Thank you for your order"))
      assertTrue(html.contains(expected), expected)
    assertTrue(html.indexOf("Desk") < html.indexOf("Lamp"), "grid sorted by quantity, descending")
  }

  @Test def exportsWordProcessorFormats(): Unit = {
    event(EventConstants.ModelLoadedTopic)
    Seq(DocType.DOC -> 22L, DocType.DOCX -> 23L, DocType.RTF -> 24L, DocType.ODT -> 25L).foreach { case (t, id) => export(t, id) }
    // The .doc output holds w:t elements as plain text, so it is checked directly rather than
    // unzipped like DOCX.
    assertTrue(text(22).contains("<w:t xml:space=\"preserve\">Ada Lovelace</w:t>"))
    assertTrue(entry(23, "word/document.xml").contains("Ada Lovelace"))
    assertTrue(text(24).startsWith("{\\rtf") && text(24).contains("Ada Lovelace"))
    // An ODF package stores a mimetype entry whose content names the document format.
    assertEquals("application/vnd.oasis.opendocument.text", entry(25, "mimetype"))
    assertTrue(entry(25, "content.xml").contains("Ada Lovelace"))
  }

  @Test def marginOverrideWinsZeroIncluded(): Unit = {
    event(EventConstants.ModelLoadedTopic)
    export(DocType.RTF, 24)
    // RTF margins are in twips, 1440 per inch: 0.8 plus 0.5 gives 1.3 inches, which is 1872 twips.
    assertTrue(text(24).contains("\\margt1872"), "template's 0.8in plus the header's 0.5in")
    export(DocType.RTF, 24, top = 0.0)
    // 0 plus 0.5 gives 0.5 inches, which is 720 twips, so an override of zero still replaces the
    // template's 0.8.
    assertTrue(text(24).contains("\\margt720"), "override 0 plus the header's 0.5in")
  }

  @Test def parametersNamedAfterWidgetsOverrideTheirSource(): Unit = {
    event(EventConstants.ModelLoadedTopic)
    export(DocType.HTML, 21, parameters = Map("Order" -> List(obj(1)), "Lines" -> List(obj(10))))
    // Passing only object 10 as Lines replaces the grid's own data, so the 1,034.6 that appears
    // with the full data is gone.
    assertFalse(text(21).contains("1,034.6"))
    assertThrows(classOf[DravivoRuntimeException], () => export(DocType.HTML, 21, parameters = Map("Order" -> List(obj(1), obj(1)))))
  }

  @Test def gridPathsRetrieveForwardReversedAndNDeepThroughXPath(): Unit = {
    // Uses DocumentDataCache directly, with no parameters and without sending the model-loaded
    // event.
    val cache = new DocumentDataCache(runtime.getMainComponent, context, java.util.Map.of())
    // Builds a DataGrid widget from inline XML that holds the path under test and an empty sort
    // bar, then asks the cache for the grid objects reached from the given context object.
    def objects(contextId: Long, path: String) = cache.getGridObjects(contextId, new ModelReader(ModelClassMap.classes).build(
      DocumentBuilderFactory.newInstance.newDocumentBuilder.parse(new InputSource(new StringReader(s"""<w type="DocumentTemplates$$DataGrid"
      Name="G" EntityPath="$path"><DbSortBar type="DocumentTemplates$$GridSortBar"/></w>"""))).getDocumentElement, null)
      .asInstanceOf[ModelWidget]).asScala.toSeq
    // Going from product 4 to tags through Shop.Product_Tag yields objects 6 and 7; the comparison
    // uses sets, so their order is not asserted.
    assertEquals(Set(obj(6), obj(7)), objects(4, "Shop.Product/Shop.Product_Tag/Shop.Tag").toSet)
    // Going from order 1 to its lines through Shop.Line_Order yields 10 and then 11, in that
    // order.
    assertEquals(Seq(obj(10), obj(11)), objects(1, "Shop.Order/Shop.Line_Order/Shop.Line"))
    assertEquals(Seq(obj(10), obj(11)), objects(2, "Shop.Customer/Shop.Order_Customer/Shop.Order/Shop.Line_Order/Shop.Line"))
  }
}
