/*
 * Turns a named document template into file content in one of six formats, and keeps the templates
 * it can use in a map keyed by qualified name. On activation the component registers its model
 * classes and microflow action factory with the runtime and publishes itself through a static
 * instance. A model-loaded event then reads every module's document templates into the map, so
 * exports only find a template after that event has run. An export picks a document writer for the
 * format, looks up the template, fills in any missing margins from it, and stores the rendered
 * stream in the caller's file document.
 */
package com.dravivo.documentexporter;

import com.google.common.collect.Maps;
import com.dravivo.basis.component.MxRuntime;
import com.dravivo.basis.event.EventConstants;
import com.dravivo.core.CoreException;
import com.dravivo.documentexporter.actions.microflow.DocumentExporterMicroflowActionFactory;
import com.dravivo.documentexporter.documents.FOBasedDocument;
import com.dravivo.documentexporter.documents.PDFDocument;
import com.dravivo.documentexporter.documents.XFCDocument;
import com.dravivo.documentexporter.documents.XHTMLDocument;
import com.dravivo.documentexporter.focomponents.DocumentTemplateRepresentator;
import com.dravivo.documentexporter.model.ModelClassMap;
import com.dravivo.documentexporter.model.documenttemplates.ModelDocumentTemplate;
import com.dravivo.logging.ILogManager;
import com.dravivo.model.projects.ModelModule;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.ILanguage;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

import scala.jdk.javaapi.CollectionConverters;

/**
 * Activated immediately and subscribed to one event topic; handleEvent still checks the topic
 * itself.
 */
@Component(immediate = true, property = "event.topics:String=com/dravivo/events/model/loaded")
public class DocumentGenerator implements EventHandler {

    /**
     * Name of the log node this component and the PDF writer log to.
     */
    public static final String DOCUMENT_EXPORTER = "DocumentExporter";
    private final ILogManager logManager;
    private final MxRuntime runtime;

    /**
     * Templates by qualified name, filled only in handleEvent; until a model-loaded event arrives
     * every export fails with an unknown-template error.
     */
    private final Map<String, ModelDocumentTemplate> documents = Maps.newHashMap();
    /**
     * Set in the constructor, so it holds the most recently activated component.
     */
    private static DocumentGenerator instance;

    /**
     * Runs once per activation: it publishes the instance first, then registers model classes and
     * the action factory before any event can reach handleEvent.
     */
    @Activate
    public DocumentGenerator(@Reference MxRuntime runtime, @Reference ILogManager logManager) {
        this.logManager = logManager;
        this.runtime = runtime;
        instance = this;
        logManager.getLogNode(DOCUMENT_EXPORTER).trace("Initialized Document Generator lognode.");

        // register model classes
        runtime.registerModelClasses(ModelClassMap.classes());
        runtime.registerMicroflowActionFactory(DocumentExporterMicroflowActionFactory.classes(), new DocumentExporterMicroflowActionFactory());
    }

    public ILogManager getLogManager() {
        return logManager;
    }

    public MxRuntime getRuntime() {
        return runtime;
    }

    /**
     * Returns null until the component has been activated.
     */
    public static DocumentGenerator getInstance() {
        return instance;
    }

    @Override
    public void handleEvent(final Event event) {
        if (!EventConstants.ModelLoadedTopic().equals(event.getTopic())) {
            return; // ignore other events
        }
        // The runtime's module collection is a Scala collection, converted here to a Java iterator
        // so each module can be visited.
        final Iterator<ModelModule> modules = CollectionConverters.asJava(runtime.getModelProjectStore().getProject().modules()).iterator();
        while (modules.hasNext()) {
            // The raw double cast narrows the module's document list to templates; a later
            // template with the same qualified name replaces an earlier one, and entries are never
            // removed.
            for (final ModelDocumentTemplate modelDocument : (List<ModelDocumentTemplate>) (List) modules.next().getDocuments(ModelDocumentTemplate.class)) {
                documents.put(modelDocument.qualifiedName(), modelDocument);
            }
        }
    }

    /**
     * The lower-cased constant name also becomes the file extension, e.g. DOCX gives ".docx".
     */
    public static enum DocType {
        HTML, PDF, DOC, DOCX, RTF, ODT
    }

    /**
     * Renders the template, then gives the file document a name with the right extension and
     * stores the stream in it; the same object passed in is returned.
     */
    public IDravivoObject exportToIDravivoObject(IContext context, String templateFullName, DocType docType, Map<String, List<IDravivoObject>> parameters, IDravivoObject fileDocument, ILanguage language, Double marginTop, Double marginBottom, Double marginLeft, Double marginRight) throws CoreException {
        InputStream iStream = exportToInputStream(context, templateFullName, docType, parameters, language, marginTop, marginBottom, marginLeft, marginRight);
        final String originalName = (String) fileDocument.getValue(context, "Name");
        // String.valueOf turns a null docType into ".null" here, but exportToInputStream has
        // already run by this point.
        String extension = "." +  String.valueOf( docType ).toLowerCase(Locale.ROOT);
        String newName;
        if (originalName != null) {
            // The extension is appended unless the name already ends with it, ignoring case: with
            // PDF, "Report" becomes "Report.pdf", "Report.PDF" stays, and a name shorter than
            // ".pdf" such as "ab" becomes "ab.pdf".
            if ( ! ( originalName.length() >= extension.length() && 
                    originalName.substring(originalName.length() - extension.length(), originalName.length()).equalsIgnoreCase(extension) ) ) {
                newName = originalName + extension; // not ending with the same extension
            } else {
                newName = originalName; // ending with the same extension
            }
        } else {
            // With no name set, the FileID value plus the extension is used, e.g. 17 gives
            // "17.pdf".
            newName = fileDocument.getValue(context, "FileID") + extension; // name not set, using id
        }
        runtime.getMainComponent().core().storeFileDocumentContent(context, fileDocument, newName, iStream);
        return fileDocument;
    }

    /**
     * The writer is chosen before the template is looked up, so an unknown template name still
     * creates a writer before the exception.
     */
    private InputStream exportToInputStream(IContext context, String templateFullName, DocType docType, Map<String, List<IDravivoObject>> parameters, ILanguage language, Double marginTop, Double marginBottom, Double marginLeft, Double marginRight) throws CoreException {

        final FOBasedDocument document;
        // PDF and HTML have their own writers; the four word-processor formats share one writer
        // that is given the type.
        switch (docType) {
            case PDF:
                document = new PDFDocument(logManager.getLogNode(DOCUMENT_EXPORTER));
                break;
            case HTML:
                document = new XHTMLDocument();
                break;
            case DOC:
            case DOCX:
            case RTF:
            case ODT:
                document = new XFCDocument(docType);
                break;
            default:
                throw new DravivoRuntimeException("Unknown document type " + docType);
        }        
        // margins that are not given default to the template's margins
        final ModelDocumentTemplate modelDocumentTemplate = documents.get(templateFullName);
        if (modelDocumentTemplate == null) {
            throw new DravivoRuntimeException("Unknown document template " + templateFullName);
        }
        // A null margin means "not given", and the template's value in inches is used instead; a
        // given value is used exactly as passed.
        double _marginTop = (marginTop != null) ? marginTop : modelDocumentTemplate.getMarginTopInInch();
        double _marginBottom = (marginBottom != null) ? marginBottom : modelDocumentTemplate.getMarginBottomInInch();
        double _marginLeft = (marginLeft != null) ? marginLeft : modelDocumentTemplate.getMarginLeftInInch();
        double _marginRight = (marginRight != null) ? marginRight : modelDocumentTemplate.getMarginRightInInch();
        final DocumentTemplateRepresentator documentTemplateRepresentator = new DocumentTemplateRepresentator(runtime.getMainComponent(), document,
                modelDocumentTemplate, context, parameters, language, _marginTop, _marginBottom, _marginLeft, _marginRight);
        return document.exportToInputStream(documentTemplateRepresentator);
    }
}
