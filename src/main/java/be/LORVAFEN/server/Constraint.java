/*
 * Contract for a named constraint that can be compared with another for implication within a
 * transaction, complemented, turned into an expression or compiled evaluator, given a substitute
 * attribute, and tested against a tuple buffer.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.Map;

interface Constraint {
	boolean isRestrictive();
	NameIdentifier getNameIdentifier();
	ImplicationResult checkImplication(Constraint newConstraint, Transaction transaction) throws ServerException, CommandAbortedException;
	Constraint getComplement();
	BaseExpression toExpression();

	CompiledExpression getEvaluator(Transaction transaction);
	Constraint substitute(AttributeExpression substitute);
	boolean isSatisfiedBy(TupleBuffer tuples, Transaction transaction, Map relVars);
}
