/*
 * Joins two operands. The constructor orders them by estimated size, and evaluate runs the smaller
 * first, skipping the larger when the smaller is empty. joinMaps groups both tables by leftKeys,
 * probes the grouping with fewer groups against the other, and joins each matching group pair with
 * TableJoin on rightKeys. When the heading has more attributes than commonKeys, results are cut
 * down to commonKeys.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class JoinedRelation extends Operator2 {
	private long totalSize;
	private Operator2 smallerOperand;
	private Set leftKeys;
	private Heading2 heading;
	private Set rightKeys;
	private Set commonKeys;
	private Operator2 largerOperand;
	private RelationFactory resolver;

	static Table joinMaps(Table map1, Table map2, Set leftKeys, Set rightKeys,
			Heading2 heading, Set commonKeys, RelationFactory resolver) {
		// For example, a five-attribute heading with three common keys gives a result table, and
		// result tuples, holding only those three attributes.
		boolean sizeSwitch = heading.size() > commonKeys.size();
		Heading2 localHeading = sizeSwitch ? (Heading2) heading
				.intersect(commonKeys) : heading;
		Table resultMap = resolver.createTable(localHeading);
		IntersectableMap sourceMap1 = map1.groupBy(leftKeys);
		IntersectableMap sourceMap2 = map2.groupBy(leftKeys);
		IntersectableMap holdMap1;
		IntersectableMap holdMap2;
		// Iterating the grouping with fewer distinct key values means fewer probes into the other
		// grouping.
		if (sourceMap1.size() <= sourceMap2.size()) {
			holdMap1 = sourceMap1;
			holdMap2 = sourceMap2;
		} else {
			holdMap1 = sourceMap2;
			holdMap2 = sourceMap1;
		}
		for (Iterator i = holdMap1.entrySet().iterator(); i.hasNext();) {
			Map.Entry mapEntry = (Map.Entry) i.next();
			Map seenValues = (Map) mapEntry.getKey();
			if (holdMap2.containsKey(seenValues)) {
				Table matchMap1 = (Table) mapEntry
						.getValue();
				Table matchMap2 = (Table) holdMap2
						.get(seenValues);
				Table matches = TableJoin
						.join(matchMap1, matchMap2, rightKeys, heading,
								commonKeys, resolver);
				for (Iterator i2 = matches.iterator(); i2.hasNext();) {
					Tuple newTuple = (Tuple) i2.next();
					if (sizeSwitch) {
						newTuple = new Tuple(newTuple.getValueMap().intersect(commonKeys),
								localHeading);
					}
					resultMap.addTupleWithoutHeadingCheck(newTuple);
				}
			}
		}
		return resultMap;
	}

	JoinedRelation(Operator2 operand1, Operator2 operand2, Heading2 opHeading,
			Set leftKeys, Set rightKeys, Set commonKeys, RelationFactory resolver) {
		long size1 = operand1.getSize();
		long size2 = operand2.getSize();
		// Equal sizes make operand2 the smaller side. totalSize is the sum of both estimates.
		boolean firstFirst = size1 < size2;
		smallerOperand = firstFirst ? operand1 : operand2;
		largerOperand = firstFirst ? operand2 : operand1;
		this.heading = opHeading;
		this.leftKeys = leftKeys;
		this.rightKeys = rightKeys;
		this.commonKeys = commonKeys;
		this.resolver = resolver;
		this.totalSize = size1 + size2;
	}

	@Override
	public Table evaluate(Transaction transaction,
			IntersectableMap tupleFromAbove,
			IntersectableMap tupleFromBelow) {
		Table map1 = smallerOperand.evaluate(transaction, tupleFromAbove, tupleFromBelow);
		// An empty smaller side can match nothing. An empty table with the same narrowed heading
		// joinMaps would use is returned, and the larger operand is never evaluated.
		if (map1.size() == 0) {
			return resolver.createTable(heading.size() > commonKeys.size()
					? (Heading2) heading.intersect(commonKeys) : heading);
		}
		Table map2 = largerOperand.evaluate(transaction, tupleFromAbove, tupleFromBelow);
		return joinMaps(map1, map2, leftKeys, rightKeys, heading,
				commonKeys, resolver);
	}

	@Override
	public long getSize() {
		return totalSize;
	}
}
