package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

import java.util.Iterator;
import java.util.Set;

/**
 * This class represents the semijoin operator.
 * 
 *
 */
final class SemiJoinOperator extends ComparisonOperator {

	/**
	 * The instance of this class.
	 */
	private static SemiJoinOperator instance = new SemiJoinOperator();

	/**
	 * This method returns the instance of this class.
	 * 
	 * @return the instance of this class.
	 */
	static SemiJoinOperator getInstance() {
		return instance;
	}

	/**
	 * Creates a new instance of this class.
	 */
	private SemiJoinOperator() {
		// No initialization necessary.
	}

	/** This method implements the SEMIJOIN operator. */
	@Override
	Expression createOperator(String leftOperand, String rightOperand, Transaction ctx, Scope scope,
			IntersectableHashMap heading, StringInterner pageObjectCache,boolean considerCardinality) {
		/*
		 * If the heading of the left operand lacks some attributes of the right operand, the right operand is
		 * rewritten to a projection on the attributes that both operands have in common.
		 */
		ServerHeading rightOpInfo = ((RelationOperator) ExpressionNode.parse(rightOperand, ctx, scope, heading, pageObjectCache,considerCardinality))
				.getHeading();
		Set dummy = ((RelationOperator) ExpressionNode.parse(leftOperand, ctx, scope, heading, pageObjectCache,considerCardinality))
				.getHeading().keySet();
		String rightOperandS;
		// For example, with a left heading {A,B,C} and a right heading {B,C,D}, D is missing on
		// the left, so the right operand becomes PROJECT(right,(B,C)). The attribute order follows
		// the left heading's iteration order. With no common attributes the list is empty:
		// PROJECT(right,()).
		if (!dummy.containsAll(rightOpInfo.keySet())) {
			// Iterate over all attributes of the LeftOperand.
			// If they are in RightOperand, add them.
			Iterator iter = dummy.iterator();
			String newAttributes = "";
			String comma = "";
			while (iter.hasNext()) {
				String a = (String) iter.next();
				if (rightOpInfo.containsKey(a)) {
					newAttributes += comma;
					newAttributes += a;
					comma = ",";
				}
			}
			rightOperandS = "PROJECT(" + rightOperand + ",(" + newAttributes + "))";
		}
		else {
			rightOperandS = rightOperand;
		}
		return new UnionOfJoins(leftOperand, rightOperandS, ctx, scope, heading, pageObjectCache,considerCardinality);
	}

	@Override
	String getName() {
		return "SEMIJOIN";
	}

	@Override
	boolean isSymmetric() {
		// Swapping the operands changes the result.
		return false;
	}
}
