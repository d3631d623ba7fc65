/*
 * Stores tuples in a fixed set of hashed pages. Relative page 0 is a file-index header, pages 1 to
 * count-1 hold data, and overflow extents are kept in extent files. A key's home page is 1 plus
 * its seeded hash modulo the number of data pages. Insert, remove and lookup try that page in
 * extent 0, then in each later extent, before moving to the next page, and wrap back to page 1
 * after the last page. Changing the seed through bindHashFunction moves every key's home page.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.NotFoundException;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

final class HashIndex extends BaseSpace implements HashedSpace {
    /**
     * Copies this space page for page into another store, resizing each page when the page size
     * differs. The order is the header page, then the data pages of extent 0, then every extent
     * that has a file.
     */
    @Override
    final void copyInto(PageStore newStore, int oldPageSize, int newPageSize, SessionState ss) {
        // The destination keeps this space's id, page count, extent settings and initial size, and
        // it is registered with the new store before any page is written.
        HashIndex destSpace = new HashIndex(newStore, this.getStorageSpaceID(), this.getPageCount(), this.extentSize, this.extentCount, this.getInitialSize());

        newStore.registerSpace(destSpace);
        int srcHeaderPageNumber = this.getHeaderPage();
        int destHeaderPageNumber = destSpace.getHeaderPage();

        // Duplicate the header page
        int srcHeaderOffset = 0;

        FileIndexPage srcHeaderPage = (FileIndexPage) fetchPage(new PageId(this, srcHeaderOffset, srcHeaderPageNumber));

        if (oldPageSize != newPageSize) {
            srcHeaderPage = srcHeaderPage.withSize(newStore.getPageSize());
        }

        FileIndexPage destHeaderPage = srcHeaderPage;
        ByteBuffer rawData = destHeaderPage.getRawData();

        newStore.writePage(rawData, destHeaderPageNumber);

        int nrOfPages = this.getPageCount();

        // Copy the remaining pages of the base extent
        srcHeaderOffset = 1;

        // Relative pages 1 to count-1 of extent 0 keep their offsets from the header. With 8
        // pages, source header+1 to header+7 land on destination header+1 to header+7.
        while (srcHeaderOffset < nrOfPages) {
            DataPage srcPage = (DataPage) fetchPage(new PageId(this, 0, srcHeaderPageNumber + srcHeaderOffset));

            DataPage destPage = srcPage;

            try {
                if (oldPageSize != newPageSize)
                    destPage = srcPage.withPageSize(newStore.getPageSize());

                rawData = destPage.getRawData();

                newStore.writePage(rawData, destHeaderPageNumber + srcHeaderOffset);

                srcHeaderOffset++;
            } catch (PageIoException ex) {
                throw new DbmsRuntimeException(494L, new Object[]{this}, ex);
            }
        }

        // Copy the extents
        int maxExt = this.getMaxExtent();

        // Extents are numbered from 1. Each one is copied from relative page 0, because only
        // extent 0 keeps a header there.
        for (int extentOffset = 1; extentOffset <= maxExt; extentOffset++) {
            int extentNumber = this.extentIndex(extentOffset);
            ExtentFile srcExtentFile = this.getExtentFile(extentNumber);
            ExtentFile destExtentFile = destSpace.getExtentFile(extentNumber);

            // A missing extent file sets the offset to the maximum, so the loop's increment ends
            // it and no later extent is copied.
            if (!srcExtentFile.exists()) {
                // No more extents
                extentOffset = maxExt;
            } else {
                srcHeaderOffset = 0;

                while (srcHeaderOffset < nrOfPages) {
                    DataPage srcPage = (DataPage) fetchPage(new PageId(this, extentOffset, srcHeaderPageNumber + srcHeaderOffset));
                    PageId destId = new PageId(destSpace, extentOffset, destHeaderPageNumber + srcHeaderOffset);
                    destSpace.fetchPageForWrite(destId);
                    DataPage destPage;

                    try {
                        if (oldPageSize == newPageSize)
                            destPage = srcPage;
                        else
                            destPage = srcPage.withPageSize(newStore.getPageSize());

                        rawData = destPage.getRawData();

                        destExtentFile.write(rawData, destId);

                        srcHeaderOffset++;
                    } catch (PageIoException ex) {
                        throw new DbmsRuntimeException(494L, new Object[]{this}, ex);
                    }
                }

                // Each destination extent file is flushed once, after all of its pages are
                // written.
                destExtentFile.flush();
            }
        }
    }

    /**
     * Registers a new HashIndex with the same id and extent settings, with the page count read
     * from NEWPAGECOUNT and NEWEXTENTSCOUNT passed as the last constructor argument; no pages are
     * copied here.
     */
    @Override
    final void alterPageCount(PageStore ps, Restriction restriction) {
        int newPageCount = DbmsIntImplementation.getJavaInt((ScalarValueBuffer) restriction.getValueOf("NEWPAGECOUNT").getBuffer());
        int newExtentCount = DbmsIntImplementation.getJavaInt((ScalarValueBuffer) restriction.getValueOf("NEWEXTENTSCOUNT").getBuffer());
        HashIndex newSpace = new HashIndex(ps, this.getStorageSpaceID(), newPageCount, this.extentSize, this.extentCount, newExtentCount);
        ps.registerSpace(newSpace);

    }

    /**
     * Does the same as alterPageCount; the preference context is not read.
     */
    @Override
    final void alterPageCountChecked(PageStore ps, PreferenceContext pc, Restriction restriction) {
        int newPageCount = DbmsIntImplementation.getJavaInt((ScalarValueBuffer) restriction.getValueOf("NEWPAGECOUNT").getBuffer());
        int newExtentCount = DbmsIntImplementation.getJavaInt((ScalarValueBuffer) restriction.getValueOf("NEWEXTENTSCOUNT").getBuffer());
        HashIndex newSpace = new HashIndex(ps, this.getStorageSpaceID(), newPageCount, this.extentSize, this.extentCount, newExtentCount);
        ps.registerSpace(newSpace);

    }

    private int extentCount;

    private int extentSize;

    /**
     * Mixed into every key hash. The constructors set a fixed default, and bindHashFunction
     * replaces it.
     */
    private int hashSeed;

    @Override
    public int getHashSeed() {
        return hashSeed;
    }

    /**
     * Pages of extent 0 come straight from the page store: relative page 0 as the file-index
     * header and every other page as a data page. Pages of later extents come from that extent's
     * file, always as data pages.
     */
    @Override
    final ConcreteSpaceContext fetchPage(PageId id) {
        int extentIndex = id.getExtentIndex();
        if (extentIndex == 0) {
            ByteBuffer rawData = getStore().readPage(id.getPageNumber());

            if (id.getRelativePage() > 0)
                return new DataPage(this, rawData, id);
            else
                return new FileIndexPage(this, rawData, id);
        } else {
            try {
                return new DataPage(this, getExtentFile(extentIndex(extentIndex)).getPage(id), id);
            } catch (NotFoundException ex) {
                // A page absent from its extent file becomes error 502, naming the extent index
                // and this space.
                throw new DbmsRuntimeException(502L, new Object[]{new Integer(extentIndex), this});
            }
        }
    }

    @Override
    public void bindHashFunction(int seed) {
        hashSeed = seed;
    }

    /**
     * Chooses pages the same way as fetchPage, but opens later extents through getPageForWrite and
     * does no error translation.
     */
    @Override
    final ConcreteSpaceContext fetchPageForWrite(PageId id) {
        int extentIndex = id.getExtentIndex();
        if (extentIndex == 0) {
            ByteBuffer rawData = getStore().readPage(id.getPageNumber());

            if (id.getRelativePage() > 0)
                return new DataPage(this, rawData, id);
            else
                return new FileIndexPage(this, rawData, id);
        } else
            return new DataPage(this, getExtentFile(extentIndex(extentIndex)).getPageForWrite(id), id);
    }

    /**
     * Removes the given transaction's records from every data page, extent by extent, up to the
     * first extent without a file.
     */
    @Override
    final void discardRecords(Session s, long transactionID) {
        int nrOfPages = this.getPageCount();
        int maxExt = this.getMaxExtent();

        // Extent 0 lives in the page store, so it gets no file check. A missing file for a later
        // extent sets the offset to the maximum, which ends the loop.
        for (int extentOffset = 0; extentOffset <= maxExt; extentOffset++) {
            // Check if this extent exists
            if (extentOffset > 0 && !getExtentFile(this.extentIndex(extentOffset)).exists()) {
                // No more extents, leave the loop
                extentOffset = maxExt;
            } else {
                // Discard the records from every data page
                int pageOffset = 0;

                // Relative page 0 of extent 0 is the header and holds no records. Later extents
                // start at page 0.
                if (extentOffset == 0)
                    pageOffset = 1;

                while (pageOffset < nrOfPages) {
                    SlotKey key = new SlotKey(pageOffset++);
                    DataPage dataToRelease = (DataPage) openPageByKeyForAccess(key, extentOffset, s, AccessMode.WRITE);
                    dataToRelease.discardRecords(s, transactionID);
                }
            }
        }
    }

    @Override
    final void truncate(SessionState ss) {
        // Opens relative page 0 of extent 0, the header page, for write.
        openPageByKeyForAccess(new SlotKey(0), 0, ss, AccessMode.WRITE);
    }

    @Override
    final ByteBuffer newEmptyPage() {
        // Shaped by the store's page size, this space's extent size and extent count, and the
        // engine's empty-page marker.
        return new DataPage(this.getStore().getPageSize(), this.extentSize, this.extentCount, ServerEngine.emptyPageMarker).getRawData();
    }

    /**
     * Writes a fresh header page, then writes the same empty data page buffer to each page number
     * after the header, up to getLastPage.
     */
    @Override
    final void initialize() {
        PageStore ps = this.getStore();

        FileIndexPage mhis = new FileIndexPage(ps.getPageSize(), ServerEngine.pageTypeMarker, 58881877);

        ByteBuffer rawData = mhis.getRawData();

        ps.writePage(rawData, this.getHeaderPage());

        // Allocate space
        int pagenumber = this.getHeaderPage() + 1;
        rawData = this.newEmptyPage();

        while (pagenumber <= this.getLastPage()) {
            ps.writePage(rawData, pagenumber++);
        }
    }

    /**
     * Probes from the tuple's home page, asking each page to remove the record for this key and
     * transaction. A PageFullException moves the search to the next extent, and then on to the
     * next page.
     */
    @Override
    final void removeTuple(Session s, Tuple2 removedTuple) {
        IndexKey key = removedTuple.getIndexKey();
        long transactionID = removedTuple.getRecordHandle().getID();
        int hashResult = ServerEngine.hashKey(removedTuple.getKey(), hashSeed);
        int nrOfPages = this.getPageCount();
        // Page 0 is the header, so the modulus is the page count minus one and 1 is added. With 11
        // pages and a hash of 37, the home page is 1 + 37 % 10 = 8.
        int pageOffset = 1 + hashResult % (nrOfPages - 1);
        int pageOffsetStartOver = pageOffset;
        int extentOffset = 0;
        int maxExt = this.getMaxExtent();

        do {
            SlotKey pageToSearch = new SlotKey(pageOffset);
            DataPage page = (DataPage) openPageByKeyForAccess(pageToSearch, extentOffset, s, AccessMode.WRITE);

            try {
                page.removeRecord(hashResult, key, transactionID, s);
                // An offset of 0 lies outside the probe range. It both ends the loop and marks
                // success for the check below.
                pageOffset = 0;
            } catch (PageFullException ex) {
                if (extentOffset < maxExt)
                    extentOffset++;
                else {
                    extentOffset = 0;
                    pageOffset++;
                    // With 11 pages, the probe goes from page 10 back to page 1.
                    if (pageOffset > nrOfPages - 1)
                        pageOffset = 1; // Start at the front again
                }
            }
        } while ((pageOffset != pageOffsetStartOver || extentOffset != 0) && pageOffset > 0);

        // A nonzero offset means the probe came back to the home page in extent 0 without removing
        // anything. That gives error 265 with the key and the transaction id.
        if (pageOffset > 0) // all pages searched
            throw new DbmsRuntimeException(265L, new Object[]{key, Long.toString(transactionID)});

    }

    /**
     * Merges the matches for the predicate's key from each probed page into one HashMap. A key
     * returned by two pages keeps the later value.
     */
    @Override
    public Map lookupTuples(SessionState ss, Predicate predicate) {
        // Initialize result Map
        Map result = new HashMap();

        // Get hash value
        int hr = ServerEngine.hashKey(predicate.getKey(), hashSeed);
        int np = this.getPageCount();
        int pageCount = 1 + hr % (np - 1);
        int pageCountStartOver = pageCount;
        int extentCount = 0;
        int me = this.getMaxExtent();
        boolean notDone = false;

        // Results from each probed page are merged. A MapCarryingException keeps partial matches
        // and moves the search to the next extent or page. The loop ends when some page answers
        // without that exception, or when the probe is back at its starting page in extent 0.
        do {
            SlotKey pageToSearch = new SlotKey(pageCount);
            DataPage page = (DataPage) openPageByKeyForAccess(pageToSearch, extentCount, ss, AccessMode.READ);

            try {
                result.putAll(page.lookupTuples(hr, predicate));
                notDone = false;
            } catch (MapCarryingException ex) {
                result.putAll(ex.getEntries());
                notDone = true;

                if (extentCount < me)
                    extentCount++;
                else {
                    extentCount = 0;
                    pageCount++;
                    if (pageCount > np - 1)
                        pageCount = 1; // Start at the front again
                }
            }
        } while (notDone && (pageCount != pageCountStartOver || extentCount != 0));

        return result;
    }

    /**
     * Places the tuple on its home page, or in the same page of the next extent when a page is
     * full, and then moves to the following pages. With a maximum extent of 2, the order is page p
     * in extents 0, 1 and 2, then page p+1 in extents 0, 1 and 2.
     */
    @Override
    final void insertTuple(SessionState ss, Tuple2 insertedTuple) {
        int me = this.getMaxExtent();
        int hashResult = ServerEngine.hashKey(insertedTuple.getKey(), hashSeed);
        int np = this.getPageCount();
        // Page 0 holds the file index and is left out of the hash range
        int pageCount = 1 + hashResult % (np - 1);
        int pageCountStartOver = pageCount;
        int extentCount = 0;

        do {
            SlotKey pageToSearch = new SlotKey(pageCount);
            DataPage page = (DataPage) openPageByKey(pageToSearch, extentCount, ss, AccessMode.WRITE);

            try {
                page.insertTuple(ss, hashResult, insertedTuple);
                // Setting pageCount to 0 ends the loop on success and tells the check below that
                // the tuple was stored.
                pageCount = 0;
            } catch (PageFullException ex) {
                if (extentCount < me)
                    extentCount++;
                else {
                    extentCount = 0; // back to original page
                    pageCount++;
                    if (pageCount > np - 1)
                        pageCount = 1; // Start at the front again
                }
            }
        } while ((pageCount != pageCountStartOver || extentCount != 0) && pageCount > 0);

        // A nonzero pageCount here means every probed page in every extent refused the tuple.
        // Error 264 names the space id and the store.
        if (pageCount > 0) // all pages full, bail out!
            throw new DbmsRuntimeException(264L, new String[]{Integer.toString(this.getStorageSpaceID()), this.getStore().getName()});
    }

    /**
     * The two values after the page count are 5% and 25% of it, rounded down but never below 1. So
     * 40 pages give 2 and 10, and 10 pages give 1 and 2.
     */
    HashIndex(PageStore ps, int pspaceid, int pageCount, int extentSize, int extentCount, int currentCount) {
        super(ps, pspaceid, BasePoolArea.HASHED, pageCount, Math.max(1, (pageCount * 5) / 100), Math.max(1, (pageCount * 25) / 100), currentCount);
        // Default hash seed
        this.bindHashFunction(58881877);
        this.extentSize = extentSize;
        this.extentCount = extentCount;
    }

    // Constructor for an existing space, read from its header page
    HashIndex(PageStore ps, int pspaceid, int pageCount, int hpn, int fpn, int pl, int es, int ec) {
        super(ps, pspaceid, BasePoolArea.HASHED, pageCount, Math.max(1, (pageCount * 5) / 100), Math.max(1, (pageCount * 25) / 100), pl);
        this.setHeaderPage(hpn);
        this.setFirstPage(fpn);
        this.bindHashFunction(58881877);

        this.extentSize = es;
        this.extentCount = ec;

        // The header page is read and parsed into a FileIndexPage whose object is not kept.
        ByteBuffer rawData = ps.readPage(hpn);
        new FileIndexPage(this, rawData, new PageId(this, 0, hpn));
    }
}
