/*
 * Computes a transitive closure over a base operator. It starts from the base result for an
 * initial binding, and each tuple found feeds its values back to the base as bindings. The
 * combined tuples are collected until a round adds nothing new. As a Filter, it tests membership
 * by running the closure seeded from the tuple under test.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Map;

class FixpointEvaluator implements Filter {
	private Heading2 heading;
	private Operator2 baseRelation;
	private IntersectableHashMap forwardMap;
	private IntersectableHashMap reverseMap;

	static Relation evaluate(IntersectableHashMap initialTuple,
			Heading2 heading, Transaction transaction,
			IntersectableHashMap leftCorrespondence,
			IntersectableHashMap targetCorrespondence, Operator2 baseRelation) {
		return evaluateFixpoint((Relation) baseRelation.evaluate(transaction, initialTuple, null),
				heading, transaction, leftCorrespondence,
				targetCorrespondence, baseRelation, null, null);
	}

	// Keeps combining newly found tuples with the base relation until no new tuples appear.
	static Relation evaluateFixpoint(Relation result, Heading2 heading,
			Transaction transaction,
			IntersectableHashMap leftCorrespondence,
			IntersectableHashMap targetCorrespondence, Operator2 baseRelation,
			IntersectableHashMap minuend, IntersectableHashMap subtrahend) {
		// allResults holds every tuple found so far and blocks repeats. stepResults holds only the
		// previous round's new tuples, which are the only ones expanded again.
		Relation allResults = new Relation(heading);
		allResults.addTuplesWithoutHeadingCheck(result);
		IntersectableHashMap bindings = new IntersectableHashMap();
		IntersectableHashMap simpleBindings = new IntersectableHashMap();
		IntersectableHashMap composedBindings = new IntersectableHashMap();
		Relation stepResults = new Relation(heading);
		stepResults.addTuplesWithoutHeadingCheck(result);
		Relation newResults = new Relation(heading);
		do {
			for (Iterator i1 = stepResults.iterator(); i1.hasNext();) {
				Tuple a = (Tuple) i1.next();
				bindings.clear();
				simpleBindings.clear();
				for (Iterator i2 = leftCorrespondence.entrySet().iterator(); i2
						.hasNext();) {
					Map.Entry mapEntry = (Map.Entry) i2.next();
					String aPrime = (String) mapEntry.getKey();
					String attrName = (String) mapEntry.getValue();
					// Each leftCorrespondence entry maps a bound name to an attribute of a. The
					// base is evaluated with that value under the name prefixed with __C, while
					// the unprefixed map is the key into minuend and subtrahend.
					bindings.put("__C" + aPrime, a.getValue(attrName));
					simpleBindings.put(aPrime, a.getValue(attrName));
				}
				Relation baseVariationOnA = (Relation) baseRelation.evaluate(transaction,
						bindings, null);
				// Pending changes keyed by these bindings adjust the base rows: minuend rows are
				// added first, then subtrahend rows are removed.
				if (minuend != null && minuend.containsKey(simpleBindings)) {
					baseVariationOnA = RelationUnion.union(baseVariationOnA,
							(Relation) minuend.get(simpleBindings), heading);
				}
				if (subtrahend != null && subtrahend.containsKey(simpleBindings)) {
					baseVariationOnA = RelationUnion.subtractTuples(baseVariationOnA,
							(Relation) subtrahend.get(simpleBindings), heading);
				}
				for (Iterator i2 = baseVariationOnA.iterator(); i2.hasNext();) {
					Tuple b = (Tuple) i2.next();
					// The new tuple takes a's values for the leftCorrespondence keys and b's
					// values for the targetCorrespondence keys.
					composedBindings.putAll(a.getValueMap().intersect(leftCorrespondence.keySet()));
					composedBindings.putAll(b.getValueMap().intersect(targetCorrespondence.keySet()));
					Tuple newTuple = new Tuple(composedBindings, heading);
					if (!allResults.containsTuple(newTuple)) {
						allResults.addTupleWithoutHeadingCheck(newTuple);
						newResults.addTupleWithoutHeadingCheck(newTuple);
					}
				}
			}
			stepResults.clear();
			stepResults.addTuplesWithoutHeadingCheck(newResults);
			newResults.clear();
		} while (stepResults.size() > 0);
		return allResults;
	}

	FixpointEvaluator(Operator2 baseRelation,
			IntersectableHashMap forwardMap,
			IntersectableHashMap reverseMap, Heading2 heading) {
		this.baseRelation = baseRelation;
		this.forwardMap = forwardMap;
		this.reverseMap = reverseMap;
		this.heading = heading;
	}

	/**
	 * Seeds bindings from a copy of tupleFromAbove plus each reverseMap attribute of the tuple
	 * under the __C prefix. It then runs the closure with reverseMap as the left correspondence
	 * and forwardMap as the target, and checks whether the tuple is among the results.
	 */
	@Override
	public boolean containsTuple2(Tuple tuple, Transaction transaction, IntersectableMap tupleFromAbove,
			IntersectableMap tupleFromBelow) {
		IntersectableHashMap initialTuple = tupleFromAbove == null ? new IntersectableHashMap()
				: new IntersectableHashMap(tupleFromAbove);
		for (Iterator i = reverseMap.keySet().iterator(); i.hasNext();) {
			String attrName = (String) i.next();
			initialTuple.put("__C" + attrName, tuple.getValue(attrName));
		}
		return evaluate(initialTuple, heading, transaction, reverseMap,
				forwardMap, baseRelation).containsTuple(tuple);
	}

	/**
	 * Uses a fixed multiple of the base size; for example, a base of 100 rows gives 900.
	 */
	@Override
	public long estimateCost() {
		return 9 * baseRelation.getSize();
	}
}
