package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;

import java.util.Map;

/**
 * A virtual tuple source for the table with no attributes and a single
 * tuple.
 */
final class TableDeeSource extends TupleCollectionExpression {
	/**
	 * Always yields the shared TABLE_DEE constant. Nothing is computed, so transaction and valueMap are
	 * not read.
	 */
	public TupleCollectionBuffer evaluateToTuples(Transaction transaction,
			Map valueMap) {
		return DbmsRelationImplementation.TABLE_DEE;
	}
	long count(Transaction transaction) {return 0;}

}
