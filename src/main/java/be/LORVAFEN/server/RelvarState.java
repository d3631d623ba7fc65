package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.List;
import java.util.Set;

/**
 * Holds a relvar id, a value buffer, a set of attribute names, the key definitions and the storage
 * descriptors.
 */
final class RelvarState {

	private long relvarId;

	private ValueBuffer valueBuffer;

	private Set attributeNames;

	private List keys;

	private List storageDescriptors;

	/**
	 * Keeps the given set and lists as passed, so changes made through the caller's references
	 * show through the getters.
	 */
	RelvarState(long relvarId, ValueBuffer valueBuffer, Set attributeNames, List keys, List storageDescriptors) {
		this.relvarId = relvarId;
		this.valueBuffer = valueBuffer;
		this.attributeNames = attributeNames;
		this.keys = keys;
		this.storageDescriptors = storageDescriptors;
	}

	final List getKeys() {return keys;}

	final List getStorageDescriptors() {return storageDescriptors;}

	final Set getAttributeNames() {return attributeNames;}

	final long getRelvarId() {
		return relvarId;
	}

	final ValueBuffer getValueBuffer() {
		return valueBuffer;
	}

}
