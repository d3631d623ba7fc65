/*
 * Projects the tuples of a compiled source expression onto a fixed set of attribute identifiers
 * and gathers them into a collection built by the given factory. Each evaluation decides once,
 * from the first tuple's width, whether tuples must be cut down or can be passed through
 * unchanged; count simply defers to the source.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyCollection;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

 final class AttributeIntersectBuffer extends TupleCollectionExpression {

		private CompiledExpression source;
	
	
		private CollectionFactory resultFactory;
	
		private NameIdentifier[] projectAttributes;
		
		AttributeIntersectBuffer(CompiledExpression source, CollectionFactory resultFactory, Set projectAttributes, boolean duplicateElimination) {
			this.source=source;
		
			
			this.resultFactory = resultFactory;
			// The set is turned into an array once, so every per-tuple intersection can reuse it.
			this.projectAttributes = (NameIdentifier[]) projectAttributes.toArray(new NameIdentifier[0]);
		

		}
	
		
		/**
		 * If the source tuples have more attributes than the projectAttributes, they are projected to the given attributes.
		 */
		@Override
		public TupleCollectionBuffer evaluateToTuples(Transaction ec, Map vars) {
			
			
			MyReadOnlyCollection rvar=((TupleCollectionBuffer) source.evaluate(ec, vars)).getTupleBufferCollection();
			// Only the first tuple is inspected, so all source tuples are taken to share one
			// heading. For example, a first tuple with 3 attributes and 2 project attributes gives
			// true; an empty source gives false.
			boolean truncate=(rvar.size()>0 && projectAttributes.length < ((TupleBuffer) rvar.iterator().next()).getAttributeIdentifierValueMap().size());
			

			Collection r=resultFactory.newCollection();
			
			for (Iterator i=rvar.iterator();i.hasNext();) {
				TupleBuffer orig=(TupleBuffer) i.next();
				
				if (truncate) {
					r.add(new TupleBuffer(MyMap.intersect(orig.getAttributeIdentifierValueMap(), projectAttributes),0));
				}
				else {
					r.add(orig);
				}
				
			}

		return resultFactory.toTupleCollection(r);
				
		}
	
	
		@Override
		public long count(Transaction ec) {
			// The source's count is reported unchanged, even when projection shrinks the result.
			return source.count(ec);
		}

	
	

}
