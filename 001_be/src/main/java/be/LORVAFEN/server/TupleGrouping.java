/*
 * Partitions a relation's tuples by their values on a set of attribute names. Each key is a
 * tuple's values cut down to those names, and each value is a relation created through the
 * source's container factory with the source heading.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Set;

abstract class TupleGrouping {
	static IntersectableHashMap groupByAttributes(MutableRelation r,
			Set anyShared) {
		Options options = r.getContainerFactory();
		IntersectableHashMap result = new IntersectableHashMap();
		// Example: tuples {A=1,B=x}, {A=1,B=y} and {A=2,B=z}, grouped on {A}, give {A=1} holding
		// two tuples and {A=2} holding one.
		if (anyShared.size() > 0) {
			for (Restriction tuple : (Iterable<Restriction>) r) {
				IntersectableMap body = tuple.getValues().intersect(anyShared);
				// Tuples share a group only when their cut-down value maps are equal as map keys.
				if (result.containsKey(body)) {
					((MutableRelation) result.get(body))
							.addTupleWithoutHeadingCheck(tuple);
				} else {
					MutableRelation next = options.createResult(r
							.getHeading());
					next.addTupleWithoutHeadingCheck(tuple);
					result.put(body, next);
				}
			}
		} else if (r.size() > 0) {
			result.put(new IntersectableHashMap(), r);
		}
		return result;
	}

	// Cannot instantiate this class
	private TupleGrouping() {
		throw new RuntimeException();
	}
}
