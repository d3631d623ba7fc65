package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * The abstract superclass of the generators of scalar operator
 * implementations, such as the interval operators and MIN/MAX. The
 * characteristics of a generator are read from its
 * {@link OperatorGeneratorCharacteristics} annotation.
 */

public abstract class ScalarOperatorGenerator
implements OperatorGenerator {

    /**
     * Without the annotation, the simple class name serves as the invocation
     * name.
     */
    public String getInvocationName() {
        // The annotation is read on every call and not cached.
        OperatorGeneratorCharacteristics ogc = this.getClass().getAnnotation(OperatorGeneratorCharacteristics.class);
        return ogc != null ? ogc.name() : this.getClass().getSimpleName();
    }

    public int getMaximumArgumentCount() {
        OperatorGeneratorCharacteristics ogc = this.getClass().getAnnotation(OperatorGeneratorCharacteristics.class);
        // Without the annotation, up to 255 arguments are accepted.
        return ogc != null ? ogc.maximumArgumentCount() : 255;
    }

    public int getMinimumArgumentCount() {
        OperatorGeneratorCharacteristics ogc = this.getClass().getAnnotation(OperatorGeneratorCharacteristics.class);
        // Without the annotation, no minimum applies.
        return ogc != null ? ogc.minimumArgumentCount() : 0;
    }

    public List getOperatorGeneratorSignature() {
        OperatorGeneratorCharacteristics ogc = this.getClass().getAnnotation(OperatorGeneratorCharacteristics.class);
        // Without the annotation, an empty, modifiable list is returned instead of null.
        return ogc != null ? Arrays.asList(ogc.signature()) : new LinkedList();
    }

    /**
     * <p>
     * Yields an operation implementation for the given generator arguments:
     * the type names of the expression arguments, in order, are handed to
     * {@link #getOperatorImplementationNI(List)}. A generator taking other
     * kinds of arguments overrides this method.
     * <p>
     * @throws NotFoundException<br>
     */
    public OperatorImplementation_V0105 getOperatorImplementation(
        OperatorGeneratorArgument[] argumentDeclarations)
        throws NotFoundException {
        // The type names are kept in argument order, which getOperatorImplementationNI relies on.
        LinkedList lTypeNI = new LinkedList();
        for (int i = 0; i < argumentDeclarations.length; i++) {
            // Any argument that is not an expression, such as a name or string argument, makes the
            // whole lookup fail under this generator's name.
            if (!(argumentDeclarations[i] instanceof NonScalarOperatorGeneratorExpressionArgument))
                throw new NotFoundException(getInvocationName());
            lTypeNI.add(((NonScalarOperatorGeneratorExpressionArgument) argumentDeclarations[i]).getTypeDeclaration().getTypeNameIdentifier());
        }
        return getOperatorImplementationNI(lTypeNI);
    }

    /**
     * <p>
     * Yields an operation implementation for the given argument type names.
     * <p>
     * @param lTypeNI the NameIdentifiers of the argument types, in order
     * @throws NotFoundException<br>
     *         if no implementation exists for these argument types
     */
    public abstract OperatorImplementation_V0105 getOperatorImplementationNI(
        List lTypeNI)
        throws NotFoundException;

    /**
     * Final, so every generator prints as its invocation name.
     */
    public final String toString() {
        return getInvocationName();
    }
}
