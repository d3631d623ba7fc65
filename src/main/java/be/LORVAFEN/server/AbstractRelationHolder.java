/*
 * Abstract CommandHandler subclass that declares no members of its own.
 */
package be.LORVAFEN.server;

abstract class AbstractRelationHolder extends CommandHandler {
}
