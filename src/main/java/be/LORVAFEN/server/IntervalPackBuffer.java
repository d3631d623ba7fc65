/*
 * Projects a source's tuples and then applies interval packing to them. Tuples are first cut down
 * to the requested attributes, then grouped by the heading's non-interval attributes, and each
 * group is packed using the interval operators and types derived from the heading. A static helper
 * does the same projection and packing for a plain tuple collection. When the heading has no
 * interval operators, the projected tuples are returned without packing.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.PACK_RELATION_STRING;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.MyReadOnlySet;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

 final class IntervalPackBuffer extends TupleCollectionExpression {

		private CompiledExpression source;
	
		private MyReadOnlyLinkedHashMap intervalOperators;
	
		private CollectionFactory resultFactory;
	
		private NameIdentifier[] projectAttributes;
		

		private Map intervalTypes;
		private Heading heading;
		
		/**
		 * Projects every tuple onto the heading's attributes into a HashSet, which also removes
		 * duplicates, then packs each group of tuples sharing non-interval values.
		 */
		static Set packIntervalPartitions(Collection tuples, Heading h,
				MyReadOnlyLinkedHashMap intervalOperators,Map intervalTypes) {
	
		 
			Set projectedTuples=new HashSet();
		
			for (Iterator i=tuples.iterator();i.hasNext();) {
	
				Map m=MyMap.intersect(((TupleBuffer)i.next()).getAttributeIdentifierValueMap(),
						h.getAttributeNameIdentifiers());
				projectedTuples.add(new TupleBuffer(m,0));
				
				
			}
			
			
			Set result;
			// Without interval operators nothing is packed, and the projected set itself is
			// returned.
			if (intervalOperators.size()>0) {
		
				result=new HashSet();

				
			for (Iterator i=DbmsRelationImplementation.partitionByIdentifier(projectedTuples, h.getAllNonIntervalTypedAttributeNameIdentifiers()).entrySet().iterator();i.hasNext();) {
				result.addAll(PACK_RELATION_STRING.packPartition(
						(Collection) ((Map.Entry) i.next()).getValue(),
	intervalOperators, intervalTypes));
			}

			}
			else {
				result=projectedTuples;
			}
			return result;
			
		}

		
		
		
		
		
		
		
	
		
		/**
		 * Both maps are built from the heading's interval-typed attributes, so the packing step
		 * always works on the full heading rather than on the requested projection.
		 */
		IntervalPackBuffer(CompiledExpression source, Heading h, CollectionFactory resultFactory, Set projectAttributes, boolean duplicateElimination) {
			this.source=source;
			this.heading=h;
			this.intervalOperators=IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(h, h.getAllIntervalTypedAttributeNameIdentifiersList());
			
			this.resultFactory = resultFactory;
			this.projectAttributes = (NameIdentifier[]) projectAttributes.toArray(new NameIdentifier[0]);
		
			this.intervalTypes=IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(h, h.getAllIntervalTypedAttributeNameIdentifiersList());

		}
	
		
		/**
		 * The argument is first partitioned on the equality of non-interval typed attributes, thereafter interval packing is applied to the groups.
		 */
		@Override
		public TupleCollectionBuffer evaluateToTuples(Transaction ec, Map vars) {
			
			
			Collection sourceTuples=((TupleCollectionBuffer) source.evaluate(ec, vars)).getTupleBufferCollection();
			// As elsewhere, only the first tuple's width decides the truncation: for example, 4
			// source attributes and 3 requested gives true, and an empty source gives false.
			boolean truncate=(sourceTuples.size()>0 && projectAttributes.length < ((TupleBuffer) sourceTuples.iterator().next()).getAttributeIdentifierValueMap().size());
			

			
			Collection projectedTuples=resultFactory.newCollection();
			
			for (Iterator i=sourceTuples.iterator();i.hasNext();) {
				TupleBuffer orig=(TupleBuffer) i.next();
				if (truncate) {
					projectedTuples.add(new TupleBuffer(MyMap.intersect(orig.getAttributeIdentifierValueMap(), projectAttributes),0));
				}
				else {
					projectedTuples.add(orig);
				}
				
			}

			Collection r=projectedTuples;
			
			MyReadOnlySet nonIntervalAttributes = heading.getAllNonIntervalTypedAttributeNameIdentifiers();
			
			
			// The null check lets an absent operator map fall through to returning the projected
			// tuples unchanged.
			if (intervalOperators!=null&&intervalOperators.size()>0) {

				r=resultFactory.newCollection();
								
				// Tuples that agree on every non-interval attribute form one group, and each group
				// is packed separately before the packed tuples are added to a fresh collection.
				for (Iterator i=DbmsRelationImplementation.partitionByIdentifier(projectedTuples, nonIntervalAttributes).entrySet().iterator();i.hasNext();) {
					r.addAll(PACK_RELATION_STRING.packPartition(
							(Collection) ((Map.Entry) i.next()).getValue(),
				intervalOperators, intervalTypes));
				}
				
			}
			
			return resultFactory.toTupleCollection(r);
	
			
		}
	
	
		@Override
		public long count(Transaction ec) {
			// The source count is reported, not the packed size.
			return source.count(ec);
		}

	
	

}
