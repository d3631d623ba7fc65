/*
 * Page access strategy that opens left and right space contexts through ServerEngine but refuses
 * updates and evaluation.
 */
package be.LORVAFEN.server;

/**
 * Cursor that is un-updateable and un-evaluatable.
 */
final class UnsupportedOperator extends PageAccessStrategy {

	@Override
	ConcreteSpaceContext createLeft(KeyBuffer definition,
		int rangeType, int comparison, Transaction transaction,
		AccessContext context) {
		return ServerEngine.createLeftSpaceContext(definition, rangeType, comparison,
			transaction, context);
	}

	@Override
	ConcreteSpaceContext createRight(KeyBuffer definition,
		int rangeType, int comparison, Transaction transaction,
		AccessContext context) {
		return ServerEngine.createRightSpaceContext(definition, rangeType, comparison,
			transaction, context);
	}

	/**
	 * Any update through a cursor of this strategy fails with DbmsRuntimeException 162 and no
	 * message arguments; rejectEvaluation fails the same way.
	 */
	@Override
	void rejectUpdate(ConcreteSpaceContext cursor, Transaction transaction) {
		throw new DbmsRuntimeException(162L, new String[0]);
	}

	@Override
	AccessContext rejectEvaluation(DatabasePredicate dbPredicate, Transaction transaction, Transaction context) {
		throw new DbmsRuntimeException(162L, new String[0]);
	}
}
