package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.ScalarTypeDeclaration;

/**
 * Describes a named, scalar-typed entry at a given position.
 */
final class ScalarValueHolder extends NamedTypedDescriptor {

	/**
	 * Accepts only a scalar type; name, type and position go to the base descriptor.
	 */
	ScalarValueHolder(NameIdentifier anAttributeName, ScalarTypeDeclaration aType, int aPosition) {
		super(anAttributeName, aType, aPosition);
	}
}
