/*
 * Holds a return type name, which serves as the exception message and is also kept for
 * getReturnTypeName.
 */
package be.LORVAFEN.server;

final class NamedReturnTypeException extends FormattedException {
   private static final long serialVersionUID = -145514689581342129L;
   private String returnTypeName;

   NamedReturnTypeException(String returnTypeName) {
      super(returnTypeName);
      this.returnTypeName = returnTypeName;
   }

   final String getReturnTypeName() {
      return returnTypeName;
   }
}
