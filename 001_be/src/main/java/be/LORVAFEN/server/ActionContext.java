/*
 * Prepares and carries out the commit of a transaction that may change the catalog as well as
 * data. applyCatalogChanges runs a chain of system-defined catalog queries, each fed the results
 * of earlier ones, to find impacted or inserted files, types, attributes, relvars, constraints and
 * triggered actions. It stages new storage files and caches the new definitions so that lookups
 * inside the transaction see them. It then collects the actions the relvar changes trigger, orders
 * them pair by pair through preference regulator classes loaded by name, and runs the command.
 * commit executes those actions, moves files, refreshes the server catalog and applies space
 * changes, or, once finish has been called, undoes the registered file actions instead.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.AbstractRelation;
import be.LORVAFEN.client.ServerCommand;
import be.LORVAFEN.client.Tuple;
import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.DbmsFilenameImplementation;
import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.LorvaFenPrefixFilter;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * This class is implemented to pre-process and select commit actions. The two main methods are
 * applyCatalogChanges and applyRelvarChanges.
 */
abstract class ActionContext extends Transaction
{
    /**
     * Cleared by finish, which turns the rest of commit into a rollback; commit sets it back to
     * true at its end.
     */
    private boolean commitEnabled = true;
    /**
     * Undo steps such as file renames; on a failed commit each is rolled back in insertion order,
     * on success they pass to the parent or are dropped.
     */
    private LinkedList rollbackActions = new LinkedList();
    /**
     * Keyed by IndexSpace with AccessControlResult values; its tuples are inserted by
     * applyRelvarChanges and checked for INSERT constraints.
     */
    private IntersectableMap newRelvarMap;
    /**
     * Created on first use by addForceChannel, forced to disk under the class lock in commit, then
     * set back to null.
     */
    private HashSet forceChannels;
    /**
     * File steps registered while staging and finalizing files; their rollback runs only when
     * commit fails, before the rollbackActions.
     */
    private LinkedList commitActions = new LinkedList();
    /**
     * Keyed by IndexSpace with AccessControlResult values; its tuples are removed by
     * applyRelvarChanges and checked for DELETE constraints.
     */
    private IntersectableMap oldRelvarMap;
    /**
     * Sorted set, so the same page id added twice is held once; handed to PageCompressionQueue
     * after a successful commit.
     */
    private TreeSet gapSpaces = new TreeSet();
    /**
     * Holds every page id passed to removeGapSpace; handed to LostSpaceRecoveryQueue after a
     * successful commit.
     */
    private TreeSet lostGapSpaces = new TreeSet();
    /**
     * Results of the catalog queries, set by applyCatalogChanges and read by commit; each stays
     * null when applyCatalogChanges returned early because the level is not CATALOG.
     */
    private Relation deletedFilesRel;
    private Relation impactedAttributesRel;
    private Relation impactedConstraintsRel;
    private Relation impactedRelvarsRel;
    private Relation impactedTriggeredActionsRel;
    private Relation impactedTypesRel;
    private Relation insertedAttributesRel;
    private Relation insertedFilesRel;
    private Relation insertedRelvarsRel;
    private Relation insertedTypesRel;
    private Relation reloadConstraintsRel;
    private Relation reloadTriggeredActionsRel;
    private Relation updatedFilesRel;
    /**
     * Attribute name value to the attribute loaded for this transaction; a null value marks an
     * attribute that could not be loaded, and resolveCursor then throws.
     */
    private IntersectableHashMap attributeCache;
    /**
     * File name value to the staged StorageFile; a null value marks a deleted file, for which
     * createIterator returns null.
     */
    private HashMap storageFiles;
    /**
     * Relvar name value to the relvar as loaded after the change; a null value makes
     * evaluateRelation throw.
     */
    private Map relvarCache;
    /**
     * Type name to the type loaded for this transaction; a null value makes findType throw.
     */
    private Map typeCache;

    /**
     * Values of the impacted relvars before the catalog change.
     */
    private IntersectableHashMap relvarMap;
    
    /**
     * Used in the scheduling of action partial orders.
     */
    private LinkedList pendingActions = new LinkedList();
    
    /**
     * Used during the applyCatalogChanges method to cache named objects.
     */
    HashMap namedObjects;
    
    /*
     * Property keys of the system-defined catalog queries.
     */
    private static final String DELETED_FILES = "DELETEDFILES";

    /**
     * Each of these keys names a query text in UpdateLuwSystemDefinedQueriesProperties; the
     * matching getter parses it once.
     */
    private static final String IMPACTED_ATTRIBUTES = "IMPACTEDATTRIBUTES";

    private static final String IMPACTED_CONSTRAINTS = "IMPACTEDCONSTRAINTS";

    private static final String IMPACTED_RELVARS = "IMPACTEDRELVARS";

    private static final String IMPACTED_TRIGGERED_DATA_ACTIONS = "IMPACTEDTRIGGEREDDATAACTIONS";

    private static final String IMPACTED_TYPES = "IMPACTEDTYPES";

    private static final String INSERTED_FILES = "INSERTEDFILES";

    /**
     * The relvars this query names are locked before the triggered actions are collected.
     */
    private static final String LOCK_RELVARS = "LOCKRELVARS";

    /**
     * Constraints this query returns are loaded again after the impacted ones have been dropped in
     * commit.
     */
    private static final String RELOAD_CONSTRAINTS = "RELOADCONSTRAINTS";

    private static final String RELOAD_TRIGGERED_DATA_ACTIONS = "RELOADTRIGGEREDDATAACTIONS";

    private static final String UPDATED_FILES = "UPDATEDFILES";
    
    /**
     * Class name suffix of actions, stripped when building preference regulator class names.
     */
    private static final String ACTION_SUFFIX = "Action";
    
    /**
     * Class name suffix of the preference regulators.
     */
    private static final String PREFERENCE_REGULATOR_SUFFIX = "PreferenceRegulator";

    /*
     * Compiled catalog queries, built on first use.
     */
    static Operator2 deletedFilesOp;

    /**
     * Each operator is built on the first call of its synchronized getter and then shared by all
     * transactions.
     */
    static Operator2 impactedAttributesOp;

    static Operator2 impactedConstraintsOp;

    static Operator2 impactedRelvarsOp;

    static Operator2 impactedTriggeredActionsOp;

    static Operator2 impactedTypesOp;

    static Operator2 insertedAttributesOp;

    static Operator2 insertedFilesOp;

    static Operator2 insertedTypesOp;

    static Operator2 lockRelvarsOp;

    static Operator2 reloadConstraintsOp;

    static Operator2 reloadTriggeredActionsOp;

    static Operator2 updatedFilesOp;

    /**
     * Built the same way as the others, through getInsertedRelvarsQuery.
     */
    private static Operator2 insertedRelvarsOp;
    
    /**
     * Whether this transaction changes the catalog or only data.
     */
    IsolationLevel state2;
    
    /**
     * Constructor
     */
    ActionContext(ClientConnection client, boolean rpc)
    {
        // Each constructor only passes its arguments to Transaction; all fields start at their
        // declared values.
        super(client, rpc);
    }
    
    /**
     * Constructor
     */
    ActionContext(ClientConnection client, Session session, boolean rpc)
    {
        super(client, session, rpc);
    }
    
    /**
     * Constructor
     */
    ActionContext(Transaction parent)
    {
        super(parent);
    }
    
    /**
     * Constructor
     */
    ActionContext(String tag, boolean priority)
    {
        super(tag, priority);
    }

    /**
     * Renames the storage file and every space file of the same file id to a name ending in a
     * timestamp and ".~~~", registering a FileRollback for each rename so a failed commit can put
     * the file back. Used for updated and deleted files.
     */
    private void moveDataFilesAside(TypedValue filenameValue)
    {
        // The file id is read while the file is still registered, before it is released below.
        long fileId = ServerEngine.getStorageFile(filenameValue, this).getFileId();

        try
        {
            // Any failure to release is ignored, so the rename is still attempted.
            ServerEngine.releaseStorageFile(filenameValue);
        }
        catch (Throwable t)
        { }

        String filename = DbmsFilenameImplementation.getJavaString((ScalarValueBuffer) filenameValue.getValue());

        // Keep the old files under a temporary name so that a rollback can restore them
        java.io.File linkOne = new java.io.File(ServerEngine.storageFileDirectory + java.io.File.separatorChar + filename);
        // For file "emp" and a clock value of 12345 the saved name is "emp.12345.~~~" in
        // storageFileDirectory.
        java.io.File linkOneSave = new java.io.File(ServerEngine.storageFileDirectory + java.io.File.separatorChar + filename
                + '.' + System.currentTimeMillis() + ".~~~");
        // A failed rename throws at once; renames done before it are already registered for
        // rollback.
        if (!linkOne.renameTo(linkOneSave))
            throw new DbmsRuntimeException(141, new String[]
            { filename });
        else
            addRollbackAction(new FileRollback(linkOne, linkOneSave));

        // For file "emp" with id 7 the prefix is "emp.F7.", and every name in spaceFileDirectory
        // starting with it is moved.
        String pattern_file = filename + ".F" + fileId + ".";
        String[] list = (new java.io.File(ServerEngine.spaceFileDirectory)).list(new LorvaFenPrefixFilter(pattern_file));
        int i = 0;
        boolean success = true;
        // Since a failed rename throws, the loop in practice ends only when the list is exhausted.
        while (i < list.length && success)
        {
            pattern_file = list[i++];
            String filenameTwo = ServerEngine.spaceFileDirectory + java.io.File.separatorChar + pattern_file;
            java.io.File linkTwo = new java.io.File(filenameTwo);
            java.io.File linkTwoSave = new java.io.File(filenameTwo
                    + '.' + System.currentTimeMillis() + ".~~~");
            success = linkTwo.renameTo(linkTwoSave);
            if (!success)
                throw new DbmsRuntimeException(141, new String[]
                { pattern_file });
            else
                addRollbackAction(new FileRollback(linkTwo, linkTwoSave));
        }
    }

    /**
     * Builds an ExtentPageSpace from a catalog tuple's STORAGESPACEID, PAGECOUNT, EXTENTSCOUNT,
     * MAXIMUMGAPS and GAPCOMPRESSIONTHRESHOLD and adds it to the staged file.
     */
    private void addTreeSpace(StorageFile iterator, Tuple datum)
    {
        Tuple2 t = (Tuple2) datum;
        ExtentPageSpace ds = new ExtentPageSpace(
        // file
                iterator,
                // id
                DbmsIntImplementation.getJavaInt((ScalarValueBuffer) t.attributeValue("STORAGESPACEID").getValue()),
                // size
                DbmsIntImplementation.getJavaInt((ScalarValueBuffer) t.attributeValue("PAGECOUNT").getValue()),
                // extent count
                DbmsIntImplementation.getJavaInt((ScalarValueBuffer) t.attributeValue("EXTENTSCOUNT").getValue()),
                // maximum gaps
                DbmsIntImplementation.getJavaInt((ScalarValueBuffer) t.attributeValue("MAXIMUMGAPS").getValue()),
                // threshold
                DbmsIntImplementation.getJavaInt((ScalarValueBuffer) t.attributeValue("GAPCOMPRESSIONTHRESHOLD")
                        .getValue()));
        iterator.addPage(ds);
    }
    
    /**
     * Builds a HashIndexSpace from id, page count and extent count only; no gap attributes are
     * read.
     */
    private void addHashSpace(StorageFile iterator, Tuple datum)
    {
        Tuple2 t = (Tuple2) datum;
        HashIndexSpace ds = new HashIndexSpace(
        // iterator
                iterator,
                // id
                DbmsIntImplementation.getJavaInt((ScalarValueBuffer) t.attributeValue("STORAGESPACEID").getValue()),
                // size
                DbmsIntImplementation.getJavaInt((ScalarValueBuffer) t.attributeValue("PAGECOUNT").getValue()),
                // extent count
                DbmsIntImplementation.getJavaInt((ScalarValueBuffer) t.attributeValue("EXTENTSCOUNT").getValue()));
        iterator.addPage(ds);
    }
    
    /**
     * Builds a HashIndex; its constructor takes the gap limit and threshold before the extent
     * count, unlike ExtentPageSpace, so the argument order must be kept.
     */
    private void addMhshSpace(StorageFile iterator, Tuple datum)
    {
        Tuple2 t = (Tuple2) datum;
        HashIndex ds = new HashIndex(
        // iterator
                iterator,
                // id
                DbmsIntImplementation.getJavaInt((ScalarValueBuffer) t.attributeValue("STORAGESPACEID").getValue()),
                // size
                DbmsIntImplementation.getJavaInt((ScalarValueBuffer) t.attributeValue("PAGECOUNT").getValue()),
                // maximum gaps
                DbmsIntImplementation.getJavaInt((ScalarValueBuffer) t.attributeValue("MAXIMUMGAPS").getValue()),
                // threshold
                DbmsIntImplementation.getJavaInt((ScalarValueBuffer) t.attributeValue("GAPCOMPRESSIONTHRESHOLD")
                        .getValue()),
                // extent count
                DbmsIntImplementation.getJavaInt((ScalarValueBuffer) t.attributeValue("EXTENTSCOUNT").getValue()));
        iterator.addPage(ds);
    }
    
    /**
     * Builds an ExtentSpace from id, page count and extent count and adds it to the staged file.
     */
    private void addDataSpace(StorageFile iterator, Tuple datum)
    {
        Tuple2 t = (Tuple2) datum;
        ExtentSpace ds = new ExtentSpace(
        // iterator
                iterator,
                // id
                DbmsIntImplementation.getJavaInt((ScalarValueBuffer) t.attributeValue("STORAGESPACEID").getValue()),
                // size
                DbmsIntImplementation.getJavaInt((ScalarValueBuffer) t.attributeValue("PAGECOUNT").getValue()),
                // extent count
                DbmsIntImplementation.getJavaInt((ScalarValueBuffer) t.attributeValue("EXTENTSCOUNT").getValue()));
        iterator.addPage(ds);
    }
    
    /**
     * Fills the staged copy of an updated file: every existing space not listed for deletion is
     * copied, with its update applied and resized when the page size changes, then the new spaces
     * from the four add relations are appended.
     */
    private void applyStorageChanges(Tuple2 command)
    {
        TypedValue filenameValue = command.attributeValue("FILENAME");
        int newExtentSize = DbmsIntImplementation.getJavaInt((ScalarValueBuffer) command.attributeValue("NEWPAGESIZE")
                .getValue());
        int oldExtentSize = DbmsIntImplementation.getJavaInt((ScalarValueBuffer) command.attributeValue("PAGESIZE")
                .getValue());
        
        AbstractRelation add_dataspace_cmds = ((RelationBuffer) command.attributeValue("ADDDATASPACES").getValue())
                .getRelation();
        AbstractRelation add_treespace_cmds = ((RelationBuffer) command.attributeValue("ADDTREESPACES").getValue())
                .getRelation();
        AbstractRelation add_hashspace_cmds = ((RelationBuffer) command.attributeValue("ADDHASHSPACES").getValue())
                .getRelation();
        AbstractRelation add_mhshspace_cmds = ((RelationBuffer) command.attributeValue("ADDMHSHSPACES").getValue())
        .getRelation();
        AbstractRelation del_storagespace_cmds = ((RelationBuffer) command.attributeValue("DELSTORAGESPACES").getValue())
                .getRelation();
        AbstractRelation upd_storagespace_cmds = ((RelationBuffer) command.attributeValue("UPDSTORAGESPACES").getValue())
                .getRelation();
        
        // Ids of the spaces to drop; these are simply not copied into the new file.
        HashSet gone_spaces = new HashSet();
        for (Tuple datum : del_storagespace_cmds)
        {
            Tuple2 u = (Tuple2) datum;
            gone_spaces.add(new Integer(DbmsIntImplementation.getJavaInt((ScalarValueBuffer) u
                    .attributeValue("STORAGESPACEID").getValue())));
        }
        // Space id to its update tuple; if an id appears twice, the later tuple wins.
        HashMap upd_cmds = new HashMap();
        for (Tuple datum : upd_storagespace_cmds)
        {
            Tuple2 u = (Tuple2) datum;
            upd_cmds.put(new Integer(DbmsIntImplementation.getJavaInt((ScalarValueBuffer) u
                    .attributeValue("STORAGESPACEID").getValue())), u);
        }
        
        // Returns the staged file that applyCatalogChanges put into storageFiles just before this
        // call, not the live one.
        StorageFile iterator = createIterator(filenameValue);
        
        // The live file's page list holds PageDirectory entries, each iterated as a sequence of
        // IndexedStorageSpace.
        Iterator wychodze = ServerEngine.getStorageFile(filenameValue, this)
                .getPageList().iterator();
        // See which ones aren't in the del_storagespace_cmds list
        // and add or alter as appropriate
        while (wychodze.hasNext())
            for (IndexedStorageSpace ds : (Iterable<IndexedStorageSpace>) (PageDirectory) wychodze.next())
            {
                Integer space_id = new Integer(ds.getStorageSpaceID());
                // With deletions {2} and updates {3}: space 1 is copied unchanged, space 2 is
                // skipped, space 3 is copied with its update tuple.
                if (!gone_spaces.contains(space_id))
                    if (newExtentSize == oldExtentSize) // same page size
                    {
                        if (!upd_cmds.containsKey(space_id))
                            ds.copyTo(iterator, this);
                        else
                            ds.copyUpdatedTo(iterator, (Tuple2) upd_cmds.get(space_id));
                    }
                    else
                    // page size changes
                    {
                        if (upd_cmds.containsKey(space_id))
                            ds.copyResizedUpdatedTo(iterator, this, (Tuple2) upd_cmds.get(space_id));
                        else
                            ds.copyResizedTo(iterator, this);
                    }
            }
        
        // Now add new ones
        for (Tuple datum : add_dataspace_cmds)
            addTreeSpace(iterator, datum); 
        
        for (Tuple datum : add_treespace_cmds)
            addDataSpace(iterator, datum);
        

        for (Tuple datum : add_hashspace_cmds)
            addHashSpace(iterator, datum);

        for (Tuple datum : add_mhshspace_cmds)
            addMhshSpace(iterator, datum);
    }
    
    /**
     * Logs a failed rollback and makes the server exit immediately.
     */
    private final void rollbackFailed(Throwable t)
    {
        // Logs the failure's class and message, then the stack trace, then asks the server to exit
        // immediately.
        ServerEngine.log(
                MyMessageFormat.format(Messages.getString("Luw.RollbackFailure"), new String[]
        { t.getClass().getName(), t.getMessage() }),
                getClass().getName(), Level.SEVERE);
        ServerEngine.log(t, Level.SEVERE);
        ServerEngine.log(Messages.getString("Luw.ImmediateExit"), getClass().getName(),
                Level.SEVERE);
        ServerEngine.getInstance().exitImmediately();
    }
    
    /**
     * Creates the storage file map the first time any file change is found.
     */
    private void ensureFileMaps()
    {
        if (this.storageFiles == null)
            storageFiles = new HashMap();
    }
    
    /**
     * Moves the staged copy of a file from its temporary name "<name>.TTT<id>" to its real name
     * and registers that file and each of its space files as commit actions, whose rollback runs
     * only if the commit later fails.
     */
    private void finalizeFileDeletion(TypedValue filenameValue)
    {
        // Gets the staged file from storageFiles and closes it before its file on disk is renamed.
        StorageFile temp = createIterator(filenameValue);
        temp.close();
        long fileId = temp.getFileId();
        String filename = DbmsFilenameImplementation.getJavaString((ScalarValueBuffer) filenameValue.getValue());

        // Move the new file from its temporary name to its final name
        String linkOneFilename = ServerEngine.storageFileDirectory + java.io.File.separatorChar + filename;
        // For file "emp" with id 7, "<dir>/emp.TTT7" is renamed to "<dir>/emp".
        String s = linkOneFilename + ".TTT" + fileId;
        java.io.File linkOne = new java.io.File(s);
        java.io.File linkOneSave = new java.io.File(linkOneFilename);
        if (!linkOne.renameTo(linkOneSave))
            throw new DbmsRuntimeException(143, new String[]
            { s, linkOneFilename }
            );
        // The new file is registered under its final name so that a failed commit can deal with
        // it.
        this.addCommitAction(new FileRollbackAction(linkOneSave));

        // Space files of the new id are not renamed; each is only registered as a commit action.
        String pattern_file = filename + ".F" + fileId + ".";
        String[] list = (new java.io.File(ServerEngine.spaceFileDirectory)).list(new LorvaFenPrefixFilter(pattern_file));
        int i = 0;
        while (i < list.length)
        {
            pattern_file = ServerEngine.spaceFileDirectory + java.io.File.separatorChar
                    + list[i++];
            this.addCommitAction(new FileRollbackAction(new java.io.File(
                    pattern_file)));
        }
    }
    
    /**
     * Records whether the transaction touches CATALOG or DATA relvars; only the root stores the
     * level and a second, different level throws.
     */
    private final void setState(IsolationLevel state)
    {
        if (getParent() == null)
        {
            // The first call fixes the level; for example DATA followed by CATALOG throws.
            if (state2 == null)
                state2 = state;
            else if (state2 != state)
                throw new DbmsRuntimeException(159, new String[0]);
        }
        else
        {
            // A nested transaction may change the catalog only when its parent is the root; it
            // then forwards the level to the root.
            if (state == IsolationLevel.CATALOG && getParent() != getRoot())
                throw new DbmsRuntimeException(527, new String[0]);
            ((ActionContext) getRoot()).setState(state);
        }
    }
    
    /**
     * Loads a fresh staged copy of the file, stores it in storageFiles so createIterator returns
     * it, and registers its temporary ".TTT<id>" file as a commit action.
     */
    private StorageFile createStorageFile(TypedValue filenameValue)
    {
        try
        {
            StorageFile iterator = ServerEngine.loadStorageFile(filenameValue, this, true);
            this.storageFiles.put(filenameValue, iterator);
            // Register the temporary file so that it is dealt with if the transaction rolls back
            this.addCommitAction(new FileRollbackAction(new java.io.File(
                    ServerEngine.storageFileDirectory + java.io.File.separatorChar + iterator.getFileNameString()
                            + ".TTT" + Long.toString(iterator.getFileId()))));
            
            return iterator;
        }
        catch (NotFoundException knfex)
        {
            // A missing file is rethrown as an ExecutionException.
            throw new ExecutionException(knfex);
        }
    }

    @Override
    final boolean isReadOnly()
    {
        return true;
    }
    
    /**
     * Registers an action to be rolled back if the transaction fails.
     */
    final void addRollbackAction(Rollbackable action)
    {
        // Order is kept: on failure they are undone in this order, after the commit actions.
        this.rollbackActions.add(action);
    }
    
    /**
     * Registers a channel to be forced on commit.
     */
    final void addForceChannel(FileChannel channel)
    {
        // A set, so a channel added twice is forced once.
        if (forceChannels == null)
            forceChannels = new HashSet();
        forceChannels.add(channel);
    }

    /**
     * Caches a named object into this transaction.
     */
    void registerNamedObject(Operator op)
    {
        // namedObjects exists only after applyCatalogChanges found impacted or inserted types, and
        // commit sets it to null again.
        namedObjects.put(op.getName(), op);
    }

    final void addCommitAction(Rollbackable action)
    {
        // Undone only when the commit fails; on success handed to the parent or dropped.
        this.commitActions.add(action);
    }

    /**
     * Caches a type into this context.
     */
    void registerType(AbstractDataType type)
    {
        // typeCache exists only between applyCatalogChanges with impacted or inserted types and
        // the end of commit.
        typeCache.put(type.getTypeName(), type);
    }
    
    /**
     * Adds a gap space to the set.
     */
    final void addGapSpace(PageId gapspace)
    {
        // Collected for compression after a successful commit.
        gapSpaces.add(gapspace);
    }
    
    /**
     * Removes a gap space from the set.
     */
    final void removeGapSpace(PageId gapspace)
    {
        // The page is also kept for lost-space recovery; the message is logged only the first time
        // the same page is removed.
        gapSpaces.remove(gapspace);
        if (!lostGapSpaces.contains(gapspace))
        {
            ServerEngine.log(
                    MyMessageFormat.format(Messages.getString("GapMap.LostSpace2"), new Object[]
            { gapspace, this }),
                    getClass().getName(), Level.INFO);
            lostGapSpaces.add(gapspace);
        }
    }
    
    /**
     * Runs the command once the catalog impacts have been prepared.
     */
    abstract void runCommand(ServerCommand sc);
    
    /**
     * Commits all changes to data and to catalog
     */
    @Override
    final synchronized void commit()
    {
        // Takes care of the regular commit processing.
        // If there is a failure, rolls back the changes instead.
        Throwable t = null;
        // Phase one: run the triggered actions and move files; any failure calls finish so the
        // rest of commit undoes the work.
        if (commitEnabled)
        {
            try
            {
                Action a;
                // Every active action executes before any is finished.
                for (Iterator actions = pendingActions.iterator(); actions.hasNext();)
                    if ((a = (Action) actions.next()).isActive())
                        a.execute(this);
                // Finish actions without successors until no more progress is made
                boolean progress = true;
                // Each pass finishes and removes the actions that report no successors, and
                // repeats while a pass made progress; for three actions where one must precede
                // another, the free ones go first and the rest in later passes.
                while (pendingActions.size() > 0 && progress)
                {
                    progress = false;
                    for (Iterator actions = pendingActions.iterator(); actions.hasNext();)
                        if ((a = (Action) actions.next()).hasNoSuccessors())
                        {
                            a.finish(this);
                            actions.remove();
                            progress = true;
                        }
                }
                // Actions left after a pass without progress cannot be ordered, so the commit
                // fails with the remaining list.
                if (pendingActions.size() > 0)
                    throw new DbmsRuntimeException(361, new Object[]
                    { pendingActions });
                
                // Apply file changes next.
                if (updatedFilesRel != null)
                    for (Tuple datum : updatedFilesRel)
                    {
                        Tuple2 t3 = (Tuple2) datum;
                        TypedValue filenameValue = t3.attributeValue("FILENAME");
                        moveDataFilesAside(filenameValue);
                        finalizeFileDeletion(filenameValue);
                    }
                
                // Deleted files are only moved aside; inserted files are only moved to their final
                // names.
                if (deletedFilesRel != null)
                    for (Tuple datum : deletedFilesRel)
                        moveDataFilesAside(((Tuple2) datum)
                                .attributeValue("FILENAME"));
                if (insertedFilesRel != null)
                    for (Tuple datum : insertedFilesRel)
                        finalizeFileDeletion(((Tuple2) datum)
                                .attributeValue("FILENAME"));
            }
            catch (Throwable t2)
            {
                // Marks the commit as failed and drops the caches so later lookups go to
                // ServerEngine.
                finish();
                t = t2; // note in case failure occurs below
                // release cached files
                this.typeCache = null;
                this.attributeCache = null;
                this.storageFiles = null;
                this.relvarCache = null;
                this.namedObjects = null;
                
            } 
        }
        // release the cached before values of the relvars
        relvarMap = null;
        
        // Resolve catalog changes here, but only if no failure during phase 1
        try
        {
            // Catalog refresh order: types, new types, attributes, relvars, new relvars, then
            // constraints and triggered actions are dropped before the reloaded ones are added.
            if (commitEnabled)
            {
                if (impactedTypesRel != null)
                    for (Tuple datum : impactedTypesRel)
                    {
                        String typename = DbmsNameImplementation.getJavaString((ScalarValueBuffer) ((Tuple2) datum)
                                .attributeValue("TYPENAME").getValue());
                        // Impacted types are refreshed in the server; types only inserted are
                        // loaded after them.
                        ServerEngine.refreshType(typename);
                    }
                
                if (insertedTypesRel != null)
                    for (Tuple datum : insertedTypesRel)
                    {
                        String typename = DbmsNameImplementation.getJavaString((ScalarValueBuffer) ((Tuple2) datum)
                                .attributeValue("TYPENAME").getValue());
                        ServerEngine.loadNewType(typename);
                    }

                if (impactedAttributesRel != null)
                    for (Tuple datum : impactedAttributesRel)
                    {
                        Tuple2 t3 = (Tuple2) datum;
                        ServerEngine.refreshAttribute(t3.attributeValue("ATTRIBUTENAME"));
                    }
                
                if (impactedRelvarsRel != null)
                    for (Tuple datum : impactedRelvarsRel)
                    {
                        Tuple2 t3 = (Tuple2) datum;
                        ServerEngine.refreshRelvar(t3.attributeValue("RELVARNAME"));
                    }
                
                if (insertedRelvarsRel != null)
                    for (Tuple datum : insertedRelvarsRel)
                    {
                        String relvarname = DbmsNameImplementation.getJavaString((ScalarValueBuffer) ((Tuple2) datum)
                                .attributeValue("RELVARNAME").getValue());
                        ServerEngine.loadNewRelvar(relvarname);
                    }
                
                if (impactedConstraintsRel != null)
                    for (Tuple datum : impactedConstraintsRel)
                    {
                        Tuple2 t3 = (Tuple2) datum;
                        long error_code = DbmsLongImplementation.getJavaLong((ScalarValueBuffer) t3
                                .attributeValue("ERRORCODE").getValue());
                        // Impacted constraints are dropped by error code, then
                        // reloadConstraintsRel adds the rebuilt ones.
                        ServerEngine.dropConstraint(error_code);
                    }
                
                if (reloadConstraintsRel != null)
                    for (Tuple datum : reloadConstraintsRel)
                    {
                        Tuple2 t3 = (Tuple2) datum;
                        // Each reloaded constraint is built from its error code, expression text,
                        // operand relation, message text and check phase.
                        ServerEngine.loadConstraint(new Long(
                        // error code
                                DbmsLongImplementation.getJavaLong((ScalarValueBuffer) t3.attributeValue("ERRORCODE")
                                        .getValue())),
                                // expression
                                DbmsStringImplementation.getJavaString((ScalarValueBuffer) t3
                                        .attributeValue("AC_EXPRESSION").getValue()),
                                // operands
                                ((Relation) ((RelationBuffer) (t3.attributeValue("OPS")).getValue())
                                        .getRelation()), this,
                                DbmsStringImplementation.getJavaString((ScalarValueBuffer) t3
                                        .attributeValue("CONSTRAINTMESSAGETEXT").getValue()),
                                Phase.fromCode(DbmsIntImplementation.getJavaInt((ScalarValueBuffer) t3
                                        .attributeValue("CHECKTIME").getValue())));
                    }
                
                if (impactedTriggeredActionsRel != null)
                    for (Tuple datum : impactedTriggeredActionsRel)
                    {
                        Tuple2 t3 = (Tuple2) datum;
                        TypedValue vv = t3.attributeValue("RELVARNAME");
                        AssignmentKind op = AssignmentKind.fromValue(t3.attributeValue("OPERATIONTYPE"));
                        // Triggered actions are dropped by relvar, operation type and action name
                        // before the reloaded ones are added.
                        ServerEngine.dropTriggeredDataAction(vv, op,
                                t3.attributeValue("DATAACTIONNAME"));
                    }
                
                if (reloadTriggeredActionsRel != null)
                    for (Tuple datum : reloadTriggeredActionsRel)
                    {
                        Tuple2 t3 = (Tuple2) datum;
                        // Rebuilds a triggered action from its catalog row; relvar lookups pass
                        // this transaction as context.
                        ConstraintDefinition2 das = new ConstraintDefinition2(
                        // data action expression
                                t3.attributeValue("DATAACTIONNAME"),
                                // relvar to trigger upon
                                ServerEngine.findRelvar(t3.attributeValue("RELVARNAME"), this),
                                // operation type to trigger upon
                                AssignmentKind.fromValue(t3.attributeValue("OPERATIONTYPE")),
                                // relvar to act upon
                                ServerEngine.findRelvar(t3.attributeValue("TARGETRELVARNAME"), this),
                                // assignment to perform on it
                                AssignmentKind.fromValue(t3.attributeValue("TRIGGEREDOPERATIONTYPE")),
                                // is DISTINCT clause used
                                DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) t3
                                        .attributeValue("ISDISTINCT").getValue()),
                                // is WITHOUT CONSTRAINTS clause used
                                DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) t3
                                        .attributeValue("BYPASSASSGCONSTRAINTS").getValue()),
                                // relational expression from which action to be derived
                                DbmsStringImplementation.getJavaString((ScalarValueBuffer) t3
                                        .attributeValue("SP_EXPRESSION").getValue()),
                                // context for reload
                                this, false);
                        
                        // Now add it to the new catalog
                        ServerEngine.addTriggeredDataAction(das);
                    }
            }
            // Else rollback of catalog changes occurs outside this block
        }
        catch (Throwable t2) // to catch failure to free up the pool
        {
            // A failure while refreshing the catalog is not rolled back; it is logged and the
            // server is asked to exit immediately.
            ServerEngine.log(Messages.getString("Luw.ErrorDuringPoolRefresh"), this.getClass().getName(),
                    Level.SEVERE);
            ServerEngine.log(t2, Level.SEVERE);
            ServerEngine.getInstance().exitImmediately();
        }
        
        // Subclass caches are refreshed only after a successful commit.
        if (commitEnabled)
            this.refreshCaches();

        // The class lock makes space application and channel forcing of all ActionContexts run one
        // at a time.
        synchronized(ActionContext.class)
        {
            LinkedList lockedSpaceContexts = new LinkedList();
            ConcreteSpaceContext sctx;
            // Only space contexts held as locks and holding changes for this transaction are
            // handled.
            for (TransactionParticipant p : (Set<TransactionParticipant>) getLocks())
                if (p instanceof ConcreteSpaceContext
                        && (sctx = (ConcreteSpaceContext) p).getChanges(this) != null)
                    if (commitEnabled)
                    {
                        // Changes are applied only by the top-level transaction; a nested one that
                        // commits leaves them in place.
                        if (getParent() == null) // i.e. only do this at top-level predecessor
                            try
                            {
                                sctx.applyChanges(this);
                                // Kept so they can be undone if a later space context fails.
                                lockedSpaceContexts.addLast(sctx);
                            }
                            catch (Throwable t2)
                            {
                                // After this failure commitEnabled is false, so the contexts still
                                // to come in the loop are discarded, not applied.
                                finish();
                                t = t2; // note it for later
                                // and undo the changes applied so far
                                for (ListIterator x = lockedSpaceContexts.listIterator(); x
                                        .hasNext();)
                                    try
                                    {
                                        ((ConcreteSpaceContext) x.next()).undoChanges(this);
                                    }
                                    catch (Throwable t3)
                                    {
                                        ServerEngine.log(
                                                Messages.getString("Luw.RollbackFailureFollowingCommitFailure"),
                                                getClass().getName(), Level.SEVERE);
                                        rollbackFailed(t3);
                                    }
                            }
                    }
                    else
                        try
                        {
                            // On a failed commit every context with changes discards them,
                            // whatever the nesting level.
                            sctx.discardChanges(this);
                        }
                        catch (Throwable t2)
                        {
                            rollbackFailed(t2);
                        }
            
            // Force channels to disk.
            if (forceChannels != null)
                for (FileChannel channel : (HashSet<FileChannel>) forceChannels)
                    try
                    {
                        // Forces each registered channel; the metadata flag comes from
                        // ServerEngine.forceMetadata.
                        channel.force(ServerEngine.forceMetadata);
                    }
                    catch (IOException tioex)
                    {
                        // A failed force is logged and the server is asked to exit immediately.
                        ServerEngine.log(Messages.getString("UpdateLuw.IOExceptionInForceOut"), this
                                .getClass().getName(), Level.SEVERE);
                        ServerEngine.log(tioex, Level.SEVERE);
                        ServerEngine.log(Messages.getString("Luw.ImmediateExit"), this.getClass()
                                .getName(), Level.SEVERE);
                        ServerEngine.getInstance().exitImmediately();
                    }
        }

        // Channels, like the caches below, are released on both paths.
        forceChannels = null;

        // release cached files
        this.typeCache = null;
        this.attributeCache = null;
        this.storageFiles = null;
        this.relvarCache = null;
        this.namedObjects = null;

        // On success a nested transaction hands its file actions to the parent, so they are undone
        // only if the parent fails; the root just drops them.
        if (commitEnabled)
        {
            Transaction parent;
            // hand the file actions over to the parent transaction
            if ((parent = getParent()) != null)
            {
                ((ActionContext) parent).commitActions.addAll(commitActions);
                ((ActionContext) parent).rollbackActions.addAll(rollbackActions);
            }
            commitActions.clear();
            rollbackActions.clear();
        }
        else
            try
            {
                // On failure commit actions are rolled back first, then rollback actions, each
                // removed once done; any error stops the server through rollbackFailed.
                for (Iterator actions = commitActions.iterator(); actions.hasNext();)
                {
                    ((Rollbackable) actions.next()).rollback();
                    actions.remove();
                }
                for (Iterator actions = rollbackActions.iterator(); actions.hasNext();)
                {
                    ((Rollbackable) actions.next()).rollback();
                    actions.remove();
                }
            }
            catch (Throwable t2)
            {
                rollbackFailed(t2);
            }
        
        // Exactly one of the two hooks runs, after file undo and before locks are released.
        if (commitEnabled)
            onCommitSuccess();
        else
            rollbackChanges();
        
        // Locks are released only after the space changes and file work are finished.
        releaseLocks();
        
        // Freed gap spaces are queued for compression and the set emptied only after a successful
        // commit.
        if (commitEnabled && gapSpaces.size() > 0)
        {
            PageCompressionQueue.getInstance().enqueue(gapSpaces);
            gapSpaces.clear();
        }
        
        // Lost spaces are queued for recovery only after a successful commit.
        if (commitEnabled && lostGapSpaces.size() > 0)
        {
            LostSpaceRecoveryQueue.getInstance().enqueue(lostGapSpaces);
            lostGapSpaces.clear();
        }
        
        // Only the root clears the isolation level. commitEnabled is reset so the context can
        // commit again, also after a failed commit.
        if (getParent() == null)
             state2 = null;
        // reset to TRUE in case you want to do it again
        commitEnabled = true;

        // A failure from phase one or from applying space changes is logged and rethrown only now,
        // after all cleanup has run.
        if (t != null)
        {
            ServerEngine.log(t, Level.SEVERE);
            throw new DbmsRuntimeException(107, new String[]
            { }, t);
        }
    }

    /**
     * Applies changes to relvars from old relvar map to new relvar map.
     */
    final AbstractRelation applyRelvarChanges()
    {
        // fix up updates here
        HashMap relvar_to_tuple_upd_map = new HashMap();
        HashMap relvar_to_tuple_set_map = new HashMap();

        // Pairing is only possible when both maps hold entries.
        if (newRelvarMap.size() > 0 && oldRelvarMap.size() > 0)
        {
            
            // only care about relvars with a common subset since other relvars are simple cases
            IntersectableMap common_map = newRelvarMap.intersect(oldRelvarMap.keySet());
            
            for (Map.Entry datum : (Set<Map.Entry>) common_map.entrySet())
            {
                IndexSpace relvar = (IndexSpace) datum.getKey();
                
                // Relvars with keys skip pairing and use the plain insert and remove below.
                if (relvar.getHeading().hasKeys())
                    continue; // only care about relvars that are unkeyed
                
                // fetch those indexes implied by the matching attributes at least
                HashSet indexes = relvar.getMatchingDependencies();
                Relation newTuples = ((AccessControlResult) datum.getValue()).getTuples();
                Relation oldTuples = ((AccessControlResult) (oldRelvarMap.get(relvar))).getTuples();
                
                // Both counts must be between 1 and maxPairedTuples - 1; with a limit of 100, a
                // relvar gaining 150 tuples is not paired.
                if (!(newTuples.size() > 0 && newTuples.size() < ServerEngine.maxPairedTuples
                        && oldTuples.size() > 0 && oldTuples.size() < ServerEngine.maxPairedTuples))
                    continue;
                
                HashMap map_for_relvar = new HashMap();
                HashSet set_for_relvar = new HashSet();
                
                for (Iterator x = indexes.iterator(); x.hasNext();)
                {
                    Argument index = (Argument) x.next();
                    
                    Set indexAttrs = index.getAttributeNames();
                    // Groups the tuples of each side by their values on the index attributes; the
                    // common keys are the candidate pairs.
                    IntersectableMap query_one = newTuples.restrictTo(indexAttrs);
                    IntersectableMap query_two = oldTuples.restrictTo(indexAttrs);
                    IntersectableMap common_subset = query_one.intersect(query_two.keySet());
                    TupleGroup tablek;
                    
                    for (Iterator y = common_subset.entrySet().iterator(); y
                            .hasNext();)
                    {
                        Map.Entry e = (Map.Entry) y.next();
                        tablek = (TupleGroup) (e.getValue());
                        TupleGroup tablev = (TupleGroup) (query_two.get(e.getKey()));
                        // Each shared index value must match exactly one new tuple and at least
                        // one old one, the first of which is paired; any other case throws an
                        // ExecutionException.
                        if (tablek.size() == 1)
                        {
                            if (tablev.size() >= 1)
                            {
                                Tuple2 t2k = (Tuple2) tablek.iterator().next();
                                Tuple2 t2v = (Tuple2) tablev.iterator().next();
                                map_for_relvar.put(t2k, t2v);
                                set_for_relvar.add(t2v);
                                
                                // The same map and set objects are registered once per relvar, so
                                // pairs found through later indexes are added to them too.
                                if (!relvar_to_tuple_upd_map.containsKey(relvar))
                                {
                                    relvar_to_tuple_upd_map.put(relvar, map_for_relvar);
                                    relvar_to_tuple_set_map.put(relvar, set_for_relvar);
                                }
                            }
                            else
                            // BUG
                                throw new ExecutionException();
                        }
                        else
                        // BUG
                            throw new ExecutionException();
                    }
                }
            }
        }
        
        // first, apply the paired tuples as updates
        for (Map.Entry datum : (Set<Map.Entry>) relvar_to_tuple_upd_map.entrySet())
        {
            IndexSpace relvar = (IndexSpace) datum.getKey();
            for (Map.Entry datum2 : (Set<Map.Entry>) ((HashMap) datum.getValue()).entrySet())
                relvar.replaceExisting((Tuple2) datum2.getKey(), (Tuple2) datum2.getValue(), this);
        }
        
        // New tuples without a pair are inserted.
        for (Map.Entry datum : (Set<Map.Entry>) newRelvarMap.entrySet())
        {
            IndexSpace relvar = (IndexSpace) datum.getKey();
            HashMap map_for_relvar = (HashMap) relvar_to_tuple_upd_map.get(relvar);
            
            for (Tuple2 t2 : (Iterable<Tuple2>) ((AccessControlResult) datum.getValue()).getTuples())
            {
                if (map_for_relvar == null || !map_for_relvar.containsKey(t2))
                    relvar.swapTuple(t2, this);
            }
        }
        // Old tuples without a pair are removed.
        for (Map.Entry datum : (Set<Map.Entry>) oldRelvarMap.entrySet())
        {
            IndexSpace relvar = (IndexSpace) datum.getKey();
            Set set_for_relvar = (HashSet) relvar_to_tuple_set_map.get(relvar);
            
            for (Tuple2 t2 : (Iterable<Tuple2>) ((AccessControlResult) datum.getValue()).getTuples())
            {
                if (set_for_relvar == null || !set_for_relvar.contains(t2))
                    relvar.removeTuple(t2, this);
            }
        }
        
        // The subclass hook runs once all inserts, replacements and removals are done.
        finishRelvarChanges();

        return null;
    }

    /**
     * Returns the cached value of the relvar from before the catalog change.
     */
    final IndexSpace getRelvarEntry(TypedValue t)
    {
        // relvarMap is filled by applyCatalogChanges and cleared in commit; a null value means the
        // relvar could not be read before the change.
        return (IndexSpace) (relvarMap.get(t));
    }

    @Override
    final Relation readRelation(Relvar indexSpace, UpdateOptions options)
    {
        // Returns this transaction's new tuples for the relvar, or an empty relation with its
        // heading when it has none.
        if (this.newRelvarMap != null && this.newRelvarMap.containsKey(indexSpace))
            return ((AccessControlResult) newRelvarMap.get(indexSpace)).toRelation(options);
        else
            return new Relation(indexSpace.getHeading());
    }

    final IntersectableMap getNewRelvarMap()
    {
        return this.newRelvarMap;
    }

    @Override
    final Relation writeRelation(Relvar indexSpace, UpdateOptions options)
    {
        // Returns this transaction's old tuples for the relvar, or an empty relation with its
        // heading.
        if (this.oldRelvarMap != null && this.oldRelvarMap.containsKey(indexSpace))
            return ((AccessControlResult) oldRelvarMap.get(indexSpace)).toRelation(options);
        else
            return new Relation(indexSpace.getHeading());
    }

    final IntersectableMap getOldRelvarMap()
    {
        return this.oldRelvarMap;
    }

    @Override
    final Attribute resolveCursor(TypedValue attributeValue) throws NotFoundException
    {
        // Lookup rule shared by the cache methods below: at DATA level, without a cache, or for a
        // name not cached, ask ServerEngine; a cached null means not found.
        if (state2 == IsolationLevel.DATA || attributeCache == null
                || !attributeCache.containsKey(attributeValue))
            return ServerEngine.getAttribute(attributeValue, this);
        else
        {
            Attribute att = (Attribute) attributeCache.get(attributeValue);
            if (att == null)
                throw new NotFoundException(DbmsNameImplementation.getJavaString((ScalarValueBuffer) attributeValue
                        .getValue()));
            else
                return att;
        }
    }
    
    @Override
    final StorageFile createIterator(TypedValue filenameValue)
    {
        // A file cached with a null value, that is one being deleted, is returned as null rather
        // than thrown as missing.
        if (state2 == IsolationLevel.DATA || this.storageFiles == null
                || !this.storageFiles.containsKey(filenameValue))
            return ServerEngine.getStorageFile(filenameValue, this);
        else
            return (StorageFile) this.storageFiles.get(filenameValue);
    }
    
    @Override
    final Operator findOperator(String system_defined_expression) throws NotFoundException
    {
        // Operators come from namedObjects, filled through registerNamedObject.
        if (state2 == IsolationLevel.DATA || this.namedObjects == null
                || !this.namedObjects.containsKey(system_defined_expression))
            return ServerEngine.getOperator(system_defined_expression, this);
        else
        {
            Operator op = (Operator) namedObjects.get(system_defined_expression);
            if (op == null)
                throw new NotFoundException();
            else
                return op;
        }
    }
    
    @Override
    final Relvar evaluateRelation(TypedValue relvarname) throws IndexSpaceNotFoundException
    {
        // Relvars cached with null, because loading them after the change failed, throw
        // IndexSpaceNotFoundException.
        if (state2 == IsolationLevel.DATA || this.relvarCache == null
                || !this.relvarCache.containsKey(relvarname))
            return ServerEngine.getRelvar(relvarname, this);
        else
        {
            Relvar relvar = (Relvar) relvarCache.get(relvarname);
            if (relvar == null)
                throw new IndexSpaceNotFoundException(DbmsNameImplementation.getJavaString((ScalarValueBuffer) relvarname
                        .getValue()), new String[0]);
            else
                return relvar;
        }
    }
    
    @Override
    final AbstractDataType findType(String system_defined_name) throws NotFoundException
    {
        // Types cached with null, because loading them failed, throw NotFoundException.
        if (state2 == IsolationLevel.DATA || this.typeCache == null
                || !this.typeCache.containsKey(system_defined_name))
            return ServerEngine.getType(system_defined_name, this);
        else
        {
            AbstractDataType type = (AbstractDataType) typeCache.get(system_defined_name);
            if (type == null)
                throw new NotFoundException();
            else
                return type;
        }
    }
    
    final IsolationLevel getState2()
    {
        // Reads the root's level, since setState stores it only there.
        return ((ActionContext) getRoot()).state2;
    }
    
    /**
     * Called once the relvar changes have been applied.
     */
    abstract void finishRelvarChanges();
    
    final void setNewRelvarMap(IntersectableMap new_relvar_map)
    {
        // Must be set, as must the old map, before applyCatalogChanges iterates both.
        this.newRelvarMap =  new_relvar_map;
    }
    
    void setNewRelvarMapWithStates(IntersectableHashMap new_relvar_map)
    {
        // Each relvar reports its level through getDatabase, so a map mixing CATALOG and DATA
        // relvars throws in setState.
        setNewRelvarMap(new_relvar_map);
        for (IndexSpace relvar : (Set<IndexSpace>) new_relvar_map.keySet())
            setState(relvar.getDatabase());
    }
    
    void setOldRelvarMapWithStates(IntersectableHashMap old_relvar_map)
    {
        // Same as for the new map: each relvar's level is checked against the level already
        // recorded.
        setOldRelvarMap(old_relvar_map);
        for (IndexSpace relvar : (Set<IndexSpace>) old_relvar_map.keySet())
            setState(relvar.getDatabase());
    }
    
    final void setOldRelvarMap(IntersectableMap old_relvar_map)
    {
        this.oldRelvarMap =  old_relvar_map;
    }

    /**
     * Marks the transaction so that the next commit rolls back its changes instead.
     */
    @Override
    final synchronized void finish() 
    {
        // Does not undo anything itself; the next commit takes its rollback path.
        commitEnabled = false;
    }

    /**
     * Determines what components of the catalog are impacted by the pending changes, then runs the command.
     */
    void applyCatalogChanges(ServerCommand sc)
    {
        // Nothing is prepared unless the root transaction changes the catalog.
        if (getState2() != IsolationLevel.CATALOG)
            return;

        // Preference regulator classes are looked up in this class's package.
        String PACKAGE_NAME = this.getClass().getPackage().getName();

        // evaluate the read-only storage changes queries
        updatedFilesRel = (Relation) 
                getUpdatedFilesQuery(this).evaluate(this, null, null);
        if (this.updatedFilesRel.size() > 0)
        {
            ensureFileMaps();
            for (Tuple datum : updatedFilesRel)
            {
                Tuple2 t2 = (Tuple2) datum;
                TypedValue filenameValue = t2.attributeValue("FILENAME");
                
                ServerEngine.getStorageFile(filenameValue, this);
                
                // The staged copy must be in storageFiles before applyStorageChanges, which
                // fetches it through createIterator.
                createStorageFile(filenameValue);
                
                applyStorageChanges(t2);
            }
        }
        deletedFilesRel = (Relation) 
                getDeletedFilesQuery(this).evaluate(this, null, null);
        if (this.deletedFilesRel.size() > 0)
        {
            ensureFileMaps();
            for (Tuple datum : deletedFilesRel)
            {
                Tuple2 t2 = (Tuple2) datum;
                TypedValue filenameValue = t2.attributeValue("FILENAME");
                ServerEngine.getStorageFile(filenameValue, this);
                // A null entry marks the file as deleted for createIterator.
                storageFiles.put(filenameValue, null);
            }
        }
        insertedFilesRel = (Relation) 
                getInsertedFilesQuery(this).evaluate(this, null, null);
        if (this.insertedFilesRel.size() > 0)
        {
            ensureFileMaps();
            for (Tuple datum : insertedFilesRel)
            {
                Tuple2 t2 = (Tuple2) datum;
                TypedValue filenameValue = t2.attributeValue("FILENAME");
                // New files are staged like updated ones, but start empty and only receive the
                // added spaces.
                StorageFile iterator = createStorageFile(filenameValue);
                
                // stage the new storage spaces in the file, just as with apply storage changes
                for (Tuple datum2 : ((RelationBuffer) t2.attributeValue("ADDDATASPACES").getValue())
                        .getRelation())
                    addTreeSpace(iterator, datum2);
                
                for (Tuple datum2 : ((RelationBuffer) t2.attributeValue("ADDTREESPACES").getValue())
                        .getRelation())
                    addDataSpace(iterator, datum2);
                
                for (Tuple datum2 : ((RelationBuffer) t2.attributeValue("ADDHASHSPACES").getValue())
                        .getRelation())
                    addHashSpace(iterator, datum2);
                for (Tuple datum2 : ((RelationBuffer) t2.attributeValue("ADDMHSHSPACES").getValue())
                        .getRelation())
                    addMhshSpace(iterator, datum2);
            }
        }
        impactedTypesRel = (Relation) 
                getImpactedTypesQuery(this).evaluate(this, null, null);
        if (this.impactedTypesRel.size() > 0)
        {
            // Types and named objects are cached together; registerType and registerNamedObject
            // depend on these maps.
            typeCache = new HashMap();
            namedObjects = new HashMap();
            for (Tuple datum : impactedTypesRel)
            {
                String javaString = DbmsNameImplementation.getJavaString((ScalarValueBuffer) ((Tuple2) datum)
                        .attributeValue("TYPENAME").getValue());
                AbstractDataType sdt;
                try
                {
                    Tuple2 sort_right = null;
                    try
                    {
                        // loadType may instead throw a holder carrying the type and an ordering
                        // tuple; the ordering operator is then added after definition, operators
                        // and constraints are loaded.
                        sdt = ServerEngine.loadType(javaString, this, true);
                    }
                    catch (TupleExceptionHolder teh)
                    {
                        sdt = teh.getSource();
                        sort_right = teh.getTuple();
                    }
                    sdt.loadDefinition(this);
                    sdt.loadOperators(this);
                    sdt.loadConstraints(this);
                    if (sort_right != null)
                    {
                        ((UserDefinedType) sdt).addOrderingOperator(sort_right, this, true);
                        sdt.completeDefinition(this);
                    }
                }
                catch (NotFoundException e)
                {
                    // An impacted type that can no longer be found is cached as null, so findType
                    // throws for it.
                    typeCache.put(javaString, null);
                }
            }
        }
        insertedTypesRel = (Relation) 
                getInsertedTypesQuery(this).evaluate(this, null, null);
        if (this.insertedTypesRel.size() > 0)
        {
            // The caches created for impacted types are reused.
            if (typeCache == null)
            {
                typeCache = new HashMap();
                namedObjects = new HashMap();
            }
            for (Tuple datum : insertedTypesRel)
            {
                String javaString = DbmsNameImplementation.getJavaString((ScalarValueBuffer) ((Tuple2) datum)
                        .attributeValue("TYPENAME").getValue());
                AbstractDataType sdt;
                try
                {
                    Tuple2 sort_right = null;
                    try
                    {
                        sdt = ServerEngine.loadType(javaString, this, true);
                    }
                    catch (TupleExceptionHolder teh)
                    {
                        sdt = teh.getSource();
                        sort_right = teh.getTuple();
                    }
                    sdt.loadDefinition(this);
                    sdt.loadOperators(this);
                    sdt.loadConstraints(this);
                    if (sort_right != null)
                    {
                        ((UserDefinedType) sdt).addOrderingOperator(sort_right, this, true);
                        sdt.completeDefinition(this);
                    }
                }
                catch (NotFoundException e)
                {
                    // An inserted type must load; failing that, the whole preparation fails.
                    throw new ExecutionException(e);
                }
            }
        }
        // cache attributes in impacted types
        IntersectableMap arguments = new IntersectableHashMap();
        // Relation-typed arguments are accumulated in one map, so each later query also sees every
        // earlier result.
        AbstractDataType type = ServerEngine.lookupType("RELATION", null);
        arguments.put("__IMPACTEDTYPES", new TypedValue(type, new RelationBuffer(
                impactedTypesRel)));
        
        impactedAttributesRel =
        (Relation) getImpactedAttributesQuery(this)
                .evaluate(this, arguments, null);
        if (this.impactedAttributesRel.size() > 0)
        {
            // An impacted attribute that cannot be loaded is cached as null so resolveCursor
            // throws for it.
            attributeCache = new IntersectableHashMap();
            for (Tuple datum : impactedAttributesRel)
            {
                TypedValue attnameValue = ((Tuple2) datum).attributeValue("ATTRIBUTENAME");
                try
                {
                    Attribute att = ServerEngine.loadAttribute(attnameValue, this, true);
                    attributeCache.put(attnameValue, att);
                }
                catch (NotFoundException nfe)
                {
                    attributeCache.put(attnameValue, null);
                }
            }
        }
        
        // cache inserted attributes
        insertedAttributesRel =
        (Relation) getInsertedAttributesQuery(this)
                .evaluate(this, arguments, null);
        if (this.insertedAttributesRel.size() > 0)
        {
            if (attributeCache == null)
                attributeCache = new IntersectableHashMap();
            for (Tuple datum : insertedAttributesRel)
            {
                TypedValue attnameValue = ((Tuple2) datum).attributeValue("ATTRIBUTENAME");
                try
                {
                    Attribute att = ServerEngine.loadAttribute(attnameValue, this, true);
                    attributeCache.put(attnameValue, att);
                }
                catch (NotFoundException nfe)
                {
                    // An inserted attribute must load; otherwise preparation fails.
                    throw new ExecutionException(nfe);
                }
            }
        }
        
        // parameters for the impact queries
        arguments.put("__UPDATEDFILES", new TypedValue(type, new RelationBuffer(
                ProjectOperation.projectTuples(updatedFilesRel, new Heading2(
            new HashSet(
                Arrays.asList(new Attribute[]
                { ServerEngine.getAttributeNamed("FILENAME", (Transaction) null) })))))));
        arguments.put("__IMPACTEDATTRIBUTES", new TypedValue(type, new RelationBuffer(
                impactedAttributesRel)));
        
        impactedRelvarsRel =
        (Relation) getImpactedRelvarsQuery(this)
                .evaluate(this, arguments, null);
        if (this.impactedRelvarsRel.size() > 0)
        {
            // Both maps are keyed by relvar name value: relvarMap gets the value before the
            // change, relvarCache the value loaded after it; a lookup failure stores null.
            relvarCache = new IntersectableHashMap();
            relvarMap = new IntersectableHashMap();
            for (Tuple datum : impactedRelvarsRel)
            {
                TypedValue relvarnameValue = ((Tuple2) datum).attributeValue("RELVARNAME");
                
                Relvar r = null;
                // cache the before value
                try
                {
                    r = ServerEngine.getRelvar(relvarnameValue, this);
                }
                catch (IndexSpaceNotFoundException nfe)
                { }
                catch (IndexSpaceException isex)
                { }
                
                relvarMap.put(relvarnameValue, r);
                
                // cache the after value
                Relvar rmark = null;
                try
                {
                    rmark = ServerEngine.loadRelvar(relvarnameValue, this, arguments, true);
                }
                catch (IndexSpaceNotFoundException nfe)
                { }
                catch (IndexSpaceException isex)
                { }
                
                relvarCache.put(relvarnameValue, rmark);
            }
        }
        // Inserted relvars are found without arguments and loaded into the server in commit.
        insertedRelvarsRel = (Relation) getInsertedRelvarsQuery(this).evaluate(this, null, null);
        
        arguments.put("__IMPACTEDRELVARS", new TypedValue(type, new RelationBuffer(
                impactedRelvarsRel)));

        // Constraints are found from the impacted relvars and attributes; the reload query then
        // uses the impacted constraints.
        impactedConstraintsRel =
        (Relation) getImpactedConstraintsQuery(this)
                .evaluate(this, arguments, null);
        
        arguments.put("__IMPACTEDCONSTRAINTS", new TypedValue(type, new RelationBuffer(
                impactedConstraintsRel)));
        reloadConstraintsRel =
        (Relation) getReloadConstraintsQuery(this)
                .evaluate(this, arguments, null);
        
        // Triggered actions are found the same way, then the reload query uses the impacted ones.
        impactedTriggeredActionsRel =
        (Relation) getImpactedTriggeredActionsQuery(this)
                .evaluate(this, arguments, null);
        
        arguments.put("__IMPACTEDTRIGGEREDDATAACTIONS", new TypedValue(type,
                new RelationBuffer(impactedTriggeredActionsRel)));
        
        reloadTriggeredActionsRel =
        (Relation) getReloadTriggeredActionsQuery(this)
                .evaluate(this, arguments, null);

        arguments.put("__IMPACTEDTRIGGEREDDATAACTIONS", new TypedValue(type,
                new RelationBuffer(impactedTriggeredActionsRel)));

        // lock relvars here
        for (Tuple datum : (Relation) 
                getLockRelvarsQuery(this).evaluate(this, arguments, null))
            ServerEngine.findRelvar(((Tuple2) datum)
                    .attributeValue("RELVARNAME"), this).lock(this);
        
        // collect the actions triggered by the relvar changes
        for (Map.Entry datum : (Set<Map.Entry>) oldRelvarMap.entrySet())
            pendingActions.addAll(((IndexSpace) datum.getKey())
                    .checkConstraints(((AccessControlResult)
                            datum.getValue()).getTuples(), AssignmentKind.DELETE, this));
        for (Map.Entry datum : (Set<Map.Entry>) newRelvarMap.entrySet())
            pendingActions.addAll(((IndexSpace) datum.getKey())
                    .checkConstraints(((AccessControlResult)
                            datum.getValue()).getTuples(), AssignmentKind.INSERT, this));
        // Each unordered pair is visited once, since the compare list shrinks as the outer loop
        // moves on; for A, B, C the pairs are A-B, A-C, B-C.
        LinkedList actions_to_compare = new LinkedList(pendingActions);
        Action a;
        for (Iterator actions = pendingActions.iterator(); actions.hasNext();)
        {
            a = (Action) actions.next();
            actions_to_compare.remove(a);
            if (a.isActive())
            {
                Action a2;
                for (Iterator comp_actions = actions_to_compare.iterator(); comp_actions
                        .hasNext();)
                    if ((a2 = (Action) comp_actions.next()).isActive())
                        a.notifyDependency(a2, this);
            }
        }

        // resolve the order between each pair of active actions
        actions_to_compare = new LinkedList(pendingActions);
        
        for (Iterator actions = pendingActions.iterator(); actions.hasNext();)
        {
            a = (Action) actions.next();
            actions_to_compare.remove(a);
            // A trailing "Action" (six letters) is cut from the short class name to form the
            // regulator name.
            String pref_class_name_prefix = ServerEngine.getShortClassName(a.getClass());
            
            if (pref_class_name_prefix.endsWith(ACTION_SUFFIX))
                pref_class_name_prefix = pref_class_name_prefix.substring(0,
                        pref_class_name_prefix.length() - 6);
            if (a.isActive())
            {
                Action a2;
                for (Iterator comp_actions = actions_to_compare.iterator(); comp_actions
                        .hasNext();)
                    if ((a2 = (Action) comp_actions.next()).isActive())
                    {
                        String pref_class_name_suffix = ServerEngine.getShortClassName(a2.getClass());
                        if (pref_class_name_suffix.endsWith(ACTION_SUFFIX))
                            pref_class_name_suffix = pref_class_name_suffix.substring(0,
                                    pref_class_name_suffix.length() - 6);
                        String pref_class;
                        // The two stems are joined in alphabetical order: for FooAction and
                        // BarAction the class looked up is "<package>.BarFooPreferenceRegulator",
                        // and join always receives (a2, a).
                        if (pref_class_name_prefix.compareTo(pref_class_name_suffix) < 0)
                            pref_class = PACKAGE_NAME + '.' + pref_class_name_prefix
                                    + pref_class_name_suffix + PREFERENCE_REGULATOR_SUFFIX;
                        else
                            pref_class = PACKAGE_NAME + '.' + pref_class_name_suffix
                                    + pref_class_name_prefix + PREFERENCE_REGULATOR_SUFFIX;
                        // now reflect on it
                        // assume NO_PREFERENCE
                        Preference pref = Preference.NO_PREFERENCE;
                        // A missing regulator class leaves NO_PREFERENCE; one that cannot be
                        // instantiated or accessed fails with the class name.
                        try
                        {
                            pref = ((JoinOperator) (Class.forName(pref_class)
                                    .newInstance())).join(a2, a, this);
                        }
                        catch (InstantiationException e)
                        {
                            throw new DbmsRuntimeException(360, new String[]
                            { pref_class });
                        }
                        catch (IllegalAccessException e)
                        {
                            throw new DbmsRuntimeException(360, new String[]
                            { pref_class });
                        }
                        catch (ClassNotFoundException e)
                        { }
                        catch (ServerException3 ldex)
                        {
                            // A ServerException3 from the regulator is recorded on both actions,
                            // and the preference stays NO_PREFERENCE.
                            a.recordFailure(a2, ldex);
                            a2.recordFailure(a, ldex);
                        }
                        // MUST_FOLLOW puts a after a2 and MUST_PRECEDE puts a before a2; commit
                        // finishes them in this order.
                        if (pref == Preference.MUST_FOLLOW)
                        {
                            a2.addSuccessor(a);
                            a.addPredecessor(a2);
                        }
                        if (pref == Preference.MUST_PRECEDE)
                        {
                            a2.addPredecessor(a);
                            a.addSuccessor(a2);
                        }
                        // REPLACED_BY merges a into a2 and REPLACES merges a2 into a; SKIP_BOTH
                        // deactivates both, so later pairs and commit skip them.
                        if (pref == Preference.REPLACED_BY)
                            a.mergeInto(a2);
                        if (pref == Preference.REPLACES)
                            a2.mergeInto(a);
                        if (pref == Preference.SKIP_BOTH)
                        {
                            a2.deactivate();
                            a.deactivate();
                        }
                    }
            }
        }
        
        // Application starts here.
        runCommand(sc);
    }
    
    /**
     * Called when the commit succeeded.
     */
    abstract void onCommitSuccess();
    
    /**
     * Called when the commit failed and the changes are rolled back.
     */
    abstract void rollbackChanges(); 

    /**
     * Refreshes the caches after the catalog changes of a successful commit.
     */
    abstract void refreshCaches();

    /**
     * Each query getter parses its property text on first call and builds the operator with the
     * calling transaction; the result is shared under the class lock.
     */
    private static synchronized Operator2 getDeletedFilesQuery(Transaction tx)
    {
        if (deletedFilesOp == null)
            deletedFilesOp = ((RelationOperator) Expression3.parse(
                            UpdateLuwSystemDefinedQueriesProperties.getInstance().getProperty(DELETED_FILES),
                            null, null, new IntersectableHashMap(), new StringInterner(),
                            false)).buildOperator(tx);
        return deletedFilesOp;
    }

    /**
     * Evaluated with the __IMPACTEDTYPES argument.
     */
    private static synchronized Operator2 getImpactedAttributesQuery(Transaction tx)
    {
        if (impactedAttributesOp == null)
            impactedAttributesOp = ((RelationOperator) Expression3.parse(
                        UpdateLuwSystemDefinedQueriesProperties.getInstance().getProperty(
                                        IMPACTED_ATTRIBUTES), null, null, new IntersectableHashMap(), new StringInterner(),
                        false)).buildOperator(tx);
        return impactedAttributesOp;
    }

    /**
     * Takes an ActionContext rather than any Transaction, like the other getters of
     * argument-driven queries.
     */
    private static synchronized Operator2 getImpactedConstraintsQuery(ActionContext sc)
    {
        if (impactedConstraintsOp == null)
            impactedConstraintsOp = ((RelationOperator) Expression3.parse(
            		UpdateLuwSystemDefinedQueriesProperties.getInstance().getProperty(
                                        IMPACTED_CONSTRAINTS), null, null, new IntersectableHashMap(), new StringInterner(),
                        false)).buildOperator(sc);
        return impactedConstraintsOp;
    }

    /**
     * Evaluated with the impacted types, updated files and impacted attributes as arguments.
     */
    private static synchronized Operator2 getImpactedRelvarsQuery(Transaction tx)
    {
        if (impactedRelvarsOp == null)
            impactedRelvarsOp = ((RelationOperator) Expression3.parse(
                    UpdateLuwSystemDefinedQueriesProperties.getInstance().getProperty(
                            IMPACTED_RELVARS), null, null, new IntersectableHashMap(), new StringInterner(),
                    false)).buildOperator(tx);
        return impactedRelvarsOp;
    }

    /**
     * Evaluated after the impacted constraints have been added to the arguments.
     */
    private static synchronized Operator2 getImpactedTriggeredActionsQuery(ActionContext sc)
    {
        if (impactedTriggeredActionsOp == null)
            impactedTriggeredActionsOp = ((RelationOperator) Expression3.parse(
                            UpdateLuwSystemDefinedQueriesProperties.getInstance().getProperty(
                                            IMPACTED_TRIGGERED_DATA_ACTIONS), null, null,
                            new IntersectableHashMap(), new StringInterner(), false)).buildOperator(sc);
        return impactedTriggeredActionsOp;
    }

    /**
     * Evaluated with no arguments, first among the type queries.
     */
    private static synchronized Operator2 getImpactedTypesQuery(Transaction tx)
    {
        if (impactedTypesOp == null)
            impactedTypesOp = ((RelationOperator) Expression3.parse(
                    UpdateLuwSystemDefinedQueriesProperties.getInstance().getProperty(
                            IMPACTED_TYPES), null, null, new IntersectableHashMap(), new StringInterner(),
                    false)).buildOperator(tx);
        return impactedTypesOp;
    }

    /**
     * Its property key is written inline instead of through a constant.
     */
    private static synchronized Operator2 getInsertedAttributesQuery(Transaction tx)
    {
        if (insertedAttributesOp == null)
            insertedAttributesOp = ((RelationOperator) Expression3.parse(UpdateLuwSystemDefinedQueriesProperties
                    .getInstance().getProperty("INSERTEDATTRIBUTES"), null, null, new IntersectableHashMap(),
                    new StringInterner(), false)).buildOperator(tx);
        return insertedAttributesOp;
    }

    /**
     * Evaluated with no arguments; its rows list the spaces to add to each new file.
     */
    private static synchronized Operator2 getInsertedFilesQuery(Transaction tx)
    {
        if (insertedFilesOp == null)
            insertedFilesOp = ((RelationOperator) Expression3.parse(
                    UpdateLuwSystemDefinedQueriesProperties.getInstance().getProperty(
                            INSERTED_FILES), null, null, new IntersectableHashMap(), new StringInterner(),
                    false)).buildOperator(tx);
        return insertedFilesOp;
    }

    /**
     * Evaluated with no arguments; its key is written inline.
     */
    private static synchronized Operator2 getInsertedRelvarsQuery(Transaction tx)
    {
        if (insertedRelvarsOp == null)
            insertedRelvarsOp = ((RelationOperator) Expression3.parse(
                    UpdateLuwSystemDefinedQueriesProperties.getInstance().getProperty("INSERTEDRELVARS"), null, null,
                    new IntersectableHashMap(), new StringInterner(), false)).buildOperator(tx);
        return insertedRelvarsOp;
    }

    /**
     * Evaluated with no arguments after the impacted types.
     */
    private static synchronized Operator2 getInsertedTypesQuery(Transaction tx)
    {
        if (insertedTypesOp == null)
            insertedTypesOp = ((RelationOperator) Expression3.parse(
                    UpdateLuwSystemDefinedQueriesProperties.getInstance().getProperty(
                            "INSERTEDTYPES"), null, null, new IntersectableHashMap(), new StringInterner(),
                    false)).buildOperator(tx);
        return insertedTypesOp;
    }

    /**
     * Its result names the relvars locked before the triggered actions are collected.
     */
    private static synchronized Operator2 getLockRelvarsQuery(ActionContext sc)
    {
        if (lockRelvarsOp == null)
            lockRelvarsOp = ((RelationOperator) Expression3.parse(
                    UpdateLuwSystemDefinedQueriesProperties.getInstance().getProperty(
                            LOCK_RELVARS), null, null, new IntersectableHashMap(), new StringInterner(),
                    false)).buildOperator(sc);
        return lockRelvarsOp;
    }

    /**
     * Evaluated with __IMPACTEDCONSTRAINTS among its arguments.
     */
    private static synchronized Operator2 getReloadConstraintsQuery(ActionContext sc)
    {
        if (reloadConstraintsOp == null)
            reloadConstraintsOp = ((RelationOperator) Expression3.parse(
                            UpdateLuwSystemDefinedQueriesProperties.getInstance().getProperty(RELOAD_CONSTRAINTS),
                            null, null, new IntersectableHashMap(), new StringInterner(), false))
                            .buildOperator(sc);
        return reloadConstraintsOp;
    }

    /**
     * Evaluated with __IMPACTEDTRIGGEREDDATAACTIONS among its arguments.
     */
    private static synchronized Operator2 getReloadTriggeredActionsQuery(ActionContext sc)
    {
        if (reloadTriggeredActionsOp == null)
            reloadTriggeredActionsOp = ((RelationOperator) Expression3.parse(
                    UpdateLuwSystemDefinedQueriesProperties.getInstance().getProperty(
                            RELOAD_TRIGGERED_DATA_ACTIONS), null, null, new IntersectableHashMap(),
                    new StringInterner(), false)).buildOperator(sc);
        return reloadTriggeredActionsOp;
    }

    /**
     * The first query applyCatalogChanges evaluates; its rows drive applyStorageChanges.
     */
    private static synchronized Operator2 getUpdatedFilesQuery(Transaction tx)
    {
        if (updatedFilesOp == null)
            updatedFilesOp = ((RelationOperator) Expression3.parse(
                    UpdateLuwSystemDefinedQueriesProperties.getInstance().getProperty(
                            UPDATED_FILES), null, null, new IntersectableHashMap(), new StringInterner(),
                    false)).buildOperator(tx);
        return updatedFilesOp;
    }
    
}
