/*
 * Renders FO markup to PDF with Apache FOP. An identity XSLT transform parses the FO text and
 * feeds its SAX events into FOP's handler, which writes the PDF bytes to the given stream.
 */
package com.dravivo.documentexporter.documents;

import com.dravivo.logging.ILogNode;
import java.io.*;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;
import org.apache.fop.apps.*;

public class PDFDocument extends FOBasedDocument {
    private final ILogNode log;

    public PDFDocument(ILogNode log) {
        this.log = log;
    }

    @Override
    protected void render(String fo, OutputStream out) throws Exception {
        log.debug("Rendering PDF with FOP");
        // A new FopFactory is made on each call, with the working directory as its base URI for
        // resolving relative resources.
        Fop fop = FopFactory.newInstance(new File(".").toURI()).newFop(MimeConstants.MIME_PDF, out);
        TransformerFactory.newInstance().newTransformer().transform(new StreamSource(new StringReader(fo)), new SAXResult(fop.getDefaultHandler()));
    }
}
