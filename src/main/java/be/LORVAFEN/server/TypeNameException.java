/*
 * Server exception carrying a return type name, which is also passed to the superclass and kept
 * for getReturnTypeName.
 */
package be.LORVAFEN.server;

final class TypeNameException extends ServerException2 {
    private static final long serialVersionUID = -145514689581342129L;
    private String returnTypeName;

    TypeNameException(String returnTypeName) {
        super(returnTypeName);
        this.returnTypeName = returnTypeName;
    }

    final String getReturnTypeName() {
        return this.returnTypeName;
    }
}
