/*
 * Relational algebra exception that wraps an underlying cause rather than taking a message.
 */
package be.LORVAFEN.typeimplementations;

public class UnionHeadingsIncompatibleException extends RelationalAlgebraException {
    public UnionHeadingsIncompatibleException(Exception cause) {
        super(cause);
    }

    private static final long serialVersionUID = 8230801104361350435L;
}
