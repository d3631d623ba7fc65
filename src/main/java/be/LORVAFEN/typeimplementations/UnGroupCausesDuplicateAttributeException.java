/*
 * Checked relational algebra exception carrying only a message; its class alone identifies the
 * failure.
 */
package be.LORVAFEN.typeimplementations;

public class UnGroupCausesDuplicateAttributeException extends RelationalAlgebraException {
    public UnGroupCausesDuplicateAttributeException(String message) {
        super(message);
    }

    private static final long serialVersionUID = 4483284730186028804L;
}
