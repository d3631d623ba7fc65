package be.LORVAFEN.typeimplementations;

import java.io.Externalizable;

/**
 * <p>
 * An interface to be implemented by all classes that are intended to implement
 * an operation implementation version 0105.
 */

public interface OperatorImplementation_V0105
extends OperatorImplementation_V0104, Externalizable {

    /**
     * <p>
     * @return the return typeDeclaration of this operation implementation.
     */
    public TypeDeclaration getReturnTypeDeclaration();

}
