package be.LORVAFEN.typeimplementations;

/**
 * <p>
 * The abstract superclass of the type implementations whose values are
 * encoded and decoded by Java code of their own, such as the built-in types
 * (DbmsIntImplementation, DbmsStringImplementation, ...) and user defined
 * types with a physical possrep, as opposed to types that borrow everything
 * from a supertype (ConstrainedTypeImplementation). The built-in types
 * usually are their own and only possrep.
 */

public abstract class AbstractJavaBackedTypeImplementation_V0105
extends AbstractTypeImplementation_V0105 {

    /**
     * Constructor for externalization: the state is set by readExternal.
     */
    protected AbstractJavaBackedTypeImplementation_V0105() {
        super();
    }

    /**
     * Both constructors hand the name to the superclass, which keeps it as a String.
     */
    protected AbstractJavaBackedTypeImplementation_V0105(NameIdentifier typeName) {
        super(typeName);
    }

    protected AbstractJavaBackedTypeImplementation_V0105(String typeName) {
        super(typeName);
    }
}
