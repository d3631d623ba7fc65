/*
 * Accepts a tuple when either of two visitors accepts it, trying the one with the lower count
 * first.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

class OrCondition implements Filter {
   private static final double DISCOUNT = 0.85D;
   private TupleVisitor cheaper;
   private TupleVisitor costlier;

   OrCondition(TupleVisitor first, TupleVisitor second) {
      boolean firstCheaper = first.count() < second.count();
      this.cheaper = firstCheaper?first:second;
      this.costlier = firstCheaper?second:first;
   }

   @Override
   public boolean accept(Tuple2 tuple, Transaction transaction, IntersectableMap parameters, IntersectableMap context) {
      // Short-circuit evaluation means the costlier visitor runs only when the cheaper one rejects
      // the tuple.
      return this.cheaper.accept(tuple, transaction, parameters, context) || this.costlier.accept(tuple, transaction, parameters, context);
   }

   @Override
   public long count() {
      // The costlier count is discounted; counts 100 and 200 give 100 + 170 = 270.
      return this.cheaper.count() + (long)(0.85D * (double)this.costlier.count());
   }
}
