/*
 * Monitor command that reports whether the transaction registry has an open transaction. It
 * answers with TABLE_DEE when hasOpenTransaction(false) is true and TABLE_DUM otherwise.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.messages.ExecuteCompiledMonitorCommandMessage;
import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.Relation;

import java.util.TreeMap;

final class IsTransactionOpenCommand extends MonitorCommandHandler {
	
	///////////////////////////////////////////////////////////////////////////////
	//constructor
		private static IsTransactionOpenCommand instance = new IsTransactionOpenCommand();
		static IsTransactionOpenCommand getInstance() {
			return instance;
		}
		private IsTransactionOpenCommand() {}
	///////////////////////////////////////////////////////////////////////////////

	Relation evaluate(ExecuteCompiledMonitorCommandMessage commandInstance, UserId remoteUser) {
		// The empty TreeMap gives a heading with no attributes, so the answer lies only in whether
		// the body holds one empty tuple (DEE) or none (DUM).
		return new Relation(new Heading(new TreeMap(), false), ServerEngine.getTransactionRegistry().hasOpenTransaction(false) ? DbmsRelationImplementation.TABLE_DEE : DbmsRelationImplementation.TABLE_DUM);
	}
}
