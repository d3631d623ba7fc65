/*
 * Describes a named, relation-typed piece of storage. The heading constructor builds the RELATION
 * type declaration for the heading and delegates to the second constructor, which passes name,
 * type and size up to NamedTypedRelation.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.TYPENAMES;
import be.LORVAFEN.typeimplementations.TypeDeclaration;

final class RelationStorageDefinition extends NamedTypedRelation {

	RelationStorageDefinition(NameIdentifier name, Heading heading, int size) {
		// The cast assumes the RELATION type declaration built for a heading is non-scalar; any
		// other kind throws ClassCastException.
		this(name, (NonScalarTypeDeclaration)TypeDeclaration.getTypeDeclaration(heading, TYPENAMES.RELATION_I), size);
	}
	
	RelationStorageDefinition(NameIdentifier name, NonScalarTypeDeclaration type, int size) {
		super(name, type, size);
	}

}
