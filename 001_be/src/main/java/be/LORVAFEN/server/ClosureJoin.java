/*
 * Computes a transitive closure. The left input gives the starting tuples. Each newly found
 * tuple's renamed attribute values are fed as "__C"-prefixed substitutions into the right input.
 * Left and right attributes are merged into new tuples, and rounds repeat until one adds nothing.
 * The result is projected onto the common attributes when the heading has more attributes than
 * those.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class ClosureJoin extends Operator2 {
	private Set commonAttributes;

	private RelationFactory resultFactory;

	private Heading2 heading;

	private IntersectableHashMap leftRenames;

	private Operator2 leftInput;

	private Operator2 rightInput;

	private IntersectableHashMap rightRenames;

	private static Table computeClosure(
		Relation input,
		Heading2 heading,
		IntersectableHashMap leftRenames,
		Transaction transaction,
		IntersectableHashMap rightRenames,
		Operator2 rightInput,
		RelationFactory resultFactory,
		Set commonAttributes) {

		// closure holds every tuple found so far, frontier holds the tuples added in the previous
		// round (seeded with the input), and delta collects this round's additions.
		Relation closure = new Relation(heading);
		closure.addTuplesWithoutHeadingCheck(input);
		IntersectableHashMap substitutions = new IntersectableHashMap();
		IntersectableHashMap combined = new IntersectableHashMap();
		Relation frontier = new Relation(heading);
		frontier.addTuplesWithoutHeadingCheck(input);
		Relation delta = new Relation(heading);
		do {
			// New tuples go to delta rather than frontier, so the relation being iterated is never
			// modified during the loop.
			for (Tuple2 leftTuple : (Iterable<Tuple2>) frontier) {
				substitutions.clear();
				for (Iterator entries = leftRenames.entrySet().iterator(); entries.hasNext();) {
					Map.Entry entry = (Map.Entry) entries.next();
					String key = (String) entry.getKey();
					String value = (String) entry.getValue();
					// Each left rename key K becomes substitution "__CK", holding the left tuple's
					// value of the attribute named by the rename's value; for example an entry X
					// to Y with Y = 5 yields __CX = 5.
					substitutions.put("__C" + key, leftTuple.attributeValue(value));
				}
				Relation candidates = (Relation) rightInput.buildRelation(transaction, substitutions, null);
				for (Tuple2 rightTuple : (Iterable<Tuple2>) candidates) {
					combined.putAll(leftTuple.getValues().intersect(leftRenames.keySet()));
					// Left values are limited to the left rename keys and right values to the
					// right rename keys; on a shared key the right value overwrites the left.
					combined.putAll(rightTuple.getValues().intersect(rightRenames.keySet()));
					Tuple2 newTuple = new Tuple2(combined, heading);
					// Only tuples not yet in the closure are added and passed on, which is what
					// lets a round produce an empty delta and end the loop.
					if (!closure.containsTuple(newTuple)) {
						closure.addTupleWithoutHeadingCheck(newTuple);
						delta.addTupleWithoutHeadingCheck(newTuple);
					}
				}
			}
			frontier.clear();
			frontier.addTuplesWithoutHeadingCheck(delta);
			delta.clear();
		} while (frontier.size() > 0);
		// The projection applies only when the heading has more attributes than commonAttributes;
		// otherwise the full closure relation is returned as is.
		boolean commonAttributesSelected = heading.size() > commonAttributes.size();
		if (commonAttributesSelected) {
			Heading2 commonHeading = (Heading2) heading.intersect(commonAttributes);
			Table table = resultFactory.createResult(commonHeading);
			for (Tuple2 tuple : (Iterable<Tuple2>) closure) {
				table.addTupleWithoutHeadingCheck(new Tuple2(tuple.getValues().intersect(commonAttributes), commonHeading));
			}
			return table;
		}
		return closure;
	}

	ClosureJoin(
		Operator2 leftInput,
		Operator2 rightInput,
		IntersectableHashMap rightRenames,
		IntersectableHashMap leftRenames,
		Heading2 heading,
		Set commonAttributes,
		RelationFactory resultFactory) {
		this.heading = heading;
		this.leftRenames = leftRenames;
		this.rightRenames = rightRenames;
		this.commonAttributes = commonAttributes;
		this.resultFactory = resultFactory;
		this.leftInput = leftInput;
		this.rightInput = rightInput;
	}

	@Override
	public Table buildRelation(Transaction transaction, IntersectableMap bindings, IntersectableMap extraBindings) {
		Relation left = (Relation) leftInput.buildRelation(transaction, bindings, extraBindings);
		return computeClosure(left, heading, leftRenames, transaction, rightRenames, rightInput, resultFactory, commonAttributes);
	}

	@Override
	public long getCardinality() {
		long closureCost = 6L;
		// Left cardinality plus six times the right one; for example 100 and 20 give 100 + 6 * 20
		// = 220.
		return leftInput.getCardinality() + closureCost * rightInput.getCardinality();
	}
}
