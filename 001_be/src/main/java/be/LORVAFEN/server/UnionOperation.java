/*
 * Evaluates both operands and merges their tables into one result built by the given factory. The
 * result keeps every left tuple and each right tuple not already in the left table. When the
 * heading has more attributes than the kept set, each tuple is cut down to that set. getCost adds
 * the two operands' costs.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Heading;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Set;

/**
 * Operator to compute Union of two Operators.
 */
class UnionOperation extends Operator2 {
	private static Table mergeTuples(Table left, Table right,
		Heading2 heading, RelationFactory factory, Set map) {
		// For a heading {A, B, C} and kept set {A, B}, the result heading and every tuple are
		// narrowed to {A, B}.
		boolean needProjection = heading.size() > map.size();
		Heading2 projectedHeading;
		if (needProjection) {
			projectedHeading = (Heading2) (Heading) heading.intersect(map);
		} else {
			projectedHeading = heading;
		}
		Table result = factory.create(projectedHeading);
		Iterator iterator = left.iterator();
		while (iterator.hasNext()) {
			Tuple2 tuple = (Tuple2) iterator.next();
			if (needProjection) {
				tuple = new Tuple2(tuple.getValues().intersect(map),
					projectedHeading);
			}
			result.addTupleWithoutHeadingCheck(tuple);
		}
		iterator = right.iterator();
		while (iterator.hasNext()) {
			Tuple2 tuple = (Tuple2) iterator.next();
			// Duplicates are tested against the left operand's own tuples, before any projection.
			if (!left.containsTuple(tuple)) {
				if (needProjection) {
					tuple = new Tuple2(tuple.getValues().intersect(map),
						projectedHeading);
				}
				result.addTupleWithoutHeadingCheck(tuple);
			}
		}
		return result;
	}

	private RelationFactory relationFactory;

	private Set commonAttributes;

	/**
	 * Passes the heading's full attribute set, so no projection happens; the default factory
	 * builds the result, which is cast to Relation.
	 */
	static Relation union(Relation left, Relation right, Heading2 heading) {
		return (Relation) mergeTuples(left, right, heading,
			RelationFactory.DEFAULT, heading.keySet());
	}

	private Operator2 leftOperand;

	private Operator2 rightOperand;

	private Heading2 heading;

	/**
	 * Constructor.
	 * 
	 * @param left
	 *            left operand of union.
	 * @param right
	 *            right operand of union.
	 * @param hlemma
	 *            bound result heading
	 * @param factory
	 *            factory to generate result Table
	 * @param qualifiedNames
	 *            attributes kept in the result
	 */
	UnionOperation(Operator2 left, Operator2 right, Heading2 hlemma, RelationFactory factory, Set qualifiedNames) {
		super();
		this.leftOperand = left;
		this.rightOperand = right;
		this.heading = hlemma;
		this.relationFactory = factory;
		this.commonAttributes = qualifiedNames;
	}

	@Override
	public Table evaluate(Transaction transaction,
		IntersectableMap parameters, IntersectableMap tupleValues) {
		// The left operand is evaluated before the right, both with the same parameters and tuple
		// values.
		Table leftResult = this.leftOperand.evaluate(transaction,
			parameters, tupleValues);
		Table rightResult = this.rightOperand.evaluate(transaction,
			parameters, tupleValues);
		return mergeTuples(leftResult, rightResult, heading,
			relationFactory, commonAttributes);
	}

	@Override
	public long getCost() {
		return leftOperand.getCost() + rightOperand.getCost();
	}
}
