/*
 * Computes the tuples common to two operator results, optionally projected onto requested
 * attributes. The operator with the lower cardinality estimate is evaluated first. If it yields
 * nothing, the other is not evaluated at all. Both helpers iterate the smaller relation and probe
 * the larger one with containsTuple.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Set;

class IntersectOperation extends Operator2 {
   private Operator2 smaller;
   private Operator2 larger;
   private Heading2 heading;
   private Set attributes;
   private RelationFactory resultFactory;

   private static MutableRelation intersectProjected(Relation first, Relation second, Heading2 heading, RelationFactory factory, Set attributes) {
      // With fewer requested attributes than heading attributes, the result heading narrows to
      // those attributes.
      boolean project = attributes.size() < heading.size();
      Heading2 resultHeading = project?(Heading2)heading.intersect(attributes):heading;
      MutableRelation result = factory.createResult(resultHeading);
      Iterator iterator;
      if(first.size() <= second.size()) {
         iterator = first.iterator();

         while(iterator.hasNext()) {
            Tuple2 tuple = (Tuple2)iterator.next();
            if(second.containsTuple(tuple)) {
               // Every match is rebuilt as a new tuple restricted to the requested attributes,
               // even when nothing is projected away.
               Tuple2 projected = new Tuple2(tuple.getValues().intersect(attributes), resultHeading);
               result.addTupleWithoutHeadingCheck(projected);
            }
         }
      } else {
         iterator = second.iterator();

         while(iterator.hasNext()) {
            Tuple2 tuple = (Tuple2)iterator.next();
            if(first.containsTuple(tuple)) {
               Tuple2 projected = new Tuple2(tuple.getValues().intersect(attributes), resultHeading);
               result.addTupleWithoutHeadingCheck(projected);
            }
         }
      }

      return result;
   }

   /**
    * Intersection that keeps whole tuples under the given heading; with sizes 3 and 10 it iterates
    * the 3 tuples and probes the 10.
    */
   static Relation intersect2(Relation first, Relation second, Heading2 heading) {
      Iterator iterator;
      Relation result = new Relation(heading);
      if(first.size() <= second.size()) {
         iterator = first.iterator();

         while(iterator.hasNext()) {
            Tuple2 tuple = (Tuple2)iterator.next();
            if(second.containsTuple(tuple)) {
               result.addTupleWithoutHeadingCheck(tuple);
            }
         }
      } else {
         iterator = second.iterator();

         while(iterator.hasNext()) {
            Tuple2 tuple = (Tuple2)iterator.next();
            if(first.containsTuple(tuple)) {
               result.addTupleWithoutHeadingCheck(tuple);
            }
         }
      }

      return result;
   }

   IntersectOperation(Operator2 first, Operator2 second, Heading2 heading, RelationFactory resultFactory, Set attributes) {
      // The comparison is strict, so on equal estimates second becomes the smaller side.
      boolean firstSmaller = first.getCardinality() < second.getCardinality();
      this.smaller = firstSmaller?first:second;
      this.larger = firstSmaller?second:first;
      this.heading = heading;
      this.resultFactory = resultFactory;
      this.attributes = attributes;
   }

   @Override
   public MutableRelation buildRelation(Transaction transaction, IntersectableMap parameters, IntersectableMap context) {
      Relation smallerResult = (Relation)this.smaller.buildRelation(transaction, parameters, context);
      // An empty smaller side makes the intersection empty, so the larger operator is skipped and
      // an empty relation with the possibly narrowed heading is returned.
      if(smallerResult.size() == 0) {
         return new Relation(this.attributes.size() < this.heading.size()?(Heading2)this.heading.intersect(this.attributes):this.heading);
      } else {
         Relation largerResult = (Relation)this.larger.buildRelation(transaction, parameters, context);
         return intersectProjected(smallerResult, largerResult, this.heading, this.resultFactory, this.attributes);
      }
   }

   @Override
   public long getCardinality() {
      // The estimate is the sum of both inputs' estimates.
      return this.smaller.getCardinality() + this.larger.getCardinality();
   }
}
