/*
 * Evaluates a plain union of two relation buffers, taken as the first and last entries of the
 * preceding-results list, and returns a new relation buffer built from their combined tuple sets.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.UNION_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.LinkedList;

final class PlainUnionOperation extends ResultSource
{

@Override
RelationBuffer evaluate(LinkedList preceding)
  {
  // If the list holds a single entry, first and last are the same buffer.
  RelationBuffer relBuf1=(RelationBuffer)preceding.getFirst(), relBuf2=(RelationBuffer)preceding.getLast();

  return new RelationBuffer(UNION_RELATION_RELATION.computePlainUnion(relBuf1.getTupleBufferSet(),relBuf2.getTupleBufferSet()),true);
  }

	@Override
	ValueBuffer createValue()
	{
	return DbmsRelationImplementation.TABLE_DUM;
	}
	
}
