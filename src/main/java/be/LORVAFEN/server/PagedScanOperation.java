/*
 * Abstract paged storage space that adds full scans over every extent: both collectors walk all
 * pages of each existing extent, gather per-page results for a record type, and call
 * ServerEngine.relieveMemoryPressure when heap headroom falls low. Subclasses supply record
 * insert, removal and replacement, index-page scans, matcher creation, page eviction and the level
 * count.
 */
package be.LORVAFEN.server;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

abstract class PagedScanOperation extends PagedStorageSpace {
    
    PagedScanOperation(StorageFile storageFile, int storageSpaceId, StorageSpaceType type, int pageCount, int readLimit, int writeLimit, int maxExtentBits) {
        super(storageFile, storageSpaceId, type, pageCount, readLimit, writeLimit, maxExtentBits);
    }
    abstract IndexedRecordTuple insertRecord(ClientSession session, ValueBlob record);
    abstract LinkedList scanIndexPage(Transaction cx, PagedRelvarStore relvar, LinkedHashMap kv);
    final LinkedList collectRecordIds(Transaction cx, long typeId) {
        Runtime r = Runtime.getRuntime();
        // Memory available when the scan starts
        final long lowWaterMark = r.maxMemory()-r.totalMemory()+r.freeMemory();
        final int pageCount = getPageCount();
        final int k = getMaxExtentBits();
        // Memory is only watched when the pages may take more than 90% of the available memory
        final boolean watchMemory = (long) pageCount * getStorageFile().getPageSize() > lowWaterMark / 10 * 9;
        LinkedList tuples = new LinkedList();
        // Level 0 is always scanned; levels 1 to k follow only while their extent file exists, and
        // the first missing one ends the scan.
        for (int i = 0; ((i == 0) || (i <= k && getExtentFile(i).exists())); i++) {
            // Level i covers extents 2^(i-1) to 2^i − 1: level 0 gives extent 0, level 1 extent 1,
            // level 2 extents 2 and 3, level 3 extents 4 to 7.
            for (int j = i == 0? 0: (1<<(i-1)); j < (1<<i); j++) {
                for (int page = 0; page < pageCount; page++) {
                    tuples.addAll(createPageAccess(new IntKey(page), j, cx, cx.getLockMode()).selectRecordIds(typeId, cx));
                    // The check runs after every page; with a starting headroom of 9,000,000
                    // bytes, pressure relief is triggered once less than 900,000 remain.
                    if (watchMemory && r.maxMemory()-r.totalMemory()+r.freeMemory() < lowWaterMark/10) {
                        // reacting on low memory
                        ServerEngine.relieveMemoryPressure(cx);
                    }
                }
            }
        }
        return tuples;
    }
    /**
     * Same traversal and memory watch as collectRecordIds, but each page contributes its records of the
     * type rather than their ids.
     */
    final LinkedList collectRecords(Transaction cx, long typeId) {
        Runtime r = Runtime.getRuntime();
        final long lowWaterMark = r.maxMemory()-r.totalMemory()+r.freeMemory();
        final int pageCount = getPageCount();
        final int k = getMaxExtentBits();
        final boolean watchMemory = (long) pageCount * getStorageFile().getPageSize() > lowWaterMark / 10 * 9;
        LinkedList tuples = new LinkedList();
        for (int i = 0; ((i == 0) || (i <= k && getExtentFile(i).exists())); i++) {
            for (int j = i == 0? 0: (1<<(i-1)); j < (1<<i); j++) {
                for (int page = 0; page < pageCount; page++) {
                    tuples.addAll(createPageAccess(new IntKey(page), j, cx, cx.getLockMode()).findRecords(typeId, cx));
                    if (watchMemory && r.maxMemory()-r.totalMemory()+r.freeMemory() < lowWaterMark/10) {
                        // reacting on low memory
                        ServerEngine.relieveMemoryPressure(cx);
                    }
                }
            }
        }
        return tuples;
    }
    abstract KeyValueExtractor createMatcher(PagedRelvarStore rel, LinkedHashSet keyAtts);
    abstract void removeRecord(ClientSession session, IndexedRecordTuple record);
    abstract void replaceRecord(ClientSession session, IndexedRecordTuple record, ValueBlob replacement);
    abstract void evictPages(ClientSession cx, long recordTypeId);
    abstract int getLevelCount();
}
