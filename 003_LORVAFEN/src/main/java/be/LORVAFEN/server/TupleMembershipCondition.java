package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.Map;

class TupleMembershipCondition implements TupleFilter {
	private RelationVariable2 relation;
	private OperatorKind kind;
	TupleMembershipCondition(RelationVariable2 relation,OperatorKind kind) {
		this.relation=relation;
		this.kind=kind;
	}
	/**
	 * True when the tuple is among those ec.fetch returns for this relation and kind. The cost is
	 * reported as zero.
	 */
	public boolean contains2(TupleBuffer tuple, EvaluationContext ec, Map c) {
		return ec.fetch(relation,kind).contains(tuple);
	}
	public long getCost(EvaluationContext ec) {
		return 0;
	}
}
