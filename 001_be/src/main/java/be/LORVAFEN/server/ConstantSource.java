/*
 * Operator with a fixed result: a one-tuple relation built once here and returned by every
 * evaluate, at zero cost, whatever the session or scope.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

final class ConstantSource extends Operator2 {

	private Relation result;
	
	ConstantSource(IntersectableMap sa, KeyIndex s) {
		// When sa has fewer entries than s, the heading is narrowed to s intersected with the keys
		// of sa.
		final KeyIndex resultType = (sa.size() < s.size()) ? (KeyIndex) s.intersect(sa.keySet()) : s;        
		result = new Relation(resultType);
		result.addTupleWithoutHeadingCheck(TupleBuilder.build(resultType, sa));
	}

	@Override
	public Table evaluate(final be.LORVAFEN.server.SessionState session, final be.LORVAFEN.util.IntersectableMap scope, final be.LORVAFEN.util.IntersectableMap resultCache) {
		return result;
	}

	@Override
	public long getCost() {
		return 0;
	}
	
}
