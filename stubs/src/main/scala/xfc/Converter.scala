// A plain stand-in for the XFC converter (XSL-FO to word-processor formats); the real one is not served.
package xfc

import java.io.{File, OutputStream, StringReader}
import java.util.zip.{CRC32, ZipEntry, ZipOutputStream}
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.sax.SAXResult
import javax.xml.transform.stream.StreamSource
import org.apache.fop.apps.FopFactory
import org.apache.xmlgraphics.util.MimeConstants
import org.w3c.dom.{Element, Node}
import org.xml.sax.InputSource

object Converter {
  private case class Names(p: String, pEnd: String, tbl: String, tr: String, tc: String, cols: Int => String, fill: String)
  private val word = Names("<w:p><w:r><w:t xml:space=\"preserve\">", "</w:t></w:r></w:p>", "w:tbl", "w:tr", "w:tc", n => "<w:tblPr/><w:tblGrid>" + "<w:gridCol w:w=\"2000\"/>" * n + "</w:tblGrid>", "<w:p/>")
  private val odt = Names("<text:p>", "</text:p>", "table:table", "table:table-row", "table:table-cell",
    n => s"""<table:table-column table:number-columns-repeated="$n"/>""", "")
  private val mime = "application/vnd.oasis.opendocument.text"

  def convert(fo: String, format: String, out: OutputStream): Unit = format match {
    case "RTF" => TransformerFactory.newInstance.newTransformer.transform(new StreamSource(new StringReader(fo.replaceAll("<fo:external-graphic[^>]*/>", ""))),
      new SAXResult(FopFactory.newInstance(new File(".").toURI).newFop(MimeConstants.MIME_RTF, out).getDefaultHandler))
    case "DOC" => out.write(("<?xml version=\"1.0\"?><?mso-application progid=\"Word.Document\"?><w:wordDocument xmlns:w=\"http://schemas.microsoft.com/office/word/2003/wordml\"><w:body>"
      + body(fo, word) + "</w:body></w:wordDocument>").getBytes("UTF-8"))
    case "DOCX" => zip(out, "[Content_Types].xml" -> "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\"><Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/><Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/></Types>",
      "_rels/.rels" -> "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>",
      "word/document.xml" -> ("<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>" + body(fo, word) + "</w:body></w:document>"))
    case "ODT" => zip(out, "mimetype" -> mime,
      "META-INF/manifest.xml" -> ("<manifest:manifest xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\"><manifest:file-entry manifest:full-path=\"/\" manifest:media-type=\"" + mime + "\"/><manifest:file-entry manifest:full-path=\"content.xml\" manifest:media-type=\"text/xml\"/></manifest:manifest>"),
      "content.xml" -> ("<office:document-content xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\" xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\" xmlns:table=\"urn:oasis:names:tc:opendocument:xmlns:table:1.0\"><office:body><office:text>"
        + body(fo, odt) + "</office:text></office:body></office:document-content>"))
  }

  private def body(fo: String, names: Names): String = {
    val factory = DocumentBuilderFactory.newInstance
    factory.setNamespaceAware(true)
    walk(factory.newDocumentBuilder.parse(new InputSource(new StringReader(fo))), names)
  }

  private def footer(n: Node) = n.isInstanceOf[Element] && n.asInstanceOf[Element].getAttribute("flow-name") == "xsl-region-after"

  private def kids(n: Node) = (0 until n.getChildNodes.getLength).map(n.getChildNodes.item)

  private def named(n: Node, name: String) = kids(n).filter(_.getLocalName == name)

  private def walk(n: Node, names: Names): String = n.getLocalName match {
    case "block" => val text = n.getTextContent; if (text.isEmpty) "" else names.p + text.replace("&", "&amp;").replace("<", "&lt;") + names.pEnd
    case "table" =>
      val rows = named(n, "table-body").flatMap(named(_, "table-row")).map(named(_, "table-cell").map { c =>
        val cellText = kids(c).map(walk(_, names)).mkString
        if (cellText.endsWith(names.pEnd)) cellText else cellText + names.fill
      })
      s"<${names.tbl}>" + names.cols((1 +: rows.map(_.size)).max) + rows.map(r => s"<${names.tr}>" + r.map(c => s"<${names.tc}>$c</${names.tc}>").mkString + s"</${names.tr}>").mkString + s"</${names.tbl}>"
    case _ => kids(n).sortBy(footer).map(walk(_, names)).mkString
  }

  private def zip(out: OutputStream, files: (String, String)*): Unit = {
    val zipStream = new ZipOutputStream(out)
    for ((name, text) <- files) {
      val bytes = text.getBytes("UTF-8")
      val entry = new ZipEntry(name)
      if (name == "mimetype") { val crc = new CRC32; crc.update(bytes); entry.setMethod(ZipEntry.STORED); entry.setSize(bytes.length); entry.setCrc(crc.getValue) }
      zipStream.putNextEntry(entry); zipStream.write(bytes)
    }
    zipStream.finish()
  }
}
