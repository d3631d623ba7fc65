/*
 * Abstract descriptor built from a name, a non-scalar type declaration and a write capacity, all
 * passed unchanged to NamedTypedDescriptor.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;

abstract class NamedTypedRelation extends NamedTypedDescriptor {

    public NamedTypedRelation(NameIdentifier name,NonScalarTypeDeclaration declaration,int writeCapacity) {
    	super(name,declaration,writeCapacity);
	}

}
