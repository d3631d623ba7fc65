package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyReadOnlyCollection;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.MyReadOnlyMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Joins each tuple of the first relation with the matching tuples of the
 * second relation. The second relation is re-evaluated for each tuple of the
 * first relation, with that tuple's attribute values bound as parameters, and
 * only matching tuples remain.
 */
final class JoinRelation extends TupleCollectionExpression {

   private CompiledExpression firstSource;
   // Condition applied to the second relation for each tuple
   private ConditionMap attributeCompiledConditions;
   // Attribute names whose values are bound as parameters for each tuple
   private Set equalityAttributes, usingAttributes;
   // The join attributes used when packing the results
   private NameIdentifier[] attributes;
   // Heading used by the join
   private Heading resultHeading;
   // Factory for the result collection
   private CollectionFactory collectionFactory;

   private CompiledExpression secondSource;

   /**
    * -1 means not yet computed; count() fills it on its first call.
    */
   private long cachedSize = -1;

   private long multiplier;

   private String prefix;

   JoinRelation(long multiplier, CompiledExpression firstSource,
         CompiledExpression secondSource,
         ConditionMap attributeCompiledConditions,
         Set equalityAttributes, Set usingAttributes, Heading resultHeading,
         Set joinAttributes, CollectionFactory collectionFactory,
         String prefix) {
      this.firstSource = firstSource;
      this.secondSource = secondSource;
      this.attributeCompiledConditions = attributeCompiledConditions;
      this.equalityAttributes = equalityAttributes;
      this.usingAttributes = usingAttributes;
      this.resultHeading = resultHeading;
      // Elements must be NameIdentifier instances, otherwise toArray throws ArrayStoreException.
      this.attributes = (NameIdentifier[])joinAttributes
            .toArray(new NameIdentifier[0]);
      this.collectionFactory = collectionFactory;
      this.multiplier = multiplier;
      this.prefix = prefix;
   }

   /**
    * Evaluates the second relation for every tuple of the first relation
    */
   @Override
   public TupleCollectionBuffer evaluateToTuples(Transaction trans, Map params) {
      // Sets any given parameters as bindings available to the restrict
      MyReadOnlyCollection fromTuples = ((TupleCollectionBuffer)firstSource
         .evaluate(trans, params)).getTupleBufferCollection();
      // Copied so the per-tuple bindings never alter the caller's map; a null map starts empty.
      Map bindings = (params == null) ? new HashMap() : new HashMap(params);
      // Collects the resulting tuples
      Collection result = collectionFactory.newCollection();
      Set resultPartBuffers = new HashSet();
      // Built once for all tuples; the TreeSet sorts the names by natural order, so the elements
      // must be comparable.
      MyReadOnlyLinkedHashMap compiledOperators = IntervalMapsForHeading
         .getAttributeIntervalOperatorImplementationsMap(resultHeading,
            new LinkedList(new TreeSet(usingAttributes)));
      MyReadOnlyMap compiledMMTypes = IntervalMapsForHeading
         .getAttributeIntervalTypeImplementationsMap(resultHeading,
            new LinkedList(new TreeSet(usingAttributes)));
      // Loops through the tuples and filters the restrict result on every cycle
      for (Iterator it = fromTuples.iterator(); it.hasNext();) {
         // Reads the next element and computes the result to join
         TupleBuffer tt = (TupleBuffer)it.next();
         for (Iterator kt = equalityAttributes.iterator(); kt.hasNext();) {
            NameIdentifier field = (NameIdentifier)kt.next();
            // Keys are "__C" plus prefix plus attribute name; each tuple overwrites the previous
            // tuple's values for the same names.
            bindings.put("__C" + prefix + field.getString(), tt
               .valueBuffer(field));
         }
         for (Iterator kt = usingAttributes.iterator(); kt.hasNext();) {
            NameIdentifier field = (NameIdentifier)kt.next();
            bindings.put("__C" + prefix + field.getString(), tt
               .valueBuffer(field));
         }
         // The second source is evaluated again for every tuple, because its result can depend on
         // the bindings just set.
         MyReadOnlyCollection restriction = RestrictOperation
            .filterTuples(
               ((TupleCollectionBuffer)secondSource.evaluate(trans, bindings))
                  .getTupleBufferCollection(), attributeCompiledConditions,
               bindings, trans).getTupleBufferCollection();
         // A tuple with no matches adds nothing, so an empty first source gives an empty result.
         if (restriction.size() > 0) {
            // The set is reused and holds only the current tuple when packing.
            resultPartBuffers.clear();
            resultPartBuffers.add(tt);
            // Adds the packed join results
            result.addAll(JoinOperation
               .packRangeJoinResults(resultPartBuffers, restriction,
                  compiledOperators, attributes, collectionFactory,
                  compiledMMTypes));
         }
      }
      // Builds the result relation from the collected tuples
      return collectionFactory.toTupleCollection(result);
   }

   @Override
   public long count(Transaction trans) {
      if (cachedSize < 0) {
         // Computed once and then cached; e.g. counts 10 and 4 with multiplier 3 give 10 + 3 * 4 =
         // 22.
         cachedSize = firstSource.count(trans) + multiplier
            * secondSource.count(trans);
      }
      return cachedSize;
   }
}
