/*
 * Adapts a compiled expression into a two-argument BOOLEAN operator over one user-defined type;
 * UserDefinedType builds one when its tuple carries an ordering expression. executeOperator wraps
 * the first and last arguments as values of that type, binds them as V1 and V2, and evaluates the
 * expression.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;

import java.util.LinkedList;

/**
 * User-defined type ordering operator implementation.
 */
final class UDTOrderingOperatorImplementation implements OperatorImplementation_V0104 {
	private String[] argumentTypeNames;

	private Expression3 expressionEvaluator;
	private UserDefinedType userDefinedType;
	
	UDTOrderingOperatorImplementation(Expression3 expressionEvaluator, UserDefinedType userDefinedType) {
		super();
		this.expressionEvaluator = expressionEvaluator;
		this.userDefinedType = userDefinedType;
		this.argumentTypeNames = new String[]{this.userDefinedType.getTypeName(), this.userDefinedType.getTypeName()};
	}
	
	public ValueBuffer executeOperator(LinkedList arguments) {
		IntersectableHashMap actualParameters = new IntersectableHashMap();
		// With exactly two arguments, getFirst and getLast give the left and right operands; a
		// one-element list would bind the same value to both.
		actualParameters.put("V1", new TypedValue(this.userDefinedType, (ValueBuffer)arguments.getFirst()));
		actualParameters.put("V2", new TypedValue(this.userDefinedType, (ValueBuffer)arguments.getLast()));
		return this.expressionEvaluator.evaluate(null, actualParameters).getValue();
	}

	public String[] getArgumentTypeNames() {
		return this.argumentTypeNames;
	}

	public String getReturnTypeName() {
		return "BOOLEAN";
	}

	public boolean isDeterministic() {
		return true;
	}
}
