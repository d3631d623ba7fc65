/*
 * Evaluates a source expression, groups its tuples by equal values of the partition attributes,
 * and then merges all groups back into one set-backed relation.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

 class DistinctPartitionBuffer extends TupleCollectionExpression {

		private CompiledExpression source;
	
		private Set partitionAttributes;
	
		
		DistinctPartitionBuffer(CompiledExpression source,Set partitionAttributes) {
			this.source=source;
			this.partitionAttributes=partitionAttributes;
				
		}
	
		
		/**
		 * The argument is partitioned on the equality of the partitionAttributes, thereafter the tuples of all groups are collected into one relation.
		 */
		@Override
		public TupleCollectionBuffer evaluateToTuples(Transaction ec, Map vars) {
			
			
			
			
			Collection rvar=((TupleCollectionBuffer) source.evaluate(ec, vars)).getTupleBufferCollection();
			
			// A HashSet, so tuples that are equal end up only once in the result.
			Set result=new HashSet();
	
			
			// Only the groups (the map values) are needed here; the grouping keys are ignored.
			for (Iterator groupIt=DbmsRelationImplementation.partitionByIdentifier(rvar, partitionAttributes).values().iterator();groupIt.hasNext();) {
				
				Collection group=(Collection) groupIt.next();
				
				for (Iterator i=group.iterator();i.hasNext();) {
					result.add(i.next());
					
					
				}
				
				
	
				
			}
	
			// The result is wrapped directly in a RelationBuffer rather than going through a
			// collection factory.
			return new RelationBuffer(result);
	
			
			
		}
	
		
	
		@Override
		public long count(Transaction ec) {
			// The estimate is the source's count, not the size after merging.
			return source.count(ec);
		}
	
	

}
