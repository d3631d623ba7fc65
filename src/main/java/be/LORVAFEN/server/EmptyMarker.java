package be.LORVAFEN.server;

/**
 * Has no members. Implementing it adds only the type.
 */
interface EmptyMarker {
    // no state, no methods
}
