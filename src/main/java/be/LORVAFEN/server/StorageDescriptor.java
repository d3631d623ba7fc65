/*
 * Holds the storage layout of one record type: its id and name, the file and storage space it
 * lives in, the record and index attribute sets, and a maximum length. Every value is set in the
 * constructor, and the getters return the stored attribute sets themselves, so changes made
 * through them show up here too.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.FileNameIdentifier;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.LinkedHashSet;

final class StorageDescriptor {

	private FileNameIdentifier fileName;
	private int storageSpaceID;
	/**
	 * LinkedHashSet keeps the attributes in the order they were added, so iteration follows that
	 * order.
	 */
	private LinkedHashSet indexAttributes;
	private LinkedHashSet recordAttributes;
	/**
	 * Numeric id of the record type, kept next to its name below.
	 */
	private long recordTypeId;
	private ValueBuffer recordTypeName;
	private int maximumLength;

	StorageDescriptor(long recordTypeId, ValueBuffer recordTypeName, FileNameIdentifier fileName, int storageSpaceID, LinkedHashSet recordAttributes, 
				LinkedHashSet indexAttributes, int maximumLength) {
		super();
		this.recordTypeId = recordTypeId;
		this.recordTypeName = recordTypeName;
		this.fileName = fileName;
		this.storageSpaceID = storageSpaceID;
		this.recordAttributes = recordAttributes;
		this.indexAttributes = indexAttributes;
		this.maximumLength = maximumLength;
	}

	final FileNameIdentifier getFileName() {
		return fileName;
	}

	final int getStorageSpaceID() {
		return storageSpaceID;
	}

	final LinkedHashSet getIndexAttributes() {
		return indexAttributes;
	}

	final LinkedHashSet getRecordAttributes() {
		return recordAttributes;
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
