/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package be.LORVAFEN.server;

interface EmptyMarker2 {

}
