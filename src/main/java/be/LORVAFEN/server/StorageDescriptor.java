package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.FileNameIdentifier;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.LinkedHashSet;

/**
 * Holds the storage parameters of a relvar. Every field is set once in the constructor and there
 * are no setters.
 */
final class StorageDescriptor {

	private FileNameIdentifier fileName;
	private int storageSpaceID;
	private LinkedHashSet dependentSets;
	private LinkedHashSet keySets;
	private long recordTypeId;
	private ValueBuffer recordTypeName;
	private int maximumLength;

	StorageDescriptor(long recordTypeId, ValueBuffer recordTypeName, FileNameIdentifier fileName, int storageSpaceID, LinkedHashSet keySets, 
				LinkedHashSet dependentSets, int maximumLength) {
		super();
		this.recordTypeId = recordTypeId;
		this.recordTypeName = recordTypeName;
		this.fileName = fileName;
		this.storageSpaceID = storageSpaceID;
		this.keySets = keySets;
		this.dependentSets = dependentSets;
		this.maximumLength = maximumLength;
	}

	final FileNameIdentifier getFileName() {
		return fileName;
	}

	final int getStorageSpaceID() {
		return storageSpaceID;
	}

	/**
	 * Returns the stored set itself, not a copy. Changes made by a caller are visible through this
	 * descriptor.
	 */
	final LinkedHashSet getDependentSets() {
		return dependentSets;
	}

	final LinkedHashSet getKeySets() {
		return keySets;
	}

	final long getRecordTypeId() {
		return recordTypeId;
	}

	final ValueBuffer getRecordTypeName() {
		return recordTypeName;
	}

	int getMaximumLength() {
		return maximumLength;
	}
}
