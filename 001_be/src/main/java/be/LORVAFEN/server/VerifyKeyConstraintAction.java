/*
 * Checks one key constraint of a named relvar inside a transaction. The constructor reads the
 * relvar name and a numeric error code from a parameter tuple. prepare must run before verify,
 * because it resolves the relvar and compiles the constraint's expression into a relation operator
 * that verify then evaluates. Any tuple in that operator's result is a violation, and verify
 * reports only the first one.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;

final class VerifyKeyConstraintAction extends Action {

	private TypedValue relvarNameValue;
	private Long errorCode;
	private RelationOperator constraint;
	private Relvar relvar;

	VerifyKeyConstraintAction(Tuple2 params) {
		this.relvarNameValue = params.getValue("RELVARNAME");
		this.errorCode =
			new Long(DbmsLongImplementation.getJavaLong((ScalarValueBuffer)params.getValue("ERRORCODE").getValueBuffer()));
	}
	
	@Override
	void attach(Action child, ActionContext trans) {
		// nothing to attach
	}
	
	String getRelvarName() {
		return relvarNameValue.getStringValue();
	}

	@Override
	void verify(ActionContext trans) {
		// Skips the check when the relvar is not virtual and its index space has no entries, or
		// when prepare found no constraint for the error code.
		if(
			! ((relvar instanceof VirtualRelvar) || ((IndexSpace)relvar).getEntries().size() > 0) ||
			constraint == null
		) {
			return;
		}
		// The compiled expression yields the violating tuples, so an empty result means the key
		// holds.
		Relation violations = (Relation)constraint.bind(trans).evaluate(trans, null, null);
		if(violations.size() > 0) {
			Tuple2 violation = (Tuple2)violations.iterator().next();
			throw new DbmsRuntimeException(
				136L,
				new Object[]{
					errorCode.toString(),
					relvarNameValue,
					violation.toString(),
					AssignmentCommand.instantiatePredicate(constraint.getPredicate(), violation)
				}
			);
		}
	}

	@Override
	void prepare(ActionContext trans) {
		try {
			this.relvar = trans.getRelvar(relvarNameValue);
			this.constraint = (RelationOperator)ExpressionCompiler.compile(
				ServerEngine.keyConstraintExpression(relvar, (Argument)relvar.getErrorsByCode().get(errorCode)),
				trans,
				null,
				null,
				new StringInterner(),
				true
			);
		}
		catch(ConstraintNotFoundException nfe) {
			// ignore a missing constraint
		}
		catch(IndexSpaceNotFoundException irnfe) {
			throw new ExecutionException(irnfe);
		}
		catch(IndexSpaceException irke) {
			throw new ExecutionException(irke);
		}
	}
	
}
