/*
 * Computes a plain set difference: each tuple of the left collection that the right collection
 * does not contain is kept, and is projected onto headingIndex when that index is narrower than
 * the tuples. The right operand is evaluated only when the left one has at least one tuple. The
 * result collection comes from resultFactory.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyCollection;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class NonIntervalDifference extends TupleCollectionExpression {
	private CollectionFactory resultFactory;
	private NameIdentifier[] projectionAttributes;
	private CompiledExpression left;
	private CompiledExpression right;

	NonIntervalDifference(CompiledExpression left, CompiledExpression right, CollectionFactory resultFactory, Set headingIndex) {
		super();
		this.left = left;
		this.right = right;
		this.resultFactory = resultFactory;
		this.projectionAttributes = (NameIdentifier[]) headingIndex.toArray(new NameIdentifier[0]);
	}

	public TupleCollectionBuffer evaluateToTuples(Transaction context, Map buffers) {
		final MyReadOnlyCollection left = ((TupleCollectionBuffer) this.left.evaluate(context, buffers)).getTupleBufferCollection();
		// An empty left side returns TABLE_DUM at once, so the right operand is never evaluated in
		// that case.
		if (left.size() < 1) {
			return DbmsRelationImplementation.TABLE_DUM;
		}
		// Decided from the first left tuple alone, so all left tuples are expected to have the
		// same number of attributes; for example, 2 projection attributes against 3 values gives
		// true.
		final boolean needsProjection = projectionAttributes.length < ((TupleBuffer) left.iterator().next()).getAttributeIdentifierValueMap().size();
		final MyReadOnlyCollection right = ((TupleCollectionBuffer) this.right.evaluate(context, buffers)).getTupleBufferCollection();
		final Collection result = this.resultFactory.newCollection();
		for (Iterator iterator = left.iterator(); iterator.hasNext();) {
			TupleBuffer tuple = (TupleBuffer) iterator.next();
			// Membership is decided by the right collection's contains, that is, by TupleBuffer
			// equality over the whole unprojected tuple.
			if (!right.contains(tuple)) {
				if (needsProjection) {
					// The projected copy keeps only the entries named in projectionAttributes.
					result.add(new TupleBuffer(MyMap.intersect(tuple.getAttributeIdentifierValueMap(), projectionAttributes), 0));	
				} else {
					result.add(tuple);
				}
			}	
		}
		return this.resultFactory.toTupleCollection(result);
	}

	/**
	 * Cost estimate used by createCursor: the sum of both operand counts, not the size of the
	 * result.
	 */
	public long count(Transaction context) {
		return this.left.count(context) + this.right.count(context);
	}
}
