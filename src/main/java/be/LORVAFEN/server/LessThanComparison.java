package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeIsNotOrderedException;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.InternalErrorException;

import java.util.LinkedList;
import java.util.Map;

/**
The comparison of an attribute with an expression using <.
*/
final class LessThanComparison
	implements Constraint
{
	// Expression holding the attribute
	private AttributeExpression attribute;

	// The expression to compare with
	private BaseExpression expression;

	/**
	Construct the comparison.
	*/
	LessThanComparison(AttributeExpression attr, BaseExpression expr)
	{
		attribute = attr;
		expression = expr;
	}

	/**
	Return the name identifier of the attribute.
	*/
	@Override
	public NameIdentifier getNameIdentifier()
	{
		return NameIdentifier.get(attribute.getExpressionText());
	}

	/**
	Check the implication between this comparison and the given constraint.
	*/
	@Override
	public ImplicationResult checkImplication(Constraint constraint, Transaction trans)
		throws ServerException, CommandAbortedException
	{
		// Check what kind of comparison this is
		if (constraint instanceof EqualityComparison)
		{
			// Invert the check
			return ((EqualityComparison) constraint).checkImplication(this, trans).invert();
		}
		else if (constraint instanceof ValueComparison)
		{
			// Invert the check
			return ((ValueComparison) constraint).checkImplication(this, trans).invert();
		}

		// Another less than comparison
		else if (constraint instanceof LessThanComparison)
		{
			// Both sides must be literals; otherwise CommandAbortedException says the implication
			// cannot be decided here.
			LessThanComparison other = (LessThanComparison) constraint;
			
			// Bail out if it is not possible
			if (!expression.isLiteral() || !other.toExpression().isLiteral())
				throw new CommandAbortedException();

			// Retrieve the values of the expressions
			ValueBuffer leftValue = expression.evaluate(null, null);
			// Null transaction and bindings are only enough because both sides are literals.
			ValueBuffer rightValue = other.getEvaluator(trans).evaluate(null, null);
			try
			{
				// Store in a list
				LinkedList lst = new LinkedList();
				// The ordering operator gets this value first and the other second, the same order
				// isSatisfiedBy uses for the < test.
				lst.addLast(leftValue);
				lst.addLast(rightValue);

				// Compare values
				if (DbmsBooleanImplementation.getJavaBoolean(expression.getReturnTypeImplementation() .getOrderingOperatorImplementation() .executeOperator(lst)))
					return ImplicationResult.IMPLIES_TRIVIALLY;
				else
					return ImplicationResult.IMPLIED_TRIVIALLY;
			}
			catch (TypeIsNotOrderedException ex)
			{
				// An unordered type here is treated as an internal error, not a user error.
				throw new InternalErrorException(ex);
			}
		}

		// A less or equal comparison: the result depends on the
		// values given as literals.
		else if (constraint instanceof LessOrEqualComparison)
		{
			LessOrEqualComparison other = (LessOrEqualComparison) constraint;

			// Bail out if it is not possible
			if (!expression.isLiteral() || !other.toExpression().isLiteral())
				throw new CommandAbortedException();

			// Retrieve the values of the expressions
			ValueBuffer leftValue = expression.evaluate(null, null);
			ValueBuffer rightValue = other.getEvaluator(trans).evaluate(null, null);

			// Compare the result
			try
			{
				// Equal literals count as implying: x < 5 implies x <= 5.
				LinkedList lst = new LinkedList();
				lst.addLast(leftValue);
				lst.addLast(rightValue);
				if (DbmsBooleanImplementation.getJavaBoolean(expression.getReturnTypeImplementation() .getOrderingOperatorImplementation() .executeOperator(lst)))
					return ImplicationResult.IMPLIES_TRIVIALLY;
				else if (leftValue.equals(rightValue))
				{
					// Both expressions are identical
					return ImplicationResult.IMPLIES_TRIVIALLY;
				}
				else
				{
					return ImplicationResult.IMPLIED_TRIVIALLY;
				}
			}
			catch (TypeIsNotOrderedException ex)
			{
				throw new InternalErrorException(ex);
			}
		}

		// Attributecomparisons: either compatible, or an error is raised.
		else if (constraint instanceof AttributeComparison)
		{
			AttributeComparison ac = (AttributeComparison) constraint;

			// Bail out if it is not possible
			if (!expression.isLiteral() || !ac.toExpression().isLiteral())
				throw new CommandAbortedException();

			// Retrieve the values of the expressions
			ValueBuffer leftValue = expression.evaluate(null, null);
			ValueBuffer rightValue = ac.getEvaluator(trans).evaluate(null, null);

			// Compare the result
			try
			{
				LinkedList lst = new LinkedList();
				lst.addLast(leftValue);
				lst.addLast(rightValue);
				// Used only to render the values in the error text.
				PossRepImplementation pri = expression.getReturnTypeImplementation() .getDefaultPossrepImplementation();
				if (DbmsBooleanImplementation.getJavaBoolean(expression.getReturnTypeImplementation() .getOrderingOperatorImplementation() .executeOperator(lst)))
					throw new ServerException(pri.valueToExternalRepresentation(leftValue, null) + "<=" + pri.valueToExternalRepresentation(rightValue, null));
				else if (leftValue.equals(rightValue))
					throw new ServerException(pri.valueToExternalRepresentation(leftValue, null) + "<=" + pri.valueToExternalRepresentation(rightValue, null));
				else
					return ImplicationResult.COMPATIBLE;
			}
			catch (TypeIsNotOrderedException ex)
			{
				throw new InternalErrorException(ex);
			}
		}

		// A greater or equal comparison: either compatible, or an error is raised.
		else if (constraint instanceof GreaterOrEqualComparison)
		{
			// The constraints conflict when this literal is before or equal to the other. For
			// example, x < 5 with x >= 5 or x >= 7 throws; with x >= 3 they are compatible.
			GreaterOrEqualComparison gc = (GreaterOrEqualComparison) constraint;

			// Bail out if it is not possible
			if (!expression.isLiteral() || !gc.toExpression().isLiteral())
				throw new CommandAbortedException();

			// Retrieve the values of the expressions
			ValueBuffer leftValue = expression.evaluate(null, null);
			ValueBuffer rightValue = gc.getEvaluator(trans).evaluate(null, null);

			// Compare the result
			try
			{
				LinkedList lst = new LinkedList();
				lst.addLast(leftValue);
				lst.addLast(rightValue);
				PossRepImplementation pri = expression.getReturnTypeImplementation() .getDefaultPossrepImplementation();
				if (DbmsBooleanImplementation.getJavaBoolean(expression.getReturnTypeImplementation() .getOrderingOperatorImplementation() .executeOperator(lst)))
					throw new ServerException(pri.valueToExternalRepresentation(leftValue, null) + "<=" + pri.valueToExternalRepresentation(rightValue, null));
				else if (leftValue.equals(rightValue))
					throw new ServerException(pri.valueToExternalRepresentation(leftValue, null) + "<=" + pri.valueToExternalRepresentation(rightValue, null));
				else
					return ImplicationResult.COMPATIBLE;
			}
			catch (TypeIsNotOrderedException ex)
			{
				throw new InternalErrorException(ex);
			}
		}

		// Any other constraint kind is rejected.
		throw new UnsupportedOperationException("Unexpected attributecomparison type " + constraint.getClass().getName());
	}

	/**
	Return the complement of this comparison.
	*/
	@Override
	public Constraint getComplement()
	{
		// not (x < e) is x >= e, on the same attribute and expression.
		return new GreaterOrEqualComparison(attribute, expression);
	}

	/**
	Return the expression that is compared with.
	*/
	@Override
	public BaseExpression toExpression()
	{
		return expression;
	}

	/**
	Return the compiled expression.
	*/
	@Override
	public CompiledExpression getEvaluator(Transaction trans)
	{
		return expression.compileValue(trans);
	}

	/**
	This comparison is not restrictive.
	*/
	@Override
	public boolean isRestrictive()
	{
		return false;
	}

	/**
	Substitute this attribute.
	*/
	@Override
	public Constraint substitute(AttributeExpression substExpr)
	{
		return new LessThanComparison(substExpr, expression);
	}

	/**
	Check if the tuple and current transaction satisfy the condition.
		
	@param tb The tuple to check.
	@param trans The transaction to check.
	@param bindings Map for binding parameter references to values.
	@return True if the condition is met.
	*/
	@Override
	public boolean isSatisfiedBy(TupleBuffer tb, Transaction trans, Map bindings)
	{
		try
		{
			// Store in a list
			LinkedList list = new LinkedList();
			list.addLast(tb.valueBuffer(getNameIdentifier()));
			// Tuple value first, expression second, giving attribute < expression.
			list.addLast(expression.evaluate(trans, bindings));

			// Compare values
			return DbmsBooleanImplementation.getJavaBoolean(attribute.getReturnTypeImplementation() .getOrderingOperatorImplementation() .executeOperator(list));
		}
		catch (TypeIsNotOrderedException ex)
		{
			throw new InternalErrorException(ex);
		}
	}
}
