/*
 * A checked exception with no message or state beyond its serial version id.
 */
package be.LORVAFEN.server;

final class ServerAbortException2 extends Exception {

    private static final long serialVersionUID = -6971002699117835184L;

}
