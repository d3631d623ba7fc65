/*
 * Computes the difference of two tuple collections whose heading has interval-typed attributes,
 * handing the range subtraction and packing to MINUSUSING_RELATION_RELATION. The constructor
 * fixes, once, which attributes are interval operands (the USING list, or every interval-typed
 * attribute of the heading when that list is null) and which act as plain matching keys.
 * evaluateToTuples then evaluates both operands, subtracts, and projects each resulting tuple onto
 * headingIndex when that index is narrower than the heading. The result is wrapped by
 * resultFactory.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.MINUSUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyCollection;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

class IntervalDifference extends TupleCollectionExpression {
	private CompiledExpression left;
	private CompiledExpression right;
	private MyReadOnlyLinkedHashMap operatorMap;
	private Map typeMap;
	private Set nonIntervalAttributes;
	private CollectionFactory resultFactory;
	private boolean needsProjection;
	private NameIdentifier[] projectionAttributes;

	IntervalDifference(CompiledExpression left, CompiledExpression right, Heading heading, LinkedList usingAttributes,
			CollectionFactory resultFactory, Set headingIndex) {
		super();
		this.left = left;
		this.right = right;
		this.resultFactory = resultFactory;
		// Array order follows the iteration order of headingIndex, so the projected attribute set
		// is fixed here for every evaluation.
		this.projectionAttributes = (NameIdentifier[]) headingIndex.toArray(new NameIdentifier[0]);
		// Projection is needed only when fewer attributes are requested than the heading holds;
		// for example, degree 4 with a three-name headingIndex gives true.
		this.needsProjection = headingIndex.size() < heading.getDegree();
		// A null USING list means every interval-typed attribute of the heading takes part in the
		// range difference.
		if (usingAttributes == null) {
			this.nonIntervalAttributes = heading.getAllNonIntervalTypedAttributeNameIdentifiers();
			this.operatorMap = IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(heading, 
					heading.getAllIntervalTypedAttributeNameIdentifiersList());
			this.typeMap = IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(heading, 
					heading.getAllIntervalTypedAttributeNameIdentifiersList());
		} else {
			// Copying into a new HashSet lets removeAll run without touching the heading's own
			// attribute set; every attribute not named in USING becomes a key, including
			// interval-typed ones.
			this.nonIntervalAttributes = new HashSet(heading.getAttributeNameIdentifiers());
			this.nonIntervalAttributes.removeAll(usingAttributes);
			this.operatorMap = IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(heading, usingAttributes);
			this.typeMap = IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(heading, usingAttributes);
		}
	}

	public TupleCollectionBuffer evaluateToTuples(Transaction context, Map buffers) {
		final Collection packed = resultFactory.newCollection();
		final MyReadOnlyCollection left = ((TupleCollectionBuffer) this.left.evaluate(context, buffers)).getTupleBufferCollection();
		final MyReadOnlyCollection right = ((TupleCollectionBuffer) this.right.evaluate(context, buffers)).getTupleBufferCollection();
		// Both operands are evaluated in full before the difference. The returned Set already
		// holds the packed result over the full heading.
		final Set combination = MINUSUSING_RELATION_RELATION.computeRangeDifferenceAndPack(left, right, nonIntervalAttributes,
				operatorMap, typeMap);
		for (Iterator iterator = combination.iterator(); iterator.hasNext();) {
			TupleBuffer tuple = (TupleBuffer) iterator.next();
			if (needsProjection) {
				// The new tuple holds only the entries whose names are in projectionAttributes.
				packed.add(new TupleBuffer(MyMap.intersect(tuple.getAttributeIdentifierValueMap(), projectionAttributes), 0));
			} else {
				packed.add(tuple);
			}	
		}
		return resultFactory.toTupleCollection(packed);
	}

	/**
	 * Used as a cost estimate: the sum of both operand counts, which
	 * UnionMinusExpression.createCursor compares against an alternative strategy.
	 */
	public long count(Transaction context) {
		return this.left.count(context) + this.right.count(context);
	}
}
