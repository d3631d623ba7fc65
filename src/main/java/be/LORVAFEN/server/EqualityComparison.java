/*
 * Represents a constraint that an attribute, named by its expression text, equals an operand
 * expression. It answers what the constraint interface asks of it: whether a tuple satisfies it,
 * what its complement is, and how it relates to another comparison on the same attribute.
 * checkImplication branches on the other constraint's class. When both operands are literals it
 * evaluates them without a transaction and decides from value equality or the operand type's
 * ordering operator. When both are references to the same variable it decides by name alone, and
 * otherwise it throws CommandAbortedException. A decision either returns IMPLIES_TRIVIALLY or
 * throws a ServerException whose message shows the two sides joined by an operator.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeIsNotOrderedException;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.InternalErrorException;

import java.util.LinkedList;
import java.util.Map;

final class EqualityComparison implements Constraint{

	/**
	 * The attribute side; its expression text is also the name under which isSatisfiedBy looks the
	 * value up in a tuple.
	 */
	private AttributeExpression expression;

	/**
	 * The value side, returned by toExpression and compiled by getEvaluator; substitute keeps it
	 * and replaces only the attribute.
	 */
	private BaseExpression operand;
	
	EqualityComparison(AttributeExpression expression,BaseExpression operand){
		this.expression = expression;
		this.operand = operand;
	}

	@Override
	public NameIdentifier getNameIdentifier(){
		return NameIdentifier.get(this.expression.getExpressionText());
	}

	@Override
	public ImplicationResult checkImplication(Constraint possiblyImplied, Transaction context) throws ServerException, CommandAbortedException{

		if(possiblyImplied instanceof EqualityComparison){
			//Can only decide on literal operands
			EqualityComparison other = (EqualityComparison) possiblyImplied;
			// toExpression on the other constraint yields its operand, not its attribute; because
			// both operands are checked to be literals first, they are evaluated with no
			// transaction and no memo.
			BaseExpression operand2 = other.toExpression(); 
			if(this.operand.isLiteral() && operand2.isLiteral()){
				ValueBuffer value1 = this.operand.evaluate(null,null);
				ValueBuffer value2 = other.getEvaluator(context).evaluate(null,null);
				// Equal literals, e.g. x = 4 against x = 4, give IMPLIES_TRIVIALLY; 4 against 6
				// raises a ServerException with message 4=6, written in the default possible
				// representation.
				if(value1.equals(value2)){
					return ImplicationResult.IMPLIES_TRIVIALLY;
				}else{
					PossRepImplementation possrep = this.operand.getReturnTypeImplementation().getDefaultPossrepImplementation();
					throw new ServerException(possrep.valueToExternalRepresentation(value1, null) + '=' + possrep.valueToExternalRepresentation(value2, null));
				}
			}else if((this.operand instanceof VariableReference) && (operand2 instanceof VariableReference) && ((VariableReference)this.operand).getName().equals(((VariableReference)operand2).getName())){
				return ImplicationResult.IMPLIES_TRIVIALLY;
			}
			throw new CommandAbortedException();
		}else if(possiblyImplied instanceof ValueComparison){
			BaseExpression operand2 = ((ValueComparison)possiblyImplied).toExpression(); 
			// Against ValueComparison the outcomes swap: equal literals such as 4 and 4 throw with
			// message 4!=4, different literals return IMPLIES_TRIVIALLY, and the same variable on
			// both sides always throws.
			if(this.operand.isLiteral() && operand2.isLiteral()){
				ValueBuffer value1 = this.operand.evaluate(null,null);
				ValueBuffer value2 = operand2.evaluate(null,null);
				if(value1.equals(value2)){
					PossRepImplementation possrep = this.operand.getReturnTypeImplementation().getDefaultPossrepImplementation();
					throw new ServerException(possrep.valueToExternalRepresentation(value1, null) + "!=" + possrep.valueToExternalRepresentation(value2, null)); //$NON-NLS-1$
				}else{
					return ImplicationResult.IMPLIES_TRIVIALLY;
				}
			}else if((this.operand instanceof VariableReference) && (operand2 instanceof VariableReference) && ((VariableReference)this.operand).getName().equals(((VariableReference)operand2).getName())){
				throw new ServerException(this.operand.getExpressionText() + "!=" + operand2.getExpressionText()); //$NON-NLS-1$
			}
			throw new CommandAbortedException();
		}else if(possiblyImplied instanceof LessThanComparison){
			BaseExpression operand2 = ((LessThanComparison)possiblyImplied).toExpression(); 
			// The ordering operator is applied to (value1, value2): if it holds the result is
			// IMPLIES_TRIVIALLY, otherwise the pair is reported with >, e.g. 6>4 when the operator
			// does not hold for (6, 4).
			if(this.operand.isLiteral() && operand2.isLiteral()){
				ValueBuffer value1 = this.operand.evaluate(null,null);
				ValueBuffer value2 = operand2.evaluate(null,null);
				try {
					LinkedList arguments = new LinkedList();
					arguments.add(value1);
					arguments.add(value2);
					if(DbmsBooleanImplementation.getJavaBoolean(this.operand.getReturnTypeImplementation().getOrderingOperatorImplementation().executeOperator(arguments))){
						return ImplicationResult.IMPLIES_TRIVIALLY;
					}
					PossRepImplementation possrep = this.operand.getReturnTypeImplementation().getDefaultPossrepImplementation();
					throw new ServerException(possrep.valueToExternalRepresentation(value1, null) + ">" + possrep.valueToExternalRepresentation(value2, null)); //$NON-NLS-1$
				} catch (TypeIsNotOrderedException e) {
					// A TypeIsNotOrderedException is not passed to the caller as a user error; it
					// is rethrown as InternalErrorException.
					throw new InternalErrorException(e);
				}
			}else if((this.operand instanceof VariableReference) && (operand2 instanceof VariableReference) && ((VariableReference)this.operand).getName().equals(((VariableReference)operand2).getName())){
				throw new ServerException(this.operand.getExpressionText() + ">" + operand2.getExpressionText()); //$NON-NLS-1$
			}
			throw new CommandAbortedException();
		}else if(possiblyImplied instanceof LessOrEqualComparison){
			BaseExpression operand2 = ((LessOrEqualComparison)possiblyImplied).toExpression(); 
			if(this.operand.isLiteral() && operand2.isLiteral()){
				ValueBuffer value1 = this.operand.evaluate(null,null);
				ValueBuffer value2 = operand2.evaluate(null,null);
				// Same test as the LessThanComparison branch plus an equality fallback, so 4
				// against 4 also returns IMPLIES_TRIVIALLY, and the same variable on both sides is
				// accepted.
				AbstractTypeImplementation_V0105 type = this.operand.getReturnTypeImplementation();
				try {
					LinkedList arguments = new LinkedList();
					arguments.add(value1);
					arguments.add(value2);
					if(DbmsBooleanImplementation.getJavaBoolean(type.getOrderingOperatorImplementation().executeOperator(arguments))){
						return ImplicationResult.IMPLIES_TRIVIALLY;
					}else if(value1.equals(value2)){
						return ImplicationResult.IMPLIES_TRIVIALLY;
					}
					PossRepImplementation possrep = this.operand.getReturnTypeImplementation().getDefaultPossrepImplementation();
					throw new ServerException(possrep.valueToExternalRepresentation(value1, null) + ">" + possrep.valueToExternalRepresentation(value2, null)); //$NON-NLS-1$
				} catch (TypeIsNotOrderedException e) {
					throw new InternalErrorException(e);
				}
			}else if((this.operand instanceof VariableReference) && (operand2 instanceof VariableReference) && ((VariableReference)this.operand).getName().equals(((VariableReference)operand2).getName())){
				return ImplicationResult.IMPLIES_TRIVIALLY;
			}
			throw new CommandAbortedException();
		}else if(possiblyImplied instanceof AttributeComparison){
			BaseExpression operand2 = ((AttributeComparison)possiblyImplied).toExpression(); 
			if(this.operand.isLiteral() && operand2.isLiteral()){
				ValueBuffer value1 = this.operand.evaluate(null,null);
				ValueBuffer value2 = operand2.evaluate(null,null);
				try {
					LinkedList arguments = new LinkedList();
					// Arguments go in as (value2, value1), the reverse of the LessThanComparison
					// branch; a failed test is reported with <=, and the same variable on both
					// sides throws with <.
					arguments.add(value2);
					arguments.add(value1);
					if(DbmsBooleanImplementation.getJavaBoolean(this.operand.getReturnTypeImplementation().getOrderingOperatorImplementation().executeOperator(arguments))){
						return ImplicationResult.IMPLIES_TRIVIALLY;
					}
					PossRepImplementation possrep = this.operand.getReturnTypeImplementation().getDefaultPossrepImplementation();
					throw new ServerException(possrep.valueToExternalRepresentation(value1, null) + "<=" + possrep.valueToExternalRepresentation(value2, null)); //$NON-NLS-1$
				} catch (TypeIsNotOrderedException e) {
					throw new InternalErrorException(e);
				}
			}else if((this.operand instanceof VariableReference) && (operand2 instanceof VariableReference) && ((VariableReference)this.operand).getName().equals(((VariableReference)operand2).getName())){
				throw new ServerException(this.operand.getExpressionText() + "<" + operand2.getExpressionText()); //$NON-NLS-1$
			}
			throw new CommandAbortedException();
		}else if(possiblyImplied instanceof GreaterOrEqualComparison){
			BaseExpression operand2 = ((GreaterOrEqualComparison)possiblyImplied).toExpression(); 
			if(this.operand.isLiteral() && operand2.isLiteral()){
				ValueBuffer value1 = this.operand.evaluate(null,null);
				ValueBuffer value2 = operand2.evaluate(null,null);
				try {
					LinkedList arguments = new LinkedList();
					// Reversed arguments as in the AttributeComparison branch, with an equality
					// fallback, so equal literals pass; a failed test is reported with <.
					arguments.add(value2);
					arguments.add(value1);
					if(DbmsBooleanImplementation.getJavaBoolean(this.operand.getReturnTypeImplementation().getOrderingOperatorImplementation().executeOperator(arguments))){
						return ImplicationResult.IMPLIES_TRIVIALLY;
					}else if(value1.equals(value2)){
						return ImplicationResult.IMPLIES_TRIVIALLY;
					}
					PossRepImplementation possrep = this.operand.getReturnTypeImplementation().getDefaultPossrepImplementation();
					throw new ServerException(possrep.valueToExternalRepresentation(value1, null) + "<" + possrep.valueToExternalRepresentation(value2, null)); //$NON-NLS-1$
				} catch (TypeIsNotOrderedException e) {
					throw new InternalErrorException(e);
				}
			}else if((this.operand instanceof VariableReference) && (operand2 instanceof VariableReference) && ((VariableReference)this.operand).getName().equals(((VariableReference)operand2).getName())){
				return ImplicationResult.IMPLIES_TRIVIALLY;
			}
			throw new CommandAbortedException();
		}else{
			// Any other Constraint class gets UnsupportedOperationException, not
			// CommandAbortedException.
			throw new UnsupportedOperationException("Unexpected attributecomparison type " + possiblyImplied.getClass().getName()); //$NON-NLS-1$
		}
	}

	@Override
	public Constraint getComplement(){
		// The complement keeps both the attribute and the operand and only changes the comparison
		// class.
		return new ValueComparison(this.expression,this.operand);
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
		// Returns true, whereas GreaterOrEqualComparison and LessOrEqualComparison return false.
		return true;
	}

	@Override
	public Constraint substitute(AttributeExpression expression){
		return new EqualityComparison(expression,this.operand);
	}

	@Override
	public boolean isSatisfiedBy(TupleBuffer input, Transaction context, Map memo){
		// The operand is evaluated with the transaction and memo, so it may refer to variables;
		// the tuple value is compared with ValueBuffer equality.
		ValueBuffer constraintValue = this.operand.evaluate(context, memo);
		ValueBuffer attributeValue = input.valueBuffer(this.getNameIdentifier());
		return constraintValue.equals(attributeValue);
	}
	
	@Override
	public String toString(){
		// Only the operand text is shown, not the attribute.
		return (EqualityComparison.class.getSimpleName()) + ':'
					+ this.operand.getExpressionText();
	}
}
