/*
 * Intersects two compiled tuple collections by membership probing. The constructor orders the
 * inputs by their count estimates. Evaluation computes the estimated-smaller input first and
 * returns TABLE_DUM without evaluating the other when it is empty. Otherwise it iterates whichever
 * evaluated collection is really smaller, probes the other with contains, and collects the matches
 * through the buffer factory, projected onto the common attributes when tuples carry more than
 * those.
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

final class HashIntersectionOperation extends TupleCollectionExpression {
    private CompiledExpression smallerInput, largerInput;
    private NameIdentifier[] commonAttributes;
    
    private CollectionFactory bufferFactory;

    HashIntersectionOperation(CompiledExpression input1, CompiledExpression input2, CollectionFactory bufferFactory, Set commonAttributes, Transaction cx ) {        
        // On equal counts input2 becomes the smaller input.
        final boolean isSmaller1 = input1.count(cx) < input2.count(cx);
        this.smallerInput = isSmaller1 ? input1 : input2;
        this.largerInput = isSmaller1 ? input2 : input1;
    
        this.bufferFactory = bufferFactory;
        this.commonAttributes = (NameIdentifier[]) commonAttributes.toArray(new NameIdentifier[0]);
    }
    @Override
    public TupleCollectionBuffer evaluateToTuples(Transaction cx, Map m) {
        final TupleCollectionBuffer s1 = (TupleCollectionBuffer) smallerInput.evaluate(cx, m);
        final MyReadOnlyCollection smaller = s1.getTupleBufferCollection();
        if (smaller.size() == 0)
            return DbmsRelationImplementation.TABLE_DUM;
        final TupleCollectionBuffer s2 = (TupleCollectionBuffer) largerInput.evaluate(cx, m);
        final MyReadOnlyCollection larger = s2.getTupleBufferCollection();
        // Projection is decided once, from the first tuple of the smaller input; e.g. a
        // 3-attribute tuple with 2 common attributes sets cleaveTuples, and each match is then
        // rebuilt holding only those 2.
        boolean cleaveTuples = ((TupleBuffer) smaller.iterator().next()).getAttributeIdentifierValueMap().size() > commonAttributes.length;
        final Collection matches = bufferFactory.newCollection();
        // The construction-time counts are estimates, so the evaluated sizes decide which side is
        // iterated and which is probed.
        if (smaller.size() <= larger.size()) {
            final Iterator it = smaller.iterator();
            while (it.hasNext()) {
                TupleBuffer t = (TupleBuffer) it.next();
                if (larger.contains(t)) {
                    matches.add(cleaveTuples ? new TupleBuffer(MyMap.intersect(t.getAttributeIdentifierValueMap(), commonAttributes), 0) : t);
                }
            }
        }
        else {
            final Iterator it = larger.iterator();
            while (it.hasNext()) {
                TupleBuffer t = (TupleBuffer) it.next();
                if (smaller.contains(t)) {
                    matches.add(cleaveTuples ? new TupleBuffer(MyMap.intersect(t.getAttributeIdentifierValueMap(), commonAttributes), 0) : t);
                }
            }
        }
        return bufferFactory.toTupleCollection(matches);
    }
    @Override
    public long count(Transaction cx) {
        // The estimate is the sum of both input counts, e.g. 10 and 40 give 50.
        return smallerInput.count(cx) + largerInput.count(cx);
    }
}
