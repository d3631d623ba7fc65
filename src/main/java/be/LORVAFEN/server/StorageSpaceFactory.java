package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.LinkedHashMap;

/**
 * Creates the storage spaces of one storage space type.
 */
abstract class StorageSpaceFactory {
	
	/**
	 * StorageSpaceType forwards every call to one instance, HashIndexFactory for hashed spaces and
	 * BTreeIndexFactory for clustered ones.
	 */
	abstract PagedStorageSpace createStorageSpace(StorageFile storageSpace, int id, int pageCount, int maxPageNumber, int minPageNumber, int maxExtentBits, TupleBuffer tupleBuffer, Transaction transaction);
	
	abstract PagedStorageSpace createStorageSpaceFromMap(StorageFile storageSpace, int id, int pageCount, int maxPageNumber, int minPageNumber, int maxExtentBits, LinkedHashMap map);
	
    abstract int computePageCount(long entryCount, int entrySize, int pageSize, int maxGaps);
}
