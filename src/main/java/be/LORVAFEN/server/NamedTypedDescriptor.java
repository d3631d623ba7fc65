/*
 * Abstract holder for a name, a type declaration and a maximum length. It adds views derived from
 * the type: its implementation, looked up by type name, its heading when the declaration is
 * non-scalar, and interval and scalar tests.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.ScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;

abstract class NamedTypedDescriptor {

	private NameIdentifier identifier;
	private TypeDeclaration typeDeclaration;
	private int maximumLength;

	NamedTypedDescriptor(NameIdentifier name, TypeDeclaration typeDefinition, int length) {
		super();
		identifier = name;
		typeDeclaration = typeDefinition;
		maximumLength = length;
	}

	final int getMaximumLength() {
		return maximumLength;
	}

	final NameIdentifier getIdentifier() {
		return identifier;
	}
	
	final String getName() {
		return identifier.getString();
	}

	final TypeDeclaration getTypeDeclaration() {
		return typeDeclaration;
	}
	
	final AbstractTypeImplementation_V0105 getTypeImplementation() {
		// The type name is turned back into a NameIdentifier from its string before the lookup in
		// the shared implementations manager.
		return TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(NameIdentifier.get(typeDeclaration.getTypeNameIdentifier().getString()));
	}
	
	final Heading getHeading() {
		// Gives null for any declaration that is not a NonScalarTypeDeclaration.
		return typeDeclaration instanceof NonScalarTypeDeclaration ? ((NonScalarTypeDeclaration)typeDeclaration).getHeading() : null;
	}

	final String getTypeName() {
		return typeDeclaration.getTypeNameIdentifier().getString();
	}

	/**
	 * Only a ScalarTypeDeclaration can report interval typing; every other kind of declaration
	 * gives false.
	 */
	final boolean isIntervalTyped() {
		return ((typeDeclaration instanceof ScalarTypeDeclaration) &&
				((ScalarTypeDeclaration)typeDeclaration).isIntervalTyped());
	}
	
	final boolean isScalar(){
		// Decides from the type name string, not from the declaration's class as getHeading does.
		return TypeDeclaration.isScalarType(typeDeclaration.getTypeNameIdentifier().getString());
	}

	@Override
	public final String toString() {
		// Appends "/" and the name to Object's default text.
		return super.toString() + '/' + identifier.getString();
	}
}
