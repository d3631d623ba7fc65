/*
 * Builds a relation from a copy of the seed tuples plus the tuple produced by each iteration step,
 * in list order. It then projects the result onto the requested attribute names when the heading
 * holds more. Under a keyed heading each new tuple is merged in through RelationMerger; under an
 * unkeyed heading it is added only if not already present. getCost reports zero.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Heading;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Computes the fixpoint of given seed relation and iteration expression.
 */
final class FixpointOperator extends Operator2 {
	private Relation initialTuples;

	private Set attributes;

	private LinkedList steps;

	private RelationFactory relationFactory;

	private Heading2 heading;

	FixpointOperator(Set names, RelationFactory factory,
		Heading2 heading, Relation initialTuples, LinkedList iterationSteps) {
		this.attributes = names;
		this.relationFactory = factory;
		this.heading = heading;
		this.initialTuples = initialTuples;
		this.steps = iterationSteps;
	}

	@Override
	public Table evaluate(Transaction transaction,
		IntersectableMap qualifier, IntersectableMap predicate) {
		// difference is reused for every step as a one-tuple relation, so each merge sees only the
		// newest tuple.
		Relation difference = new Relation(heading);
		Relation current = new Relation(heading);
		current.addTuplesWithoutHeadingCheck(initialTuples);
		Iterator stepIterator = steps.iterator();
		while (stepIterator.hasNext()) {
			// Each step must be a TupleExpression whose value is a DbmsTupleValue; otherwise the
			// casts fail.
			Tuple2 newTuple = ((DbmsTupleValue) ((TupleExpression) stepIterator
				.next()).evaluate(transaction, qualifier).getValue()).getTuple();
			if (heading.isKeyed()) {
				difference.clear();
				difference.addTupleWithoutHeadingCheck(newTuple);
				current = RelationMerger.merge(current,
					difference, heading);
			} else {
				if (!current.containsTuple(newTuple)) {
					current.addTupleWithoutHeadingCheck(newTuple);
				}
			}
		}

		// If the heading of current has more attributes than requested,
		// we will have to project this relation
		Heading currentHeading = current.getHeading();
		// For example, a three-attribute heading with two requested names is narrowed to those
		// two, and each tuple is rebuilt from its intersected values.
		if (currentHeading.size() > attributes.size()) {
			Heading2 projectedHeading = (Heading2) currentHeading
				.intersect(attributes);
			Table result = relationFactory.create(projectedHeading);
			Iterator tupleIterator = current.iterator();
			while (tupleIterator.hasNext()) {
				Tuple2 tuple = (Tuple2) tupleIterator.next();
				result.addTupleWithoutHeadingCheck(new Tuple2(
					tuple.getValues().intersect(attributes), projectedHeading));
			}
			return result;
		} else {
			return current;
		}
	}

	@Override
	public long getCost() {
		return 0;
	}
}
