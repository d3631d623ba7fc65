/*
 * A checked exception that adds no fields, constructors or methods.
 */
package be.LORVAFEN.server;

final class ServerAbortException3 extends Exception {

    private static final long	serialVersionUID	= -4680067451053188053L;

}
