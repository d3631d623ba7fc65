/*
 * Monitor command that asks ServerEngine to kill the connection whose id the KillConnectionMessage
 * carries, then answers with TABLE_DEE under an empty heading.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.messages.ExecuteCompiledMonitorCommandMessage;
import be.LORVAFEN.messages.KillConnectionMessage;
import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.Relation;

import java.util.TreeMap;

final class KillConnectionCommand extends MonitorCommandHandler {

	// /////////////////////////////////////////////////////////////////////////////
	// constructor
	private static final KillConnectionCommand instance = new KillConnectionCommand();

	static KillConnectionCommand getInstance() {
		return instance;
	}

	private KillConnectionCommand() {
	}

	// /////////////////////////////////////////////////////////////////////////////

	Relation evaluate(ExecuteCompiledMonitorCommandMessage commandInstance, UserId remoteUser) {
		// A message of another type fails with ClassCastException before any connection is
		// touched.
		ServerEngine.killConnection(((KillConnectionMessage) commandInstance).getConnectionID());
		// The reply is the same whatever killConnection did, as long as it returned without
		// throwing.
		return new Relation(new Heading(new TreeMap(), false), DbmsRelationImplementation.TABLE_DEE);
	}
}
