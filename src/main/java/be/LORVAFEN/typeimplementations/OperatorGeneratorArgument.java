package be.LORVAFEN.typeimplementations;

/**
 * <p>
 * The abstract superclass of arguments given to an operation implementation
 * generator.
 */

public abstract class OperatorGeneratorArgument {

}
