/*
 * Checked exception with no message or cause; only its type carries meaning.
 */
package be.LORVAFEN.server;

final class ServerAbortException extends Exception {
  private static final long serialVersionUID = -5933945366109247078L;

  ServerAbortException() {
    super();
  }
}
