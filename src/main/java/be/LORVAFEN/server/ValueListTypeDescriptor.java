/*
 * Type descriptor that also carries a list of elements. The list is stored and returned as given,
 * so any change made through it shows here.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;

import java.util.LinkedList;

final class ValueListTypeDescriptor extends TypeDescriptor {

	private LinkedList elements;

	ValueListTypeDescriptor(NameIdentifier typeName, LinkedList elements, int maximumLength) {
		super(typeName, maximumLength);
		this.elements = elements;
	}

	final LinkedList getElements() {
		return elements;
	}
}
