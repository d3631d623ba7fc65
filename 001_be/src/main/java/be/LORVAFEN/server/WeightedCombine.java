/*
 * Joins each group of the left result with the right operator evaluated for that group. The
 * group's key values are bound as __C parameters, the right result is restricted, and it is then
 * naturally joined with the group. The joined tuples are projected onto the requested attributes.
 * The cost estimate adds the right side's estimate scaled by a multiplier given at construction.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class WeightedCombine extends Operator2 {
   private Operator2 left;
   private Operator2 right;
   private Heading2 heading;
   private Set attributes;
   private RelationFactory resultFactory;
   private AttributeSet renamer;
   private long multiplier;

   private static MutableRelation evaluateRenamed(Transaction transaction, Relation input, Operator2 operator, Heading2 heading, IntersectableMap parameters, IntersectableMap context, RelationFactory factory, Set attributes, AttributeSet renamer) {
      // Starts from the caller's parameters so group bindings extend them; a null map starts
      // empty.
      IntersectableHashMap boundParameters = parameters == null?new IntersectableHashMap():new IntersectableHashMap(parameters);
      boolean project = heading.size() > attributes.size();
      Heading2 resultHeading = project?(Heading2)heading.intersect(attributes):heading;
      MutableRelation result = factory.createResult(resultHeading);
      // Groups the left input by the heading's non-key attributes; each group's key map supplies
      // the parameter values.
      Iterator groupIterator = input.restrictTo(heading.getNonKeyNames()).entrySet().iterator();

      while(true) {
         Iterator iterator;
         // Groups whose join comes out empty are skipped, and the result is returned once no group
         // is left.
         do {
            if(!groupIterator.hasNext()) {
               return result;
            }

            Map.Entry group = (Map.Entry)groupIterator.next();
            Map groupKey = (Map)group.getKey();
            iterator = groupKey.entrySet().iterator();

            while(iterator.hasNext()) {
               Map.Entry component = (Map.Entry)iterator.next();
               // Every group key has the same attribute names, so each group overwrites the
               // previous group's bindings.
               boundParameters.put("__C" + ((String)component.getKey()), (TypedValue)component.getValue());
            }

            Relation inner = (Relation)operator.buildRelation(transaction, boundParameters, context);
            inner = (Relation)Evaluator2.restrictTuples(inner, renamer, boundParameters, transaction);
            Relation joined = NaturalJoinOperator.joinWithHeading(heading, (Relation)group.getValue(), inner);
            iterator = joined.iterator();
         } while(!iterator.hasNext());

         while(iterator.hasNext()) {
            Tuple2 tuple = (Tuple2)iterator.next();
            Tuple2 projected = project?new Tuple2(tuple.getValues().intersect(attributes), resultHeading):tuple;
            result.addTupleWithoutHeadingCheck(projected);
         }
      }
   }

   WeightedCombine(Operator2 left, Operator2 right, Heading2 heading, RelationFactory resultFactory, Set attributes, AttributeSet renamer, long multiplier) {
      this.heading = heading;
      this.left = left;
      this.right = right;
      this.renamer = renamer;
      this.resultFactory = resultFactory;
      this.attributes = attributes;
      this.multiplier = multiplier;
   }

   @Override
   public MutableRelation buildRelation(Transaction transaction, IntersectableMap parameters, IntersectableMap context) {
      Relation input = (Relation)this.left.buildRelation(transaction, parameters, context);
      return evaluateRenamed(transaction, input, this.right, this.heading, parameters, context, this.resultFactory, this.attributes, this.renamer);
   }

   @Override
   public long getCardinality() {
      // With left 10, right 5 and multiplier 3, the estimate is 10 + 15 = 25.
      return this.left.getCardinality() + this.multiplier * this.right.getCardinality();
   }
}
