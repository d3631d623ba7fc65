/*
 * Carries only a message, which is passed unchanged to FormattedException.
 */
package be.LORVAFEN.server;

final class UnknownAttributeException extends FormattedException {
   private static final long serialVersionUID = 391304331717243590L;

   UnknownAttributeException(String message) {
      super(message);
   }

}
