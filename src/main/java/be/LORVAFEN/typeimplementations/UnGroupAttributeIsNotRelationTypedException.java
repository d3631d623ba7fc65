/*
 * Checked relational algebra exception carrying only a message; its class alone identifies the
 * failure.
 */
package be.LORVAFEN.typeimplementations;

public class UnGroupAttributeIsNotRelationTypedException extends RelationalAlgebraException {
    public UnGroupAttributeIsNotRelationTypedException(String message) {
        super(message);
    }

    private static final long serialVersionUID = -5316340218968004599L;
}
