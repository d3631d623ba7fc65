/*
 * Unchecked exception that can carry a message or wrap another exception as its cause, so methods
 * need not declare it.
 */
package be.LORVAFEN.util;

public final class InternalErrorException extends RuntimeException {
   private static final long serialVersionUID = -3677537270900817337L;

   public InternalErrorException() {
   }

   public InternalErrorException(Exception e) {
      super(e);
   }

   public InternalErrorException(String s) {
      super(s);
   }
}
