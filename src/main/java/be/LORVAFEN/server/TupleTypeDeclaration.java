package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.TYPENAMES;
import be.LORVAFEN.typeimplementations.TypeDeclaration;

/**
 * A named tuple type declaration for a heading.
 *
 */
final class TupleTypeDeclaration extends NamedTypedRelation {

	/**
	 * @param name the name
	 * @param heading the heading of the tuple type
	 */
	TupleTypeDeclaration(NameIdentifier name, Heading heading) {
		// The cast expects a NonScalarTypeDeclaration from TUPLE_I, or it throws
		// ClassCastException. Integer.MIN_VALUE is passed as the third constructor argument.
		super(name, (NonScalarTypeDeclaration) TypeDeclaration.getTypeDeclaration(heading, TYPENAMES.TUPLE_I) , Integer.MIN_VALUE);
	}
	
}
