/*
 * Monitor command that registers the calling thread with the engine's thread registry. It returns
 * a relation with an empty heading whose body is TABLE_DEE.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.messages.ExecuteCompiledMonitorCommandMessage;
import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.Relation;

import java.util.TreeMap;

final class ThreadRegistrationCommand extends MonitorCommandHandler {
	 
	private static MonitorCommandHandler INSTANCE = new ThreadRegistrationCommand();

	static MonitorCommandHandler getInstance() {
		return INSTANCE;
	}

	private ThreadRegistrationCommand() {
		/* intentionally empty */
	}
	
	@Override
	Relation evaluate(ExecuteCompiledMonitorCommandMessage commandInstance, UserId remoteUser) {
		// Registration applies to whichever thread runs evaluate, so the command takes effect for
		// the thread executing it.
		ServerEngine.getThreadRegistry().register(Thread.currentThread());
		return new Relation(
				new Heading(
						new TreeMap(),
						false),
						DbmsRelationImplementation.TABLE_DEE);
	}
	
}
