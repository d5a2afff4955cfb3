/*
 * Builds one XSL-FO document, as a string, from a document template model. toFO declares a single
 * A4 page master whose header and footer regions are sized from the template. It then renders the
 * header, footer and body widgets through the recursive render method. Data-bound widgets get
 * their objects from a DocumentDataCache built from the parameters, resolved against the id of the
 * enclosing data view or template grid object. Numbers and dates are formatted for the given
 * language's locale.
 */
package com.dravivo.documentexporter.focomponents;

import com.dravivo.basis.component.LocalComponent;
import com.dravivo.documentexporter.dataretrieval.DocumentDataCache;
import com.dravivo.documentexporter.documents.FOBasedDocument;
import com.dravivo.documentexporter.model.documenttemplates.*;
import com.dravivo.systemwideinterfaces.core.*;
import com.dravivo.util.paths.AttributePath;
import java.io.*;
import java.math.BigDecimal;
import java.net.URLConnection;
import java.text.*;
import java.util.*;

public class DocumentTemplateRepresentator {
    private final LocalComponent component;
    private final ModelDocumentTemplate template;
    private final IContext context;
    private final DocumentDataCache cache;
    private final Locale locale;
    /**
     * Prebuilt page-margin attributes in inches, for example margin-top="0.5in" for 0.5.
     */
    private final String margins;

    public DocumentTemplateRepresentator(LocalComponent component, FOBasedDocument document, ModelDocumentTemplate template, IContext context,
            Map<String, List<IDravivoObject>> parameters, ILanguage language, double marginTop, double marginBottom, double marginLeft, double marginRight) {
        this.component = component;
        this.template = template;
        this.context = context;
        cache = new DocumentDataCache(component, context, parameters);
        // Codes such as en_US use an underscore, but Locale.forLanguageTag expects a hyphenated
        // tag such as en-US.
        locale = Locale.forLanguageTag(language.getCode().replace('_', '-'));
        margins = "margin-top=\"" + marginTop + "in\" margin-bottom=\"" + marginBottom + "in\" margin-left=\"" + marginLeft + "in\" margin-right=\"" + marginRight + "in\"";
    }

    public String toFO() throws Exception {
        ModelHeader header = template.getHeader();
        ModelFooter footer = template.getFooter();
        // A missing header or footer gives an extent of 0. Each extent also becomes the matching
        // body margin, so body content starts below the header and stops above the footer.
        double headerExtent = header == null ? 0 : header.getTopMargin(), footerExtent = footer == null ? 0 : footer.getBottomMargin();
        // Each static-content and the flow end with an empty block, so every one holds at least
        // one block even when nothing renders into it.
        StringBuilder fo = new StringBuilder("<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><fo:layout-master-set><fo:simple-page-master master-name=\"A4\" page-width=\"210mm\" page-height=\"297mm\" "
                + margins + "><fo:region-body margin-top=\"" + headerExtent + "in\" margin-bottom=\"" + footerExtent + "in\"/><fo:region-before extent=\"" + headerExtent + "in\"/><fo:region-after extent=\"" + footerExtent
                + "in\"/></fo:simple-page-master></fo:layout-master-set><fo:page-sequence master-reference=\"A4\"><fo:static-content flow-name=\"xsl-region-before\">"
                + (header == null ? "" : render(header.getWidget(), null)) + "<fo:block/></fo:static-content><fo:static-content flow-name=\"xsl-region-after\">"
                + (footer == null ? "" : render(footer.getWidget(), null)) + "<fo:block/></fo:static-content><fo:flow flow-name=\"xsl-region-body\">");
        // Top-level widgets render in template order, with no context object.
        for (ModelWidget widget : template.getWidgets()) fo.append(render(widget, null));
        return fo.append("<fo:block/></fo:flow></fo:page-sequence></fo:root>").toString();
    }

    /**
     * Returns the FO fragment for one widget. contextObjectId is the id of the enclosing data view
     * or template grid object, or null at top level, and the cache resolves data-bound widgets
     * against it. Unrecognized widget types yield an empty string.
     */
    private String render(ModelWidget widget, Long contextObjectId) throws Exception {
        if (widget instanceof ModelTitle t) return block(" font-size=\"18pt\" font-weight=\"bold\"", t.getCaption());
        if (widget instanceof ModelStaticLabel l) return block("", l.getCaption());
        if (widget instanceof ModelDynamicLabel l) {
            IDravivoObject object = cache.getDynamicLabelObject(contextObjectId, l);
            // Only the attribute name of the path is read from the object. A missing object gives
            // an empty block.
            return block("", object == null ? "" : format(object.getValue(context, AttributePath.apply(l.getAttributePath()).attributeName())));
        }
        // File.toURI makes the path absolute, so a relative image path resolves against the
        // working directory.
        if (widget instanceof ModelStaticImageViewer i) return img(new File(i.getImage()).toURI().toString());
        if (widget instanceof ModelDynamicImageViewer i) {
            IDravivoObject object = cache.getDynamicImageObject(contextObjectId, i);
            InputStream in = object == null ? null : component.core().getFileDocumentContent(context, object);
            // Neither a missing object nor missing content produces any output.
            if (in == null) return "";
            try (in) {
                byte[] bytes = in.readAllBytes();
                // The type is guessed from the leading bytes. If it is unknown, the URI becomes
                // "data:;base64,..." with no type.
                String mimeType = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
                return img("data:" + (mimeType == null ? "" : mimeType) + ";base64," + Base64.getEncoder().encodeToString(bytes));
            }
        }
        // A non-breaking space gives the block a line of height, which an empty block would not
        // have.
        if (widget instanceof ModelLineBreak) return "<fo:block>&#160;</fo:block>";
        if (widget instanceof ModelPageBreak) return "<fo:block break-before=\"page\"/>";
        // The row list is shared by plain tables, data grids and template grids.
        List<List<String>> rows = new ArrayList<>();
        if (widget instanceof ModelTable t) {
            for (ModelTableRow r : t.getRows()) {
                List<String> row = new ArrayList<>();
                for (ModelTableCell c : r.getCells()) row.add(render(c.getWidget(), contextObjectId));
                rows.add(row);
            }
            return table(rows, 0, 0, 0);
        }
        int border = 0;
        // Only a ModelMxGrid with a style sets a border width; every other case keeps 0.
        if (widget instanceof ModelMxGrid g && g.getStyle() != null) border = g.getStyle().getBorderWidth();
        if (widget instanceof ModelDataGrid g) {
            List<String> head = new ArrayList<>();
            // The first row holds the column captions in bold.
            for (ModelDataGridColumn c : g.getColumns()) head.add(block(" font-weight=\"bold\"", c.getCaption()));
            rows.add(head);
            for (IDravivoObject object : cache.getGridObjects(contextObjectId, g)) {
                List<String> row = new ArrayList<>();
                for (ModelDataGridColumn c : g.getColumns()) {
                    StringJoiner values = new StringJoiner(", ");
                    // One column can resolve to several members, whose values are joined, for
                    // example "A" and "B" become "A, B".
                    for (IDravivoObjectMember<?> member : cache.getDataGridColumnMembers(object, AttributePath.apply(c.getAttributePath())))
                        values.add(format(member.getValue(context)));
                    row.add(block("", values.toString()));
                }
                rows.add(row);
            }
            return table(rows, border, g.getCellPadding(), g.getCellSpacing());
        }
        if (widget instanceof ModelDataView v) {
            IDravivoObject object = cache.getDataviewObject(contextObjectId, v);
            // The contents render once, with this view's object id as the new context.
            return object == null || v.getContents() == null ? "" : render(v.getContents().getWidget(), object.getId().toLong());
        }
        if (widget instanceof ModelTemplateGrid g) {
            List<IDravivoObject> objects = cache.getGridObjects(contextObjectId, g);
            for (int i = 0; i < objects.size(); i++) {
                // A new row starts every numberOfColumns objects, so 7 objects with 3 columns make
                // rows of 3, 3 and 1. Math.max keeps a column count of 0 from causing division by
                // zero.
                if (i % Math.max(1, g.getNumberOfColumns()) == 0) rows.add(new ArrayList<>());
                rows.get(rows.size() - 1).add(g.getContents() == null ? "" : render(g.getContents().getWidget(), objects.get(i).getId().toLong()));
            }
            return table(rows, border, g.getCellPadding(), g.getCellSpacing());
        }
        return "";
    }

    private static String table(List<List<String>> rows, int border, int padding, int spacing) {
        // Empty rows are removed from the caller's list in place, such as a table row without
        // cells or a header with no columns. If no row is left, the widget produces no table.
        rows.removeIf(List::isEmpty);
        if (rows.isEmpty()) return "";
        // Separate border mode is what lets border-separation apply the spacing, in pixels,
        // between cells.
        StringBuilder fo = new StringBuilder("<fo:table table-layout=\"fixed\" width=\"100%\" border-collapse=\"separate\" border-separation=\"" + spacing + "px\"><fo:table-body>");
        for (List<String> r : rows) {
            fo.append("<fo:table-row>");
            for (String c : r)
                fo.append("<fo:table-cell border=\"" + border + "px solid black\" padding=\"" + padding + "px\">" + (c.isEmpty() ? "<fo:block/>" : c) + "</fo:table-cell>");
            fo.append("</fo:table-row>");
        }
        return fo.append("</fo:table-body></fo:table>").toString();
    }

    private static String img(String uri) {
        return "<fo:block><fo:external-graphic src=\"" + uri + "\"/></fo:block>";
    }

    private static String block(String attributes, String text) {
        // Ampersands are escaped before "<", so the new "&lt;" is not escaped again. For example,
        // "a<b & c" becomes "a&lt;b &amp; c". Null text gives an empty block.
        return "<fo:block" + attributes + ">" + (text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;")) + "</fo:block>";
    }

    private String format(Object v) {
        // Locale grouping and decimal marks apply, for example 1234.5 becomes "1.234,5" in German.
        if (v instanceof BigDecimal) return NumberFormat.getInstance(locale).format(v);
        // Only the date is printed, in medium style; any time of day is dropped.
        if (v instanceof Date) return DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(v);
        return v == null ? "" : v.toString();
    }
}
