/*
 * Supplies one shared lookup that ignores the schema name, attaches the calling thread to the
 * session's user, and returns a relation with no attributes.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

import java.util.Arrays;
import java.util.HashSet;

final class EmptyRelationOperator extends AbstractValueLookup {
	private static AbstractValueLookup instance;

	static {
		instance = new EmptyRelationOperator();
	}

	static AbstractValueLookup getInstance() {
		return instance;
	}

	private EmptyRelationOperator() {
	}

	@Override
	Relation lookupValue(String schemaName, Session session) {
		ServerEngine.getSessionManager().attachThread(
				session.getUserID(), Thread.currentThread());
		Heading2 heading = new Heading2(new HashSet(Arrays.asList(new Attribute[0] )));
		Relation emptyRelation = new Relation(heading);
		// Adding the single empty tuple gives the relation exactly one row instead of none.
		emptyRelation.addTupleWithoutHeadingCheck(
				new Tuple(new IntersectableHashMap(), heading));
		return emptyRelation;
	}
}
