/*
 * Base for handlers that run a server command inside a transaction and return a relation.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.AbstractRelation;
import be.LORVAFEN.client.ServerCommand;

abstract class CommandHandler {
    abstract AbstractRelation execute(ServerCommand serverCommand, Transaction transaction);

    CommandHandler() {
    }
}
