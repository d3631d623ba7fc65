/*
 * Computes the symmetric difference of two relations without interval handling. Tuples found only
 * in the first and tuples found only in the second are joined by a plain union. Example: {a,b} and
 * {b,c} give {a,c}.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.MINUS_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.UNION_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyReadOnlySet;

import java.util.LinkedList;

final class PlainSymmetricDifference extends ResultSource {

	@Override
	RelationBuffer evaluate(LinkedList arguments) {
		// The first list element is the left operand and the last is the right one.
		MyReadOnlySet first = ((RelationBuffer)arguments.getFirst()).getTupleBufferSet();
		MyReadOnlySet second = ((RelationBuffer)arguments.getLast()).getTupleBufferSet();
		return new RelationBuffer(
				UNION_RELATION_RELATION.computePlainUnion(
						MINUS_RELATION_RELATION.computePlainDifference(first, second),
						MINUS_RELATION_RELATION.computePlainDifference(second, first)));
	}

	@Override
	ValueBuffer createValue() {
		return DbmsRelationImplementation.TABLE_DUM;
	}
}
