package be.LORVAFEN.typeimplementations;

/**
 * Signals that the result of a numeric operator does not fit in the range of its type, e.g. ABS of the smallest INT.
 */
public final class NumericOverflowException extends ArithmeticException {

    private static final long serialVersionUID = 1L;

    /**
     * The result of the operation does not fit in its type.
     */
    public NumericOverflowException() {
        // Unchecked, as an ArithmeticException, so callers need not declare it.
        super();
    }
}
