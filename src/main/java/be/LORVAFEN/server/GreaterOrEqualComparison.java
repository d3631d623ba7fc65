/*
 * Represents a constraint that holds for a tuple when the type's ordering operator holds for
 * (operand value, attribute value) or the two values are equal. For five of the other comparison
 * classes, checkImplication hands the pair to that other constraint with this one as argument and
 * inverts the answer, so the rules live in the other class. Only a pair of
 * GreaterOrEqualComparison constraints is decided here, and only when both operands are literals.
 * The complement is a LessThanComparison on the same attribute and operand.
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

final class GreaterOrEqualComparison implements Constraint{

	private AttributeExpression expression;

	private BaseExpression operand;
	
	GreaterOrEqualComparison(AttributeExpression expression,BaseExpression operand){
		this.expression = expression;
		this.operand = operand;
	}

	AttributeExpression getExpression(){
		return this.expression;
	}

	@Override
	public NameIdentifier getNameIdentifier(){
		return NameIdentifier.get(this.expression.getExpressionText());
	}

	@Override
	public ImplicationResult checkImplication(Constraint possiblyImplied, Transaction context) throws ServerException, CommandAbortedException{

		if(possiblyImplied instanceof EqualityComparison){
			// The other constraint decides with this one as its argument, and invert turns its
			// answer around to this direction; any exception it throws passes through unchanged.
			return ((EqualityComparison)possiblyImplied).checkImplication(this,context).invert();
		}else if(possiblyImplied instanceof ValueComparison){
			return ((ValueComparison)possiblyImplied).checkImplication(this,context).invert();
		}else if(possiblyImplied instanceof LessThanComparison){
			return ((LessThanComparison)possiblyImplied).checkImplication(this,context).invert();
		}else if(possiblyImplied instanceof LessOrEqualComparison){
			return ((LessOrEqualComparison)possiblyImplied).checkImplication(this,context).invert();
		}else if(possiblyImplied instanceof AttributeComparison){
			return ((AttributeComparison)possiblyImplied).checkImplication(this,context).invert();
		}else if(possiblyImplied instanceof GreaterOrEqualComparison){
			//Can only decide on literal operands
			GreaterOrEqualComparison other = (GreaterOrEqualComparison) possiblyImplied;
			BaseExpression operand2 = other.toExpression(); 
			// Arguments go in as (value2, value1): with an operator that holds for (3, 5), this at
			// 5 and other at 3 gives IMPLIES_TRIVIALLY, equal values do too, and other at 7 gives
			// IMPLIED_TRIVIALLY.
			if(this.operand.isLiteral() && operand2.isLiteral()){
				ValueBuffer value1 = this.operand.evaluate(null,null);
				ValueBuffer value2 = other.getEvaluator(context).evaluate(null,null);
				try {
					LinkedList arguments = new LinkedList();
					arguments.add(value2);
					arguments.add(value1);
					if(DbmsBooleanImplementation.getJavaBoolean(this.operand.getReturnTypeImplementation().getOrderingOperatorImplementation().executeOperator(arguments))){
						return ImplicationResult.IMPLIES_TRIVIALLY;
					}else if(value1.equals(value2)){
						return ImplicationResult.IMPLIES_TRIVIALLY;
					}
					return ImplicationResult.IMPLIED_TRIVIALLY;
				} catch (TypeIsNotOrderedException e) {
					throw new InternalErrorException(e);
				}
			}
			// No same-variable check is made here, so any non-literal operand aborts the command.
			throw new CommandAbortedException();
		}else{
			// Any other Constraint class gets UnsupportedOperationException.
			throw new UnsupportedOperationException("Unexpected attributecomparison type " + possiblyImplied.getClass().getName()); //$NON-NLS-1$
		}
	}

	@Override
	public Constraint getComplement(){
		return new LessThanComparison(this.expression,this.operand);
	}

	@Override
	public BaseExpression toExpression(){
		return this.operand;
	}

	@Override
	public CompiledExpression getEvaluator(Transaction context){
		return this.operand.compileValue(context);
	}

	@Override
	public boolean isRestrictive(){
		// Returns false, unlike EqualityComparison.
		return false;
	}

	@Override
	public Constraint substitute(AttributeExpression expression){
		return new GreaterOrEqualComparison(expression,this.operand);
	}

	@Override
	public boolean isSatisfiedBy(TupleBuffer input, Transaction context, Map memo){
		// The ordering test takes its operator from the attribute expression's type, whereas
		// checkImplication uses the operand's type.
		ValueBuffer attributeValue = input.valueBuffer(this.getNameIdentifier());
		ValueBuffer constraintValue = this.operand.evaluate(context, memo);
		LinkedList arguments;
		try {
			arguments = new LinkedList();
			arguments.add(constraintValue);
			arguments.add(attributeValue);
			if(DbmsBooleanImplementation.getJavaBoolean(this.expression.getReturnTypeImplementation().getOrderingOperatorImplementation().executeOperator(arguments))){
				return true;
			}
			if(constraintValue.equals(attributeValue)){
				return true;
			}
			return false;
		} catch (TypeIsNotOrderedException e) {
			// A TypeIsNotOrderedException is rethrown as InternalErrorException, so an unordered
			// type fails as an internal error rather than as false.
			throw new InternalErrorException(e);
		}
	}
}
