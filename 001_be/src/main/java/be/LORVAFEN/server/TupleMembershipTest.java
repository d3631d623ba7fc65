/*
 * Accepts a tuple when the relation built by the source contains it; that relation is built again
 * on every accept call, and count reports the source's cardinality.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

final class TupleMembershipTest implements TupleVisitor
{
	private Operator2 source;
	
	TupleMembershipTest(Operator2 source)
	{
		this.source = source;
	}
	
	public boolean accept(Tuple2 tuple, Transaction transaction, IntersectableMap elements, IntersectableMap arguments)
	{
		return ((Relation) this.source.buildRelation(transaction, elements, arguments)).containsTuple(tuple);
	}

	public long count()
	{ 
		return this.source.getCardinality();
	}

}
