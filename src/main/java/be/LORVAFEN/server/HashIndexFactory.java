package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.LinkedHashMap;

/**
 * This class does not contain static methods.
 *Factory for hash index storage spaces.
 *
 */
final class HashIndexFactory extends StorageSpaceFactory {

    /**
     * The hash modulus option is read but discarded, because HashIndex always sets its own fixed
     * modulus.
     */
    @Override
    PagedStorageSpace createStorageSpace(StorageFile storage, int id,
            int pages,
            int firstPage,
            int lastPage,
            int extentsCount,
            TupleBuffer optionsBuffer, Transaction t) {
        //Extract parameters from options buffer; the hash modulus is read but not used
        DbmsIntImplementation.getJavaInt(optionsBuffer.valueBuffer(NAMES$ATTRIBUTENAMES.HASHMOD_I));
        final int maxGaps = DbmsIntImplementation.getJavaInt(optionsBuffer.valueBuffer(NAMES$ATTRIBUTENAMES.MAXIMUMGAPS_I));
        final int gapCompressionThreshold = DbmsIntImplementation.getJavaInt(optionsBuffer.valueBuffer(NAMES$ATTRIBUTENAMES.GAPCOMPRESSIONTHRESHOLD_I));

        //Create and return HashIndex
        return new HashIndex(
                storage, id, pages, firstPage, lastPage, extentsCount, maxGaps, gapCompressionThreshold
        );
    }

    /**
     * The orderingOperators map is not used, and no explicit page range is set.
     */
    @Override
    PagedStorageSpace createStorageSpaceFromMap(StorageFile storage, int id,
            int pages, int extentsCount,
            int maxGaps, int gapCompressionThreshold, LinkedHashMap orderingOperators) {
        return new HashIndex(
                storage, id, pages, maxGaps, gapCompressionThreshold, extentsCount
        );
    }

    /**
     * Number of pages needed, by ceiling division over records per page, with 44 bytes of overhead
     * per record. For example, 4000 free bytes and entrySize 56 give 40 per page, so 1000 records
     * need 25 pages and 0 records need 1. Integer.MAX_VALUE means a record does not fit on a page.
     */
    @Override
    int computePageCount(long entryCount, int entrySize, int pageSize,
            int maxGaps) {
        final int pageFree = HashedRecordPage.freeSpace(pageSize, maxGaps);
        //Record size including the per-record overhead
        final int recordExtendedSize = entrySize + HashedRecordPage.SLOT_SIZE;
        return pageFree < recordExtendedSize ? Integer.MAX_VALUE : (int) Math.min(
                (entryCount - 1) / (pageFree / recordExtendedSize) + 1,
                Integer.MAX_VALUE
        );
    }
}
