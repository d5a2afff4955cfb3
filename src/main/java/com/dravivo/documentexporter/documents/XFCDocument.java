/*
 * Hands the FO text, the name of the DocType constant given at construction, and the output stream
 * to xfc.Converter.
 */
package com.dravivo.documentexporter.documents;

import com.dravivo.documentexporter.DocumentGenerator.DocType;
import java.io.OutputStream;

public class XFCDocument extends FOBasedDocument {
    private final DocType type;

    public XFCDocument(DocType type) {
        this.type = type;
    }

    @Override
    protected void render(String fo, OutputStream out) throws Exception {
        xfc.Converter.convert(fo, type.name(), out);
    }
}
