/*
 * Singleton operator named INSERTSBAC. Given a relvar name, it wraps the matching index space in a
 * SystemRelation with cascading skipped.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

final class InsertSbacOperator extends ProjectOperator2 {

	private static ProjectOperator2 INSTANCE = new InsertSbacOperator();
	
	static ProjectOperator2 getInstance() {
		return INSTANCE;
	}

	private InsertSbacOperator() {
	}

	String getName() {
		return "INSERTSBAC";
	}

	boolean isSymmetric() {
		return true;
	}

	RelationSource createOperator(String scalarType, String typeName, Transaction tx, Scope s, IntersectableHashMap c, NameResolver dnr, boolean isVirtual) {
		// The name is normalized before the lookup; a relvar that is not an IndexSpace raises
		// DbmsException 514, carrying the name as it was given.
		Relvar v = ServerEngine.getRelvar(ServerEngine.relvarNames.normalize(scalarType), tx);
		
		if ((v instanceof IndexSpace) == false) {
			throw new DbmsException(514L, new String [] {scalarType});								
		}
		else {
			return new SystemRelation((IndexSpace) v, this, CascadeMode.SKIP);
		}
	}
}
