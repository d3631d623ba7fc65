/*
 * Checked exception that declares nothing beyond its serialization version.
 */
package be.LORVAFEN.server;

class ServerException4 extends Exception {
    private static final long serialVersionUID = 2804402968655636479L;
}
