package be.LORVAFEN.server;

/**
 * Declares no methods. Implementing it only tags a type.
 */
interface Marker {
//Marker interface.
}
