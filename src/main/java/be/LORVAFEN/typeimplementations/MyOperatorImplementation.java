package be.LORVAFEN.typeimplementations;

/**
 * <p>
 * Static helpers giving access in version 0105 terms to operator
 * implementations that may only implement version 0104.
 */

public final class MyOperatorImplementation {

    /**
     * <p>
     * @return the return type declaration of the operator implementation; for
     *         a version 0104 implementation the declaration of the type named
     *         by its return type name.
     */
    public static TypeDeclaration getReturnTypeDeclaration(
        OperatorImplementation_V0104 operatorImplementation) {
        // A 0105 implementation supplies its own declaration, which may be non-scalar with a
        // heading, as for MINUS_RELATION_RELATION. A 0104 one only has a name, so its declaration
        // is looked up by that name.
        if (operatorImplementation instanceof OperatorImplementation_V0105)
            return ((OperatorImplementation_V0105) operatorImplementation).getReturnTypeDeclaration();
        return TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get(operatorImplementation.getReturnTypeName()));
    }

    /**
     * <p>
     * @return the name of the return type of the operator implementation
     */
    public static NameIdentifier getReturnTypeName(
        OperatorImplementation_V0104 operatorImplementation) {
        // For 0105 the name is taken from the declaration, so this method and
        // getReturnTypeDeclaration agree.
        if (operatorImplementation instanceof OperatorImplementation_V0105)
            return ((OperatorImplementation_V0105) operatorImplementation).getReturnTypeDeclaration().getTypeNameIdentifier();
        return NameIdentifier.get(operatorImplementation.getReturnTypeName());
    }

    private MyOperatorImplementation() {
    }
}
