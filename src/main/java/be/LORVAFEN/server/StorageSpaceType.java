/*
 * Fixed set of two storage space types, hashed and clustered, each pairing a numeric id with the
 * factory it delegates creation and page sizing to. Types are looked up by 1-based index or by
 * case-insensitive name, and compare and hash by id alone.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The type of a storage space, together with the factory that creates storage spaces of that type.
 */
final class StorageSpaceType {
	
	/**
	 * Indexed by id minus one, so toString of HASHED gives the first name.
	 */
	private static final String[] TYPE_NAMES = {"HashedRecordSpace", "ClusteredRecordSpace"};
	
	static final int HASHED_ID = 1;

	static final int CLUSTERED_ID = 2;

	/**
	 * Ids start at 1; fromIndex and toString rely on ALL_TYPES and TYPE_NAMES listing the types in
	 * id order.
	 */
	static final StorageSpaceType HASHED = new StorageSpaceType(HASHED_ID, new HashIndexFactory());

	static final StorageSpaceType CLUSTERED = new StorageSpaceType(CLUSTERED_ID, new BTreeIndexFactory());

	static final StorageSpaceType[] ALL_TYPES = {HASHED, CLUSTERED};
	
	/**
	 * Declared after HASHED and CLUSTERED so both are already built when static initialization
	 * fills this map; placed above them, the map would hold nulls.
	 */
	static final Map BY_NAME = createNameMap();
	
	private static Map createNameMap() {
		Map res = new HashMap();
		res.put("HASHEDREC", HASHED);
		res.put("CLUSTEREDREC", CLUSTERED);
		return(res);
	}
	
	static StorageSpaceType fromIndex(int typeIndex) {
		// Index 0 or 3 raises a DbmsRuntimeException, while 1 and 2 give HASHED and CLUSTERED.
		if (typeIndex < 1 || typeIndex > ALL_TYPES.length)
			throw(new DbmsRuntimeException(268L, new String[] {Integer.toString(typeIndex)}));
		return(ALL_TYPES[typeIndex-1]);
	}
	
	/**
	 * @throws IllegalArgumentException if name is not a known type name
	 */
	static StorageSpaceType fromName(String name) {
		// Keys are upper case, so hashedrec and HashedRec both find HASHED; a null name throws on
		// toUpperCase.
		if (!BY_NAME.containsKey(name.toUpperCase()))
			throw(new IllegalArgumentException(name));
		return((StorageSpaceType)BY_NAME.get(name.toUpperCase()));
	}
	
	private int type;
	
	private StorageSpaceFactory implementation;
	
	private StorageSpaceType(int type, StorageSpaceFactory implementation) {
		this.type = type;
		this.implementation = implementation;
	}
	
	PagedStorageSpace createStorageSpace(StorageFile storageFile, int id, int pageCount, int minPageNumber, int maxPageNumber, int extentsCount, TupleBuffer optionsBuffer, Transaction transaction) {
		return(implementation.createStorageSpace(storageFile, id, pageCount, minPageNumber, maxPageNumber, extentsCount, optionsBuffer, transaction));
	}
	
	PagedStorageSpace createStorageSpaceFromMap(StorageFile storageFile, int id, int pageCount, int extentsCount, int maxGaps, int gapCompressionThreshold, LinkedHashMap orderingOperators) {
		return(implementation.createStorageSpaceFromMap(storageFile, id, pageCount, extentsCount, maxGaps, gapCompressionThreshold, orderingOperators));
	}
	
	int getType() {
		return(type);
	}
	
	final int computePageCount(long entryCount, int entrySize, int pageSize, int maxGaps) {
		return implementation.computePageCount(entryCount, entrySize, pageSize, maxGaps);
	}
	
	@Override
	public boolean equals(Object object) {
		// Equality uses only the id, matching hashCode, which returns the id itself.
		if (!(object instanceof StorageSpaceType))
			return(false);
		else {
			StorageSpaceType storageSpaceType = (StorageSpaceType)object;
			return(type == storageSpaceType.type);
		}
	}
	
	@Override
	public int hashCode() {
		return(type);
	}
	
	@Override
	public String toString() {
		return(TYPE_NAMES[type-1]);
	}
}
