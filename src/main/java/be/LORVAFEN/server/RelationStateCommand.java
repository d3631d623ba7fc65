/*
 * Singleton monitor command that ignores both its message and its user. It returns the engine's
 * current state relation, exactly as ServerEngine.getStateRelation hands it over, without building
 * anything itself.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.messages.ExecuteCompiledMonitorCommandMessage;
import be.LORVAFEN.typeimplementations.Relation;

final class RelationStateCommand extends MonitorCommandHandler {
	 
	private static MonitorCommandHandler INSTANCE = new RelationStateCommand();

	static MonitorCommandHandler getInstance() {
		return INSTANCE;
	}

	private RelationStateCommand() {
		/* intentionally empty */
	}
	
	@Override
	Relation evaluate(ExecuteCompiledMonitorCommandMessage commandInstance, UserId remoteUser) {
		return ServerEngine.getStateRelation();
	}
	
}
