/*
 * Operation whose subclasses must state whether they are distinct.
 */
package be.LORVAFEN.server;

abstract class DistinctAwareOperation extends Operation {

    abstract boolean isDistinct();
}
