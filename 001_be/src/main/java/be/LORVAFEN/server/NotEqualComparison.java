/*
 * Predicate that a tuple's attribute differs from an expression, plus reasoning about how it
 * relates to another comparison. matches resolves the expression for the current transaction and
 * variable map and compares it with the row's value by equals. evaluateAgainst works by the other
 * comparison's kind. It delegates to AttributeComparison, compares constants or column names for
 * another not-equal, and for ordered kinds invokes the data type's ordering operator on the two
 * constant operands. Undecidable cases throw ComparisonFailedException.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableMap;

import java.util.LinkedList;

/**
 * "Not equal" comparison (NOT x.A = expr)
 */
final class NotEqualComparison implements Comparison {

	private Attribute2 attribute;
	private Expression2 expression;

	NotEqualComparison(Attribute2 a, Expression2 v) {
		attribute = a;
		expression = v;
	}

	Attribute2 getAttribute() {
		return attribute;
	}

	@Override
	public boolean isNegated() {
		return false;
	}

	@Override
	public String getAttributeName() {
		// The attribute is named by its reference's domain name, the same key matches uses to
		// fetch the row value.
		return attribute.getReference().getDomainName();
	}


	@Override
	public boolean matches(Tuple2 row, Transaction transaction, IntersectableMap map, IntersectableMap otherMap) {
		// True when the values differ by equals: expression 5 against a row value of 7 gives true,
		// 5 against 5 gives false.
		return !expression.resolveValue(transaction, map).equals(row.attributeValue(attribute.getReference().getDomainName()));
	}

	@Override
	public ImpliesResult evaluateAgainst(Comparison other, Transaction transaction) throws ComparisonFailedException, ConstraintViolationException2 {
		if (other instanceof AttributeComparison) {
			// Reuses the other comparison's check against this one and turns the answer around
			// with inverse().
			return ((AttributeComparison) other).checkPredicate(this, transaction).inverse();
		} else if (other instanceof NotEqualComparison) {
			NotEqualComparison neq = (NotEqualComparison) other;
			if (((expression).isSimple() && neq.getRightOperand().isSimple())) {
				// Both operands are simple, so they are resolved with a null transaction and map;
				// equal values give IMPLIES_TRIVIALLY, different ones COMPATIBLE.
				TypedValue value = (expression).resolveValue(null, null);
				TypedValue otherValue = neq.getRightOperand().resolveValue(null, null);
				if (value.equals(otherValue)) {
					return ImpliesResult.IMPLIES_TRIVIALLY;
				} else {
					return ImpliesResult.COMPATIBLE;
				}
			} else if (((expression) instanceof ColumnReference) && (neq.expression instanceof ColumnReference)) {
				String parentCol = ((ColumnReference) expression).getIdentifier();
				String myCol = ((ColumnReference) neq.expression).getIdentifier();
				// Two column references decide only when they name the same column; different
				// columns throw ComparisonFailedException.
				if (parentCol.equals(myCol)) {
					return ImpliesResult.IMPLIES_TRIVIALLY;
				} else {
					throw new ComparisonFailedException();
				}
			} else {
				throw new ComparisonFailedException();
			}
		} else if (other instanceof GreaterThanComparison) {
			GreaterThanComparison gt = (GreaterThanComparison) other;
			if ((expression.isSimple() && gt.getRightOperand().isSimple())) {
				TypedValue value = (expression).resolveValue(null, null);
				TypedValue otherValue = gt.getRightOperand().resolveValue(null, null);
				AbstractDataType type = value.getPossRep();
				try {
					OperatorImplementation op = type.getOrderSpec();
					LinkedList args = new LinkedList();
					// The ordering operator comes from the type of this side's value and gets the
					// other operand first, this one second; a true result gives IMPLIED_TRIVIALLY.
					args.addLast(otherValue);
					args.addLast(value);
					if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) op.invoke(args, transaction).getValue())) {
						return ImpliesResult.IMPLIED_TRIVIALLY;
					}
				} catch (ServerAbortException re) {
					// Rewrapped as ExecutionException, which must be unchecked since
					// evaluateAgainst does not declare it.
					throw new ExecutionException(re);
				}
				// When the operator returns false, equal values still give IMPLIED_TRIVIALLY; only
				// unequal ones are COMPATIBLE.
				if (value.equals(otherValue)) {
					return ImpliesResult.IMPLIED_TRIVIALLY;
				} else {
					return ImpliesResult.COMPATIBLE;
				}
			} else {
				throw new ComparisonFailedException();
			}
		} else if (other instanceof GreaterOrEqualComparison) {
			GreaterOrEqualComparison ge = (GreaterOrEqualComparison) other;
			if ((expression.isSimple() && ge.getRightOperand().isSimple())) {
				TypedValue value = (expression).resolveValue(null, null);
				TypedValue otherValue = ge.getRightOperand().resolveValue(null, null);
				AbstractDataType type = value.getPossRep();
				try {
					OperatorImplementation op = type.getOrderSpec();
					LinkedList args = new LinkedList();
					args.addLast(otherValue);
					args.addLast(value);
					if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) op.invoke(args, transaction).getValue())) {
						return ImpliesResult.IMPLIED_TRIVIALLY;
					}
				} catch (ServerAbortException re) {
					throw new ExecutionException(re);
				}
				// Unlike the greater-than branch there is no equality fallback: a false operator
				// result always gives COMPATIBLE.
				return ImpliesResult.COMPATIBLE;
			} else {
				throw new ComparisonFailedException();
			}
		} else if (other instanceof LessOrEqualComparison) {
			LessOrEqualComparison le = (LessOrEqualComparison) other;
			if ((expression.isSimple() && le.getRightOperand().isSimple())) {
				TypedValue value = (expression).resolveValue(null, null);
				TypedValue otherValue = le.getRightOperand().resolveValue(null, null);
				AbstractDataType type = value.getPossRep();
				try {
					OperatorImplementation op = type.getOrderSpec();
					LinkedList args = new LinkedList();
					// Argument order is reversed here: this operand first, the other second.
					args.addLast(value);
					args.addLast(otherValue);
					if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) op.invoke(args, transaction).getValue())) {
						return ImpliesResult.IMPLIED_TRIVIALLY;
					}
				} catch (ServerAbortException re) {
					throw new ExecutionException(re);
				}
				if (value.equals(otherValue)) {
					return ImpliesResult.IMPLIED_TRIVIALLY;
				} else {
					return ImpliesResult.COMPATIBLE;
				}
			} else {
				throw new ComparisonFailedException();
			}
		} else if (other instanceof AttributeEquality) {
			AttributeEquality eq = (AttributeEquality) other;
			if ((expression.isSimple() && eq.getRightOperand().isSimple())) {
				TypedValue value = (expression).resolveValue(null, null);
				TypedValue otherValue = eq.getRightOperand().resolveValue(null, null);
				AbstractDataType type = value.getPossRep();
				try {
					OperatorImplementation op = type.getOrderSpec();
					LinkedList args = new LinkedList();
					args.addLast(otherValue);
					args.addLast(value);
					// Same argument order as greater-than, but like greater-or-equal a false
					// result gives COMPATIBLE without checking equality.
					if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) op.invoke(args, transaction).getValue())) {
						return ImpliesResult.IMPLIED_TRIVIALLY;
					}
				} catch (ServerAbortException re) {
					throw new ExecutionException(re);
				}
				return ImpliesResult.COMPATIBLE;
			} else {
				throw new ComparisonFailedException();
			}
		} else {
			// Any comparison kind not handled above is rejected with an unchecked exception naming
			// its class.
			throw new UnsupportedOperationException("Unexpected attributecomparison type " + other.getClass().getName());
		}
	}

	@Override
	public boolean isSatisfiedBy(Row row) {
		return false;
	}

	@Override
	public Comparison negate() {
		// The negation is an AttributeComparison over the same attribute and expression.
		return new AttributeComparison(attribute, expression);
	}

	@Override
	public Comparison withAttribute(Attribute2 a2) {
		// Moves the comparison onto another attribute, keeping the same expression object.
		return new NotEqualComparison(a2, expression);
	}

	@Override
	public Expression2 getRightOperand() {
		return expression;
	}

	@Override
	public void applyToBuffer(ScalarValueBuffer buffer, Row row) {
	}

	@Override
	public String toString() {
		// Shows the class name and expression text only; the attribute does not appear.
		return NotEqualComparison.class.getSimpleName() + ":" + expression.getExpressionText();
	}
}
