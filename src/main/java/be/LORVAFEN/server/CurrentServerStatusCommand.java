/*
 * Monitor command that ignores the message and the remote user and answers with the relation
 * ServerEngine.getCurrentServerStatus returns, unchanged.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.messages.ExecuteCompiledMonitorCommandMessage;
import be.LORVAFEN.typeimplementations.Relation;

final class CurrentServerStatusCommand extends MonitorCommandHandler {
	
	///////////////////////////////////////////////////////////////////////////////
	//constructor
		private static MonitorCommandHandler instance = new CurrentServerStatusCommand();
		/**
		 * The private constructor means the instance created at class load is the only one, and
		 * every caller gets that same instance.
		 */
		static MonitorCommandHandler getInstance() {
			return instance;
		}
		private CurrentServerStatusCommand() {}
	///////////////////////////////////////////////////////////////////////////////

	Relation evaluate(ExecuteCompiledMonitorCommandMessage commandInstance, UserId remoteUser) {
		return ServerEngine.getCurrentServerStatus();
	}
}
