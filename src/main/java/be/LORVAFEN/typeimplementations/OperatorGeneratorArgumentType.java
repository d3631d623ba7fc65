package be.LORVAFEN.typeimplementations;

/**
 * <p>
 * The kinds of argument an operation implementation generator can take.
 */

public enum OperatorGeneratorArgumentType {
    /**
     * The order of these constants fixes their ordinal() values, so reordering them changes those
     * values.
     */
    EXPRESSION,
    EXPRESSIONWITHSCOPE,
    STRING
}
