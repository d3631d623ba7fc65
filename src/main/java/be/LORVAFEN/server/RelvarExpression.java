package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.Map;

/**
 * A relational expression: an expression whose value is a relation (a relvar reference, a
 * relation selector or a relational operator invocation). Statements that need a relation value
 * (INQUIRE, the assignments) accept only these and reject anything else with error 342.
 * Its value is the value of its compiled form, and it adds no conditions to a condition map.
 */
abstract class RelvarExpression extends BaseExpression {

	/**
	 * The return type is computed later by createReturnType.
	 */
	RelvarExpression(String text) {
		super(text, null);
	}

	/**
	 * This is used when the return type is already known when the expression is built.
	 */
	RelvarExpression(String text, TypeDeclaration returnType) {
		super(text, returnType);
	}

	/**
	 * A relation value is not a condition on attributes, so nothing is added.
	 */
	@Override
	void applyTo(ConditionMap conditionMap, Transaction transaction) {
	}

	/**
	 * Delegates to the compiled form of the expression.
	 */
	@Override
	ValueBuffer evaluate(Transaction globalTransaction, Map valueMap) {
		// This class keeps nothing compiled. Each evaluation goes through compileValue again with
		// the same transaction.
		return compileValue(globalTransaction).evaluate(globalTransaction, valueMap);
	}

}
