/*
 * Tuple source that fetches the relation's tuples from the transaction for its propagation mode.
 * It projects them onto the chosen attributes through RelationalOperator2.projectTuples, using the
 * stored ordering and restriction.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;

import java.util.Map;
import java.util.Set;

class ProjectionSource extends TupleCollectionExpression {
	private Relvar relation;
	private NameIdentifier[] attributes;
	private ConditionMap ordering;
	private CollectionFactory restriction;
	private PropagationMode kind;
	ProjectionSource(Relvar relation, Set attributesToBeComputed, ConditionMap ordering, CollectionFactory restriction,PropagationMode kind) {
		this.relation=relation;
		this.restriction=restriction;
		this.ordering=ordering;
		// The set is copied into an array once, so later changes to it do not affect this source.
		// Every element must be a NameIdentifier, or toArray throws ArrayStoreException.
		this.attributes=(NameIdentifier[])attributesToBeComputed.toArray(new NameIdentifier[0]);
		this.kind=kind;
	}
	public TupleCollectionBuffer evaluateToTuples(Transaction transaction, Map valueMap) {
		return RelationalOperator2.projectTuples(transaction.fetch(relation,kind),relation.getHeading(),attributes,ordering,restriction, transaction,valueMap);
	}
	public long count(Transaction transaction) {
		return 0;
	}
}
