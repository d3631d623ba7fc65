/*
 * Constraint that compares an attribute with an operand expression, using the ordering operator of
 * the attribute's type. checkImplication decides how this constraint relates to another one. For
 * the equality and ordering kinds it asks the other constraint and inverts the answer; for
 * attribute and value comparisons it compares literal operands directly. isSatisfiedBy applies the
 * same ordering operator to a tuple's value, while substitute, getComplement and getEvaluator
 * build related constraints or a compiled operand.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeIsNotOrderedException;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.InternalErrorException;

import java.util.LinkedList;
import java.util.Map;

final class AttributeComparison implements Constraint {
	private AttributeExpression attribute;
	private BaseExpression operand;

	AttributeComparison(AttributeExpression attribute, BaseExpression operand) {
		super();
		this.attribute = attribute;
		this.operand = operand;
	}

	public NameIdentifier getNameIdentifier() {
		return NameIdentifier.get(attribute.getExpressionText());
	}
	
	// return the result of a.imp(b)
	public ImplicationResult checkImplication(Constraint b, Transaction context) throws ServerException, CommandAbortedException {
		// For these four kinds the other constraint computes other.imp(this), and invert turns
		// that into this.imp(other).
		if (b instanceof EqualityComparison) {
			return ((EqualityComparison)b).checkImplication(this, context).invert();
		} else if (b instanceof GreaterOrEqualComparison) {
			return ((GreaterOrEqualComparison)b).checkImplication(this, context).invert();
		} else if (b instanceof LessThanComparison) {
			return ((LessThanComparison)b).checkImplication(this, context).invert();
		} else if (b instanceof LessOrEqualComparison) {
			return ((LessOrEqualComparison)b).checkImplication(this, context).invert();
		} else if (b instanceof AttributeComparison) {
			// AttributeComparison verdicts only possible when operands are literals
			AttributeComparison o = (AttributeComparison)b;
			// Both operands must be literals, because they are then evaluated with no transaction
			// and no parameters (null, null).
			if (this.operand.isLiteral() && o.toExpression().isLiteral()) {
				ValueBuffer thisConstant = operand.evaluate(null, null);
				ValueBuffer otherConstant = o.getEvaluator(context).evaluate(null, null);
				try {
					// The ordering operator gets the other constant first and this constant
					// second. A true result, or equal constants, gives IMPLIES_TRIVIALLY; anything
					// else gives IMPLIED_TRIVIALLY.
					LinkedList valueList = new LinkedList();
					valueList.addLast(otherConstant);
					valueList.addLast(thisConstant);
					if (DbmsBooleanImplementation.getJavaBoolean(operand.getReturnTypeImplementation().getOrderingOperatorImplementation().executeOperator(valueList))) {
						return ImplicationResult.IMPLIES_TRIVIALLY;
					} else if (thisConstant.equals(otherConstant)) {
						return ImplicationResult.IMPLIES_TRIVIALLY;
					} else {
						return ImplicationResult.IMPLIED_TRIVIALLY;
					}
				} catch (TypeIsNotOrderedException e) {
					// A literal compared here is expected to have an ordered type, so a type
					// without ordering is reported as an internal error.
					throw new InternalErrorException(e);
				}
			} else {
				// No verdict is possible here; ConditionMap.addCondition catches this exception
				// and keeps both constraints.
				throw new CommandAbortedException(); // can not calculate
			}
		} else if (b instanceof ValueComparison) {
			// verdicts only possible when operands are literals
			ValueComparison o = (ValueComparison)b;
			// Same literal-only rule as the attribute branch above, applied to a ValueComparison.
			if (this.operand.isLiteral() && o.toExpression().isLiteral()) {
				ValueBuffer thisConstant = operand.evaluate(null, null);
				ValueBuffer otherConstant = o.getEvaluator(context).evaluate(null, null);
				try {
					LinkedList valueList = new LinkedList();
					valueList.addLast(otherConstant);
					valueList.addLast(thisConstant);
					if (DbmsBooleanImplementation.getJavaBoolean(operand.getReturnTypeImplementation().getOrderingOperatorImplementation().executeOperator(valueList))) {
						return ImplicationResult.IMPLIES_TRIVIALLY;
					} else if (thisConstant.equals(otherConstant)) {
						return ImplicationResult.IMPLIES_TRIVIALLY;
					} else {
						return ImplicationResult.IMPLIED_TRIVIALLY;
					}
				} catch (TypeIsNotOrderedException e) {
					throw new InternalErrorException(e);
				}
			} else {
				throw new CommandAbortedException(); // can not calculate
			}
		} else {
			// Any other constraint kind has no implication rule and is rejected.
			throw new UnsupportedOperationException("Unexpected attributecomparison type " + b.getClass().getName()); //$NON-NLS-1$
		}
	}
	
	public Constraint getComplement() {
		return new LessOrEqualComparison(attribute, operand);
	}

	public BaseExpression toExpression() {
		return operand;
	}

	public CompiledExpression getEvaluator(Transaction context) {
		return operand.compileValue(context);
	}
	
	/**
	 * Returning false puts this attribute in ConditionMap.getNegativeNames and makes
	 * ConditionMap.evaluate skip it.
	 */
	public boolean isRestrictive() {
		return false;
	}

	/**
	 * Keeps the operand and only swaps the attribute.
	 */
	public Constraint substitute(AttributeExpression attribute) {
		return new AttributeComparison(attribute, operand);
	}

	public boolean isSatisfiedBy(TupleBuffer candidate, Transaction context, Map parameters) {
		try {
			// The operand value goes first and the candidate's value second; the candidate's value
			// is looked up by the attribute's expression text.
			LinkedList valueList = new LinkedList();
			valueList.addLast(operand.evaluate(context, parameters));
			valueList.addLast(candidate.valueBuffer(getNameIdentifier()));
			return DbmsBooleanImplementation.getJavaBoolean(attribute.getReturnTypeImplementation().getOrderingOperatorImplementation().executeOperator(valueList));
		} catch (TypeIsNotOrderedException e) {
			throw new InternalErrorException(e);
		}
	}
}
