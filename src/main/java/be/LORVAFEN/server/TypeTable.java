package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;

/**
 * The catalog's entry for a relation-valued attribute: its name, its relation type (the table
 * of its heading) and its maximum cardinality. Scalar attributes are ScalarValueHolders.
 */
final class TypeTable extends NamedTypedRelation {

	/**
	 * maximumLength is the maximum cardinality, passed unchanged to NamedTypedRelation.
	 */
	TypeTable(NameIdentifier attributeName, NonScalarTypeDeclaration typeDeclaration, int maximumLength) {
		super(attributeName, typeDeclaration, maximumLength);
	}
}
