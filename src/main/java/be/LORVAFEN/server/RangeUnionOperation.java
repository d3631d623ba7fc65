/*
 * Evaluates a union that packs interval attributes over two relation buffers, the first and last
 * entries of the preceding-results list. The merge and pack are delegated to the union-using
 * operator, together with the interval maps given at construction.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.UNIONUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class RangeUnionOperation extends ResultSource
{
private final Set allAttributes=new HashSet();
private MyReadOnlyLinkedHashMap operatorImplementations;
private Set unionAttributes;
private Map typeImplementations;

RangeUnionOperation(Set using, MyReadOnlyLinkedHashMap operatorImplementations, Map typeImplementations)
  {
  // The using set is kept by reference, not copied.
  unionAttributes=using;
  this.operatorImplementations=operatorImplementations;
  this.typeImplementations=typeImplementations;
  // Holds the using names plus every attribute that has an entry in the interval operator map.
  allAttributes.addAll(using);
  allAttributes.addAll(operatorImplementations.keySet());
  }

@Override
RelationBuffer evaluate(LinkedList preceding)
  {
  RelationBuffer relBuf1=(RelationBuffer)preceding.getFirst(), relBuf2=(RelationBuffer)preceding.getLast();

  return new RelationBuffer(UNIONUSING_RELATION_RELATION.computeRangeUnionAndPack(relBuf1.getTupleBufferSet(),relBuf2.getTupleBufferSet(),operatorImplementations,typeImplementations,unionAttributes),true);
  }

	@Override
	ValueBuffer createValue()
	{
	return DbmsRelationImplementation.TABLE_DUM;
	}
	
}
