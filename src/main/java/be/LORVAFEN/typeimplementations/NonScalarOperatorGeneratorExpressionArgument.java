package be.LORVAFEN.typeimplementations;

/**
 * <p>
 * An operator generator argument given as an expression: the generator only
 * sees the type declaration the expression returns.
 */

public final class NonScalarOperatorGeneratorExpressionArgument
extends OperatorGeneratorArgument {

    private final TypeDeclaration typeDeclaration;

    /**
     * <p>
     * @param typeDeclaration the return type declaration of the argument
     *        expression
     */
    public NonScalarOperatorGeneratorExpressionArgument(
        TypeDeclaration typeDeclaration) {
        this.typeDeclaration = typeDeclaration;
    }

    /**
     * <p>
     * @return the return type declaration of the argument expression
     */
    public TypeDeclaration getTypeDeclaration() {
        return typeDeclaration;
    }

    public String toString() {
        // String.valueOf gives "null" for a null declaration instead of throwing. The constructor
        // does not reject null.
        return String.valueOf(typeDeclaration);
    }
}
