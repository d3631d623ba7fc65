/*
 * Immutable pair of a type name and a maximum length. The one-argument constructor stores
 * Integer.MIN_VALUE as the length.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;

class TypeDescriptor {

	private final NameIdentifier typeName;
	private final int maximumLength;

	TypeDescriptor(NameIdentifier typeName) {
		this(typeName, Integer.MIN_VALUE);
	}

	TypeDescriptor(NameIdentifier typeName, int maximumLength) {
		this.typeName = typeName;
		this.maximumLength = maximumLength;
	}

	final NameIdentifier getTypeName() {
		return typeName;
	}

	final int getMaximumLength() {
		return maximumLength;
	}
}
