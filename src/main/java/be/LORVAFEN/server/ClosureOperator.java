/*
 * Computes the transitive closure of the tuple collection produced by a source expression, pairing
 * the left and right attribute maps. evaluateToTuples evaluates the source, passes its tuples
 * through closeTuples, and wraps the result through the CollectionFactory, so the factory decides
 * both the working collection and whether the output is set based or bag based. closeTuples is
 * static and can be used without an operator instance.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TCLOSE_RELATION;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyCollection;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class ClosureOperator extends TupleCollectionExpression {

	private CompiledExpression source;
	private Map leftAttributes;
	private Map rightAttributes;
	private Set attributeSet;
	private CollectionFactory collectionFactory;

	static Collection closeTuples(MyReadOnlyCollection tuples, Map lefts, Map rights, CollectionFactory factory, Set attrs) {
		// we donot need to compute a closure over more attributes than
		// we are actually working with, so we subset if necessary
		boolean subset = false;
		// The width is judged from the first tuple only. An empty input leaves subset false and
		// yields an empty result.
		if(tuples.size() > 0) {
			// Example: tuples with three attributes and attrs of two names make subset true, so
			// each closed tuple is cut down to those two attributes and rewrapped in a new
			// TupleBuffer.
			if(((TupleBuffer) tuples.iterator().next()).getAttributeIdentifierValueMap().size() > attrs.size()) {
				subset = true;
			}
		}

		Collection ret = factory.newCollection();
		Iterator it = TCLOSE_RELATION.computeTclose(tuples, lefts, rights).iterator();
		while(it.hasNext()) {
			TupleBuffer tb = (TupleBuffer) it.next();
			ret.add(subset ? new TupleBuffer(MyMap.intersect(tb.getAttributeIdentifierValueMap(), attrs), 0) : tb);
		}
		return ret;
	}

	ClosureOperator(CompiledExpression source, Map lefts, Map rights, Set atts, CollectionFactory factory) {
		this.source = source;
		this.rightAttributes = rights;
		this.leftAttributes = lefts;
		this.attributeSet = atts;
		this.collectionFactory = factory;
	}

	@Override
	public TupleCollectionBuffer evaluateToTuples(Transaction ctx, Map vars) {
		TupleCollectionBuffer operand = (TupleCollectionBuffer) source.evaluate(ctx, vars);
		return collectionFactory.toTupleCollection(closeTuples(operand.getTupleBufferCollection(), leftAttributes, rightAttributes, collectionFactory, attributeSet));
	}

	@Override
	public long count(Transaction ctx) {
		// Returns the count of the source, not the number of tuples in the closure.
		return source.count(ctx);
	}
}
