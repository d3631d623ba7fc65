/*
 * Reads a relation variable through the transaction with the given access path. It then projects
 * that relation onto the requested attributes, applying the renamer, through the result factory.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

import java.util.Set;

class RestrictedScan extends Operator2 {
   private AttributeSet renamer;
   private Relvar relation;
   private Set attributes;
   private RelationFactory resultFactory;
   private CascadeMode accessPath;

   RestrictedScan(Relvar relation, Set attributes, AttributeSet renamer, RelationFactory resultFactory, CascadeMode accessPath) {
      this.relation = relation;
      this.attributes = attributes;
      this.renamer = renamer;
      this.resultFactory = resultFactory;
      this.accessPath = accessPath;
   }

   @Override
   public MutableRelation buildRelation(Transaction transaction, IntersectableMap parameters, IntersectableMap context) {
      return ProjectOperator2.projectTuples(transaction.writeRelation(this.relation, this.accessPath), this.attributes, this.renamer, this.resultFactory, transaction, parameters);
   }

   @Override
   public long getCardinality() {
      // The estimate is fixed at zero, independent of how many tuples the relation holds.
      return 0L;
   }
}
