/*
 * Accepts a tuple exactly when the relation that the transaction returns for the stored relvar and
 * cascade mode contains it; count always reports 0.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

class RelvarMembershipPredicate implements Filter {

  private Relvar relvarName;

  private CascadeMode selector;

  RelvarMembershipPredicate(Relvar relvarName, CascadeMode select) {
    this.relvarName = relvarName;
    this.selector = select;
  }

  @Override
  public boolean accept(Tuple2 predicateTuple, Transaction aTransaction,
      IntersectableMap parameters, IntersectableMap environmentTuple) {
    return aTransaction.writeRelation(relvarName, selector).containsTuple(predicateTuple);
  }

  @Override
  public long count() {
    return 0;
  }

}
