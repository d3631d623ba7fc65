package be.LORVAFEN.typeimplementations;

/**
 * Signals that UNGROUP was asked to ungroup more than one relation-valued attribute at once.
 */
public final class MultipleUngroupNotSupportedException extends RelationalAlgebraException {

    private static final long serialVersionUID = 1L;

    /**
     * The message goes to the superclass unchanged, and no cause is kept.
     */
    public MultipleUngroupNotSupportedException(String message) {
        super(message);
    }
}
