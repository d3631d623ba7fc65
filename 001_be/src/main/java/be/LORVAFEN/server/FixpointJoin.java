/*
 * Computes a fixpoint of a relation joined with itself. Starting from the input tuples, it joins
 * each newly found tuple against the input, matched on renamed attributes, until a pass adds
 * nothing. The operator builds its input from an inner operator created once at construction. It
 * then runs join and projects the result onto the requested attributes through the result factory.
 * The cardinality estimate is simply that of the inner operator.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class FixpointJoin extends Operator2 {
   private Heading2 heading;
   private IntersectableHashMap leftMapping;
   private IntersectableHashMap rightMapping;
   private Operator2 inner;
   private Set attributes;
   private RelationFactory resultFactory;

   /**
    * Returns the input plus every tuple reached by repeated joins. An empty input ends after one
    * pass with an empty result.
    */
   static Relation join(Relation input, IntersectableHashMap leftMapping, IntersectableHashMap rightMapping, Heading2 heading) {
      Relation result = new Relation(heading);
      result.addTuplesWithoutHeadingCheck(input);
      // Groups the input by its values for the rightMapping key attributes, so each pending tuple
      // finds its partners with one map lookup instead of a scan.
      IntersectableMap byKey = input.restrictTo(rightMapping.keySet());
      IntersectableHashMap key = new IntersectableHashMap();
      IntersectableHashMap combined = new IntersectableHashMap();
      // Pending holds only the tuples found in the last pass, so each tuple is extended against
      // the input once rather than on every pass.
      Relation pending = new Relation(heading);
      pending.addTuplesWithoutHeadingCheck(input);
      Relation added = new Relation(heading);

      // repeat until a pass produces no new tuples
      do {
         Iterator pendingIterator = pending.iterator();

         while(pendingIterator.hasNext()) {
            Tuple2 tuple = (Tuple2)pendingIterator.next();
            key.clear();
            Iterator mappingIterator = leftMapping.entrySet().iterator();

            while(mappingIterator.hasNext()) {
               Map.Entry entry = (Map.Entry)mappingIterator.next();
               // Renames each left attribute to its mapped name so the key matches the byKey
               // groups; with mapping {TO: FROM}, a tuple with TO=3 yields the key {FROM=3}.
               key.put((String)entry.getValue(), tuple.attributeValue((String)entry.getKey()));
            }

            Relation matches = (Relation)byKey.get(key);
            if(matches != null) {
               Iterator matchIterator = matches.iterator();

               while(matchIterator.hasNext()) {
                  Tuple2 match = (Tuple2)matchIterator.next();
                  // The joined tuple takes the rightMapping-key attributes from the pending tuple
                  // and the leftMapping-key attributes from the match.
                  combined.putAll(tuple.getValues().intersect(rightMapping.keySet()));
                  combined.putAll(match.getValues().intersect(leftMapping.keySet()));
                  Tuple2 joined = new Tuple2(combined, heading);
                  // Only tuples not yet in the result are added, both to the result and to the
                  // next pass, so the loop ends once no new combination appears.
                  if(!result.containsTuple(joined)) {
                     result.addTupleWithoutHeadingCheck(joined);
                     added.addTupleWithoutHeadingCheck(joined);
                  }
               }
            }
         }

         // The next pass works only on this pass's new tuples.
         pending.clear();
         pending.addTuplesWithoutHeadingCheck(added);
         added.clear();
      } while(pending.size() > 0);

      return result;
   }

   static MutableRelation joinProjected(Relation input, IntersectableHashMap leftMapping, IntersectableHashMap rightMapping, Heading2 heading, RelationFactory factory, Set attributes) {
      // Projection is needed only when the heading has attributes that were not requested.
      boolean project = heading.size() > attributes.size();
      Heading2 resultHeading = project?(Heading2)heading.intersect(attributes):heading;
      MutableRelation result = factory.createResult(resultHeading);
      // The fixpoint runs over the full heading, because the joins need every attribute;
      // projection is applied only afterwards.
      Iterator iterator = join(input, leftMapping, rightMapping, heading).iterator();

      while(iterator.hasNext()) {
         Tuple2 tuple = (Tuple2)iterator.next();
         Tuple2 projected = project?new Tuple2(tuple.getValues().intersect(attributes), resultHeading):tuple;
         result.addTupleWithoutHeadingCheck(projected);
      }

      return result;
   }

   FixpointJoin(RelationOperator source, IntersectableHashMap leftMapping, IntersectableHashMap rightMapping, Heading2 heading, Set attributes, RelationFactory resultFactory, Transaction transaction) {
      try {
         // Builds an operator over every heading attribute with an ordered result factory; a
         // constraint violation while doing so becomes an ExecutionException.
         this.inner = source.createOperator(heading.keySet(), new AttributeSet(), true, transaction, RelationFactory.ORDERED_FACTORY);
      } catch (ConstraintViolationException2 e) {
         throw new ExecutionException();
      }

      this.heading = heading;
      this.rightMapping = rightMapping;
      this.leftMapping = leftMapping;
      this.attributes = attributes;
      this.resultFactory = resultFactory;
   }

   @Override
   public MutableRelation buildRelation(Transaction transaction, IntersectableMap parameters, IntersectableMap context) {
      Relation input = (Relation)this.inner.buildRelation(transaction, parameters, context);
      return joinProjected(input, this.leftMapping, this.rightMapping, this.heading, this.resultFactory, this.attributes);
   }

   @Override
   public long getCardinality() {
      return this.inner.getCardinality();
   }
}
