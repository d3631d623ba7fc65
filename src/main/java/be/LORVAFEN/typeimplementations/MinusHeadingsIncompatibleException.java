package be.LORVAFEN.typeimplementations;

/**
 * Signals that MINUS operands have incompatible headings; the cause is kept.
 */
public final class MinusHeadingsIncompatibleException extends RelationalAlgebraException {

    private static final long serialVersionUID = 1L;

    /**
     * validateExpressionDetails passes in the NotFoundException from its heading comparison.
     */
    public MinusHeadingsIncompatibleException(Exception cause) {
        super(cause);
    }

    public MinusHeadingsIncompatibleException(String message) {
        super(message);
    }
}
