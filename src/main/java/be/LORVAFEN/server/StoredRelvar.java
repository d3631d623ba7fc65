/*
 * Stores a relvar's tuples in one or more paged record stores plus per-tuple attribute files, and
 * chooses how to read them back. Each write, update or delete goes to every PagedRelvarStore in
 * storedAccessPaths. Attributes held by no store are kept as one file per attribute, under a
 * directory built from the relvar's storage id and the tuple's unique id. Reads go through
 * chooseAccessPath, which tries an index match, then a page scan, then cost-weighted join plans
 * loaded once from the Q_RTNAV catalog query. Headings with interval-typed attributes are handled
 * by packing union and difference, so inserts and deletes may split or merge stored tuples. Until
 * prepare loads statistics from the catalog, estimates use DEFAULT_CARDINALITY and findAttribute
 * finds nothing.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.client.ServerAssertCommand;
import be.LORVAFEN.client.ServerMultipleAssignmentCommand;
import be.LORVAFEN.client.ServerSingleAssignmentCommand;
import be.LORVAFEN.client.ServerUpdateCommand;
import be.LORVAFEN.typeimplementations.DbmsFloatImplementation;
import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.DbmsTupleImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.MINUSUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.UNIONUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBufferToNameIdentifierTransformer;
import be.LORVAFEN.util.CollectionTransformer;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.MyB32;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyCollection;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.MyTreeMap;
import be.LORVAFEN.util.NotFoundException;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.swing.JProgressBar;

final class StoredRelvar extends Relvar {
    /**
     * Attribute names read from each result tuple of the Q_RTNAV query in loadDistributions. STEP
     * orders a path's steps, the two cost names give a plan's costs, FULLPATH holds the steps and
     * ALLPATHATTRIBUTES holds the attributes the path can retrieve.
     */
    private static final NameIdentifier stepName =
            NameIdentifier.get("STEP");
    private static final NameIdentifier byKeyAccessCostName =
            NameIdentifier.get("BYKEYACCESSCOST");
    private static final NameIdentifier totalPathAccessCostName =
            NameIdentifier.get("TOTALPATHACCESSCOST");
    private static final NameIdentifier fullPathName =
            NameIdentifier.get("FULLPATH");
    private static final NameIdentifier allPathAttributesName =
            NameIdentifier.get("ALLPATHATTRIBUTES");
    /**
     * Key looked up in BaseRelvarSystemDefinedQueriesProperties to get the text of the join-path
     * query that loadDistributions evaluates for this relvar.
     */
    private static final String rtnavQueryName = "Q_RTNAV";
    /**
     * Starting row-count estimate, equal to 2 to the 24th. It stays in effect until prepare reads
     * a stored value from RELVARCARDINALITY, and it is restored when prepare hits an invalid
     * value.
     */
    static final long DEFAULT_CARDINALITY = 16777216;
    /**
     * Compiled form of the Q_RTNAV query, shared by all instances and filled on first use by
     * getRtnavQuery.
     */
    static CompiledExpression cachedRtnavQuery;
    /**
     * Parses and compiles the query once under the class lock, so concurrent first callers build
     * it a single time and later calls return the cached object. The parse uses the relvar-name
     * registry obtained for a null context; only the compile step uses the first caller's
     * transaction.
     */
    private static synchronized CompiledExpression getRtnavQuery(Transaction context) {
        if (cachedRtnavQuery == null)
            cachedRtnavQuery =
                    BaseExpression.fromText(
                       BaseRelvarSystemDefinedQueriesProperties.getInstance()
                       .getProperty(rtnavQueryName), null, 
                       new ContextChain(null, RelvarNameRegistry.forContext(null)), new HashMap(), false,
                       null, true).compileValue(context);
        
        return cachedRtnavQuery;
    }
    /**
     * Per-attribute FrequencySample values keyed by NameIdentifier. Only prepare fills the map,
     * and findAttribute reads it.
     */
    private Map attributeStatistics;
    /**
     * Row-count estimate returned by estimatedSize and used as the starting value of
     * estimateCardinality; setCardinality changes it.
     */
    private long cardinalityEstimate;
    /**
     * Entry from MetaTypeRegistry for this relvar's name; lookupEntries returns an empty set when
     * it is null.
     */
    private ConditionRule storageHandle;
    /**
     * Three fetchers built once by createAccessPaths. Slot 0 finds tuples by value in
     * findMatchingEntries, slot 1 holds the same fetcher, and slot 2 reads every tuple in
     * collectEntries. Any slot may be null.
     */
    private AbstractRecordFetcher[] cachedAccessPaths;
    /**
     * Heading attributes that no storage descriptor holds. Their values live in one file per tuple
     * and attribute, and chooseAccessPath reports them as missing from every store.
     */
    private HashSet/*<NameIdentifier>*/ unindexedAttributeNames;
    /**
     * Key constraints gathered by addCandidateKeys; getCandidateKeys hands this set out as it
     * stands.
     */
    private HashSet/*<ErrorKeyDef>*/ candidateKeys;
    /**
     * One PagedRelvarStore per storage descriptor of the relvar state. writeEntry, updateEntry and
     * deleteEntry apply each change to every store in this set.
     */
    private Set/*<PagedRelvarStore>*/ storedAccessPaths;
    /**
     * Join-path plans (WeightedCostPlan) from loadDistributions, loaded on first use and cached by
     * getDistributions.
     */
    private MyReadOnlyCollection distributionCollection;
    /**
     * Relvar id from the state; getStorageDirectory derives this relvar's directory from it.
     */
    private long storageId;
    private Long storageIdObject;
    /**
     * Set by the constructor and only returned by getUpdateSubject.
     */
    private UpdateSubject updateSubject;
    
    /**
     * Interval type implementations per interval-typed attribute, passed with intervalOperatorMap
     * to the pack-based union and difference operators.
     */
    private Map intervalTypeMap;
    
    /**
     * Interval operator implementations per interval-typed attribute; deleteTuple takes a non-null
     * value as the sign of an interval heading.
     */
    private MyReadOnlyLinkedHashMap intervalOperatorMap;

    /**
     * Each storage descriptor of the state becomes one access path.
     */
    StoredRelvar(NameIdentifier nameIdentifier,
                 RelvarState relvarState,
                 Transaction evaluationContext,
                 boolean fromTransaction,
                 UpdateSubject updateSubject) {
        // The heading comes from headingOf over the state's attribute names, with the transaction
        // and the fromTransaction flag passed through, and the state's keys go to the base class.
        super(nameIdentifier,
              DbmsStringImplementation.getJavaString(relvarState.getValueBuffer()),
              headingOf(relvarState.getAttributeNames(),
                        evaluationContext,
                        fromTransaction),
              relvarState.getKeys(),
              null);
        // These sets start empty; the descriptor loop below and later calls to addCandidateKeys
        // fill them.
        this.attributeStatistics = new HashMap();
        this.cardinalityEstimate = DEFAULT_CARDINALITY;
        this.unindexedAttributeNames = new HashSet();
        this.candidateKeys = new HashSet();
        this.storedAccessPaths = new HashSet();
        LinkedList intAttributes = getHeading().getAllIntervalTypedAttributeNameIdentifiersList();
        // The interval maps are built only when the heading has interval-typed attributes.
        // Otherwise they stay null, and deleteTuple relies on that null to choose the plain path.
        if (intAttributes.size() > 0) {
        	this.intervalOperatorMap = 
        		IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(getHeading(), intAttributes);
        	this.intervalTypeMap = 
        		IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(getHeading(), intAttributes);
        }
        this.updateSubject = updateSubject;
        // The entry may be null, which lookupEntries checks for.
        this.storageHandle =
                MetaTypeRegistry.getInstance()
                .getEntry(getNameIdentifier());
        // The state's relvar id is the id that getStorageDirectory turns into this relvar's
        // directory.
        this.storageId = relvarState.getRelvarId();
        // Boxed once, so getStorageIdObject returns the same Long object on every call.
        this.storageIdObject = new Long(this.storageId);
        // Every attribute starts as unindexed; the loop removes those named in any descriptor's
        // record attributes.
        this.unindexedAttributeNames.addAll(getHeading()
                                            .getAttributeNameIdentifiers());
        for (Iterator/*<StorageDescriptor>*/ descriptors =
            relvarState.getStorageDescriptors().iterator();
                 descriptors.hasNext();) {
            StorageDescriptor storageDescriptor =
                (StorageDescriptor)descriptors.next();
            // Every store gets this relvar as owner, along with the descriptor's record type id
            // and name, record and index attributes, file name, storage space id and maximum
            // length. Each store also gets the same evaluation context and fromTransaction flag.
            PagedRelvarStore accessPath =
                              new PagedRelvarStore(this,
                                                   storageDescriptor.getRecordTypeId(),
                                                   NameIdentifier.get(storageDescriptor
                                                                      .getRecordTypeName()),
                                                   storageDescriptor
                                                   .getRecordAttributes(),
                                                   storageDescriptor
                                                   .getFileName(),
                                                   storageDescriptor
                                                   .getStorageSpaceID(),
                                                   storageDescriptor
                                                   .getIndexAttributes(),
                                                   evaluationContext,
                                                   fromTransaction,
                                                   storageDescriptor
                                                   .getMaximumLength());
            this.storedAccessPaths.add(accessPath);
            this.unindexedAttributeNames.removeAll(storageDescriptor
                                                   .getRecordAttributes());
        }
    }

    /**
     * Inserts into an interval heading by merging with the stored entries that share the new
     * tuple's non-interval values. retainUnions is the packed union of the new tuple with those
     * entries, and retainTuples is the packed difference of the new tuple minus them. The caller
     * passes addError to turn any overlap into an error; when the difference is empty, nothing is
     * written.
     */
    private void insertIntervalTuple(ClientSession session, TupleBuffer tblTupleToInsert, boolean addError) {        
    	Set existingTuples = findMatchingEntries(session, tblTupleToInsert);
    	Set tblTupleToInsertSet = new HashSet(); 
    	tblTupleToInsertSet.add(tblTupleToInsert);   	
    	Set retainUnions = 
    		UNIONUSING_RELATION_RELATION.computeRangeUnionForSamePartitionRelationsAndPack(tblTupleToInsertSet, existingTuples, 
    				intervalOperatorMap, intervalTypeMap);    	
    	Collection retainTuples = 
    		MINUSUSING_RELATION_RELATION.computeRangeDifferenceOnSamePartitionRelationsAndPack(tblTupleToInsertSet, existingTuples, 
    				intervalOperatorMap, intervalTypeMap);
    	
    	// Error 421 is raised whenever the difference is not exactly the one-element set holding
    	// the new tuple. The error names the tuple's external representation and the relvar.
    	if ((addError)&&(!retainTuples.equals(tblTupleToInsertSet))) {
    		throw new DbmsRuntimeException(
                    421L,
                    new String[] {DbmsTupleImplementation.getInstance().valueToExternalRepresentation(
                                                               tblTupleToInsert, getHeading()),
                                         getName()});
    	}
    	
    	// Storage changes only when the new tuple adds something beyond what the matching entries
    	// already cover.
    	if (retainTuples.size() > 0) {
    	
	    	// An existing entry that appears unchanged in the union stays in storage and is
	    	// removed from retainUnions, so it is not written a second time. Every other matching
	    	// entry is deleted, because the union replaces it.
	    	Iterator iterExistingTuples = existingTuples.iterator();
	    	while (iterExistingTuples.hasNext()) {
	    		IdentifiedTupleBuffer idTupleToRemove = (IdentifiedTupleBuffer)iterExistingTuples.next();
	    		if (retainUnions.contains(idTupleToRemove)) {
	    			retainUnions.remove(idTupleToRemove);
	    		} else {
	    			deleteEntry(session, idTupleToRemove);
	    		}
	    	}
	    	
	    	// What remains of the union is the merged tuples. Each is wrapped as a new identified
	    	// tuple and written to every store and attribute file.
	    	Iterator iterTuplesToInsert = retainUnions.iterator();
	    	while (iterTuplesToInsert.hasNext()) {
	    		IdentifiedTupleBuffer idTupleToInsert = 
	    			new IdentifiedTupleBuffer((TupleBuffer)iterTuplesToInsert.next());
	    		writeEntry(session, idTupleToInsert);
	    	}
    	
    	}
        
    }

	/**
	 * Inserts into a heading without intervals. findMatchingEntries then probes with the whole
	 * tuple, so any hit is a duplicate. With addError set, a duplicate raises error 421 naming the
	 * tuple and the relvar; without it, the insert is skipped. Only a tuple with no match is
	 * written.
	 */
	private void insertPlainTuple(ClientSession session, TupleBuffer tblTupleToInsert, boolean addError) {
		Set existingTuples = findMatchingEntries(session, tblTupleToInsert);        
        if  (existingTuples.size() > 0) {
            if  (addError)
                throw  new DbmsRuntimeException(
                                                        421L,
                                                        new String[] {DbmsTupleImplementation.getInstance().valueToExternalRepresentation(
                                                                                                   tblTupleToInsert, getHeading()),
                                                                             getName()});
        }
        else {
            writeEntry(session,
                           new IdentifiedTupleBuffer(tblTupleToInsert));
        }
		
	}

    /**
     * Writes one identified tuple, first to every paged store and then to the attribute files. For
     * each attribute no store holds, it inserts the value into the container at
     * getAttributeFilePath for the tuple's unique id. Each container is registered with the
     * session as rollbackable after its insert.
     */
    private void writeEntry(ClientSession session,
                            IdentifiedTupleBuffer idTupleToInsert) {
        for (Iterator accessPaths = this.storedAccessPaths.iterator();
                 accessPaths.hasNext(); )
            ((PagedRelvarStore)accessPaths.next()).insertTuple(idTupleToInsert,
                                         session);
        for (Iterator missingAttributeNames =
            this.unindexedAttributeNames.iterator();
                 missingAttributeNames.hasNext(); ) {
            NameIdentifier missingAttributeName =
                (NameIdentifier)missingAttributeNames.next();
            FileAttributeValueContainer missingAttributeContainer =
                                        ServerEngine.getAttributeValueContainer(getAttributeFilePath(missingAttributeName,
                                                                    idTupleToInsert.getUniqueId()),
                                                     session);
            missingAttributeContainer.insert(idTupleToInsert.valueBuffer(missingAttributeName),
                                        session);
            session.addRollbackable(missingAttributeContainer);
        }
    }

    /**
     * Builds the three fetchers that getAccessPaths caches. The first is chosen for a condition
     * map named RR plus the relvar name, over the non-interval attributes and retrieving the whole
     * heading; the second slot repeats it. The third uses an empty ConditionMap, so
     * chooseAccessPath skips its index stage. A NotFoundException, raised only when there are no
     * stores, leaves a slot null; error 357 is not caught here.
     */
    private AbstractRecordFetcher[] createAccessPaths(Transaction evaluationContext) {
        AbstractRecordFetcher primaryKeySelection = null;
        AbstractRecordFetcher accessPath = null;
        try {
        	primaryKeySelection =
                chooseAccessPath(new ConditionMap("RR" + getName(), getNonIntervalAttributeNameIdentifiers(),
                                                  this, null),
        		                 getHeading().getAttributeNameIdentifiers(), evaluationContext);
            accessPath = primaryKeySelection;
        }
        catch (NotFoundException e) {
        }
        AbstractRecordFetcher fullSelection = null;
        try {
            fullSelection =
                    chooseAccessPath(new ConditionMap(),
                    		getHeading().getAttributeNameIdentifiers(), evaluationContext);
        }
        catch (NotFoundException es) {
        }
        return new AbstractRecordFetcher[] {accessPath, primaryKeySelection, fullSelection};
    }

    /**
     * Evaluates the Q_RTNAV query with RELVARNAME bound to this relvar and turns each result tuple
     * into a WeightedCostPlan. Each step's RECORDTYPENAME is resolved to a store by name, and a
     * name with no store raises error 353.
     */
    private MyReadOnlyCollection loadDistributions(Transaction evaluationContext) {
        Set/*<WeightedCostPlan>*/ rtnavResult = new HashSet();
        Iterator/*<TupleBuffer>*/ rtnavTuples =
            ((RelationBuffer)getRtnavQuery(evaluationContext)
             .evaluate(evaluationContext,
	                   MyHashMap.createMap(new MyReadOnlyEntry("RELVARNAME",
	                                                    this.getNameIdentifier()
	                                                    .getValueBuffer()))))
            .getTupleBufferCollection().iterator();
        while  (rtnavTuples.hasNext()) {
            TupleBuffer rtnavTuple = (TupleBuffer)rtnavTuples.next();
            Iterator/*<TupleBuffer>*/ pathSteps =
                ((RelationBuffer)rtnavTuple.valueBuffer(fullPathName)).
                getTupleBufferCollection().iterator();
            // The TreeMap sorts steps by ascending STEP whatever order the relation yields. Two
            // steps with the same number keep only the one put last.
            TreeMap ordering = new TreeMap();
            while  (pathSteps.hasNext()) {
                TupleBuffer pathStep = (TupleBuffer)pathSteps.next();
                int stepNumber = DbmsIntImplementation.getJavaInt(pathStep.valueBuffer(stepName));
                ordering.put(new Integer(stepNumber),
                             pathStep);
            }
            LinkedList/*<PagedRelvarStore>*/ steps =
                new LinkedList/*<PagedRelvarStore>*/();
            Iterator/*<TupleBuffer>*/ steps_i =
                ordering.values().iterator();
            while  (steps_i.hasNext()) {
                TupleBuffer step = (TupleBuffer)steps_i.next();
                steps
                .addLast(requireAccessPathByName(NameIdentifier
                                                 .get(step.valueBuffer(NAMES$ATTRIBUTENAMES.RECORDTYPENAME_I))
                                                .getString()));
            }
            // The ALLPATHATTRIBUTES tuples are reduced to their ATTRIBUTENAME values and then to
            // NameIdentifiers. The result is the set of attributes the plan can deliver, which
            // chooseAccessPath tests with containsAll.
            Set retrievableAttributeNames =
            	new CollectionTransformer(
                                              ValueBufferToNameIdentifierTransformer.getInstance())
                .transformToSet(new CollectionTransformer(
                                                                                    new AttributeValueExtractor(NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I))
                                .transformToSet(((RelationBuffer)rtnavTuple.valueBuffer(allPathAttributesName))
                                                .getTupleBufferCollection()));
            // Both costs go into the plan as read. chooseAccessPath compares forward plans by
            // getUpperBound and backward plans by estimateCost.
            double totalPathAccessCost =
                DbmsFloatImplementation.getJavaDouble(rtnavTuple.valueBuffer(totalPathAccessCostName));
            double byKeyAccessCost =
                DbmsFloatImplementation.getJavaDouble(rtnavTuple.valueBuffer(byKeyAccessCostName));
            rtnavResult
            .add(new WeightedCostPlan(steps, retrievableAttributeNames,
                                      totalPathAccessCost,
                                      byKeyAccessCost));
        }
        return new MyReadOnlyCollection(rtnavResult);
    }

    /**
     * Removes one identified tuple from every store. When some attributes live only in files, it
     * also deletes each attribute container for the tuple, registering each with the session, and
     * then removes the tuple's own directory under ServerEngine.dataDirectory. File.delete signals
     * failure by returning false rather than throwing, for example for a non-empty or absent
     * directory, and that case is only logged.
     */
    private void deleteEntry(ClientSession session,
                             IdentifiedTupleBuffer idTupleToDelete) {
        for (Iterator accessPaths = this.storedAccessPaths.iterator();
                 accessPaths.hasNext(); )
            ((PagedRelvarStore)accessPaths.next()).deleteTuple(idTupleToDelete,
                                         session);
        if  (this.unindexedAttributeNames.size() > 0) {
            Iterator missingAttributeNames =
                this.unindexedAttributeNames.iterator();
            while  (missingAttributeNames.hasNext()) {
                NameIdentifier missingAttributeName =
                    (NameIdentifier)missingAttributeNames.next();
                FileAttributeValueContainer missingAttributeContainer =
                                            ServerEngine.getAttributeValueContainer(getAttributeFilePath(missingAttributeName,
                                                                        idTupleToDelete.getUniqueId()),
                                                         session);
                missingAttributeContainer.delete(session);
                session.addRollbackable((Rollbackable)missingAttributeContainer);
            }
            String storagePath =
                getStoragePath(idTupleToDelete.getUniqueId());
            File storageDirectory =
                 new File(ServerEngine.dataDirectory + File.separatorChar +
                          storagePath);
            if  (!storageDirectory.delete())
                ServerEngine.log(MyMessageFormat.format(Messages.getString("AttributeValueContainerResource.DeleteUnsuccesful"),
                                                       new String[] {storageDirectory
                                                                     .getAbsolutePath()}));
        }
    }

    /**
     * Builds the fetcher array on the first call, using that caller's transaction, and returns the
     * same array on every later call; nothing in this class rebuilds it.
     */
    private AbstractRecordFetcher[] getAccessPaths(Transaction evaluationContext) {
        AbstractRecordFetcher[] accessPaths;
        if  (this.cachedAccessPaths == null)
            accessPaths = this.cachedAccessPaths = createAccessPaths(evaluationContext);
        else
            accessPaths = this.cachedAccessPaths;
        return accessPaths;
    }

    /**
     * Loads the join-path plans once under the instance lock, using the first caller's
     * transaction; later calls return the cached collection.
     */
    private synchronized MyReadOnlyCollection getDistributions(Transaction evaluationContext) {
        MyReadOnlyCollection distribution;
        if  (this.distributionCollection == null)
            distribution = this.distributionCollection = loadDistributions(evaluationContext);
        else
            distribution = this.distributionCollection;
        return distribution;
    }

    /**
     * Converts a missing record type into error 353, carrying the relvar name and the requested
     * record type name. loadDistributions calls it for each path step.
     */
    private PagedRelvarStore requireAccessPathByName(String recordTypeName) {
        try {
            return findAccessPathByName(recordTypeName);
        }
        catch (ShutdownException e) {
            throw new DbmsRuntimeException(353L,
                                       new Object[] {getName(), recordTypeName});
        }
    }

    /**
     * Builds the directory for one tuple's attribute files. It is the relvar directory, then T
     * plus the first three characters of the tuple id's MyB32 string, then characters 3 to 7, then
     * the rest, joined with File.separatorChar. A string such as ABCDEFGHIJ gives the relvar
     * directory, TABC, DEFGH and IJ. A string shorter than eight characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private String getStoragePath(long tupleUniqueIdentity) {
        String idString = MyB32.getString(tupleUniqueIdentity);
        String relativeDirectory =
            'T' + idString.substring(0, 3) + File.separatorChar +
            idString.substring(3, 8) + File.separatorChar +
            idString.substring(8);
        String storageDirectory =
            getStorageDirectory() + File.separatorChar +
            relativeDirectory;
        return storageDirectory;
    }

    /**
     * Replaces a stored tuple in every store. It then rewrites only those attribute files whose
     * old and new values differ under equals. The path still uses the old tuple's unique id, so
     * each changed file is updated in place and registered with the session.
     */
    private void updateEntry(ClientSession session,
                             IdentifiedTupleBuffer idTupleToReplace,
                             TupleBuffer tupleToReplaceWith) {
        for (Iterator accessPaths = this.storedAccessPaths.iterator();
                 accessPaths.hasNext(); )
            ((PagedRelvarStore)accessPaths.next())
            .updateTuple(idTupleToReplace, tupleToReplaceWith,
                                         session);
        if  (this.unindexedAttributeNames.size() > 0) {
            Iterator missingAttributeNames =
                this.unindexedAttributeNames.iterator();
            while  (missingAttributeNames.hasNext()) {
                NameIdentifier missingAttributeName =
                    (NameIdentifier)missingAttributeNames.next();
                ValueBuffer oldValue =
                    idTupleToReplace.valueBuffer(missingAttributeName);
                ValueBuffer newValue =
                    tupleToReplaceWith.valueBuffer(missingAttributeName);
                if  (!oldValue.equals(newValue)) {
                    FileAttributeValueContainer missingAttributeContainer =
                                                ServerEngine.getAttributeValueContainer(getAttributeFilePath(missingAttributeName,
                                                                            idTupleToReplace.getUniqueId()),
                                                             session);
                    missingAttributeContainer.update(session, newValue);
                    session.addRollbackable((Rollbackable)missingAttributeContainer);
                }
            }
        }
    }

    /**
     * Chooses how to read the required attributes under the given conditions, trying in order: an
     * index match, a join plan that starts at a matching index, a page scan, and a backward join
     * plan. Attributes held only in files become missingAttributeNames and go to whichever fetcher
     * is built. Example: required {A,B,C} with C unindexed gives indexed {A,B} and missing {C}. If
     * every stage fails, error 357 names the indexed attributes and the relvar.
     */
    private final AbstractRecordFetcher chooseAccessPath(ConditionMap conditionMap,
                                                         Set/*<NameIdentifier>*/ requiredAttributeNames,
                                         Transaction evaluationContext)
        throws NotFoundException {
        // With no stores nothing can be read. This NotFoundException is the only one thrown here,
        // and createAccessPaths, compileAttributes and prepare each handle it.
        if  (this.storedAccessPaths.size() < 1)
            throw  new NotFoundException();
        Set/*<NameIdentifier>*/ indexedAttributeNames =
            new HashSet(requiredAttributeNames);
        indexedAttributeNames.removeAll(this.unindexedAttributeNames);
        HashSet/*<NameIdentifier>*/ missingAttributeNames =
            new HashSet(requiredAttributeNames);
        missingAttributeNames.removeAll(indexedAttributeNames);
        LinkedList/*<PagedRelvarStore>*/ matchingAccessPaths =
            new LinkedList();
        LinkedList/*<NameIdentifier>*/ accessPathNames =
            new LinkedList();
        //		 Get the access paths that capture the query
        if  (conditionMap.getConditions().size() > 0) {
            Iterator accessPaths = this.storedAccessPaths.iterator();
            while  (accessPaths.hasNext()) {
                PagedRelvarStore accessPath =
                    (PagedRelvarStore)accessPaths.next();
                if  (accessPath
                     .matchesIndex(conditionMap.getPositiveNames(),
                                                          conditionMap
                                                          .getNegativeNames())) {
                    matchingAccessPaths.add(accessPath);
                    accessPathNames.add(accessPath.getRecordTypeName());
                }
            }
            if  (matchingAccessPaths.size() > 0) {
                //		 Report the smallest one that retrieves
                PagedRelvarStore theFastestAccessPath = null;
                // A store wins if it holds every indexed attribute and its key index matches the
                // same positive and negative names; among those, the one with the fewest records
                // is chosen. A tie keeps the first found in set order. Example: record counts 500
                // and 120 select the store with 120.
                int theFastestAccessRecordCount = Integer.MAX_VALUE;
                Iterator matchingAccessPaths_i =
                    matchingAccessPaths.iterator();
                while  (matchingAccessPaths_i.hasNext()) {
                    PagedRelvarStore accessPath =
                        (PagedRelvarStore)matchingAccessPaths_i
                        .next();
                    if  (accessPath.hasAllAttributes(indexedAttributeNames) &&
                         accessPath
                         .getKeyIndex()
                         .matchesSets(conditionMap.getPositiveNames(),
                                  conditionMap.getNegativeNames())) {
                        int recordCount =
                            accessPath.getRecordCount();
                        if  (theFastestAccessPath == null ||
                             theFastestAccessRecordCount > recordCount) {
                            theFastestAccessPath = accessPath;
                            theFastestAccessRecordCount =
                                    theFastestAccessPath.getRecordCount();
                        }
                    }
                }
                if  (theFastestAccessPath != null)
                    return  new SortedIndexSelection(theFastestAccessPath,
                                                         requiredAttributeNames,
                                                         missingAttributeNames);
                else {
                    // No matching store covers the attributes, so look for a join plan that starts
                    // at one of the matching stores and whose attributes include the full required
                    // set, not only the indexed part. The lowest upper bound wins.
                    WeightedCostPlan distributionPath = null;
                    double distributionPathCost =
                        Double.MAX_VALUE;
                    Iterator distributions =
                        getDistributions(evaluationContext).iterator();
                    while  (distributions.hasNext()) {
                        WeightedCostPlan rtnavPath =
                            (WeightedCostPlan)distributions.next();
                        if  (accessPathNames
                             .contains(((PagedRelvarStore)rtnavPath
                                                         .getSources().getFirst())
                                        .getRecordTypeName()) &&
                             rtnavPath.getAttributes().containsAll(requiredAttributeNames) &&
                             (distributionPath == null ||
                             distributionPathCost > rtnavPath.getUpperBound())) {
                            distributionPath = rtnavPath;
                            distributionPathCost = rtnavPath.getUpperBound();
                        }
                    }
                    if  (distributionPath != null)
                        return  new ForwardJoinSearch(distributionPath,
                                                          requiredAttributeNames,
                                                          missingAttributeNames);
                }
            }
        }
        // No direct match, now for one that retrieves
        PagedRelvarStore approximateAccessPath = null;
        {
            // Page-scan fallback: any store holding all indexed attributes, choosing the one with
            // the fewest pages and keeping the first found on a tie.
            Iterator approximateAccessPaths =
                this.storedAccessPaths.iterator();
            while  (approximateAccessPaths.hasNext()) {
                PagedRelvarStore approximateAccessPathCandidate =
                    (PagedRelvarStore)approximateAccessPaths.next();
                if  (approximateAccessPathCandidate
                     .hasAllAttributes(indexedAttributeNames) &&
                     (approximateAccessPath == null ||
                      approximateAccessPath.getPageCount() >
                      approximateAccessPathCandidate.getPageCount())) {
                    approximateAccessPath = approximateAccessPathCandidate;
                }
            }
        }
        if  (approximateAccessPath != null)
            return  new ScannedPageSelection(approximateAccessPath,
                                                requiredAttributeNames,
                                                missingAttributeNames);
        // Last resort is any plan whose attributes cover the indexed ones, choosing the lowest
        // estimateCost. Because the comparison is strict, a cost of Double.MAX_VALUE never
        // qualifies.
        double distributionPathCost =
            Double.MAX_VALUE;
        WeightedCostPlan distributionPath = null;
        Iterator distributionPaths =
            getDistributions(evaluationContext).iterator();
        while  (distributionPaths.hasNext()) {
            WeightedCostPlan distributionPathCandidate =
                (WeightedCostPlan)distributionPaths.next();
            if  (distributionPathCandidate.getAttributes().containsAll(indexedAttributeNames)) {
                double distributionPathCandidateCost =
                    distributionPathCandidate
                    .estimateCost(evaluationContext);
                if  (distributionPathCandidateCost < distributionPathCost) {
                    distributionPathCost =
                            distributionPathCandidateCost;
                    distributionPath = distributionPathCandidate;
                }
            }
        }
        if  (distributionPath != null)
            return  new BackwardJoinSearch(distributionPath,
                                               requiredAttributeNames,
                                               missingAttributeNames);
        throw  new DbmsRuntimeException(357L,
                                    new Object[] {indexedAttributeNames,
                                                      getName()});
    }
    /**
     * Picks the interval or plain insert path from the heading, and always reports duplicates
     * because addError is true.
     */
    final void insert(TupleBuffer insertedTuple, ClientSession session) {
    	if (this.getHeading().hasIntervals()) {
    		insertIntervalTuple(session, insertedTuple, true);
    	} else {
    		insertPlainTuple(session, insertedTuple, true);
    	}
    }
    /**
     * Returns every stored tuple as an IdentifiedTupleBuffer, or an empty set when the relvar has
     * no stores.
     */
    final Set getAllEntries(Transaction evaluationContext) {
        HashSet retVal = new HashSet();
        if  (this.storedAccessPaths.size() > 0) {
            collectEntries(evaluationContext, retVal);
        }
        return retVal;
    }
    /**
     * Reads all records through the third cached fetcher by resolving with an empty attribute map.
     * Each record adds one IdentifiedTupleBuffer to the caller's set, built from the record's
     * attribute map and the tuple id of its RelvarTupleId key. Nothing is added when that fetcher
     * is null.
     */
    final void collectEntries(Transaction evaluationContext, Set retVal) {
        AbstractRecordFetcher primaryKeyAccessPath =
            getAccessPaths(evaluationContext)[2];
        if  (primaryKeyAccessPath != null) {
            Iterator records =
                primaryKeyAccessPath.resolveAttributeValues(new HashMap(),
                                            evaluationContext)
                .entrySet().iterator();
            while  (records.hasNext()) {
                Map.Entry entry = (Map.Entry)records.next();
                retVal.add(new IdentifiedTupleBuffer((Map)entry.getValue(),
                                                     ((RelvarTupleId)entry.getKey()).getTupleId()));
            }
        }
    }
    final void delete(TupleBuffer deletedTuple, ClientSession session) {
    	// deleteTuple tells interval headings from plain ones itself.
    	deleteTuple(deletedTuple, session);
    }
    /**
     * Recounts the relvar and writes the count to RELVARCARDINALITY. Each store reports a pair of
     * a Long count and a collection of uncovered keys; the largest count becomes the cardinality,
     * and all key collections are gathered. Example: counts 40 and 42 give 42, and no stores give
     * 0. It returns a one-tuple relation of RELVARNAME and CARDINALITY with that number, whether
     * or not the catalog write succeeded.
     */
    final Relation updateCardinality(ClientSession session) {
        long cardinality = 0;
        String relvarName = getName();
        Collection uncoveredKeys = new LinkedList();
        try {
            Iterator accessPaths = this.storedAccessPaths.iterator();
            while  (accessPaths.hasNext()) {
                PagedRelvarStore accessPath =
                	(PagedRelvarStore)accessPaths.next();
                Map.Entry key =
                	accessPath.collectUncoveredKeys(session, uncoveredKeys);
                cardinality =
                	Math.max(cardinality,
                				 ((Long)key.getKey()).longValue());
                uncoveredKeys.addAll((Collection)key.getValue());
            }
            // Both assignments run as one multiple assignment: an update of the relvar's
            // RELVARCARDINALITY tuple and an assert of the same tuple. For relvar EMP and 42 the
            // texts are RESTRICT(RELVARCARDINALITY,EQ(RELVARNAME,NAME(EMP))) with CARDINALITY(42),
            // and RELVARCARDINALITY(TUPLE(RELVARNAME(EMP)CARDINALITY(42))).
            CommandDispatcher.getInstance().execute(new ServerMultipleAssignmentCommand(new ServerSingleAssignmentCommand[]
                                   {new ServerUpdateCommand("RELVARCARDINALITY",
                                            "RESTRICT(RELVARCARDINALITY,EQ(RELVARNAME,NAME(" +
                                                 relvarName +
                                                 ")))",
                                            "CARDINALITY(" + cardinality +
                                                 ")"),
                                         new ServerAssertCommand("RELVARCARDINALITY",
                                                "RELVARCARDINALITY(TUPLE(RELVARNAME(" +
                                                     relvarName + ")" +
                                                     "CARDINALITY" + "(" +
                                                     cardinality + ")))")}),
                                                                                    session);
        }
        catch (Throwable ex) {
            // Any failure, including one from a store's count, is logged at SEVERE and the session
            // is rolled back.
            ServerEngine.log(ex, Level.SEVERE);
            session.rollback();
        }
        finally {
            // The finally block commits the session on both paths, so in the failure case the
            // commit follows the rollback.
            session.commit((JProgressBar)null);
        }
        Map/*<NameIdentifier,ValueBuffer>*/ valueMap = new HashMap();
        valueMap.put(NAMES$ATTRIBUTENAMES.RELVARNAME_I,
                     getNameIdentifier()
                     .getValueBuffer());
        valueMap.put(NAMES$ATTRIBUTENAMES.CARDINALITY_I,
                     DbmsLongImplementation.getValueBuffer(cardinality));
        Set/*<TupleBuffer>*/ tupleBuffers = new HashSet();
        tupleBuffers.add(new TupleBuffer(valueMap, 0));
        return new Relation(new Heading(MyTreeMap.createMap(new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.RELVARNAME_I,
        																 TypeDeclaration.NAME),
        											 new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.CARDINALITY_I,
        		                                                     ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.CARDINALITY_I,
                                                                               null)
                                                                     .getTypeDeclaration())), false),
                            new RelationBuffer(tupleBuffers,
                                                              true));
    }
    /**
     * Deletes a tuple. For interval headings, the matches share its non-interval values, and the
     * difference of those entries minus the deleted tuple is what must remain. Deleting part of a
     * stored range can therefore leave its remainder stored. For plain headings only the first
     * match, if any, is deleted, and no match is not an error.
     */
    final void deleteTuple(TupleBuffer tupleToFind, ClientSession session) {
        Set matchingEntries = findMatchingEntries(session, tupleToFind);
        if  (this.intervalOperatorMap != null) {
        	Set tupleToFindSet = new HashSet();
        	tupleToFindSet.add(tupleToFind);
        	Collection tuplesToInsert = 
        		MINUSUSING_RELATION_RELATION.computeRangeDifferenceOnSamePartitionRelationsAndPack(matchingEntries, 
        				tupleToFindSet, intervalOperatorMap, intervalTypeMap);
        	
        	// An entry found unchanged in the difference is untouched by the delete, so it stays
        	// in place and is removed from the set. Every other matching entry is deleted.
        	Iterator plainExisting = matchingEntries.iterator();        	
        	while (plainExisting.hasNext()) {
        		IdentifiedTupleBuffer existingEntry = 
        			(IdentifiedTupleBuffer)plainExisting.next();
        		if (tuplesToInsert.contains(existingEntry)) {
        			tuplesToInsert.remove(existingEntry);
        		} else {
        			deleteEntry(session, existingEntry);
        		}
        	}
        	
        	// What is left of the difference is the remainders of cut-down entries. Each is
        	// written as a new tuple to every store and attribute file.
        	Iterator iterToInsert = tuplesToInsert.iterator();
        	while (iterToInsert.hasNext()) {
        		TupleBuffer tupleToInsert = (TupleBuffer)iterToInsert.next();
        		IdentifiedTupleBuffer tupleToWrite = new IdentifiedTupleBuffer(tupleToInsert); 
        		writeEntry(session, tupleToWrite);
        	}
        } else if  (matchingEntries.size() > 0) {
            deleteEntry(session, (IdentifiedTupleBuffer)matchingEntries.iterator()
                                        .next());
        }
    }
    /**
     * Looks up stored entries through the first cached fetcher, returning an empty set when that
     * fetcher is null. For interval headings the probe keeps only the non-interval attributes, so
     * every entry with those values matches whatever its intervals. Sessions are passed here as
     * the transaction.
     */
    final Set findMatchingEntries(Transaction evaluationContext, TupleBuffer tuple) {
    	AbstractRecordFetcher bestAccessPath =
            getAccessPaths(evaluationContext)[0];
    	Heading heading = this.getHeading();
    	return (bestAccessPath == null)?
        		new HashSet():
        		bestAccessPath.getTupleRecords(heading.hasIntervals()?
        			new TupleBuffer(MyMap.intersect(
        									tuple.getAttributeIdentifierValueMap(), 
        									heading.getAllNonIntervalTypedAttributeNameIdentifiers()), 0):
        				tuple, evaluationContext);
    }
    /**
     * Adds DELETE to this relvar's change-kind set in the caller's map, creating the set on first
     * use. Because the set is a HashSet, repeated calls leave a single DELETE.
     */
    @Override
    final void setRelVarAccess(HashMap relvarMap) {
        HashSet/*<ChangeKind>*/ existingChanges =
            (HashSet/*<ChangeKind>*/)relvarMap.get(this);
        if  (existingChanges == null) {
            existingChanges = new HashSet/*<ChangeKind>*/();
            relvarMap.put(this, existingChanges);
        }
        existingChanges.add(ChangeKind.DELETE);
    }
    /**
     * Same pattern as setRelVarAccess, but records INSERT.
     */
    @Override
    final void resolveVariables(HashMap relvarMap) {
        HashSet/*<ChangeKind>*/ existingChanges =
            (HashSet/*<ChangeKind>*/)relvarMap.get(this);
        if  (existingChanges == null) {
            existingChanges = new HashSet/*<ChangeKind>*/();
            relvarMap.put(this, existingChanges);
        }
        existingChanges.add(ChangeKind.INSERT);
    }
    /**
     * This override and prepareRelVars do nothing for a stored relvar.
     */
    @Override
    final void bindParameters(Map bufferMap) {		
    }
    @Override
    final void prepareRelVars(HashMap relvarMap) {		
    }
    /**
     * Returns the cached estimate without consulting the transaction. It holds the default until
     * prepare or setCardinality changes it.
     */
    @Override
    final long estimatedSize(Transaction ec) {
        return this.cardinalityEstimate;
    }
    @Override
    final String describe() {
        return "DELETES(" + getName() + ")";
    }
    @Override
    final String describeFull() {
        return "INSERTS(" + getName() + ")";
    }
    /**
     * Hands the generated tuples and change kind to the registry entry's filter. Returns an empty
     * set when no entry was registered for this relvar's name.
     */
    final Set lookupEntries(Collection generatedTupleBuffers,
                            ChangeKind changeKind,
                            ClientSession session) {
        return (this.storageHandle != null)?
        			this.storageHandle.filter(generatedTupleBuffers,
                                 changeKind,
                                 session):
        			 new HashSet();
    }
    /**
     * Divides the relvar estimate by the value count of each given attribute using integer
     * division, never going below 1. Attributes without statistics are skipped. 16777216 divided
     * by 1000 gives 16777, and then by 100 gives 167. The loop stops early once the value reaches
     * 1.
     */
    final long estimateCardinality(Set/*<NameIdentifier>*/ attributeNames, Transaction evaluationContext) {
        long retVal = this.cardinalityEstimate;
        Iterator iterator = attributeNames.iterator();
        while  (iterator.hasNext() && retVal > 1) {
            NameIdentifier attributeName =
                (NameIdentifier)iterator.next();
            // For an attribute without statistics, valueCount throws NotFoundException, and the
            // estimate is left unchanged for that attribute.
            try {
                retVal =
                        Math.max(retVal / valueCount(attributeName, evaluationContext), 1);
            }
            catch (NotFoundException e) {
            }
        }
        return retVal;
    }
    /**
     * Returns the live set, so a caller that changes it also changes which attributes writeEntry,
     * updateEntry and deleteEntry keep in files.
     */
    final HashSet getUnindexedAttributeNames() {
        return this.unindexedAttributeNames;
    }
    /**
     * Appends the attribute name, as its string, to the tuple's storage path. Example: storage
     * path P and attribute NOTE give P, a separator, then NOTE.
     */
    final String getAttributeFilePath(NameIdentifier attributeName,
                                      long tupleUniqueIdentity) {
        return getStoragePath(tupleUniqueIdentity) +
               File.separatorChar + attributeName.getString();
    }
    /**
     * Wraps the fetcher chosen for the supplied conditions and required attributes in a
     * FilteredTupleCollector, which also receives the conditions. Only NotFoundException, raised
     * when the relvar has no stores, becomes a ServerException with the relvar name; error 357
     * passes through.
     */
    @Override
    final CompiledExpression compileAttributes(Set/*<NameIdentifier>*/ requiredAttributes,
                                          ConditionMap suppliedConditions,
                                          boolean useSuppliedConditionsOnly,
                                          Transaction transaction,
                                          CollectionFactory collectionFactory)
        throws ServerException {
        try {
            return new FilteredTupleCollector(collectionFactory,
                                                  chooseAccessPath(suppliedConditions,
                                                                   requiredAttributes,
                                                                   transaction),
                                                  suppliedConditions);
        }
        catch (NotFoundException e) {
            throw new ServerException(getName());
        }
    }
    /**
     * The constraints that a change of that kind to this relvar must check, as ServerEngine keeps
     * them: on INSERT each key (the tuples that share the key with another one) and each tuple
     * constraint of the relvar (TUPLECONSTRAINT); on either kind the database and assignment
     * constraints that DATABASECONSTRAINTCHECK and ASSIGNMENTCONSTRAINTCHECK list for it. A
     * violation reports the CONSTRAINTMESSAGETEXT of the error code, a key without one the
     * relvar predicate. A system assignment constraint runs at its own check time, any other
     * before the tentative changes are flushed.
     */
    final Set loadConstraints(ChangeKind kind, Transaction context) {
        Set constraints = new HashSet();
        // One parameter map, holding both RELVARNAME and OPERATIONTYPE, serves every catalog query
        // below.
        Map parameters = new HashMap();
        parameters.put("RELVARNAME", getNameIdentifier().getValueBuffer());
        parameters.put("OPERATIONTYPE", kind.getValueBuffer());
        if (kind == ChangeKind.INSERT) {
            // getConstraints maps each Long error code to its key definition. The code is used
            // both to look up the message and to tag the constraint.
            for (Iterator keys = getConstraints().entrySet().iterator(); keys.hasNext();) {
                Map.Entry key = (Map.Entry) keys.next();
                long errorCode = ((Long) key.getKey()).longValue();
                String message = constraintMessage(errorCode, context);
                constraints.add(new AssignmentConstraint(constraintExpression(ServerEngine.keyConstraintCheckExpression(this, (ErrorKeyDef) key.getValue()), context),
                        message == null ? getPredicate() : message, errorCode, context, ConstraintCheckTime.PRE_TENTATIVESTUFF));
            }
            for (Iterator tuples = catalogTuples("RESTRICT(TUPLECONSTRAINT,EQ(RELVARNAME,PARAMETER(RELVARNAME(NAME))))", parameters, context).iterator(); tuples.hasNext();) {
                TupleBuffer t = (TupleBuffer) tuples.next();
                long errorCode = DbmsLongImplementation.getJavaLong(t.valueBuffer(NAMES$ATTRIBUTENAMES.ERRORCODE_I));
                constraints.add(new AssignmentConstraint(constraintExpression(ServerEngine.getTupleConstraintCheckExpression(getNameIdentifier(),
                        DbmsStringImplementation.getJavaString(t.valueBuffer(NAMES$ATTRIBUTENAMES.SP_EXPRESSION_I))), context),
                        constraintMessage(errorCode, context), errorCode, context, ConstraintCheckTime.PRE_TENTATIVESTUFF));
            }
        }
        // The map is consulted only when i is 1, the ASSIGNMENTCONSTRAINTCHECK query. A code
        // absent from the map gets null, which selects PRE_TENTATIVESTUFF.
        Map systemConstraints = new SystemConstraintsMap();
        String[] checks = {"JOIN(RESTRICT(DATABASECONSTRAINTCHECK,AND(EQ(RELVARNAME,PARAMETER(RELVARNAME(NAME))),EQ(OPERATIONTYPE,PARAMETER(OPERATIONTYPE(INT))))),DATABASECONSTRAINT)",
                "JOIN(RESTRICT(ASSIGNMENTCONSTRAINTCHECK,AND(EQ(RELVARNAME,PARAMETER(RELVARNAME(NAME))),EQ(OPERATIONTYPE,PARAMETER(OPERATIONTYPE(INT))))),ASSIGNMENTCONSTRAINT)"};
        for (int i = 0; i < checks.length; i++) {
            for (Iterator tuples = catalogTuples(checks[i], parameters, context).iterator(); tuples.hasNext();) {
                TupleBuffer t = (TupleBuffer) tuples.next();
                Long errorCode = new Long(DbmsLongImplementation.getJavaLong(t.valueBuffer(NAMES$ATTRIBUTENAMES.ERRORCODE_I)));
                ConstraintDefinition2 systemConstraint = i == 1 ? (ConstraintDefinition2) systemConstraints.get(errorCode) : null;
                constraints.add(new AssignmentConstraint(constraintExpression(DbmsStringImplementation.getJavaString(t.valueBuffer(NAMES$ATTRIBUTENAMES.SP_EXPRESSION_I)), context),
                        constraintMessage(errorCode.longValue(), context), errorCode.longValue(), context,
                        systemConstraint == null ? ConstraintCheckTime.PRE_TENTATIVESTUFF : systemConstraint.getCheckTime()));
            }
        }
        return constraints;
    }

    /**
     * Parses constraint or catalog text against the relvar-name registry of the given transaction,
     * with a fresh empty map.
     */
    private static BaseExpression constraintExpression(String text, Transaction context) {
        return BaseExpression.fromText(text, null, new ContextChain(null, RelvarNameRegistry.forContext(context)), new HashMap(), false, context, true);
    }

    /**
     * Parses, compiles and evaluates a catalog query with the given parameters on every call,
     * unlike the cached Q_RTNAV query, and returns its tuples.
     */
    static Collection catalogTuples(String query, Map parameters, Transaction context) {
        return ((RelationBuffer) constraintExpression(query, context).compileValue(context).evaluate(context, parameters)).getTupleBufferCollection();
    }

    /**
     * The CONSTRAINTMESSAGETEXT of the error code, null if the catalog has none.
     */
    private static String constraintMessage(long errorCode, Transaction context) {
        // If the catalog holds several message tuples for one code, only the first one returned is
        // read.
        Collection texts = catalogTuples("RESTRICT(CONSTRAINTMESSAGETEXT,EQ(ERRORCODE,PARAMETER(ERRORCODE(LONG))))",
                MyHashMap.createMap(new MyReadOnlyEntry("ERRORCODE", DbmsLongImplementation.getValueBuffer(errorCode))), context);
        return texts.isEmpty() ? null : DbmsStringImplementation.getJavaString(((TupleBuffer) texts.iterator().next()).valueBuffer(NAMES$ATTRIBUTENAMES.CONSTRAINTMESSAGETEXT_I));
    }
    /**
     * Returns the live set that addCandidateKeys fills.
     */
    final HashSet getCandidateKeys() {
        return this.candidateKeys;
    }
    /**
     * Searches the stores linearly by record type id. No match throws ShutdownException, which
     * requireAccessPathById turns into error 353.
     */
    final PagedRelvarStore findAccessPathById(long typeSelectorID)
        throws ShutdownException {
        for (Iterator stores = this.storedAccessPaths.iterator();
                 stores.hasNext(); ) {
            PagedRelvarStore store =
                (PagedRelvarStore)stores.next();
            if  (store.getTypeId() == typeSelectorID)
                return store;
        }
        throw  new ShutdownException();
    }
    /**
     * Compares record type names ignoring case, so emp_idx finds a store named EMP_IDX. The first
     * match in set order wins.
     */
    final PagedRelvarStore findAccessPathByName(String recordTypeName)
        throws ShutdownException {
        for (Iterator stores = this.storedAccessPaths.iterator();
                 stores.hasNext(); ) {
            PagedRelvarStore store =
                (PagedRelvarStore)stores.next();
            if  (store.getRecordTypeName().getString()
                 .equalsIgnoreCase(recordTypeName))
                return store;
        }
        throw  new ShutdownException();
    }
    final PagedRelvarStore findAccessPathByValue(ValueBuffer recordTypeName)
        throws ShutdownException {
        return findAccessPathByName(DbmsNameImplementation.getJavaString(recordTypeName));
    }
    /**
     * Returns the live store set, the same one that every write, update and delete iterates.
     */
    final Set getAccessPathSet() {
        return this.storedAccessPaths;
    }
    final PagedRelvarStore requireAccessPathById(long typeSelectorID) {
        try {
            return findAccessPathById(typeSelectorID);
        }
        catch (ShutdownException e) {
            throw new DbmsRuntimeException(353L,
                                       new Object[] {getName(),
                                                         Long.toString(typeSelectorID)});
        }
    }
    final long getStorageId() {
        return this.storageId;
    }
    final Long getStorageIdObject() {
        return this.storageIdObject;
    }
    /**
     * Builds this relvar's relative directory: the MyB32 string of storageId split after three and
     * after eight characters, with no prefix. A string such as ABCDEFGHIJ gives ABC, DEFGH and IJ.
     * getStoragePath nests each tuple's T directory below this one.
     */
    final String getStorageDirectory() {
        String idString = MyB32.getString(this.storageId);
        String storageDirectory =
            idString.substring(0, 3) +
            File.separatorChar + idString.substring(3, 8) +
            File.separatorChar + idString.substring(8);
        return storageDirectory;
    }
    /**
     * The blob's id gives the store's type id, and error 353 is raised if no store has it. The
     * store then substitutes the blob's values into the relvar predicate.
     */
    final String toCommandString(ValueBlob selectorID,
                                 Transaction evaluationContext) {
        return requireAccessPathById(selectorID.getId().getTypeId())
               .substituteTupleValues(selectorID, getPredicate(), evaluationContext);
    }
    final UpdateSubject getUpdateSubject() {
        return updateSubject;
    }
    /**
     * Loads this relvar's statistics from two catalog relvars. It first picks fetchers on
     * ATTRIBUTEVALUEDISTRIBUTION, keyed by RELVARNAME and ATTRIBUTENAME, and on RELVARCARDINALITY,
     * keyed by RELVARNAME; a failure there becomes InternalErrorException. It then reads the
     * cardinality, and for each heading attribute that has a row stores a FrequencySample of
     * VALUECOUNT, FREQUENCY and STDDEV. An InvalidValueException logs the error and resets the
     * cardinality to the default.
     */
    @Override
    final void prepare(Transaction evaluationContext) {
        try {
            /// first: obtain the attribute map information
            AbstractRecordFetcher attributeStatisticsFetcher = null;
            try {
                // This local shadows the field of the same name, which is why the later put goes
                // through this.
                StoredRelvar attributeStatistics = 
                		(StoredRelvar)ServerEngine.getRelvar(
                                                                      NameIdentifier.get("ATTRIBUTEVALUEDISTRIBUTION"),
                                                                      evaluationContext);
                attributeStatisticsFetcher =
                        attributeStatistics.chooseAccessPath(new ConditionMap("RR" +
                                                                              attributeStatistics.getNameIdentifier()
                                                                              .getString(),
                                                                              new HashSet/*<NameIdentifier>*/(Arrays.asList(new NameIdentifier[] {NAMES$ATTRIBUTENAMES.RELVARNAME_I,
                                                                NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I})),
                                                                              attributeStatistics,
                                                                              evaluationContext),
                                                        attributeStatistics.getHeading()
                                                        .getAttributeNameIdentifiers(),
                                                        evaluationContext);
            }
            catch (NotFoundException e) {
                throw  new InternalErrorException(e);
            }
            catch (DbmsRuntimeException e) {
                throw  new InternalErrorException(e);
            }
            AbstractRecordFetcher attributeCardinalityFetcher = null;
            try {
                StoredRelvar relvarCardinality =
                         (StoredRelvar)ServerEngine.getRelvar(NameIdentifier.get("RELVARCARDINALITY"),
                                                                       evaluationContext);
                attributeCardinalityFetcher =
                        relvarCardinality.chooseAccessPath(new ConditionMap("RR" +
                                                                                 relvarCardinality.getNameIdentifier()
                                                                                 .getString(),
                                                                                 new HashSet/*<NameIdentifier>*/(Arrays.asList(new NameIdentifier[] {NAMES$ATTRIBUTENAMES.RELVARNAME_I})),
                                                                                 relvarCardinality,
                                                                                 evaluationContext),
                                                        relvarCardinality
                                                        .getHeading()
                                                        .getAttributeNameIdentifiers(),
                                                        evaluationContext);
            }
            catch (NotFoundException e) {
                throw  new InternalErrorException(e);
            }
            catch (DbmsRuntimeException e) {
                throw  new InternalErrorException(e);
            }
            //// then: retrieve
            Map/*<NameIdentifier,ValueBuffer>*/ localAttributeMap =
                new HashMap/*<NameIdentifier,ValueBuffer>*/();
            // The relvar name is turned into a NAME value from its escaped external form. The
            // cardinality lookup runs before ATTRIBUTENAME is added, so it is keyed by RELVARNAME
            // alone.
            localAttributeMap
            .put(NAMES$ATTRIBUTENAMES.RELVARNAME_I,
                 DbmsNameImplementation.getInstance()
                 .valueFromEscapedExternalRepresentation(getName(),
                                                         null));
            Map/*<RelvarTupleId,Map<NameIdentifier,ValueBuffer>>*/ idCardinality =
                attributeCardinalityFetcher
            .resolveAttributeValues(localAttributeMap,
                                    evaluationContext);
            // With no row the default applies; with several rows, only the first row's CARDINALITY
            // is used.
            setCardinality((idCardinality
                                                   .size() >
                                                   0)?
                                                  DbmsLongImplementation.getJavaLong((ValueBuffer)((Map)idCardinality
                                                                                                            .values()
                                                                                                            .iterator()
                                                                                                            .next())
                                                        .get(NAMES$ATTRIBUTENAMES.CARDINALITY_I)):
                                                  DEFAULT_CARDINALITY);
            Iterator/*<NameIdentifier>*/ attributes =
                getHeading().getAttributeNameIdentifiers().iterator();
            while  (attributes.hasNext()) {
                NameIdentifier attribute =
                    (NameIdentifier)attributes.next();
                // The same map is reused: ATTRIBUTENAME is overwritten for each attribute while
                // RELVARNAME stays.
                localAttributeMap
                .put(NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I,
                     attribute.getValueBuffer());
                Map/*<RelvarTupleId, Map<NameIdentifier,ValueBuffer>>*/ idMap =
                	attributeStatisticsFetcher.resolveAttributeValues(localAttributeMap,
                                              evaluationContext);
                // An attribute without a row gets no entry, so findAttribute throws
                // NotFoundException for it.
                if  (idMap.size() > 0) {
                    Map/*<NameIdentifier,ValueBuffer>*/ attributeMap =
                        (Map)idMap.values().iterator().next();
                    this.attributeStatistics
                    .put(attribute,
                         new FrequencySample(DbmsLongImplementation.getJavaLong((ValueBuffer)attributeMap
                                                                        .get(NAMES$ATTRIBUTENAMES.VALUECOUNT_I)),
                                          DbmsFloatImplementation.getJavaDouble((ValueBuffer)attributeMap
                                                                         .get(NAMES$ATTRIBUTENAMES.FREQUENCY_I)),
                                          DbmsFloatImplementation.getJavaDouble((ValueBuffer)attributeMap
                                                                         .get(NAMES$ATTRIBUTENAMES.STDDEV_I))));
                }
            }
        }
        catch (InvalidValueException exception) {
            ServerEngine.log(exception, Level.SEVERE);
            setCardinality(DEFAULT_CARDINALITY);
        }
    }
    /**
     * Sets the value read by estimatedSize and used as the start of estimateCardinality; prepare
     * calls it with the catalog value or the default.
     */
    final void setCardinality(long cardinality) {
        this.cardinalityEstimate = cardinality;
    }
    @Override
    final boolean checkEmpty() {
        return  true;
    }
    @Override
    boolean isLiteral() {
        return false;
    }
    /**
     * Returns the sample that prepare stored for the attribute; the transaction is not used.
     */
    @Override
    public final FrequencySample findAttribute(NameIdentifier nameIdentifier, Transaction evaluationContext)
        throws NotFoundException {
        if  (this.attributeStatistics.containsKey(nameIdentifier))
            return
            (FrequencySample)this.attributeStatistics.get(nameIdentifier);
        else
            throw  new NotFoundException();
    }
    /**
     * Adds to candidateKeys every key constraint whose attributes include all the given names. For
     * example, key {ID,DATE} is added for {ID}, but key {CODE} is not, and an empty set matches
     * every key. For interval headings nothing is added. Repeated calls accumulate, and the same
     * key object is stored once.
     */
    @Deprecated
    final void addCandidateKeys(Set/*<NameIdentifier>*/ candidateKeys) {
        if (!this.getHeading().hasIntervals()) {
            Iterator constraints = getConstraints().values().iterator();
            while  (constraints.hasNext()) {
                ErrorKeyDef constraint = (ErrorKeyDef)constraints.next();
                if  (constraint.getAttributeNames().containsAll(candidateKeys))
                    this.candidateKeys.add(constraint);
            }
        }
    }
    /**
     * Removes from the given set the type name string of each type declared in the heading; all
     * other elements stay.
     */
    @Override
    void collectAttributes(Set tempAttributes) {
    	Iterator iterTypes = this.getHeading().getTypeDeclarations().iterator();
    	while (iterTypes.hasNext()) {
    		TypeDeclaration currType = (TypeDeclaration)iterTypes.next();
    		tempAttributes.remove(currType.getTypeNameIdentifier().getString());
    	}
    }
    /**
     * Updates the first entry found for tupleToFind with the new tuple. Finding none throws
     * InternalErrorException with the tuple's string, so callers may only replace tuples that are
     * stored.
     */
    final void replaceTuple(TupleBuffer tupleToFind, TupleBuffer tupleToReplaceWith, ClientSession session) {
    	Set entriesToUpdate = findMatchingEntries(session, tupleToFind);
        if  (entriesToUpdate.size() > 0)
            updateEntry(session, (IdentifiedTupleBuffer)entriesToUpdate.iterator()
                            .next(), tupleToReplaceWith);
        else
            throw  new InternalErrorException(tupleToFind.toString());
    }
}
