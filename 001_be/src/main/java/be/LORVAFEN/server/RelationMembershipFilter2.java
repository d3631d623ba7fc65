/*
 * Accepts a tuple when the relation built by the source operator contains it; count always reports
 * zero.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

final class RelationMembershipFilter2 implements TupleVisitor {

    private Operator2 source;
	
	RelationMembershipFilter2(final Operator2 op)
	{
		source = op;
	}

	@Override
	public boolean accept(final Tuple2 key, final Transaction t,
			final IntersectableMap projection, final IntersectableMap inserts)
	{
		// The source relation is rebuilt on every call, with the given projection and inserts.
		return ((Relation) source.buildRelation(t, projection, inserts)).containsTuple(key);
	}

	@Override
	public long count()
	{
		return 0;
	}

}
