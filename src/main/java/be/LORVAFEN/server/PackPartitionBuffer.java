/*
 * Groups a source's tuples by equal values of the partition attributes, packs each group with the
 * given interval operators and types, and projects the packed tuples to the requested attributes.
 * The results are collected into a HashSet and handed to the factory, and count defers to the
 * source.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.PACK_RELATION_STRING;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

 final class PackPartitionBuffer extends TupleCollectionExpression {

	private CompiledExpression source;

	private Set partitionAttributes;
	
	private MyReadOnlyLinkedHashMap intervalOperators;

	private CollectionFactory resultFactory;

	private NameIdentifier[] projectAttributes;
	

	private Map intervalTypes;
	
	PackPartitionBuffer(CompiledExpression source, MyReadOnlyLinkedHashMap intervalOperators, CollectionFactory resultFactory, Set projectAttributes,Set partitionAttributes,Map intervalTypes) {
		this.source=source;
		this.partitionAttributes=partitionAttributes;
		this.intervalOperators=intervalOperators;
		this.intervalTypes=intervalTypes;
			
		this.resultFactory = resultFactory;
		// The requested attribute set is copied into an array once so each projection can reuse
		// it.
		this.projectAttributes = (NameIdentifier[]) projectAttributes.toArray(new NameIdentifier[0]);

	}

	
	/**
	 * The argument is first partitioned on the equality of the partitionAttributes, thereafter interval packing is applied to the groups.
	 * If the number of projectAttributes provided as argument to the constructor is smaller than the degree of the result before packing, the result is projected to the given attributes.
	 */
	@Override
	public TupleCollectionBuffer evaluateToTuples(Transaction transaction, Map valueMap) {
		
		
		
		
		Collection sourceTuples=((TupleCollectionBuffer) source.evaluate(transaction, valueMap)).getTupleBufferCollection();
		
		// Truncation is decided from the first source tuple before packing, on the assumption that
		// packing keeps the tuple's attribute count.
		boolean truncate=(sourceTuples.size()>0 && projectAttributes.length < ((TupleBuffer) sourceTuples.iterator().next()).getAttributeIdentifierValueMap().size());
		// A HashSet merges tuples that become equal after projection; for example, two packed
		// tuples that differ only in a dropped attribute end up as one.
		Collection result=new HashSet();

		
		for (Iterator partitionIterator=DbmsRelationImplementation.partitionByIdentifier(sourceTuples, partitionAttributes).entrySet().iterator();partitionIterator.hasNext();) {
			
			// Each group is packed independently, so intervals are merged only among tuples that
			// share every partition value.
			Collection c=PACK_RELATION_STRING.packPartition((Collection) ((Map.Entry) partitionIterator.next()).getValue(), intervalOperators,intervalTypes); 
			
			for (Iterator i=c.iterator();i.hasNext();) {
				TupleBuffer orig=(TupleBuffer)i.next();
				
				if (truncate) {
					result.add(new TupleBuffer(MyMap.intersect(orig.getAttributeIdentifierValueMap(), projectAttributes),0));
				}
				else {
					result.add(orig);
				}
				
			}
			
			

			
		}

		return resultFactory.toTupleCollection(result);

		
		
	}

	

	@Override
	long count(Transaction transaction) {
		// The source count is returned, not the size after packing.
		return source.count(transaction);
	}

}
