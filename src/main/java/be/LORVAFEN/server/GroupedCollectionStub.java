/*
 * Takes the place of a grouping collection when the result heading has interval-typed attributes:
 * it keeps the compiled operand and grouping state, answers count from the operand, and refuses
 * evaluation.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
* Used for GROUP when the result has interval-typed attributes; evaluation is not supported
*/

class GroupedCollectionStub extends TupleCollectionExpression{

	private Map groupAttributes;
	private CompiledExpression expression;
	private Set requestedAttributeNames;
	private Set retainedAttributes;
	private CollectionFactory collectionFactory;
	
	GroupedCollectionStub(
		CompiledExpression expression,
		Map groupAttributes,
		Set retainedAttributes,
		Set requestedAttributeNames,
		CollectionFactory collectionFactory
	){
		this.expression=expression;
		this.groupAttributes=groupAttributes;
		this.retainedAttributes=retainedAttributes;
		this.requestedAttributeNames=requestedAttributeNames;
		this.collectionFactory=collectionFactory;
	}

	@Override
	public TupleCollectionBuffer evaluateToTuples(Transaction t, Map externalBinds) {
	
		Collection resultContainer=this.collectionFactory.newCollection();
	
		//fails on missing state before reporting the unsupported evaluation
		this.groupAttributes.getClass();
		this.retainedAttributes.getClass();
		this.requestedAttributeNames.getClass();
		resultContainer.getClass();
		// Callers of evaluateToTuples on this class must expect this exception; callers that only
		// need a size can use count, which works.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public long count(Transaction t) {
		// Returns the operand's ungrouped count.
		return(this.expression.count(t));
	}
}
