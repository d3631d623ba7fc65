/*
 * Computes fixpoint joins whose partner tuples come from re-running an inner operator, with
 * parameters bound from each newly found tuple. Each pass extends only the tuples added in the
 * previous pass and stops once a pass adds nothing. fixpointWithExtras can also subtract and add
 * per-key tuple sets from each inner result before joining. joinOnce seeds that method with the
 * inner operator's own output. The cardinality estimate weights the right operator more heavily
 * than the left.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class NestedFixpointJoin extends Operator2 {
   private IntersectableHashMap leftMapping;
   private Heading2 heading;
   private IntersectableHashMap rightMapping;
   private Operator2 left;
   private Operator2 right;
   private Set attributes;
   private RelationFactory resultFactory;

   /**
    * Evaluates inner once per pending tuple, so the number of inner evaluations equals the number
    * of tuples ever placed in the result, input included.
    */
   private static MutableRelation joinProjectedFixpoint(Relation input, Heading2 heading, IntersectableHashMap leftMapping, IntersectableHashMap rightMapping, Transaction transaction, Operator2 inner, Set attributes, RelationFactory factory) {
      Relation result = new Relation(heading);
      result.addTuplesWithoutHeadingCheck(input);
      IntersectableHashMap parameters = new IntersectableHashMap();
      IntersectableHashMap combined = new IntersectableHashMap();
      Relation pending = new Relation(heading);
      pending.addTuplesWithoutHeadingCheck(input);
      Relation added = new Relation(heading);

      // repeat until a pass produces no new tuples
      do {
         Iterator pendingIterator = pending.iterator();

         while(pendingIterator.hasNext()) {
            Tuple2 tuple = (Tuple2)pendingIterator.next();
            parameters.clear();
            Iterator mappingIterator = leftMapping.entrySet().iterator();

            while(mappingIterator.hasNext()) {
               Map.Entry entry = (Map.Entry)mappingIterator.next();
               String parameterName = (String)entry.getKey();
               String attributeName = (String)entry.getValue();
               // Each mapped attribute becomes a parameter prefixed with __C; mapping {X: A} with
               // A=7 binds __CX=7 for the inner operator.
               parameters.put("__C" + parameterName, tuple.attributeValue(attributeName));
            }

            Relation matches = (Relation)inner.buildRelation(transaction, parameters, (IntersectableMap)null);
            Iterator matchIterator = matches.iterator();

            while(matchIterator.hasNext()) {
               Tuple2 match = (Tuple2)matchIterator.next();
               // Attributes named by leftMapping keys come from the pending tuple, those named by
               // rightMapping keys from the inner result.
               combined.putAll(tuple.getValues().intersect(leftMapping.keySet()));
               combined.putAll(match.getValues().intersect(rightMapping.keySet()));
               Tuple2 joined = new Tuple2(combined, heading);
               // Tuples already in the result are skipped, so the loop ends when a pass finds no
               // new combination.
               if(!result.containsTuple(joined)) {
                  result.addTupleWithoutHeadingCheck(joined);
                  added.addTupleWithoutHeadingCheck(joined);
               }
            }
         }

         pending.clear();
         pending.addTuplesWithoutHeadingCheck(added);
         added.clear();
      } while(pending.size() > 0);

      // Projection runs once after the fixpoint, because each pass needs every heading attribute
      // to bind parameters and test membership.
      boolean project = heading.size() > attributes.size();
      if(project) {
         Heading2 resultHeading = (Heading2)heading.intersect(attributes);
         MutableRelation projected = factory.createResult(resultHeading);
         Iterator resultIterator = result.iterator();

         while(resultIterator.hasNext()) {
            Tuple2 tuple = (Tuple2)resultIterator.next();
            projected.addTupleWithoutHeadingCheck(new Tuple2(tuple.getValues().intersect(attributes), resultHeading));
         }

         return projected;
      } else {
         return result;
      }
   }

   /**
    * Seeds the fixpoint with the inner operator's own result for the given parameters, applying no
    * deletions or insertions.
    */
   static Relation joinOnce(IntersectableHashMap parameters, Heading2 heading, Transaction transaction, IntersectableHashMap resultAttributes, IntersectableHashMap parameterMapping, Operator2 inner) {
      Relation input = (Relation)inner.buildRelation(transaction, parameters, (IntersectableMap)null);
      return fixpointWithExtras(input, heading, transaction, resultAttributes, parameterMapping, inner, (IntersectableMap)null, (IntersectableMap)null);
   }

   static Relation fixpointWithExtras(Relation input, Heading2 heading, Transaction transaction, IntersectableHashMap resultAttributes, IntersectableHashMap parameterMapping, Operator2 inner, IntersectableMap deletedTuples, IntersectableMap insertedTuples) {
      // GroupKey carries the same bound values under the unprefixed parameter names and is the
      // lookup key into the deleted and inserted maps.
      IntersectableHashMap groupKey = new IntersectableHashMap();
      Relation result = new Relation(heading);
      result.addTuplesWithoutHeadingCheck(input);
      IntersectableHashMap parameters = new IntersectableHashMap();
      IntersectableHashMap combined = new IntersectableHashMap();
      Relation pending = new Relation(heading);
      pending.addTuplesWithoutHeadingCheck(input);
      Relation added = new Relation(heading);

      // repeat until a pass produces no new tuples
      do {
         Iterator pendingIterator = pending.iterator();

         while(pendingIterator.hasNext()) {
            Tuple2 tuple = (Tuple2)pendingIterator.next();
            parameters.clear();
            groupKey.clear();
            Iterator mappingIterator = parameterMapping.entrySet().iterator();

            while(mappingIterator.hasNext()) {
               Map.Entry entry = (Map.Entry)mappingIterator.next();
               String parameterName = (String)entry.getKey();
               String attributeName = (String)entry.getValue();
               parameters.put("__C" + parameterName, tuple.attributeValue(attributeName));
               groupKey.put(parameterName, tuple.attributeValue(attributeName));
            }

            Relation matches = (Relation)inner.buildRelation(transaction, parameters, (IntersectableMap)null);
            // Deletions for this key are applied before insertions, so a tuple present in both
            // maps ends up among the matches.
            if(deletedTuples != null && deletedTuples.containsKey(groupKey)) {
               matches = RelationUnion.subtractTuples(matches, (Relation)deletedTuples.get(groupKey), heading);
            }

            if(insertedTuples != null && insertedTuples.containsKey(groupKey)) {
               matches = UnionOperation.union(matches, (Relation)insertedTuples.get(groupKey), heading);
            }

            Iterator matchIterator = matches.iterator();

            while(matchIterator.hasNext()) {
               Tuple2 match = (Tuple2)matchIterator.next();
               // The pending tuple supplies the parameterMapping-key attributes and the match
               // supplies the resultAttributes-key attributes.
               combined.putAll(tuple.getValues().intersect(parameterMapping.keySet()));
               combined.putAll(match.getValues().intersect(resultAttributes.keySet()));
               Tuple2 joined = new Tuple2(combined, heading);
               if(!result.containsTuple(joined)) {
                  result.addTupleWithoutHeadingCheck(joined);
                  added.addTupleWithoutHeadingCheck(joined);
               }
            }
         }

         pending.clear();
         pending.addTuplesWithoutHeadingCheck(added);
         added.clear();
      } while(pending.size() > 0);

      return result;
   }

   NestedFixpointJoin(Operator2 left, Operator2 right, IntersectableHashMap leftMapping, IntersectableHashMap rightMapping, Heading2 heading, Set attributes, RelationFactory resultFactory) {
      this.heading = heading;
      this.leftMapping = leftMapping;
      this.rightMapping = rightMapping;
      this.left = left;
      this.right = right;
      this.attributes = attributes;
      this.resultFactory = resultFactory;
   }

   @Override
   public MutableRelation buildRelation(Transaction transaction, IntersectableMap parameters, IntersectableMap context) {
      Relation input = (Relation)this.left.buildRelation(transaction, parameters, context);
      return joinProjectedFixpoint(input, this.heading, this.leftMapping, this.rightMapping, transaction, this.right, this.attributes, this.resultFactory);
   }

   @Override
   public long getCardinality() {
      // With left estimate 10 and right estimate 4 this gives 10 + 6 × 4 = 34.
      return this.left.getCardinality() + 6L * this.right.getCardinality();
   }
}
