/*
 * Declares no methods or constants; implementing it adds only the type.
 */
package be.LORVAFEN.server;

interface ServerMarker2 {
}
