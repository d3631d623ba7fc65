/*
 * Holds one constraint between two relvars: the names and assignment kinds for both sides, two
 * flags, and an operator compiled from the body text. The constructor validates in order: the
 * right relvar must be updatable, the body must parse to a RELATION-typed expression, and the
 * body's heading must be compatible with the right relvar's heading. It throws a
 * DbmsRuntimeException at the first failure. Every lock hook overridden here is empty.
 */
package be.LORVAFEN.server;

final class ConstraintDefinition2 extends LockBase {
	private Operator2 constraintBody;

	private boolean distinct;

	private boolean flagT;

	private TypedValue leftValue;

	private AssignmentKind leftNu;

	private TypedValue leftCounterpart;

	private TypedValue rightValue;

	private AssignmentKind rightNu;

	private String relvarExpression;

	@Override
	void releaseHolder(Transaction transaction, boolean forced) {
		// intentionally empty
	}

	@Override
	void onWaiterAdded(Transaction newTransaction, boolean exclusive) {
		// intentionally empty
	}

	@Override
	void checkAcquirable(Transaction transaction) {
		// intentionally empty
	}

	@Override
	void checkReleasable(Transaction transaction) {
		// intentionally empty
	}

	@Override
	void onUnlock(Transaction transaction) {
		// intentionally empty
	}

	ConstraintDefinition2(
		TypedValue leftName,
		Relvar leftRelvar,
		AssignmentKind leftNu,
		Relvar rightRelvar,
		AssignmentKind rightNu,
		boolean distinct,
		boolean flagT,
		String body,
		Transaction transaction,
		boolean strict) {

		this.relvarExpression = body;
		// leftValue is the name passed in, while leftCounterpart is the name stored on the left
		// relvar itself; both are kept.
		this.leftValue = leftName;
		this.leftCounterpart = leftRelvar.getRelvarName();
		this.leftNu = leftNu;
		this.rightValue = rightRelvar.getRelvarName();
		// ensure that the right hand side of the constraint is updatable
		if (!rightRelvar.isUpdatable()) {
			throw new DbmsRuntimeException(538L, new Object[] { rightRelvar.getRelvarNameValue(), leftName });
		}
		this.rightNu = rightNu;
		this.distinct = distinct;
		this.flagT = flagT;
		Expression3 expr = Expression3.parse(body, transaction, null, null, new StringInterner(), strict);
		// Compares by identity against the looked-up RELATION type; any other result type fails
		// with 342 carrying the body text.
		if (expr.getScope() != ServerEngine.lookupType("RELATION", null)) {
			throw new DbmsRuntimeException(342L, new String[] { body });
		}
		// The cast relies on the RELATION scope check above.
		RelationOperator rex = (RelationOperator) expr;
		Heading2 leftOperatorHeading = rex.getHeading();
		Heading2 rightRelationHeading = rightRelvar.getRelationHeading();
		// ensure that the left hand side is compatible with the right hand side
		if (!rightRelationHeading.isCompatibleWith(leftOperatorHeading)) {
			throw new DbmsRuntimeException(290L, new Object[] {
				leftOperatorHeading,
				rightRelationHeading,
				rightRelvar });
		}
		// The operator is built with the transaction used during construction.
		constraintBody = rex.buildOperator(transaction);
	}

	final Operator2 getConstraintBody() throws ConstraintViolationException2 {
		// If buildOperator gave no operator, callers get a constraint violation that carries the
		// body text.
		if (constraintBody == null) {
			throw new ConstraintViolationException2(relvarExpression);
		}
		return constraintBody;
	}

	final TypedValue getLeftValue() {
		return leftValue;
	}

	final AssignmentKind getLeftNu() {
		return leftNu;
	}

	final TypedValue getLeftCounterpart() {
		return leftCounterpart;
	}

	final TypedValue getRightValue() {
		return rightValue;
	}

	final AssignmentKind getRightNu() {
		return rightNu;
	}

	final boolean getFlagT() {
		return flagT;
	}

	final boolean isDistinct() {
		return distinct;
	}
}
