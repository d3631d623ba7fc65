/*
 * Checked exception type declaring nothing beyond a serialization version identifier.
 */
package be.LORVAFEN.server;

final class InternalServerException
        extends Exception {
    private static final long serialVersionUID = -8583338059922806580L;


}
