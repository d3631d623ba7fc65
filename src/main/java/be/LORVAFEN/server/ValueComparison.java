/*
 * Constraint that an attribute's value differs from a value expression. A tuple satisfies it when
 * the expression's value is not equal to the tuple's value for that attribute, and its complement
 * is an EqualityComparison on the same pair. checkImplication handles cases where both values are
 * literals, or, for two ValueComparisons, the same variable. Ordered cases evaluate both literals
 * and apply the ordering operator of this value's type.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeIsNotOrderedException;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.InternalErrorException;

import java.util.LinkedList;
import java.util.Map;

final class ValueComparison implements Constraint {

	ValueComparison(AttributeExpression attribute, BaseExpression value) {
		attributeReference = attribute;
		valueExpression = value;
	}

	@Override
	public NameIdentifier getNameIdentifier() {
		// The attribute's expression text becomes the name identifier, which isSatisfiedBy then
		// uses as the key for reading the tuple's value.
		return NameIdentifier.get(attributeReference.getExpressionText());
	}

	/**
	 * Each supported constraint type has its own branch, and any other type throws
	 * UnsupportedOperationException naming its class. Branches that need literals throw
	 * CommandAbortedException when either side is not one.
	 */
	@Override
	public ImplicationResult checkImplication(Constraint implied, Transaction context) throws ServerException, CommandAbortedException {
		// Equality is handled by asking the EqualityComparison whether it implies this constraint,
		// then inverting that answer.
		if (implied instanceof EqualityComparison)
			return ((EqualityComparison) implied).checkImplication(this, context).invert();
		else if (implied instanceof ValueComparison) {

			ValueComparison vCompare = (ValueComparison) implied;

			// With two literals, equal values make the two constraints identical, giving
			// IMPLIES_TRIVIALLY; different values give only COMPATIBLE.
			if (valueExpression.isLiteral()
					&& vCompare.toExpression().isLiteral()) {
				ValueBuffer vcValue, impliedValue;
				// Literals need no transaction or target variable, which is why both sides are
				// evaluated with null arguments.
				vcValue = valueExpression.evaluate(null, null);
				impliedValue = vCompare.getEvaluator(context).evaluate(null, null);
				if (vcValue.equals(impliedValue))
					return ImplicationResult.IMPLIES_TRIVIALLY;
				else
					return ImplicationResult.COMPATIBLE;
			} else if (valueExpression instanceof VariableReference
					&& vCompare.valueExpression instanceof VariableReference
					&& ((VariableReference) valueExpression).getName().equals(
							((VariableReference) vCompare.valueExpression)
									.getName())) {
				// Two references to the same variable name stand for the same value, so the
				// implication holds without evaluating either side.
				return ImplicationResult.IMPLIES_TRIVIALLY;
			} else
				throw new CommandAbortedException();

		} else if (implied instanceof LessThanComparison) {
			LessThanComparison lessThanComparison = (LessThanComparison) implied;

			if (valueExpression.isLiteral()
					&& lessThanComparison.toExpression().isLiteral()) {
				ValueBuffer vcValue, impliedValue;
				vcValue = valueExpression.evaluate(null, null);
				impliedValue = lessThanComparison.getEvaluator(context).evaluate(null, null);

				AbstractTypeImplementation_V0105 vcValueTypeImpl = valueExpression.getReturnTypeImplementation();
				try {
					// The operator comes from this side's type, and the operands go in as (implied
					// value, this value). A true result, or equal values, gives IMPLIED_TRIVIALLY.
					OperatorImplementation_V0104 vcValueImplOrderingOperator = vcValueTypeImpl.getOrderingOperatorImplementation();
					LinkedList<ValueBuffer> operands = new LinkedList<ValueBuffer>();
					operands.addLast(impliedValue);
					operands.addLast(vcValue);
					if ( DbmsBooleanImplementation.getJavaBoolean(vcValueImplOrderingOperator.executeOperator(operands)) )
						return ImplicationResult.IMPLIED_TRIVIALLY;
					else if ( vcValue.equals( impliedValue ) )
						return ImplicationResult.IMPLIED_TRIVIALLY;
					else
						return ImplicationResult.COMPATIBLE;
				} catch (TypeIsNotOrderedException e) {
					// A literal type with no ordering operator is wrapped and rethrown as
					// InternalErrorException.
					throw new InternalErrorException(e);
				}


			} else
				throw new CommandAbortedException();


		} else if (implied instanceof LessOrEqualComparison) {
			LessOrEqualComparison lessThanOrEqualComparison = (LessOrEqualComparison) implied;

			if (valueExpression.isLiteral()
					&& lessThanOrEqualComparison.toExpression().isLiteral()) {
				ValueBuffer vcValue, impliedValue;
				vcValue = valueExpression.evaluate(null, null);
				impliedValue = lessThanOrEqualComparison.getEvaluator(context).evaluate(null, null);

				AbstractTypeImplementation_V0105 vcValueTypeImpl = valueExpression.getReturnTypeImplementation();
				try {
					OperatorImplementation_V0104 vcValueImplOrderingOperator = vcValueTypeImpl.getOrderingOperatorImplementation();
					LinkedList<ValueBuffer> operands = new LinkedList<ValueBuffer>();
					operands.addLast(impliedValue);
					operands.addLast(vcValue);
					// Same operand order as the less-than branch but with no equality fallback, so
					// equal values that the operator rejects give COMPATIBLE.
					if ( DbmsBooleanImplementation.getJavaBoolean(vcValueImplOrderingOperator.executeOperator(operands)) )
						return ImplicationResult.IMPLIED_TRIVIALLY;
					else
						return ImplicationResult.COMPATIBLE;
				} catch (TypeIsNotOrderedException e) {
					throw new InternalErrorException(e);
				}


			} else
				throw new CommandAbortedException();


		} else if (implied instanceof AttributeComparison) {
			AttributeComparison attributeComparison = (AttributeComparison) implied;

			if (valueExpression.isLiteral()
					&& attributeComparison.toExpression().isLiteral()) {
				ValueBuffer vcValue, impliedValue;
				vcValue = valueExpression.evaluate(null, null);
				impliedValue = attributeComparison.getEvaluator(context).evaluate(null, null);

				AbstractTypeImplementation_V0105 vcValueTypeImpl = valueExpression.getReturnTypeImplementation();
				try {
					OperatorImplementation_V0104 vcValueImplOrderingOperator = vcValueTypeImpl.getOrderingOperatorImplementation();
					LinkedList<ValueBuffer> operands = new LinkedList<ValueBuffer>();
					// Here the operand order is reversed to (this value, implied value), with the
					// same equality fallback as the less-than branch.
					operands.addLast(vcValue);
					operands.addLast(impliedValue);
					if ( DbmsBooleanImplementation.getJavaBoolean(vcValueImplOrderingOperator.executeOperator(operands)) )
						return ImplicationResult.IMPLIED_TRIVIALLY;
					else if ( vcValue.equals( impliedValue ) )
						return ImplicationResult.IMPLIED_TRIVIALLY;
					else
						return ImplicationResult.COMPATIBLE;
				} catch (TypeIsNotOrderedException e) {
					throw new InternalErrorException(e);
				}


			} else
				throw new CommandAbortedException();


		} else if (implied instanceof GreaterOrEqualComparison) {
			GreaterOrEqualComparison greaterThanOrEqualComparison = (GreaterOrEqualComparison) implied;
			if (valueExpression.isLiteral()
					&& greaterThanOrEqualComparison.toExpression().isLiteral()) {
				ValueBuffer vcValue, impliedValue;
				vcValue = valueExpression.evaluate(null, null);
				impliedValue = greaterThanOrEqualComparison.getEvaluator(context).evaluate(null, null);

				AbstractTypeImplementation_V0105 vcValueTypeImpl = valueExpression.getReturnTypeImplementation();
				try {
					OperatorImplementation_V0104 vcValueImplOrderingOperator = vcValueTypeImpl.getOrderingOperatorImplementation();
					LinkedList<ValueBuffer> operands = new LinkedList<ValueBuffer>();
					// Operand order and result mapping match the less-or-equal branch.
					operands.addLast(impliedValue);
					operands.addLast(vcValue);
					if ( DbmsBooleanImplementation.getJavaBoolean(vcValueImplOrderingOperator.executeOperator(operands)) )
						return ImplicationResult.IMPLIED_TRIVIALLY;
					else
						return ImplicationResult.COMPATIBLE;
				} catch (TypeIsNotOrderedException e) {
					throw new InternalErrorException(e);
				}



			} else
				throw new CommandAbortedException();


		} else
			throw new UnsupportedOperationException(
					"Unexpected attributecomparison type "
							+ implied.getClass().getName());
	}

	@Override
	public Constraint getComplement() {
		return new EqualityComparison(attributeReference, valueExpression);
	}

	@Override
	public BaseExpression toExpression() {
		return valueExpression;
	}

	@Override
	public CompiledExpression getEvaluator(Transaction context) {
		return valueExpression.compileValue(context);
	}

	@Override
	public boolean isRestrictive() {
		return false;
	}

	@Override
	public Constraint substitute(AttributeExpression attribute) {
		// Only the attribute changes; the new constraint shares this instance's value expression
		// object.
		return new ValueComparison(attribute, valueExpression);
	}

	private AttributeExpression attributeReference;
	private BaseExpression valueExpression;

	@Override
	public boolean isSatisfiedBy(TupleBuffer bufferedTuple,
			Transaction context,
			Map targetVariable) {
		// True exactly when the two values differ, so a tuple whose attribute equals the
		// expression's value fails. The expression is evaluated against the given context and
		// target variable on each call.
		return !valueExpression.evaluate(context, targetVariable).equals(
				bufferedTuple.valueBuffer(getNameIdentifier()));
	}

	@Override
	public String toString() {
		// Gives the simple class name, a colon and the value's expression text; the attribute is
		// not included.
		return ValueComparison.class.getSimpleName() + ':'
				+ valueExpression.getExpressionText();
	}
}
