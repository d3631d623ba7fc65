/*
 * Represents a delete-change operation on one stored relation variable, with the propagation mode
 * chosen by the operator that created it. buildPlan returns a membership test and createCursor
 * returns a projection, and both read the relation through transaction.fetch with that mode.
 * Binding buffers records in a shared map that this relation has a DELETE change. populateBuffers,
 * fillBuffers, createInvocationDetails, attribute resolution and the operand-text methods all
 * throw.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationalOperatorInvocationResultDetails;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class DeleteInvocation extends RelationalOperation {

	private PropagationMode kind;
	private StoredRelvar relation;
	DeleteInvocation(StoredRelvar relation, RelationalOperator2 operator, PropagationMode kind) {
		super(operator,relation);
		this.relation=relation;
		this.kind=kind;
	}

	void collectAttributes(Set resultSoFar) {
	}

	RelationalOperatorInvocationResultDetails createInvocationDetails(LinkedList arguments, LinkedHashSet usingNames, NameIdentifier targetRelvarName, HashMap variables, boolean isSubExpression, Transaction transaction, boolean hasRestriction, boolean hasOrdering) {
		throw new InternalErrorException();
	}

	boolean hasLiteralOperands() {
		return true;
	}

	boolean hasNonDeterministicExpressions() {
		return false;
	}
	void populateBuffers(HashMap buffers, boolean generateOldAliases) {
		throw new DbmsRuntimeException(474L,new String[] {});
	}
	void fillBuffers(HashMap buffers) {
		throw new DbmsRuntimeException(474L,new String[] {});
	}
	/**
	 * The map goes from relation variable to a HashSet of change kinds. The set is created on
	 * first use and reused after that, so several operations on the same relation add to one set,
	 * and repeated DELETE entries collapse into one.
	 */
	void fillMap(Map buffers) {
		HashSet v;
		if (buffers.containsKey(relation))
			v=(HashSet)buffers.get(relation);
		else {
			v=new HashSet();
			buffers.put(relation,v);
		}
		v.add(ChangeKind.DELETE);
	}
	void bindBuffers(HashMap buffers) {
		fillMap(buffers);
	}

	FrequencySample resolveAttribute(NameIdentifier name, Transaction ec) throws NotFoundException {
		throw new NotFoundException();
	}

	String getFirstOperandText() throws UnknownAttributeException {
		throw new UnknownAttributeException(getOperator().getName());
	}

	String getSecondOperandText() throws UnknownAttributeException {
		throw new UnknownAttributeException(getOperator().getName());
	}

	long estimateCardinality(Transaction ec) {
		return 8;
	}

	SimpleMembershipCheck buildPlan(Transaction ec) {
		return new TupleMembershipCondition(relation,kind);
	}

	CompiledExpression createCursor(Set allAttributesInContext, ConditionMap ordering, boolean ordinalityRequired, Transaction ec, CollectionFactory restriction) {
		return new ProjectionSource(relation,allAttributesInContext,ordering,restriction,kind);
	}
	boolean isSatisfied(Transaction ec) {
		return false;
	}

}
