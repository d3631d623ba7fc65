package be.LORVAFEN.server;

import be.LORVAFEN.client.ServerCommand;
import be.LORVAFEN.typeimplementations.Relation;

/** 
 * Handler for server commands.
 */
abstract class CommandHandler {
	
	/**
	 * Executes the command and returns the resulting relation.
	 */
	abstract Relation execute(ServerCommand command, Transaction context) throws ErrorNumberException;
	
} // CommandHandler
