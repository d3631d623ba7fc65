/*
 * Checked exception with no fields or constructors beyond the default ones.
 */
package be.LORVAFEN.server;

final class SignalException extends Exception {

    private static final long serialVersionUID = -5933945366109247078L;
}
