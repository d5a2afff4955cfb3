/*
 * Converts FO markup to XHTML with the classpath stylesheet fo2xhtml.xsl. The stylesheet is
 * compiled anew on each render, and the result is written to the stream.
 */
package com.dravivo.documentexporter.documents;

import java.io.*;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.*;

public class XHTMLDocument extends FOBasedDocument {
    @Override
    protected void render(String fo, OutputStream out) throws Exception {
        TransformerFactory.newInstance().newTransformer(new StreamSource(getClass().getResourceAsStream("/fo2xhtml.xsl")))
                .transform(new StreamSource(new StringReader(fo)), new StreamResult(out));
    }
}
