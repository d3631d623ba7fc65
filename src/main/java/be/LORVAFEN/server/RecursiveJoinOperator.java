package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyCollection;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Operator that computes the transitive closure of a binary relation. 
 */
class RecursiveJoinOperator extends TupleCollectionExpression {
    
    /**
     * Maps an attribute read from the left tuple to the name it is looked up under; for a lookup
     * to hit, those names must be the keys of rightJoinAttributes, on which the input is
     * partitioned.
     */
    private HashMap leftJoinAttributes;
    private HashMap rightJoinAttributes;
    private Map extensions; // NameIdentifier -> BaseExpression
    private CompiledExpression input;
    private Set outputAttributes; // of NameIdentifiers
    private CollectionFactory resultBuilder;
    private ContextChain variableMapper;
    
    RecursiveJoinOperator(CompiledExpression input, HashMap leftJoinAttributes, HashMap rightJoinAttributes, Map extensions, ContextChain variableMapper, Set outputAttributes, CollectionFactory resultBuilder) {
        
        this.input = input;
        this.rightJoinAttributes = rightJoinAttributes;
        this.leftJoinAttributes = leftJoinAttributes;
        this.extensions = extensions; 
        this.variableMapper = variableMapper;
        this.outputAttributes = outputAttributes;
        this.resultBuilder = resultBuilder;
    }
    
    @Override
    public TupleCollectionBuffer evaluateToTuples(Transaction transaction, Map valueMap) {
        
        // STEP 1: evaluate the input expression (this will compute the relation 
        // that will be closed)
        
        MyReadOnlyCollection input = ((TupleCollectionBuffer)this.input.evaluate(transaction, valueMap)).getTupleBufferCollection();
        
        // Projection is needed when the input heading is wider than the output heading. The first
        // tuple stands for all of them, so an empty input skips projection and yields an empty
        // result.
        boolean needProjection = (input.size() > 0) && (((TupleBuffer)input.iterator().next()).getAttributeIdentifierValueMap().size() > this.outputAttributes.size());
        
        // STEP 2: partition the input relation into buckets for the join. 

        Map rightPartition = DbmsRelationImplementation.partitionByIdentifier(input, rightJoinAttributes.keySet());

        Map leftMap = new HashMap();
        Map joinResultMap = new HashMap();
        
        // The closure always contains the input itself; duplicate detection relies on TupleBuffer
        // equality.
        HashSet result = new HashSet(input);
        // The first round joins every input tuple; later rounds join only the tuples first added
        // in the round before. The loop stops once a round adds nothing, so it ends only if the
        // join and extensions yield finitely many distinct tuples.
        HashSet newTuples1 = new HashSet(input);
        HashSet newTuples2 = new HashSet();
        
        // the closure is determined by iteratively performing the join until no new tuples
        // are added to the result.
        // in step i, all combinations of tuples from the input relation and the
        // result tuples from step i-1 (i.e. all the newly inserted tuples resulting from step i-1)
        // are joined. the newly inserted tuples resulting from step i are stored in newTuples1 or newTuples2 
        do {
            
            // find all combinations of the input relation and the newly inserted tuples
            // from step i-1. perform the join and collect the new result tuples in newTuples2
            
            Iterator newTuples1Iterator = newTuples1.iterator();
            
            while (newTuples1Iterator.hasNext()) {
                
                // index into the partitions of step 2
                TupleBuffer leftTuple = (TupleBuffer)newTuples1Iterator.next();
                // Reused for every tuple; cleared so that the lookup key holds only this tuple's
                // values.
                leftMap.clear();
                Iterator j = this.leftJoinAttributes.entrySet().iterator();
                while (j.hasNext()) {
                    Map.Entry e = (Map.Entry)j.next();
                    leftMap.put(e.getValue(), leftTuple.valueBuffer((NameIdentifier)e.getKey()));
                }
                // Null when no input tuple has these values on the partition attributes.
                Collection newRightPartition = (Collection)rightPartition.get(leftMap);

                // if no partition was found for this left tuple, then it cannot participate
                if (newRightPartition == null) {
                    continue;
                }
                    
                Iterator newRightPartitionIterator = newRightPartition.iterator();
                while (newRightPartitionIterator.hasNext()) {
                
                    TupleBuffer rightTuple = (TupleBuffer)newRightPartitionIterator.next();
                    // The joined tuple keeps the outer ends of the chain. E.g. with
                    // leftJoinAttributes {FROM -> TO} and the input partitioned on TO, left tuple
                    // (FROM=b, TO=c) finds right tuple (FROM=a, TO=b) and yields (FROM=a, TO=c).
                    joinResultMap.putAll(new HashMap(MyMap.intersect(leftTuple.getAttributeIdentifierValueMap(), this.rightJoinAttributes.keySet())));
                    joinResultMap.putAll(new HashMap(MyMap.intersect(rightTuple.getAttributeIdentifierValueMap(), this.leftJoinAttributes.keySet())));
                
                    HashMap extensionMap = new HashMap();
                    Iterator i = rightTuple.getAttributeIdentifierValueMap().entrySet().iterator();
                    while (i.hasNext()) {
                        Map.Entry e = (Map.Entry)i.next();
                        // Extensions see the right tuple's attributes under __L__ names and the
                        // left tuple's under __R__ names; in the example above, __L__FROM is a and
                        // __R__TO is c.
                        extensionMap.put(NameIdentifier.get("__L__" + ((NameIdentifier)e.getKey()).getString()), (ValueBuffer)e.getValue());
                    }
                    i = leftTuple.getAttributeIdentifierValueMap().entrySet().iterator();
                    while (i.hasNext()) {
                        Map.Entry e = (Map.Entry)i.next();
                        extensionMap.put(NameIdentifier.get("__R__" + ((NameIdentifier)e.getKey()).getString()), (ValueBuffer)e.getValue());
                    }
                
                    // This must come before the extension loop, because extensions are evaluated
                    // with a null value map and read these values through the context.
                    transaction.putValues(this.variableMapper.getContext(), extensionMap);
                    
                    Iterator extensionIterator = this.extensions.entrySet().iterator();
                    while (extensionIterator.hasNext()) {
                        Map.Entry e = (Map.Entry)extensionIterator.next();
                        // An extension named like a join attribute overwrites that attribute.
                        joinResultMap.put((NameIdentifier)e.getKey(), ((BaseExpression)e.getValue()).evaluate(transaction, null));
                    }
                    
                    TupleBuffer createdTuple = new TupleBuffer(false, joinResultMap);
                
                    // Only tuples not yet in the result go into the next round; this is what lets
                    // the loop stop.
                    if (!result.contains(createdTuple)) {
                        result.add(createdTuple);
                            
                        // try to determine at this point if the new result tuple
                        // participates in the next join 
                        // (i.e. did we "close the loop" with this join or not)
                        boolean fixpoint = true;
                        // fixpoint stays true only when the new tuple closes a cycle, e.g.
                        // (FROM=a, TO=a) from a->b and b->a. Such a tuple is kept in the result
                        // but is not joined again.
                        Iterator tupleMappingsIterator = leftJoinAttributes.entrySet().iterator();
                        while (tupleMappingsIterator.hasNext() && fixpoint) {
                            Map.Entry e = (Map.Entry)tupleMappingsIterator.next();
                            fixpoint &= rightTuple.valueBuffer((NameIdentifier)e.getKey()).equals(leftTuple.valueBuffer((NameIdentifier)e.getValue()));
                        }
                        if (!fixpoint) {
                            newTuples2.add(createdTuple);
                        }
                    }
                }
            }

            // newTuples2 becomes the next round's delta; the two sets are reused rather than
            // reallocated.
            newTuples1.clear();
            newTuples1.addAll(newTuples2);
            newTuples2.clear();
        }
        while (newTuples1.size() > 0);
            
        // STEP 3: collect the results
        Collection finalResult;
        if (needProjection) {
            finalResult = this.resultBuilder.newCollection();
            Iterator iterator = result.iterator();
            while (iterator.hasNext()) {
                TupleBuffer tuple = (TupleBuffer)iterator.next();
                TupleBuffer newTuple = new TupleBuffer(false, MyMap.intersect(tuple.getAttributeIdentifierValueMap(), this.outputAttributes));
                finalResult.add(newTuple);
            }
        }
        else {
            // Without projection, the HashSet itself is handed to resultBuilder.
            finalResult = result;
        }
        return this.resultBuilder.toTupleCollection(finalResult);
    }

    @Override
    public long count(Transaction transaction) {
        // Reports the input expression's count; the closure is not evaluated here.
        return input.count(transaction);
    }
}
