/*
 * Turns a template's FO markup into a readable stream: a subclass's render writes the FO text into
 * an in-memory buffer, which is then wrapped as an input stream.
 */
package com.dravivo.documentexporter.documents;

import com.dravivo.documentexporter.focomponents.DocumentTemplateRepresentator;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import java.io.*;

public abstract class FOBasedDocument {
    public InputStream exportToInputStream(DocumentTemplateRepresentator r) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            render(r.toFO(), out);
            // The whole rendered output is held in memory, and the returned stream reads a copy of
            // the buffer's bytes.
            return new ByteArrayInputStream(out.toByteArray());
        } catch (Exception e) {
            // Failures in either building the FO or rendering it reach the caller unchecked,
            // wrapped in DravivoRuntimeException.
            throw new DravivoRuntimeException(e);
        }
    }

    protected abstract void render(String fo, OutputStream out) throws Exception;
}
