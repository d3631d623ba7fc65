package be.LORVAFEN.server;

//This class serves as a preference regulator for a scenario involving two actions:
// - "RestructureRecordAction" 
// - "AddTupleConstraintAction." 
//
//Execution logic:
// 1.If the relation variable targeted by "RestructureRecordAction" matches that of the "AddTupleConstraintAction":
// - The preference FIRST_BEFORE_SECOND is returned.
// 2.If the relation variables do not match:
// - No preference is returned.

final class AddTupleConstraintRestructureRecordPreferenceRegulator extends JoinOperator {
/**
 * Only called with a RestructureRecordAction first and an AddTupleConstraintAction second, as
 * canEvaluateFirst admits only that first type; the casts throw ClassCastException otherwise.
 */
@Override
Preference compute(final Action action1, final Action action2, final PreferenceContext ctx) {
    // Relvar names are compared as strings, so case or spacing differences count as different
    // relvars.
    RestructureRecordAction que = (RestructureRecordAction) action1;
    AddTupleConstraintAction odr = (AddTupleConstraintAction) action2;
    
    /* 
     * When the relvar targeted by 
     * RestructureRecordAction is identical to the relvar involved in 
     * AddTupleConstraintAction, the restructuring goes first.
     */
    if (que.getRelvarName().equals(odr.getRelvarName())) {
      return Preference.FIRST_BEFORE_SECOND;
    } else {
      /*
       * When the relvars are different, no preference is introduced.
       */
      return Preference.NONE;
    }
}

  /**
   * Screens the first action before compute is called, so compute may cast it without checking.
   */
  @Override
  boolean canEvaluateFirst(final Action action1) {
    if (action1 instanceof RestructureRecordAction) { 
      return true; }
      
    return false;
  }

}
