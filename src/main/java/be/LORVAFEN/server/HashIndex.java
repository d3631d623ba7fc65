package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.util.MyUniqueID;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.JProgressBar;

/**
 * This class does not contain static attributes or methods.
 *Index structure implemented as an external hash index with extents.
 */
final class HashIndex extends PagedScanOperation {

    //constructor without an explicit page range
    HashIndex(StorageFile storage, int id, int pages, int maxExtentBits,
            int maxGaps, int gapCompressionThreshold) {
        // The read and write lock limits are 5% and 25% of the base page count, each at least 1.
        // For example, 200 pages give 10 and 50, and 10 pages give 1 and 2.
        super(
                storage, id, StorageSpaceType.HASHED,
                pages, Math.max(1, (pages * 5) / 100), Math.max(1, (pages * 25) / 100),
                maxExtentBits
        );

        //Other constructor parameters
        setHashMod(MyUniqueID._DEFAULTHASHMOD);
        this.maxGaps = maxGaps;
        this.gapCompressionThreshold = gapCompressionThreshold;
    }

    //constructor with an explicit page range
    HashIndex(StorageFile storage, int id, int pages, int firstPage,
            int lastPage, int maxExtentBits, int maxGaps,
            int gapCompressionThreshold) {
        super(
                storage, id, StorageSpaceType.HASHED,
                pages, Math.max(1, (pages * 5) / 100), Math.max(1, (pages * 25) / 100),
                maxExtentBits
        );

        //Other constructor parameters
        setHashMod(MyUniqueID._DEFAULTHASHMOD);
        // The explicit page range is applied right after the base setup and overrides the range
        // the superclass would otherwise use.
        setPageRange(firstPage, lastPage);
        this.maxGaps = maxGaps;
        this.gapCompressionThreshold = gapCompressionThreshold;
    }

    //methods of the HashIndex class

    private void setHashMod(int m) {
        hashMod = m;
    }

    //Inserts the value, trying the base page first and then the successive extents
    @Override
    IndexedRecordTuple insertRecord(ClientSession trans, ValueBlob toBeInserted) {
        //Create an attempt counter
        int attemptCount = 0;
        // The hash and base page are computed once and reused for every attempt, so the record
        // stays in the same page slot across extents. For example, hash 1234 over 100 pages gives
        // base page 34.
        boolean success = false;

        //Some preliminary computations
        final int maxExtents = getExtentMask();
        final int hash = OrderedTupleSet2.hashBucket(
                toBeInserted.getStorage()
                        .getKeyIndex()
                        .extractFrom(toBeInserted, trans),
                getHashMod()
        );
        final int basePage = hash % getPageCount();
        HashedRecordPage page;

        //Actual insertion loop
        IndexedRecordTuple result = null;
        // Attempt 0 targets the base page. Each PageLockException moves to the next extent slot at
        // the same page number, so up to maxExtents + 1 pages are tried.
        do {
            //Open the page
            page = (HashedRecordPage) createPageAccess(new IntKey(basePage), attemptCount, trans, LockMode.EXCLUSIVE_MODE);

            try {
                result = page.insert(trans, toBeInserted, hash);
                success = true;
            } catch (PageLockException e) {
                attemptCount++;
            }

        } while (!success && attemptCount <= maxExtents);

        //Check if insertion succeeded
        if (!success) {
            // Every extent slot was refused. Error 262 reports the storage space id and its file
            // name.
            throw new DbmsRuntimeException(262L, new String[]{Integer.toString(getStorageSpaceID()), getStorageFile().getFileName().getString()});
        }

        //Return
        return result;
    }

    /**
     * Collects the matches for the key in r from the base page and from the same page number in
     * every existing extent.
     */
    @Override
    LinkedList scanIndexPage(
            Transaction t, PagedRelvarStore m, LinkedHashMap r
    ) {
        //Determine base page number and number of extents
        final int basePage = OrderedTupleSet2.hashBucket(r, getHashMod()) % getPageCount();
        final int maxExtents = getMaxExtentBits();
        final LinkedList result = new LinkedList();

        //Iterate over extents and pages
        for (int E = 0; E == 0 || (E <= maxExtents && getExtentFile(E).exists()); E++) {
            // Extent 0 holds slot 0 only, and extent E holds slots 2^(E-1) to 2^E - 1 (E = 3
            // covers slots 4 to 7). The outer loop always scans extent 0 and stops at the first
            // extent whose file does not exist.
            for (int i = E == 0 ? 0 : 1 << (E - 1); i < 1 << E; i++) {
                result.addAll(
                    createPageAccess(
                        new IntKey(basePage), i, t, t.getLockMode()
                    ).scanRecords(m.getTypeId(), r, m.getKeyIndex(), t)
                );
            }
        }

        //Done, return
        return result;
    }

    /**
     * Appends a new index descriptor to the file, sized from the page count stored in the tuple.
     * The gap settings are carried over from this index.
     */
    @Override
    void writePageBuffer(
            StorageFile file, TupleBuffer content, Transaction execution
    ) {
        file.appendRecord(
                new HashIndex(
                        file, getStorageSpaceID(),
                        DbmsIntImplementation.getJavaInt(content.valueBuffer(PAGE_COUNT_IDENTIFIER)),
                        DbmsIntImplementation.getJavaInt(content.valueBuffer(EXTENT_COUNT_IDENTIFIER)),
                        maxGaps, gapCompressionThreshold
                ), null
        );
    }

    /**
     * Copies this index into target: first the base pages, then every existing extent. Pages are
     * compacted when the page size changes.
     */
    @Override
    void writePageRange(
            StorageFile target, int oldPageSize, int newPageSize,
            Transaction trans
    ) {
        //Create a new HashIndex and add it to the StorageSpaceTable
        final int pages = getPageCount();
        final HashIndex newIndex = new HashIndex(
                target, getStorageSpaceID(), pages, getMaxExtentBits(),
                maxGaps, gapCompressionThreshold
        );
        target.appendRecord(newIndex, null);

        //Copy base pages
        final int oldMinPage = getMinPageNumber();
        // The new index may start at a different page number, so each page keeps its relative
        // position: old oldMinPage + P becomes new newMinPage + P.
        final int newMinPage = newIndex.getMinPageNumber();
        HashedRecordPage oldPage;

        for (int P = 0; P < pages; P++) {
            //Open old page and copy to new page
            oldPage = (HashedRecordPage) openPageCursor(
                    new PageId(this, 0, oldMinPage + P), trans, false
            );
            // With an unchanged page size the page buffer is copied as is. Otherwise a compacted
            // copy at the new size is written.
            target.writePage(
                    (oldPageSize == newPageSize ? oldPage : oldPage.compactedCopy(newPageSize, trans)).getPageBuffer(trans),
                    newMinPage + P
            );
        }

        //Copy extents
        final int maxExtentBit = getExtentMask();
        // Extent numbers come from countBits(E). Copying stops at the first extent whose file does
        // not exist in the old index.
        for (int E = 1; E <= maxExtentBit; E++) {
            //Open old and new extent files and copy extents
            final int extent = countBits(E);
            final StorageFile2 oldExtentFile = getExtentFile(extent);
            final StorageFile2 newExtentFile = newIndex.getExtentFile(extent);
            if (oldExtentFile.exists()) {
                for (int P = 0; P < pages; P++) {
                    //Open old page
                    oldPage = (HashedRecordPage) openPageCursor(
                            new PageId(this, E, oldMinPage + P), trans, false
                    );
                    //Make sure the new page's extent is open
                    final PageId newPageId = new PageId(newIndex, E, newMinPage + P);
                    // Opening with allowNonexistent set makes sure the target extent file is open
                    // before its page is written.
                    newIndex.openPageCursor(newPageId, trans, true);
                    //Copy page
                    newExtentFile.writePage(
                            (oldPageSize == newPageSize ? oldPage : oldPage.compactedCopy(
                                    target.getPageSize(), trans
                            )).getPageBuffer(trans),
                            newPageId
                    );
                }
                // The extent file is forced to disk once, after all of its pages have been
                // written.
                newExtentFile.forceWrite();
            } else {
                break;
            }
        }
    }

    @Override
    void writeWithFilter(
            StorageFile file, Waiter filter, TupleBuffer content, Transaction t
    ) {
        file.appendRecord(
                new HashIndex(
                        file, getStorageSpaceID(),
                        DbmsIntImplementation.getJavaInt(content.valueBuffer(PAGE_COUNT_IDENTIFIER)),
                        DbmsIntImplementation.getJavaInt(content.valueBuffer(EXTENT_COUNT_IDENTIFIER)),
                        maxGaps, gapCompressionThreshold
                ), null
        );
    }

    /**
     * A storage space id above 0 denotes an extent slot, which countBits maps to its extent file.
     * That file is only opened on demand when nonexistent pages are allowed.
     */
    @Override
    CachedBufferPage openPageCursor(
            PageId pid, Transaction execution, boolean allowNonexistent
    ) {
        //Make sure the extent the page can reside in exists if nonexistent
        //extents are allowed
        if (allowNonexistent) {
            final int pageId = pid.getExtentMask();
            if (pageId > 0) {
                getExtentFile(
                        countBits(pageId)
                ).ensureOpen(execution);
            }
        }

        //Create and return CachedPage
        return new HashedRecordPage(this, pid, execution);
    }

    /**
     * Removes the records of type recordTypeId from every page of every existing extent, under
     * exclusive locks. That is page count times 2^extents pages, using the same slot ranges as
     * scanIndexPage.
     */
    @Override
    void evictPages(ClientSession trans, long recordTypeId) {
        //Set up
        final int maxExtents = getMaxExtentBits();
        final int pageCount = getPageCount();
        HashedRecordPage current;

        //Iterate
        for (int E = 0; E == 0 || (E <= maxExtents && getExtentFile(E).exists()); E++) {
            for (int i = E == 0 ? 0 : 1 << (E - 1); i < 1 << E; i++) {
                for (int j = 0; j < pageCount; j++) {
                    //Open page and remove tuples that belong to the dropped relvar
                    current = (HashedRecordPage) createPageAccess(new IntKey(j), i, (Transaction) trans, LockMode.EXCLUSIVE_MODE);
                    current.removeRecordsOfType(recordTypeId, trans);
                }
            }
        }
    }

    @Override
    int getLevelCount() {
        // One slot per level in the scan loops. For example, 3 existing extents give 8 slots, 0 to
        // 7.
        return 1 << getExistingExtents();
    }

    int getHashMod() {
        return hashMod;
    }

    @Override
    KeyValueExtractor createMatcher(PagedRelvarStore inputStore, LinkedHashSet range) {
        return new OrderedTupleSet2(range);
    }

    @Override
    ByteBuffer createBlankBuffer() {
        // A blank page sized to the storage space page size and limited to maxGaps gaps.
        return (new HashedRecordPage(
                getStorageFile().getPageSize(), maxGaps, 2893300
        )).getPageBuffer(null);
    }

    /**
     * Writes the same blank buffer to every page from min to max inclusive, advancing the progress
     * bar by one per page. A null progress bar is allowed.
     */
    @Override
    void reportProgress(JProgressBar progressBar) {
        StorageFile file = getStorageFile();
        int pageNumber = getMinPageNumber();
        ByteBuffer blankBuffer = createBlankBuffer();
        for (; pageNumber <= getMaxPageNumber(); pageNumber++) {
            file.writePage(blankBuffer, pageNumber);
            if (progressBar != null) {
                progressBar.getModel().setValue(progressBar.getModel().getValue() + 1);
            }
        }
    }

    /**
     * The hash is recomputed from the record's key, and the page is addressed by the record's own
     * relative page number and extent slot.
     */
    @Override
    void removeRecord(ClientSession transaction, IndexedRecordTuple record) {
        //Get hash value
        final int hash = OrderedTupleSet2.hashBucket(
            record.getStorage().getKeyIndex().extractFrom(record, transaction),
            getHashMod()
        );

        //Open the page that holds the record and remove it
        ((HashedRecordPage) createPageAccess(
            new IntKey(record.getPageId().getRelativePageNumber()),
            record.getPageId().getExtentMask(),
            (Transaction) transaction, LockMode.EXCLUSIVE_MODE
        )).removeRecord(transaction, record, hash);
    }

    /**
     * Replaces the record in place. If its page refuses with a PageLockException, the replacement
     * is inserted at the new key's base page number in extents 1 through the extent mask instead.
     */
    @Override
    void replaceRecord(
            ClientSession transaction, IndexedRecordTuple record,
            ValueBlob replacement
    ) {
        //Elements needed for page opening
        final PageId pageId = record.getPageId();
        final int pageNumber = pageId.getRelativePageNumber();

        //Hash identifying the entry to be replaced
        final int oldHash = OrderedTupleSet2.hashBucket(
            record.getStorage()
                .getKeyIndex()
                .extractFrom(record, transaction),
            getHashMod()
        );

        //The hash of the new entry; may cause the entry to be migrated to another
        //page
        final int newHash = OrderedTupleSet2.hashBucket(
            record.getStorage()
                .getKeyIndex()
                .extractFrom(replacement, transaction),
            getHashMod()
        );

        //Attempt to perform the replacement on the original page
        try {
            //Open the page containing the original record
            ((HashedRecordPage) createPageAccess(
                new IntKey(pageNumber),
                pageId.getExtentMask(),
                (Transaction) transaction, LockMode.EXCLUSIVE_MODE
            )).replaceRecord(transaction, record, oldHash, replacement, newHash);
        }
        //Otherwise insert the entry into the first extent page that accepts it
        catch (PageLockException e) {
            //Set up extent counter
            int extent = 1;
            final int maxExtents = getExtentMask();
            HashedRecordPage page; //The page to which the current attempt pertains

            //Migration loop
            boolean success = false;
            do {
                //Open the specified page in the specified extent
                page = (HashedRecordPage) createPageAccess(
                    new IntKey(newHash % getPageCount()), extent, transaction, LockMode.EXCLUSIVE_MODE
                );

                try {
                    page.insert(transaction, replacement, newHash);
                    success = true;
                } catch (PageLockException ple) {
                    extent++;
                }
            } while (!success && extent <= maxExtents);

            //Check if the migration succeeded and handle if not
            if (!success) {
                // No extent accepted the replacement. This uses the same error 262 as a failed
                // insert.
                throw new DbmsRuntimeException(262L, new String[]{Integer.toString(getStorageSpaceID()), getStorageFile().getFileName().getString()});
            }
        }
    }

    private int hashMod;
    private int maxGaps;
    private int gapCompressionThreshold;
}
