package be.LORVAFEN.typeimplementations;

/**
 * Marks relational operators that take a list of interval-typed attribute names as an extra argument.
 */
public interface UsingRelationalOperator {
}
