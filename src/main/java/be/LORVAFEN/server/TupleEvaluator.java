/*
 * Builds a tuple value at evaluation time. It copies the literal attribute values that were
 * computed ahead of time, adds the result of each compiled attribute expression evaluated against
 * the transaction and variable bindings, and wraps the merged map in a TupleBuffer.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class TupleEvaluator extends CompiledExpression {

	/**
	 * Compiled expression for each attribute that was not literal, keyed by attribute
	 * NameIdentifier.
	 */
	private Map evaluators;
	private HashMap literalValues;

	TupleEvaluator(HashMap staticValues, Map evals) {
		literalValues = staticValues;
		evaluators = evals;
	}
	
	@Override
	ValueBuffer evaluate(Transaction transaction, Map tupleBuffersByVarName) {
		// Copies the literal map so that the puts below never change the shared literal values,
		// which are reused on every evaluation.
		Map valuesByAttrName = new HashMap(literalValues);
		Iterator iter = evaluators.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry mapEntry = (Map.Entry)iter.next();
			NameIdentifier nameId = (NameIdentifier)mapEntry.getKey();
			CompiledExpression cExpr = (CompiledExpression)mapEntry.getValue();
			ValueBuffer value = cExpr.evaluate(transaction, tupleBuffersByVarName);
			// The literal and dynamic key sets are disjoint when built by
			// TupleExpression.compileScalar, so no literal value is overwritten here.
			valuesByAttrName.put(nameId, value);
		}
		return new TupleBuffer(valuesByAttrName,0);
	}

	@Override
	long count(Transaction transaction) {
		return 0;
	}
}
