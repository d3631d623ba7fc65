/*
 * Computes the symmetric difference of two relations whose headings include interval-typed
 * attributes. Each operand is taken minus the other with a range-aware difference that also packs
 * its result. The two differences are then joined by a range-aware union that packs as well. The
 * constructor builds the interval implementation map once from the heading, so every evaluate
 * reuses it.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.MINUSUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.UNIONUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.MyReadOnlySet;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class IntervalSymmetricDifference extends ResultSource {

	private MyReadOnlySet attributeNames;
	private MyReadOnlyLinkedHashMap intervalAttributes;
	private final Set allAttributeNames = new HashSet();
	private Map attributeIntervalMap;

	IntervalSymmetricDifference(MyReadOnlySet plainAttributeNames, MyReadOnlyLinkedHashMap intervalAttributes) {
		super();
		this.attributeNames = plainAttributeNames;
		this.intervalAttributes = intervalAttributes;
		// Computed once per instance from the interval attributes and passed to all three set
		// operations on each evaluation.
		this.attributeIntervalMap = IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(intervalAttributes);
		allAttributeNames.addAll(plainAttributeNames);
		allAttributeNames.addAll(intervalAttributes.keySet());
	}

	@Override
	RelationBuffer evaluate(LinkedList arguments) {
		// The first list element is the left operand and the last is the right one.
		MyReadOnlySet first = ((RelationBuffer)arguments.getFirst()).getTupleBufferSet();
		MyReadOnlySet second = ((RelationBuffer)arguments.getLast()).getTupleBufferSet();
		// This is (first minus second) union (second minus first). All three calls get the same
		// plain names, interval attributes and implementation map, so their headings agree.
		return new RelationBuffer(UNIONUSING_RELATION_RELATION.computeRangeUnionAndPack(
				MINUSUSING_RELATION_RELATION.computeRangeDifferenceAndPack(first, second, attributeNames, intervalAttributes, attributeIntervalMap),
				MINUSUSING_RELATION_RELATION.computeRangeDifferenceAndPack(second, first, attributeNames, intervalAttributes, attributeIntervalMap),
				intervalAttributes,
				attributeIntervalMap,
				attributeNames));
	}

	@Override
	ValueBuffer createValue() {
		return DbmsRelationImplementation.TABLE_DUM;
	}
}
