/*
 * Abstract factory for one kind of storage space: builds a space from creation options within a
 * page-number range or from gap settings and ordering operators, and sizes its page count.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.LinkedHashMap;

/**
 * Creates the storage spaces of one storage space type.
 */
abstract class StorageSpaceFactory {
	
	abstract PagedStorageSpace createStorageSpace(StorageFile storageFile, int id, int pageCount, int minPageNumber, int maxPageNumber, int extentsCount, TupleBuffer optionsBuffer, Transaction transaction);
	
	abstract PagedStorageSpace createStorageSpaceFromMap(StorageFile storageFile, int id, int pageCount, int extentsCount, int maxGaps, int gapCompressionThreshold, LinkedHashMap orderingOperators);
	
    abstract int computePageCount(long entryCount, int entrySize, int pageSize, int maxGaps);
}
