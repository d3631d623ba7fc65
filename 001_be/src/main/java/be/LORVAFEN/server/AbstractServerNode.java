/*
 * Abstract BaseNode subclass in this package that adds no members.
 */
package be.LORVAFEN.server;

abstract class AbstractServerNode extends BaseNode {
    // EMPTY
}
