/*
 * Finds the objects that each widget of a document template shows, starting from the id of the
 * widget's context object. For data views and grids, a caller-supplied list under the widget's
 * name comes first; without one the data comes from a single-parameter microflow or by following
 * the widget's association path. Objects are read through an id-keyed cache that starts with every
 * input parameter object and grows as objects are retrieved, so one object is loaded at most once
 * per instance while it is used. The data view and grid methods wrap CoreException in
 * DravivoRuntimeException, while the image, label and column methods let it through to the caller.
 */
package com.dravivo.documentexporter.dataretrieval;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.dravivo.basis.component.InternalCore;
import com.dravivo.basis.component.LocalComponent;
import com.dravivo.core.CoreException;
import com.dravivo.core.objectmanagement.member.DravivoObjectReference;
import com.dravivo.core.objectmanagement.member.DravivoObjectReferenceSet;
import com.dravivo.datastorage.XPathQuery;
import com.dravivo.documentexporter.model.documenttemplates.ModelDataGrid;
import com.dravivo.documentexporter.model.documenttemplates.ModelDataView;
import com.dravivo.documentexporter.model.documenttemplates.ModelDynamicImageViewer;
import com.dravivo.documentexporter.model.documenttemplates.ModelDynamicLabel;
import com.dravivo.documentexporter.model.documenttemplates.ModelGridSortBar;
import com.dravivo.documentexporter.model.documenttemplates.ModelGridSortItem;
import com.dravivo.documentexporter.model.documenttemplates.ModelTemplateGrid;
import com.dravivo.documentexporter.model.documenttemplates.ModelWidget;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.connectionbus.requests.ISortExpression;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.IDravivoObjectMember;
import com.dravivo.util.paths.AttributePath;
import com.dravivo.util.paths.MetaObjectPath;
import com.dravivo.util.paths.MetaObjectPath.Step;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import scala.jdk.javaapi.CollectionConverters;

public class DocumentDataCache {

    private final IContext context;
    /**
     * Keyed by widget name; a key that is present with a null list still counts as supplied data
     * and yields an empty result.
     */
    private final Map<String, List<IDravivoObject>> inputParameters;
    /**
     * Per-instance object cache; a null retrieval result is stored as well, so an id that resolves
     * to nothing is not asked for again.
     */
    private final Map<IDravivoIdentifier, IDravivoObject> objectsById;
    private final InternalCore core;

    public DocumentDataCache(LocalComponent component, IContext context, Map<String, List<IDravivoObject>> inputParameters) {
        this.core = component.core();
        this.context = context;
        this.inputParameters = inputParameters;
        this.objectsById = new HashMap<IDravivoIdentifier, IDravivoObject>();
        // If two lists contain the same id, the object seen last stays in the cache.
        for (final List<IDravivoObject> inputParameterObjects : inputParameters.values()) {
            for (final IDravivoObject object : inputParameterObjects) {
                objectsById.put(object.getId(), object);
            }
        }
    }

    /**
     * Supplied data wins when the view's name is a key: an empty or null list gives null, one
     * object is returned, and more than one throws. Otherwise a null context id gives null, a
     * non-empty microflow name is called with the context object, and a reference path must yield
     * zero or one object.
     */
    public IDravivoObject getDataviewObject(Long contextObjectId, ModelDataView dataview) {
        if (inputParameters.containsKey(dataview.getName())) {
            final List<IDravivoObject> objects = inputParameters.get(dataview.getName());
            if (objects == null || objects.size() == 0) {
                return null;
            } else if (objects.size() > 1) {
                throw new DravivoRuntimeException("Expected one object for dataview " + dataview.getName());
            } else {
                return objects.get(0);
            }
        }
        final IDravivoObject contextObject = getContextObject(contextObjectId);
        if (contextObject == null) {
            return null;
        }
        try {
            final String datasourceMicroflow = dataview.getMicroflow();
            IDravivoObject result = null;
            if (!datasourceMicroflow.isEmpty()) {
                result = executeMicroflow(datasourceMicroflow, contextObject);

            } else {
                // With no microflow the entity path is the only datasource, and only a reference
                // path can be followed from the context object.
                MetaObjectPath path = MetaObjectPath.apply(dataview.getEntityPath());
                if (path.isReferencePath()) {
                    final List<IDravivoObject> objects = this.core.retrieveByPath(context, contextObject, path.associationPath());
                    if (objects.size() > 1) {
                        throw new DravivoRuntimeException("Expected 1 object but retrieved " + objects.size() + " while retrieving data for nested dataview "
                                + dataview.getName());
                    }
                    result = objects.size() == 1 ? objects.get(0) : null;
                } else {
                    throw new DravivoRuntimeException("No datasource found for retrieving data for nested dataview " + dataview.getName());
                }
            }
            return result;
        } catch (CoreException e) {
            throw new DravivoRuntimeException(e);
        }
    }

    /**
     * Supplied lists are returned as given rather than copied, so changes to the result reach the
     * caller's map; a null list or a null context id gives a new empty list.
     */
    public List<IDravivoObject> getGridObjects(Long contextObjectId, ModelWidget grid) {
        if (inputParameters.containsKey(grid.getName())) {
            final List<IDravivoObject> objects = inputParameters.get(grid.getName());
            return objects == null ? new ArrayList<IDravivoObject>() : objects;
        }
        final IDravivoObject contextObject = getContextObject(contextObjectId);
        if (contextObject == null) {
            return new ArrayList<IDravivoObject>();
        }

        String datasourceMicroflow;
        MetaObjectPath metaObjectPath;
        ModelGridSortBar sortBar;
        // Only data grids and template grids carry a microflow, entity path and sort bar; any
        // other widget is rejected.
        if (grid instanceof ModelDataGrid) {
            ModelDataGrid sourceGrid = (ModelDataGrid) grid;
            datasourceMicroflow = sourceGrid.getMicroflow();
            metaObjectPath = MetaObjectPath.apply(sourceGrid.getEntityPath());
            sortBar = sourceGrid.getSortBar();
        } else if (grid instanceof ModelTemplateGrid) {
            ModelTemplateGrid sourceGrid = (ModelTemplateGrid) grid;
            datasourceMicroflow = sourceGrid.getMicroflow();
            metaObjectPath = MetaObjectPath.apply(sourceGrid.getEntityPath());
            sortBar = sourceGrid.getSortBar();
        } else {
            throw new IllegalArgumentException("grid is not a data grid or template grid");
        }
        try {
            List<IDravivoObject> objects;
            // A microflow takes priority over the path and over the sort bar, so its result is
            // returned in whatever order it comes.
            if (!datasourceMicroflow.isEmpty()) {
                objects = executeMicroflow(datasourceMicroflow, contextObject);
            } else if (metaObjectPath.isReferencePath()) {
                // Only the XPath route applies the sort bar: each item maps its attribute's
                // sort-order path to its order text, kept in insertion order so the first item is
                // the primary sort.
                if (sortBar.getSortItems().size() > 0) {
                    // apply the grid's sort order by retrieving via xpath
                    final LinkedHashMap<String, String> sortItemsByAttributeName = new LinkedHashMap<String, String>();
                    for (final ModelGridSortItem sortItem : sortBar.getSortItems()) {
                        final AttributePath attributePath = AttributePath.apply(sortItem.attributePath());
                        sortItemsByAttributeName.put(attributePath.sortOrderPath(), sortItem.getSortOrder().toString());
                    }
                    objects = getObjectsUsingXPath(metaObjectPath, sortItemsByAttributeName, contextObject);
                } else if (!isReversedPath(contextObject, metaObjectPath)) {
                    objects = getReferredObjects(contextObject, metaObjectPath);
                } else {
                    // A reversed path of one step is handed to the core together with the name of
                    // the entity at the end of the path.
                    if (metaObjectPath.steps().size() == 1) {
                        // one-deep reversed association
                        objects = this.core.retrieveByPath(context, contextObject, metaObjectPath.associationPath(), metaObjectPath.endMetaObjectName(), false);
                    } else if (contextObject.getMetaObject().isPersistable() && !hasNPEsOnPath(metaObjectPath)) {
                        // retrieve via xpath if path is persistable and has no nonpersistent entities
                        objects = getObjectsUsingXPath(metaObjectPath, new LinkedHashMap<String, String>(), contextObject);
                    } else {
                        throw new DravivoRuntimeException("Can not obtain objects for grid " + grid.getName() +
                                " because the template defines a reversed n-deep path with nonpersistent objects");
                    }
                }
            } else {
                throw new DravivoRuntimeException("no datasource found for retrieving data for nested datagrid " + grid.getName());
            }
            return objects;
        } catch (CoreException e) {
            throw new DravivoRuntimeException(e);
        }
    }

    /**
     * A path counts as reversed when the context object's entity does not own the first step's
     * association, e.g. an Order-to-Customer association seen from a Customer.
     */
    private boolean isReversedPath(IDravivoObject contextObject, MetaObjectPath metaObjectPath) {
        Step firstStep = metaObjectPath.steps().head();
        return contextObject.getMetaObject().getMetaAssociationParent(firstStep.associationName()) == null;
    }

    /**
     * Checks the entity of every step; the starting entity is checked by the caller through the
     * context object.
     */
    private boolean hasNPEsOnPath(MetaObjectPath metaObjectPath) {
        for (Step step : CollectionConverters.asJava(metaObjectPath.steps())) {
            if (!this.core.getMetaObject(step.metaObjectName()).isPersistable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Image viewers name an entity path, so the whole path is resolved to at most one object.
     */
    public IDravivoObject getDynamicImageObject(Long contextObjectId, ModelDynamicImageViewer widget) throws CoreException {
        final IDravivoObject contextObject = getContextObject(contextObjectId);
        if (contextObject == null) {
            return null;
        }
        return getObjectByPath(contextObject, widget.getEntityPath(), false);
    }

    /**
     * Labels name an attribute path; only its entity part is followed, and the object that holds
     * the attribute is returned.
     */
    public IDravivoObject getDynamicLabelObject(Long contextObjectId, ModelDynamicLabel widget) throws CoreException {
        final IDravivoObject contextObject = getContextObject(contextObjectId);
        if (contextObject == null) {
            return null;
        }
        return getObjectByPath(contextObject, widget.getAttributePath(), true);
    }

    /**
     * A null id gives null; otherwise the number is turned into an identifier and read through the
     * cache.
     */
    public IDravivoObject getContextObject(Long contextObjectId) {
        if (contextObjectId == null) {
            return null;
        }
        final IDravivoIdentifier objectId = this.core.createDravivoIdentifier(contextObjectId);
        return this.getObject(objectId);
    }

    /**
     * Collects the members that hold a column's attribute. Single references move the walk to the
     * referred object, and a null or unreadable object ends it. A reference set adds the attribute
     * of each object in the set but leaves the current object where it was. The current object's
     * own attribute is added only if the last reference step processed was a single reference, or
     * if the path has no steps.
     */
    public List<IDravivoObjectMember<?>> getDataGridColumnMembers(IDravivoObject startObject, AttributePath attributePath) throws CoreException {
        // The attribute path is expected to have an entity part; get on an empty Scala Option
        // throws.
        final List<Step> pathSteps = CollectionConverters.asJava(attributePath.metaObjectPath().get().steps());
        IDravivoObject currentObject = startObject;
        boolean noReversedPaths = true;
        final List<IDravivoObjectMember<?>> objectMembers = new ArrayList<IDravivoObjectMember<?>>();
        for (Step step : pathSteps) {
            final String associationName = step.associationName();
            IDravivoObjectMember<?> memberReference = currentObject.getMember(this.context, associationName);
            if (memberReference instanceof DravivoObjectReference) {
                noReversedPaths = true;
                final IDravivoIdentifier referredId = (IDravivoIdentifier) currentObject.getValue(this.context, associationName);
                if (referredId == null) {
                    currentObject = null;
                    break;
                }
                currentObject = getObject(referredId);
                if (currentObject == null) {
                    // An object that cannot be retrieved ends the walk like a null reference.
                    break;
                }
            } else if (memberReference instanceof DravivoObjectReferenceSet) {
                // With path X/Y/Amount where Y is a set holding 3 objects, 3 members are added and
                // the current object's Amount is skipped at the end.
                noReversedPaths = false;
                @SuppressWarnings("unchecked")
                final List<IDravivoIdentifier> referredIdSets = (List<IDravivoIdentifier>) currentObject.getValue(this.context, associationName);
                if (referredIdSets == null) {
                    // A null id list skips this step; the walk continues from the same object with
                    // the flag already cleared.
                    continue;
                }
                final List<IDravivoObject> objects = Lists.newArrayList();
                // Cached objects are taken from the cache and their ids are removed from the list,
                // so retrieveIdList fetches only the rest; those fetched objects are not added to
                // the cache here.
                final Iterator<IDravivoIdentifier> idIterator = referredIdSets.iterator();
                while (idIterator.hasNext()) {
                    final IDravivoIdentifier id = idIterator.next();
                    if (this.objectsById.containsKey(id)) {
                        objects.add(this.objectsById.get(id));
                        idIterator.remove();
                    }
                }
                objects.addAll(this.core.retrieveIdList(context, referredIdSets));
                for (IDravivoObject refObject : objects) {
                    objectMembers.add(refObject.getMember(this.context, attributePath.attributeName()));
                }
            }
        }
        // A null current object, from a missing reference or an object that could not be
        // retrieved, adds nothing for the start object's path.
        if (noReversedPaths && currentObject != null) {
            objectMembers.add(currentObject.getMember(this.context, attributePath.attributeName()));
        }
        return objectMembers;

    }

    private IDravivoObject getObjectByPath(IDravivoObject startObject, String path, final boolean isAttributePath) throws CoreException {
        // A path without references means the attribute or image belongs to the start object
        // itself.
        MetaObjectPath metaObjectPath = isAttributePath ? AttributePath.apply(path).metaObjectPath().get() : MetaObjectPath.apply(path);
        if (metaObjectPath.isReferencePath()) {
            final List<IDravivoObject> referredObjects = getReferredObjects(startObject, metaObjectPath);
            // Widgets bound to one object reject a path that reaches several, e.g. a set at the
            // last step holding 2 ids.
            if (referredObjects.size() > 1) {
                throw new DravivoRuntimeException("Expected 1 object but retrieved " + referredObjects.size() + " while retrieving associated data for object "
                        + startObject + " on path " + metaObjectPath);

            }
            return referredObjects.size() > 0 ? referredObjects.get(0) : null;
        } else {
            return startObject;
        }
    }

    /**
     * Ids at the end of the path are served in three stages: objects met during the walk, then the
     * cache, and finally one retrieveIdList call for the rest, whose results are cached. Objects
     * that are found first come before the retrieved ones in the result, and the order among ids
     * follows the hash set.
     */
    private List<IDravivoObject> getReferredObjects(IDravivoObject startObject, MetaObjectPath metaObjectPath) throws CoreException {
        final Map<IDravivoIdentifier, IDravivoObject> collectedObjects = Maps.newHashMap();
        final Set<IDravivoIdentifier> referredObjectIds = this.collectReferenceIds(startObject, metaObjectPath, collectedObjects);
        final List<IDravivoObject> loadedObjects = Lists.newArrayList();
        final Iterator<IDravivoIdentifier> idIterator = referredObjectIds.iterator();
        while (idIterator.hasNext()) {
            final IDravivoIdentifier referredId = idIterator.next();
            if (collectedObjects.containsKey(referredId)) {
                loadedObjects.add(collectedObjects.get(referredId));
                idIterator.remove();
            } else if (this.objectsById.containsKey(referredId)) {
                loadedObjects.add(getObject(referredId));
                idIterator.remove();
            }
        }

        for (IDravivoObject retrievedObject : this.core.retrieveIdList(context, Lists.newArrayList(referredObjectIds))) {
            this.objectsById.put(retrievedObject.getId(), retrievedObject);
            loadedObjects.add(retrievedObject);
        }
        return loadedObjects;
    }

    /**
     * Follows the path one step at a time and gathers ids only at the last step, from either a
     * single reference or a list. It stops at an unreadable member, a null value, a single id of
     * the wrong entity, or a list before the last step, and an early stop always returns an empty
     * set because nothing has been collected yet.
     */
    private Set<IDravivoIdentifier> collectReferenceIds(final IDravivoObject startObject, final MetaObjectPath fullPath,
            final Map<IDravivoIdentifier, IDravivoObject> collectedObjects) {
        Set<IDravivoIdentifier> idRefs = Sets.newHashSet();
        IDravivoObject currentObject = startObject;
        final Iterator<Step> iterator = CollectionConverters.asJava(fullPath.steps()).iterator();
        while (iterator.hasNext()) {
            final Step step = iterator.next();
            final String associationName = step.associationName();
            final IDravivoObjectMember<?> memberReference = currentObject.getMember(this.context, associationName);
            if (!memberReference.hasReadAccess(context)) {
                break;
            }
            final Object referredObjectValue = memberReference.getValue(this.context);
            if (referredObjectValue == null || !hasValidReferenceValueType(step, referredObjectValue)) {
                break;
            }
            if (iterator.hasNext()) {
                // more steps => continue with the next object; a list of ids cannot be followed
                if (!(referredObjectValue instanceof IDravivoIdentifier)) {
                    break;
                }
                // An object already met on this walk is reused without a cache lookup.
                if (collectedObjects.containsKey(referredObjectValue)) {
                    currentObject = collectedObjects.get(referredObjectValue);
                    continue;
                }
                currentObject = getObject((IDravivoIdentifier) referredObjectValue);
                if (currentObject == null) {
                    break;
                }
                // Intermediate objects are recorded so that getReferredObjects can return them
                // directly if they are also at the end of the path.
                collectedObjects.put(currentObject.getId(), currentObject);
            } else {
                // no more steps, this is the final entity from where actual attribute is read => stay on this object
                if (referredObjectValue instanceof IDravivoIdentifier) {
                    idRefs.add((IDravivoIdentifier) referredObjectValue);
                } else if (referredObjectValue instanceof List) {
                    idRefs.addAll((List<IDravivoIdentifier>) referredObjectValue);
                }
            }
        }
        return idRefs;
    }

    /**
     * Lists are accepted without checking their elements; a single id must point to the step's
     * entity or one of its subclasses.
     */
    private boolean hasValidReferenceValueType(Step step, Object referredObjectValue) {
        if (!(referredObjectValue instanceof IDravivoIdentifier)) {
            return true;
        }
        return this.core
                .getMetaObject(((IDravivoIdentifier) referredObjectValue).getObjectType()).isSubClassOf(step.metaObjectName());
    }

    private List<IDravivoObject> getObjectsUsingXPath(MetaObjectPath metaObjectPath, LinkedHashMap<String, String> sortItemsByAttributeName, IDravivoObject startObject)
            throws CoreException {
        final String entityName = metaObjectPath.startMetaObjectName();
        final String stepsPath = metaObjectPath.stepsPath();
        // For entity E, id 42 and steps S this builds //E[id='42']/S, so the query starts at the
        // start object and returns the objects at the end of the path.
        final String reversedPathCriteria = String.format("//%s[%s='%s']/%s", entityName, "id", String.valueOf(startObject.getId().toLong()), stepsPath);
        final XPathQuery query = this.core.createXPathQuery(reversedPathCriteria);
        // Each sort is added in map order; an order that parses as ASC sorts ascending, and
        // anything else sorts descending.
        sortItemsByAttributeName.forEach((sortAttribute, sortOrder) -> query.addSort(sortAttribute,
                ISortExpression.SortDirection.parse(sortOrder) == ISortExpression.SortDirection.ASC));
        return query.execute(this.context);
    }

    /**
     * Retrieves on the first request for an id only; later calls, including those for ids whose
     * retrieval returned null, are answered from the cache.
     */
    private IDravivoObject getObject(IDravivoIdentifier objectId) {
        if (!this.objectsById.containsKey(objectId)) {
            this.objectsById.put(objectId, this.core.retrieveId(this.context, objectId));
        }
        return this.objectsById.get(objectId);
    }

    /**
     * R is taken from the caller's assignment without a check here, so a microflow that returns
     * the wrong kind of value only fails where the caller uses the result.
     */
    private <R> R executeMicroflow(final String microflowName, final IDravivoObject contextObject) throws CoreException {
        try {
            final Map<String, ?> inputParameters = this.core.getInputParameters(microflowName);
            // The microflow must take exactly one parameter, because the context object is the
            // only value passed in.
            if (inputParameters.size() != 1) {
                throw new DravivoRuntimeException("The microflow " + microflowName + " should have a single parameter of type " + contextObject.getType() + ".");
            }
            // The context object is passed under whatever name the microflow's single parameter
            // has.
            return (R) this.core.microflowCall(microflowName).withParam(inputParameters.keySet().iterator().next(), contextObject).execute(this.context);
        } catch (Exception e) {
            // Every failure, including the parameter-count error above, is wrapped as a
            // CoreException. Public callers then wrap it again in a DravivoRuntimeException.
            throw new CoreException(e);
        }
    }
}
