/*
 * Keeps a tree-structured index space whose pages are addressed by one flat index, where extent =
 * index / pageCount and page = index % pageCount. Extent 0 is read directly from the storage file
 * starting at the header page, and higher extents go through per-level page files that may not
 * exist. Free pages are tracked in freeExtents as CountdownRange runs keyed by the last index of
 * each run: the loading constructor rebuilds them by scanning, initialize seeds them, and
 * takeFreePage consumes them. rootIndex is -1 until the first insert places the root at index 1,
 * and findMatching and update depend on it.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.NotFoundException;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

final class ExtentSpace
        extends IndexSpaceBase
{
    /**
     * TreeMap ordering makes firstKey return the run with the lowest last index, so takeFreePage
     * draws from that run first.
     */
    private TreeMap freeExtents = new TreeMap(); // Integer -> CountdownRange
    /**
     * -1 means the tree has no root yet; insert sets it to 1 on first use, and setRootIndex can
     * set it directly.
     */
    private int rootIndex = -1;

    ExtentSpace(StorageFile storageDefinition, int storageSpaceID, int pageCount, int maxLevel)
    {
        // Passes 5% and 25% of the page count to the base class, each at least 1; for example 40
        // pages gives 2 and 10, while 10 pages gives 0 (raised to 1) and 2.
        super(storageDefinition, storageSpaceID, SpaceType.TREE_TYPE, pageCount, Math.max(1, pageCount * 5 / 100), Math.max(1, pageCount * 25 / 100), maxLevel);
    }

    /**
     * Opens an existing space and rebuilds freeExtents by reading every page in flat-index order
     * and recording runs of pages that have no entries.
     */
    ExtentSpace(StorageFile storageDefinition, int storageSpaceID, int pageCount, int firstPageNumber, int recordCount, int maxLevel)
    {
        super(storageDefinition, storageSpaceID, SpaceType.TREE_TYPE, pageCount, Math.max(1, pageCount * 5 / 100), Math.max(1, pageCount * 25 / 100), maxLevel);

        // Stores the first page number where getPageCountValue later returns it; copyPages and
        // initialize read it as the header page number.
        setPageCountValue(firstPageNumber);
        setRecordCount(recordCount);

        ByteBuffer header = storageDefinition.readPage(firstPageNumber);

        IndexSpace2 headerPage = new IndexSpace2(this, header, new PageId(this, 0, firstPageNumber));

        final int levelCount = getLevelCount();
        // Upper bound of the scan in flat indexes: with levelCount 2 and pageCount 10 it is 10 *
        // ((1 << 2) - 1 + 1) = 40, that is four extents, and with levelCount 0 it covers one
        // extent.
        final int indexSize = pageCount * ((levelCount > 0 ? (1 << levelCount) - 1 : 0) + 1);

        // start scanning from the first page after the header and the root
        int currentIndex = 2;

        int currentEmptySequence = 0;

        int lastExtent = 0;
        int lastLevel = 0;
        boolean lastLevelExists = true;

        int lastUsedPage = 1;

        while (currentIndex < indexSize)
        {
            int currentExtent = currentIndex / pageCount;

            int currentLevel;
            // Level and existence are carried over from the previous step and recomputed only when
            // the extent or level changes, so each level file is checked once per change.
            if (currentExtent == lastExtent)
            {
                currentLevel = lastLevel;
            }
            else
            {
                currentLevel = levelOf(currentExtent);
            }

            boolean currentLevelExists;
            if (currentLevel == lastLevel)
            {
                currentLevelExists = lastLevelExists;
            }
            else
            {
                currentLevelExists = getIndexPage(currentLevel).exists();
            }

            // Rest of the space is absent above level 0; treat as if scan complete
            if (currentExtent != 0 && !currentLevelExists)
            {
                currentIndex = indexSize;
                continue;
            }

            // The page number is the header page plus the offset within the extent; the same
            // offset is used in every extent.
            PageId tree = new PageId(this, currentExtent, firstPageNumber + currentIndex % pageCount);

            ByteBuffer buf;

            if (currentExtent == 0)
            {
                // Extent 0 pages are absolute pages in the storage file, counted from the header
                // page.
                buf = storageDefinition.readPage(currentIndex + firstPageNumber);
            }
            else
            {
                buf = getIndexPage(currentLevel).readPage(tree);
            }

            TreeIndexPage tip = new TreeIndexPage(this, buf, tree);

            if (tip.getEntryCount() > 0)
            {
                // The run is keyed by currentIndex - 1, the last empty index just before this used
                // page, and its length is the count of consecutive empties.
                if (currentEmptySequence > 0)
                {
                    // Record the run of empty pages before this one
                    freeExtents.put(new Integer(currentIndex - 1), new CountdownRange(currentIndex - 1, currentEmptySequence));

                    currentEmptySequence = 0;
                }

                // Kept so that the length of the trailing free run can be computed after the loop.
                lastUsedPage = currentIndex;
            }
            else
            {
                // Found an empty page
                currentEmptySequence++;
            }

            currentIndex++;

            lastExtent = currentExtent;
            lastLevel = currentLevel;
            lastLevelExists = currentLevelExists;
        }

        // Everything after the last used page is free
        if (currentEmptySequence > 0)
        {
            // The trailing run length comes from lastUsedPage rather than the counter; for
            // example, indexSize 40 with last used index 12 gives 40 - 1 - 12 = 27 free pages,
            // keyed by 39.
            freeExtents.put(new Integer(currentIndex - 1), new CountdownRange(currentIndex - 1, indexSize - 1 - lastUsedPage));

            currentEmptySequence = 0;
        }
    }

    /**
     * Places an entry in the tree, creating the root on the first insert.
     */
    @Override
    void insert(Transaction tx, IndexEntry newPage)
    {
        // The header is locked exclusively only when a root must be created; otherwise a shared
        // lock is taken.
        IndexSpace2 headerPage = (IndexSpace2) fetchPage(new SlotKey(0), 0, tx, rootIndex < 0 ? LockMode.EXCLUSIVE : LockMode.SHARED);

        if (rootIndex < 0)
        {
            // With no root yet, the header is linked to index 1 and that page is reset before it
            // becomes the root.
            IndexSpace2 lockedHeaderPage = (IndexSpace2) lockPage(new SlotKey(0), 0, tx, LockMode.EXCLUSIVE);
            lockedHeaderPage.setRootPageLink(1, tx);
            pageAt(1, tx, LockMode.EXCLUSIVE).reset(tx);
            rootIndex = 1;
        }

        TreeIndexPage currentPage = pageAt(rootIndex, tx, LockMode.SHARED);
        TreeIndexPage startPage = null;

        try
        {
            // findNodeFor can report the target page by throwing ErrorWrapper; that page is then
            // used exactly as a normal return would be.
            startPage = currentPage.findNodeFor(newPage, tx);
        }
        catch (ErrorWrapper e)
        {
            startPage = e.getError();
        }

        startPage.commit(tx);

        startPage.insertEntry(tx, newPage);
    }

    /**
     * Copies this space into newFile. It creates a matching ExtentSpace there, writes the header
     * and the rest of extent 0, then every page of each existing level. When the two space IDs
     * differ, pages are converted to the new file's page size.
     */
    @Override
    void copyPages(StorageFile newFile, int spaceID, int newSpaceID, Transaction tx)
    {
        int extentCount = this.getPageCount();

        ExtentSpace newSpace = new ExtentSpace(newFile, this.getStorageSpaceID(), extentCount, this.getLevelCount());
        newFile.addPage(newSpace);

        final int defaultSpaceStartPage = getPageCountValue(), newDefaultSpaceStartPage = newSpace.getPageCountValue();

        // Copy header
        IndexSpace2 headerPage = (IndexSpace2) this.getPage(new PageId(this, 0, defaultSpaceStartPage));

        newFile.writePage((spaceID == newSpaceID ? headerPage : headerPage.copyWithSpaceId(newFile.getPageSize())).toBuffer(), newDefaultSpaceStartPage);

        IntersectableMap indexes = loadIndexNames(tx);

        // The record size comes from the first loaded index, or is -1 when none are loaded; it is
        // used only when pages are converted by createCopy.
        int recordSize = indexes.size() > 0 ? ((Index) indexes.values().iterator().next()).getRecordSize() : -1;

        // Starts at 1 because page 0 of extent 0 is the header, which was written above.
        for (int page = 1; page < extentCount; page++)
        {
            TreeIndexPage p_old = (TreeIndexPage) this.getPage(new PageId(this, 0, defaultSpaceStartPage + page));

            try
            {
                ByteBuffer pageOutput;
                if (spaceID == newSpaceID)  
                    pageOutput = p_old.toBuffer();
                else
                    pageOutput = p_old.createCopy(newFile.getPageSize(), recordSize).toBuffer();

                newFile.writePage(pageOutput, newDefaultSpaceStartPage + page);
            }
            catch (NoSuchTupleException e)
            {
                throw new DbmsRuntimeException(494L, new Object[]{this}, e);
            }
        }

        int maxLevel = this.getMaxLevel();

        for (int level = 1; level <= maxLevel; level++)
        {
            int defaultLevelNumber = this.levelOf(level);
            PageFile existingIndex = this.getIndexPage(defaultLevelNumber);
            PageFile pageFile = newSpace.getIndexPage(defaultLevelNumber);

            // Copying stops at the first level whose file is missing, so no later level is copied.
            if (!existingIndex.exists())
            {
                break;
            }

            for (int page = 0; page < extentCount; page++)
            {
                PageId pageId = new PageId(newSpace, level, newDefaultSpaceStartPage + page);
                TreeIndexPage p_old = (TreeIndexPage) getPage(new PageId(this, level, defaultSpaceStartPage + page));

                newSpace.createPage(pageId);

                try
                {
                    ByteBuffer pageOutput;
                    
                    if (spaceID != newSpaceID)
                        pageOutput = p_old.createCopy(newFile.getPageSize(), recordSize).toBuffer();
                    else
                        pageOutput = p_old.toBuffer();

                    pageFile.writePage(pageOutput, pageId);
                }
                catch (NoSuchTupleException e)
                {
                    throw new DbmsRuntimeException(494L, new Object[]{this}, e);
                }
            }

            // Each level file is synced once, after all of its pages have been written.
            pageFile.forceSync();
        }
    }

    /**
     * Builds only an empty replacement space in the new definition, sized from NEWPAGECOUNT, with
     * NEWEXTENTSCOUNT as its max level; no pages are copied.
     */
    @Override
    void recreate(StorageFile newDefinition, Tuple2 t)
    {
        int newPageCount = DbmsIntImplementation.getJavaInt((ScalarValueBuffer)t.attributeValue("NEWPAGECOUNT").getValue());
        int newMaxLevel = DbmsIntImplementation.getJavaInt((ScalarValueBuffer)t.attributeValue("NEWEXTENTSCOUNT").getValue());

        ExtentSpace newSpace = new ExtentSpace(newDefinition, this.getStorageSpaceID(), newPageCount, newMaxLevel);
        newDefinition.addPage(newSpace);
    }

    /**
     * Builds the replacement space in the same way as the two-argument overload.
     */
    @Override
    void recreate(StorageFile newFile, PreferenceContext prefContext, Tuple2 t)
    {
        int newPageCount = DbmsIntImplementation.getJavaInt((ScalarValueBuffer)t.attributeValue("NEWPAGECOUNT").getValue());
        int newMaxLevel = DbmsIntImplementation.getJavaInt((ScalarValueBuffer)t.attributeValue("NEWEXTENTSCOUNT").getValue());

        ExtentSpace newSpace = new ExtentSpace(newFile, this.getStorageSpaceID(), newPageCount, newMaxLevel);
        newFile.addPage(newSpace);
    }

    /**
     * In extent 0, relative page 0 is the header and the other pages are tree pages, all read from
     * the storage file. Higher extents are read through their level file and must already exist; a
     * missing page raises error 502 with the extent index.
     */
    @Override
    ConcreteSpaceContext getPage(PageId id)
    {
        int index = id.getExtentIndex();

        if (index == 0)
        {
            ByteBuffer headerBuffer = getStorageDefinition().readPage(id.getPageNumber());
            
            if (id.getRelativePage() > 0)
                return new TreeIndexPage(this, headerBuffer, id);
            
            return new IndexSpace2(this, headerBuffer, id);
        }

        try
        {
            return new TreeIndexPage(this, getIndexPage(levelOf(index)).readExistingPage(id), id);
        }
        catch (NotFoundException e)
        {
            throw new DbmsRuntimeException(502L, new Object[]{new Integer(index), this});
        }
    }

    /**
     * Same layout rules as getPage, but higher extents go through loadPage instead of
     * readExistingPage, with no not-found handling.
     */
    @Override
    ConcreteSpaceContext createPage(PageId id)
    {
        int index = id.getExtentIndex();

        if (index == 0)
        {
            ByteBuffer headerBuffer = getStorageDefinition().readPage(id.getPageNumber());

            if (id.getRelativePage() == 0)
            {
                return new IndexSpace2(this, headerBuffer, id);
            }
            return new TreeIndexPage(this, headerBuffer, id);
        }

        return new TreeIndexPage(this, getIndexPage(levelOf(index)).loadPage(id), id);
    }

    /**
     * Under exclusive locks, unlinks the root in the header, then clears every page of each
     * existing extent, stopping at the first missing level.
     */
    @Override
    void save(ActionContext tx, long savePointID)
    {

        IndexSpace2 headerPage = (IndexSpace2) lockPage(new SlotKey(0), 0, tx, LockMode.EXCLUSIVE);
        headerPage.setRootPageLink(-1, tx);


        int pageCount = getPageCount();

        outer:
        for (int extentIndex = 0; extentIndex <= getMaxLevel(); extentIndex++)
        {
            // Extent 0 is cleared from page 1 up and higher extents from page 0 up, stopping at the
            // first extent whose level file is missing.
            if (extentIndex == 0 || getIndexPage(levelOf(extentIndex)).exists())
            {
                for (int page = extentIndex == 0 ? 1 : 0; page < pageCount; page++)
                {
                    TreeIndexPage index = (TreeIndexPage) lockPage(new SlotKey(page), extentIndex, tx, LockMode.EXCLUSIVE);
                    index.clear(tx);
                }
            }
            else
            {
                break outer;
            }

        }
    }

    /**
     * Hands out one free page, locked exclusively. The map is read and updated inside a
     * synchronized block, so two callers cannot take the same index. Error 269 is raised when no
     * free runs remain.
     */
    TreeIndexPage takeFreePage(Transaction tx)
    {
        int index;

        synchronized (this)
        {
            if (freeExtents.size() < 1)
            {
                throw new DbmsRuntimeException(269L, new String[]{Integer.toString(getStorageSpaceID()), getStorageDefinition().getFileNameString()});
            }

            Integer key = (Integer) freeExtents.firstKey();
            CountdownRange range = (CountdownRange) freeExtents.get(key);

            index = range.takeNext();

            // The run is removed from the map once the index it returns equals its key, the run's
            // last index.
            if (index == key.intValue())
            {
                // Just took the last one
                freeExtents.remove(key);
            }
        }

        return pageAt(index, tx, LockMode.EXCLUSIVE);
    }

    /**
     * Writes the in-memory rootIndex into the header's root link, including -1 when there is no
     * root.
     */
    @Override
    void loadHeader(Transaction tx)
    {
        IndexSpace2 headerPage = (IndexSpace2) lockPage(new SlotKey(0), 0, tx, LockMode.EXCLUSIVE);
        headerPage.setRootPageLink(rootIndex, tx);
    }

    /**
     * Returns the entries that match the key held in the query's buffer, or an empty map when
     * there is no root or the key search throws InternalServerException. The scan starts at the
     * node found for the key.
     */
    Map findMatching(Row query, Transaction tx, KeyedIndex whichIndex)
    {
        // if no rootIndex, bail

        if (rootIndex < 0)
        {
            return new IntersectableHashMap();
        }


        TreeIndexPage currentPage = pageAt(rootIndex, tx, LockMode.SHARED);

        ByteBuffer buf = query.getBuffer();
        // The key length passed on is the number of field buffers in the row, not a byte count.
        int bufLength = query.getFieldBuffers().size();

        try
        {
            currentPage = currentPage.findNodeForKey(buf, tx, whichIndex, Long.MIN_VALUE, bufLength);
        }
        catch (InternalServerException e)
        {
            return new IntersectableHashMap();
        }

        Map p = new IntersectableHashMap();

        // Keep collecting from successor pages for as long as a page reports more entries follow
        do
        {
            try
            {


                p.putAll(currentPage.collectPagesFor(whichIndex, buf, bufLength));


                // A normal return from collectPagesFor ends the scan; only MapCarryingException
                // moves it on to the successor page.
                break;

            }
            catch (MapCarryingException e)
            {
                // Merge the entries found so far

                p.putAll(e.getEntries());

                try
                {
                    currentPage = currentPage.findSuccessor(tx, LockMode.SHARED);
                }
                catch (SessionException s)
                {
                    // When no successor can be found, the scan ends with what has been collected
                    // so far.
                    break;
                }
            }

        }
        while (true);

        return p;
    }

    /**
     * A blank tree page image at the file's page size; initialize writes it to every page after
     * the header.
     */
    @Override
    ByteBuffer getBuffer()
    {
        return new TreeIndexPage(getStorageDefinition().getPageSize(), ServerEngine.treePageFormat).toBuffer();
    }

    /**
     * Splits a flat index into extent and slot: with pageCount 10, index 23 locks slot 3 in extent
     * 2.
     */
    TreeIndexPage pageAt(int pageIndex, Transaction tx, LockMode lockFlag)
    {
        int page = pageIndex % (getPageCount());
        int extentIndex = pageIndex / getPageCount();
        SlotKey slotId = new SlotKey(page);

        return (TreeIndexPage) lockPage(slotId, extentIndex, tx, lockFlag);
    }

    /**
     * Writes a fresh space, with the header at the start page and blank tree pages from the next
     * page up to getRecordCount inclusive. freeExtents is then seeded with one run covering every
     * index except 0 and 1.
     */
    @Override
    void initialize()
    {
        StorageFile storageDefinition = getStorageDefinition();
        int dictionaryPage = getPageCountValue();

        int startPage = dictionaryPage;
        int lastPage = getRecordCount();

        storageDefinition.writePage(new IndexSpace2(storageDefinition.getPageSize(), ServerEngine.headerPageFormat).toBuffer(), dictionaryPage);
        startPage++;

        ByteBuffer freshIndexPage = getBuffer();

        for (int page = startPage; page <= lastPage; page++)
        {
            storageDefinition.writePage(freshIndexPage, page);
        }

        int maxLevel = getMaxLevel();

        // For example, pageCount 10 and maxLevel 1 give 20 indexes and one run of 18 free pages
        // keyed by 19; with pageCount at most 2 and maxLevel 0, no run is added.
        if (getPageCount() > 2 || maxLevel > 0)
        {
            // Everything except the header and the root page is free
            int pageCount = getPageCount() * (maxLevel + 1);
            int freeCount = pageCount - 2;
            int lastIndex = pageCount - 1;

            freeExtents.put(new Integer(lastIndex), new CountdownRange(lastIndex, freeCount));
        }
    }

    /**
     * Deletes an entry from the index space.
     *
     * @param tx the transaction to delete the entry under
     * @param entryToDelete the entry within the index space to delete
     */

    @Override
    void update(ActionContext tx, IndexEntry entryToDelete)
    {
        Index whichIndex = entryToDelete.getIndex();

        long dbid = entryToDelete.getIndexSpace().getIndexEntryType().getId();

        // Error 270 is raised both when there is no root and when the entry's node cannot be
        // found, with the entry type's id and the index name.
        if (rootIndex < 0)
        {
            throw new DbmsRuntimeException(270L, new String[]{Long.toString(dbid), "", whichIndex.getName()});
        }

        TreeIndexPage currentPage = pageAt(rootIndex, tx, LockMode.SHARED);

        try
        {
            TreeIndexPage removeFrom = currentPage.findNodeFor(entryToDelete, tx);

            removeFrom.commit(tx);

            removeFrom.removeEntry(tx, entryToDelete);
        }
        catch (ErrorWrapper e)
        {
            throw new DbmsRuntimeException(270L, new String[]{Long.toString(dbid), "", whichIndex.getName()});
        }
    }

    /**
     * The header page is not changed here; loadHeader is the method that writes this field into
     * the header's root link.
     */
    void setRootIndex(int rootIndex)
    {
        this.rootIndex = rootIndex;
    }

}
