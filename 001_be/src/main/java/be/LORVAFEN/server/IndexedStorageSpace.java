package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * Storage space with a file of index pages per level.
 */
abstract class IndexedStorageSpace extends LockTable
{

    private final static String INDEXES_QUERY_NAME = "INDEXESBYSTORAGESPACE";

    static final int MAX_LEVELS = 5;
    /**
    * Cached query that returns the indexes of a storage space.
    */
    static Operator2 indexesQuery;

    static final int DEFAULT_CAPACITY = 25;

    /**
     * Compiles the catalog query on first use and keeps it in the static field for all storage
     * spaces. It is synchronized so that concurrent first callers compile it only once.
     */
    private static synchronized Operator2 loadIndexesQuery( SessionState sess)
    {
        // synchronized so that the query is compiled only once
        if ( indexesQuery != null){
        	return indexesQuery;
        }
        
        // compile the catalog query for the indexes
        String query = StorageSpaceSystemDefinedQueriesProperties.getInstance().getProperty(INDEXES_QUERY_NAME);
        indexesQuery = ((RelationOperator)Expression3.parse(query, null, null, new IntersectableHashMap(), new NameResolver(), false)).buildOperator(sess);
        return indexesQuery;
    }
    
    IndexedStorageSpace(StorageFile base, int spaceid, SpaceType format, int pages, int unique, int pagenolargestindex, int levels)
    {
    	
    	super(unique,pagenolargestindex);
        storageSpaceDef = base;
        storageSpaceId = spaceid;
        storageFormat     = format;
        totalPages    = pages;
        
        // Compute the maximum number of levels that this number of pages supports
        int maxpagesexponent = 0;
        // maxpagesexponent becomes floor(log2(Integer.MAX_VALUE / pages)). For 1000 pages the
        // quotient is 2147483, giving 21. Pages must be non-zero, since zero throws
        // ArithmeticException.
        int maxpages = Integer.MAX_VALUE / totalPages;
        while (maxpages > 1) {
            ++maxpagesexponent;
            maxpages >>= 1;
        }
        
        // levelCount is capped by that exponent, while maxLevel and the index files follow levels
        // as given. For example, levels 3 gives maxLevel 7 and index files 1 to 3.
        levelCount = Math.min(levels, maxpagesexponent);
        maxLevel = (1<<levels) - 1;
        // With levels of 0 or less, no index file array is made.
        if (levels > 0) {
            indexPages = new PageFile[levels];
            // Open all index files
            for (int i = 0; i < levels; ++i)
                indexPages[i] = new PageFile(this, i + 1);
        }
    }

    /**
    * Closes the index files of this StorageSpace
    */
    void closeIndexes()
    {
        // Guarded by levelCount, so a space with no counted levels never touches the index array.
        if (levelCount > 0){
            int i = 0;
            while( i < indexPages.length){
                indexPages[i++].close();
            }
        }
        
    }

    final void transferTo(StorageFile file, SessionState session)
    {
        // Passes this space's page size as the old size and the target file's page size as the new
        // one.
        transfer(file, getStorageDefinition().getPageSize(), file.getPageSize(), session);
    }

    abstract void insertTuple(StorageFile file, Tuple2 tuple);

    abstract void transfer(StorageFile newStorage, int oldPageSize, int newPageSize, SessionState session);

    final void transferInto(StorageFile file, SessionState session)
    {
        transfer(file, getStorageDefinition().getPageSize(), file.getPageSize(), session);
    }

    abstract void insertPreferredTuple(StorageFile file, PreferenceContext pref, Tuple2 tuple);

    abstract ConcreteSpaceContext obtainContext(PageId pgid);

    abstract ConcreteSpaceContext fixContext(PageId pgid);

    /**
    * Checks all pages of every existing level, committing after each page
     * @param stream
    */
    final void checkIntegrity(LocalTransaction session, boolean verbose, PrintStream stream)
    {
        IntersectableMap nameMap = loadIndexNames(session);
        // Level 0 is always checked. For i above 0, the file of levelOf(i) must exist; otherwise i
        // jumps to maxLevel and the loop ends. With maxLevel 7, i 1 uses file 1, i 2 and 3 use
        // file 2, and i 4 to 7 use file 3.
        for (int i = 0; i <= getMaxLevel(); ++i){
             if (i == 0 || getIndexPage(levelOf(i)).exists())
            {
                for (int j = 0; j < totalPages; ++j){
                    ConcreteSpaceContext csc = acquireContext(new SlotKey(j), i, session, LockMode.SHARED);    
                    csc.check(verbose, stream, session, nameMap);
                    session.commit();
                }
            }
            else i = getMaxLevel();
        }
    }

    /**
    * Returns the storage file of this space
    */
    final StorageFile getStorageDefinition()
    {
        return storageSpaceDef;
    }

    final ConcreteSpaceContext requestContext(SlotKey unique, int level, SessionState session, LockMode mode)
    {
        // Both request and acquire first convert the lock mode for this session and slot.
        return mode.convert(session, this, unique).request(this, unique.getValue(), level, session, mode);
    }

    final ConcreteSpaceContext acquireContext(SlotKey unique, int level, SessionState session, LockMode mode)
    {
        return mode.convert(session, this, unique).acquire(this, unique.getValue(), level, session, mode);
    }

    /**
    * Computes the name of the index file with number level, associated to this storage space.
    */
    final String indexFileName(int level)
    {
        // For example, disk file DATA, space 2 and level 1 give "DATA.SP2.X1".
        StringBuilder b = new StringBuilder(String.valueOf(storageSpaceDef.getDiskFileName()));
        b.append(".SP");
        b.append(storageSpaceId);
        b.append(".X");
        b.append(level);
        return b.toString();
    }

    /**
    * Number of records, for subclasses
    */
    final int getRecordCount()
    {
        return recordedEntries;
    }

    /**
     * Loads the indexes of this storage space, keyed by index ID
     * @param session
     * @return map of index ID to index
     */
    final IntersectableMap loadIndexNames(SessionState session)
    {
        // Binds FILENAME and STORAGESPACEID for the query. The result maps each index ID, as a
        // Long, to its index, and a later duplicate ID replaces an earlier one.
        IntersectableHashMap dummyBindings = new IntersectableHashMap();
        dummyBindings.put("FILENAME",ServerEngine.getType("FILENAME",(SessionState) null).createValue(getStorageDefinition().getFileNameString()));
        dummyBindings.put("STORAGESPACEID",ServerEngine.getType("STORAGESPACEID",(SessionState) null).createValue(Integer.toString(storageSpaceId)));
        // Makes sure the shared query is compiled before the static field is read below.
        loadIndexesQuery(session);
        // invoke the loaded query
        Relation indexes = (Relation)indexesQuery.buildRelation(session, dummyBindings, null);
        // traverse all tuples
        Iterator iter = indexes.iterator();
        Tuple2 tuple;
        long indexId;
        IntersectableMap indexNames = new IntersectableHashMap();
        Index index;
        while ( iter.hasNext()) {
            tuple = (Tuple2)iter.next();
            index = ((IndexSpace)ServerEngine.getRelvar(tuple.attributeValue("RELVARNAME"), session)).findAttribute(tuple.value("INDEXNAME"));
            indexId = DbmsLongImplementation.getJavaLong((ScalarValueBuffer)tuple.attributeValue("INDEXID").getValue());
            indexNames.put(new Long(indexId), index);
        }
        return indexNames;
    }

    abstract ByteBuffer getBuffer();

    /**
    * Page count value, for subclasses
    */
    final int getPageCountValue()
    {
        return pageCount;
    }

    /**
    * Maximum level value
    */
    final int getMaxLevel()
    {
        return maxLevel;
    }

    /**
    * Number of index levels, for subclasses
    */
    final int getLevelCount()
    {
        return levelCount;
    }

    /**
    * Number of pages, for subclasses
    */
    final int getPageCount()
    {
        return totalPages;
    }

    /**
    * Gets index page, for subclasses. levels start at 1
    */
    PageFile getIndexPage(int level)
    {
        // Levels are 1-based: level 1 is indexPages[0], and level 0 is out of bounds.
        return indexPages[level - 1];
    }

    /**
    * From a binary range, computes the related level.
    */
    int levelOf(int range)
    {
        // Returns the bit length of range: 0 gives 0, 1 gives 1, 5 gives 3 and 8 gives 4. Negative
        // ranges give 0.
        int level = 0;
        while (range > 0) {
            ++level;
            range >>= 1;
        }
        return level;
    }

    /**
    * Storage Space id, for subclasses
    */
    final int getStorageSpaceID()
    {
        return storageSpaceId;
    }

    /**
    * Gets data page format
    */
    final SpaceType getStorageFormat()
    {
        return storageFormat;
    }

    abstract void initialize();

    /**
    * Set number of records manually, for use in subclasses
    */
    final void setRecordCount(int entries)
    {
        recordedEntries = entries;
        if (entries < 0) throw new IllegalArgumentException();
    }

    /**
    * Set page count manually, for use in subclasses
    */
    final void setPageCountValue(int po)
    {
        pageCount = po;
    }

    /**
    * Returns string representation
    */
    @Override
    public final String toString()
    {
        StringBuilder b = new StringBuilder("Storage space ");
        b.append(storageSpaceId);
        b.append(" of ");
        b.append(storageSpaceDef);
        return b.toString();
    }
    
    // number of records currently in this StorageSpace
    private int   recordedEntries;    
    private int   pageCount;
    
    private StorageFile storageSpaceDef;  
    // Structure of data pages
    private SpaceType storageFormat;            
    // maximum level number
    private int maxLevel;
    // number of index levels
    private int levelCount;
    // total number of pages, fixed at construction time
    private int totalPages;     
    // ID of this storage space
    private int storageSpaceId; 
    
    // index files, one per level
    private PageFile[] indexPages;             
    
    
}
