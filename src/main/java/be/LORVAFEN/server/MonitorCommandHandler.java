package be.LORVAFEN.server;

import be.LORVAFEN.messages.ExecuteCompiledMonitorCommandMessage;
import be.LORVAFEN.typeimplementations.Relation;

/**
 * Subclasses evaluate a compiled monitor command message for remoteUser and return the outcome as a
 * Relation.
 */
abstract class MonitorCommandHandler {
	abstract Relation evaluate(ExecuteCompiledMonitorCommandMessage commandInstance, UserId remoteUser);
}
