package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TypeDeclaration;

/**
 * The catalog's entry for one attribute: its name, its type declaration and its maximum length.
 * ServerEngine keeps one per attribute and hands it out for every attribute lookup.
 */
final class TypeTable extends NamedTypedDescriptor {

	TypeTable(NameIdentifier attributeName, TypeDeclaration typeDeclaration, int maximumLength) {
		super(attributeName, typeDeclaration, maximumLength);
	}
}
