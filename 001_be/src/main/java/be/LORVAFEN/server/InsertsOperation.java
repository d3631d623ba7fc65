/*
 * Defines the INSERTS operator as a single shared instance. createOperator resolves the first
 * identifier to a variable qualified by the user names. It then wraps that variable in an
 * InsertOperation with UpdateOptions.BOTH.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

final class InsertsOperation extends ServerOperator {
	private static ServerOperator instance = new InsertsOperation();

	static ServerOperator getInstance() {
		return instance;
	}

	private InsertsOperation() {}

	@Override
	OperatorInstance createOperator(String firstIdentifier, String secondIdentifier, SessionState connection, Scope context, IntersectableHashMap cache, NameResolver aliases, boolean allowForwardDecl) {
		// Any variable that is not a Relvar, such as a scalar one, is rejected with error 514
		// carrying the identifier as written.
		Expression2 firstData = ServerEngine.lookupVariable(ServerEngine.userNames.qualify(firstIdentifier), connection);
		Relvar rv;
		if (firstData instanceof Relvar) {
			rv = (Relvar) firstData;
		} else {
			throw new DbmsRuntimeException(514L, new String[] {firstIdentifier});
		}
		return new InsertOperation(rv, this, UpdateOptions.BOTH);
	}

	@Override
	String getName() {
		return "INSERTS";
	}

	/**
	 * Reported as symmetric.
	 */
	@Override
	boolean isSymmetric() {
		return true;
	}
}
