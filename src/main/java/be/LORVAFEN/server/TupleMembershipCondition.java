package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.Map;

class TupleMembershipCondition implements SimpleMembershipCheck {
	private Relvar relation;
	private PropagationMode kind;
	TupleMembershipCondition(Relvar relation,PropagationMode kind) {
		this.relation=relation;
		this.kind=kind;
	}
	/**
	 * True when the tuple is among those transaction.fetch returns for this relation and kind. The
	 * cost is reported as zero.
	 */
	public boolean contains2(TupleBuffer tuple, Transaction transaction, Map externalArguments) {
		return transaction.fetch(relation,kind).contains(tuple);
	}
	public long getCost(Transaction transaction) {
		return 0;
	}
}
