/*
 * Represents a constraint that holds for a tuple when the type's ordering operator holds for
 * (attribute value, operand value) or the two values are equal. Its complement is an
 * AttributeComparison on the same attribute and operand. checkImplication hands
 * EqualityComparison, ValueComparison and LessThanComparison partners to those classes and inverts
 * their answer. It decides the three remaining comparison classes itself, only for literal
 * operands, and any pair that is not two literals throws CommandAbortedException.
 */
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

final class LessOrEqualComparison implements Constraint{

	private AttributeExpression expression;

	private BaseExpression operand;
	
	LessOrEqualComparison(AttributeExpression expression,BaseExpression operand){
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
			// answer around; exceptions from that call pass through unchanged.
			return ((EqualityComparison)possiblyImplied).checkImplication(this,context).invert();
		}else if(possiblyImplied instanceof ValueComparison){
			return ((ValueComparison)possiblyImplied).checkImplication(this,context).invert();
		}else if(possiblyImplied instanceof LessThanComparison){
			return ((LessThanComparison)possiblyImplied).checkImplication(this,context).invert();
		}else if(possiblyImplied instanceof LessOrEqualComparison){
			//Can only decide on literal operands
			LessOrEqualComparison other = (LessOrEqualComparison) possiblyImplied;
			BaseExpression operand2 = other.toExpression(); 
			// Arguments go in as (value1, value2): with an operator that holds for (3, 5), this at
			// 3 and other at 5 gives IMPLIES_TRIVIALLY, equal values do too, and other at 1 gives
			// IMPLIED_TRIVIALLY.
			if(this.operand.isLiteral() && operand2.isLiteral()){
				ValueBuffer value1 = this.operand.evaluate(null,null);
				ValueBuffer value2 = other.getEvaluator(context).evaluate(null,null);
				try {
					LinkedList arguments = new LinkedList();
					arguments.add(value1);
					arguments.add(value2);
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
			throw new CommandAbortedException();
		}else if(possiblyImplied instanceof AttributeComparison){
			//Can only decide on literal operands
			AttributeComparison other = (AttributeComparison) possiblyImplied;
			BaseExpression operand2 = other.toExpression(); 
			// Here a holding operator or equal values is reported as a ServerException with the
			// pair joined by <=, e.g. this at 3 and other at 5 gives 3<=5; only when neither holds
			// is COMPATIBLE returned.
			if(this.operand.isLiteral() && operand2.isLiteral()){
				ValueBuffer value1 = this.operand.evaluate(null,null);
				ValueBuffer value2 = other.getEvaluator(context).evaluate(null,null);
				try {
					LinkedList arguments = new LinkedList();
					arguments.add(value1);
					arguments.add(value2);
					// The possible representation is fetched before the test, so it is looked up
					// even on the COMPATIBLE path.
					PossRepImplementation possrep = this.operand.getReturnTypeImplementation().getDefaultPossrepImplementation();
					if(DbmsBooleanImplementation.getJavaBoolean(this.operand.getReturnTypeImplementation().getOrderingOperatorImplementation().executeOperator(arguments))){
						throw new ServerException(possrep.valueToExternalRepresentation(value1, null) + "<=" + possrep.valueToExternalRepresentation(value2, null)); //$NON-NLS-1$
					}else if(value1.equals(value2)){
						throw new ServerException(possrep.valueToExternalRepresentation(value1, null) + "<=" + possrep.valueToExternalRepresentation(value2, null)); //$NON-NLS-1$
					}
					return ImplicationResult.COMPATIBLE;
				} catch (TypeIsNotOrderedException e) {
					throw new InternalErrorException(e);
				}
			}
			throw new CommandAbortedException();
		}else if(possiblyImplied instanceof GreaterOrEqualComparison){
			GreaterOrEqualComparison other = (GreaterOrEqualComparison) possiblyImplied;
			BaseExpression operand2 = other.toExpression(); 
			// Unlike the AttributeComparison branch there is no equality fallback: equal literals
			// such as 4 and 4 return COMPATIBLE, while an operator that holds for (value1, value2)
			// throws with <=.
			if(this.operand.isLiteral() && operand2.isLiteral()){
				ValueBuffer value1 = this.operand.evaluate(null,null);
				ValueBuffer value2 = other.getEvaluator(context).evaluate(null,null);
				try {
					LinkedList arguments = new LinkedList();
					arguments.add(value1);
					arguments.add(value2);
					if(DbmsBooleanImplementation.getJavaBoolean(this.operand.getReturnTypeImplementation().getOrderingOperatorImplementation().executeOperator(arguments))){
						PossRepImplementation possrep = this.operand.getReturnTypeImplementation().getDefaultPossrepImplementation();
						throw new ServerException(possrep.valueToExternalRepresentation(value1, null) + "<=" + possrep.valueToExternalRepresentation(value2, null)); //$NON-NLS-1$
					}
					return ImplicationResult.COMPATIBLE;
				} catch (TypeIsNotOrderedException e) {
					throw new InternalErrorException(e);
				}
			}
			throw new CommandAbortedException();
		}else{
			// Any other Constraint class gets UnsupportedOperationException.
			throw new UnsupportedOperationException("Unexpected attributecomparison type " + possiblyImplied.getClass().getName()); //$NON-NLS-1$
		}
	}

	@Override
	public Constraint getComplement(){
		return new AttributeComparison(this.expression,this.operand);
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
		return false;
	}

	@Override
	public Constraint substitute(AttributeExpression expression){
		return new LessOrEqualComparison(expression,this.operand);
	}

	@Override
	public boolean isSatisfiedBy(TupleBuffer input, Transaction context, Map memo){
		// Arguments go in as (attribute value, operand value), the mirror of
		// GreaterOrEqualComparison; the operator comes from the attribute expression's type.
		ValueBuffer attributeValue = input.valueBuffer(this.getNameIdentifier());
		ValueBuffer constraintValue = this.operand.evaluate(context, memo);
		LinkedList arguments;
		try {
			arguments = new LinkedList();
			arguments.add(attributeValue);
			arguments.add(constraintValue);
			if(DbmsBooleanImplementation.getJavaBoolean(this.expression.getReturnTypeImplementation().getOrderingOperatorImplementation().executeOperator(arguments))){
				return true;
			}
			if(constraintValue.equals(attributeValue)){
				return true;
			}
			return false;
		} catch (TypeIsNotOrderedException e) {
			// An unordered type surfaces as InternalErrorException rather than as a false result.
			throw new InternalErrorException(e);
		}
	}

}
