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
    private final String margins;

    public DocumentTemplateRepresentator(LocalComponent component, FOBasedDocument document, ModelDocumentTemplate template, IContext context,
            Map<String, List<IDravivoObject>> parameters, ILanguage language, double marginTop, double marginBottom, double marginLeft, double marginRight) {
        this.component = component;
        this.template = template;
        this.context = context;
        cache = new DocumentDataCache(component, context, parameters);
        locale = Locale.forLanguageTag(language.getCode().replace('_', '-'));
        margins = "margin-top=\"" + marginTop + "in\" margin-bottom=\"" + marginBottom + "in\" margin-left=\"" + marginLeft + "in\" margin-right=\"" + marginRight + "in\"";
    }

    public String toFO() throws Exception {
        ModelHeader h = template.getHeader();
        ModelFooter f = template.getFooter();
        double he = h == null ? 0 : h.getTopMargin(), fe = f == null ? 0 : f.getBottomMargin();
        StringBuilder b = new StringBuilder("<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><fo:layout-master-set><fo:simple-page-master master-name=\"A4\" page-width=\"210mm\" page-height=\"297mm\" "
                + margins + "><fo:region-body margin-top=\"" + he + "in\" margin-bottom=\"" + fe + "in\"/><fo:region-before extent=\"" + he + "in\"/><fo:region-after extent=\"" + fe
                + "in\"/></fo:simple-page-master></fo:layout-master-set><fo:page-sequence master-reference=\"A4\"><fo:static-content flow-name=\"xsl-region-before\">"
                + (h == null ? "" : render(h.getWidget(), null)) + "<fo:block/></fo:static-content><fo:static-content flow-name=\"xsl-region-after\">"
                + (f == null ? "" : render(f.getWidget(), null)) + "<fo:block/></fo:static-content><fo:flow flow-name=\"xsl-region-body\">");
        for (ModelWidget w : template.getWidgets()) b.append(render(w, null));
        return b.append("<fo:block/></fo:flow></fo:page-sequence></fo:root>").toString();
    }

    private String render(ModelWidget w, Long ctx) throws Exception {
        if (w instanceof ModelTitle t) return block(" font-size=\"18pt\" font-weight=\"bold\"", t.getCaption());
        if (w instanceof ModelStaticLabel l) return block("", l.getCaption());
        if (w instanceof ModelDynamicLabel l) {
            IDravivoObject o = cache.getDynamicLabelObject(ctx, l);
            return block("", o == null ? "" : format(o.getValue(context, AttributePath.apply(l.getAttributePath()).attributeName())));
        }
        if (w instanceof ModelStaticImageViewer i) return img(new File(i.getImage()).toURI().toString());
        if (w instanceof ModelDynamicImageViewer i) {
            IDravivoObject o = cache.getDynamicImageObject(ctx, i);
            InputStream in = o == null ? null : component.core().getFileDocumentContent(context, o);
            if (in == null) return "";
            try (in) {
                byte[] d = in.readAllBytes();
                String m = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(d));
                return img("data:" + (m == null ? "" : m) + ";base64," + Base64.getEncoder().encodeToString(d));
            }
        }
        if (w instanceof ModelLineBreak) return "<fo:block>&#160;</fo:block>";
        if (w instanceof ModelPageBreak) return "<fo:block break-before=\"page\"/>";
        List<List<String>> rows = new ArrayList<>();
        if (w instanceof ModelTable t) {
            for (ModelTableRow r : t.getRows()) {
                List<String> row = new ArrayList<>();
                for (ModelTableCell c : r.getCells()) row.add(render(c.getWidget(), ctx));
                rows.add(row);
            }
            return table(rows, 0, 0, 0);
        }
        int border = 0;
        if (w instanceof ModelMxGrid g && g.getStyle() != null) border = g.getStyle().getBorderWidth();
        if (w instanceof ModelDataGrid g) {
            List<String> head = new ArrayList<>();
            for (ModelDataGridColumn c : g.getColumns()) head.add(block(" font-weight=\"bold\"", c.getCaption()));
            rows.add(head);
            for (IDravivoObject o : cache.getGridObjects(ctx, g)) {
                List<String> row = new ArrayList<>();
                for (ModelDataGridColumn c : g.getColumns()) {
                    StringJoiner j = new StringJoiner(", ");
                    for (IDravivoObjectMember<?> m : cache.getDataGridColumnMembers(o, AttributePath.apply(c.getAttributePath())))
                        j.add(format(m.getValue(context)));
                    row.add(block("", j.toString()));
                }
                rows.add(row);
            }
            return table(rows, border, g.getCellPadding(), g.getCellSpacing());
        }
        if (w instanceof ModelDataView v) {
            IDravivoObject o = cache.getDataviewObject(ctx, v);
            return o == null || v.getContents() == null ? "" : render(v.getContents().getWidget(), o.getId().toLong());
        }
        if (w instanceof ModelTemplateGrid g) {
            List<IDravivoObject> os = cache.getGridObjects(ctx, g);
            for (int i = 0; i < os.size(); i++) {
                if (i % Math.max(1, g.getNumberOfColumns()) == 0) rows.add(new ArrayList<>());
                rows.get(rows.size() - 1).add(g.getContents() == null ? "" : render(g.getContents().getWidget(), os.get(i).getId().toLong()));
            }
            return table(rows, border, g.getCellPadding(), g.getCellSpacing());
        }
        return "";
    }

    private static String table(List<List<String>> rows, int border, int padding, int spacing) {
        rows.removeIf(List::isEmpty);
        if (rows.isEmpty()) return "";
        StringBuilder b = new StringBuilder("<fo:table table-layout=\"fixed\" width=\"100%\" border-collapse=\"separate\" border-separation=\"" + spacing + "px\"><fo:table-body>");
        for (List<String> r : rows) {
            b.append("<fo:table-row>");
            for (String c : r)
                b.append("<fo:table-cell border=\"" + border + "px solid black\" padding=\"" + padding + "px\">" + (c.isEmpty() ? "<fo:block/>" : c) + "</fo:table-cell>");
            b.append("</fo:table-row>");
        }
        return b.append("</fo:table-body></fo:table>").toString();
    }

    private static String img(String uri) {
        return "<fo:block><fo:external-graphic src=\"" + uri + "\"/></fo:block>";
    }

    private static String block(String attributes, String text) {
        return "<fo:block" + attributes + ">" + (text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;")) + "</fo:block>";
    }

    private String format(Object v) {
        if (v instanceof BigDecimal) return NumberFormat.getInstance(locale).format(v);
        if (v instanceof Date) return DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(v);
        return v == null ? "" : v.toString();
    }
}
