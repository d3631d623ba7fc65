package be.LORVAFEN.server;

/**
 * Represents a Dbms length operator.
 */
final class IntType extends Operator {
    /**
     * Constructor for this operator.
     */

    IntType(final String name, final LengthOperatorImplementation length) {
        // Every operator of this kind yields the INT type.
        super(name, length, ServerEngine.getType("INT", null));
    }
}
