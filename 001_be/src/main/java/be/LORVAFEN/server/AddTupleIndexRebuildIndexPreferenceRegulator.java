package be.LORVAFEN.server;

//This class serves as a preference regulator for a scenario involving two actions:
// - "AddTupleIndexAction" 
// - "RebuildIndexAction" 
// Execution logic:
// 1.If the relation variable targeted by "AddTupleIndexAction" matches that of the "RebuildIndexAction",
// 	 and they have the same index name:
// - The preference SECOND_REDUNDANT is returned.
// 2.Otherwise:
// - No preference is returned.

final class AddTupleIndexRebuildIndexPreferenceRegulator extends JoinOperator {

  /**
   * Called only when the first action is an AddTupleIndexAction, as guaranteed by
   * canEvaluateFirst.
   */
  @Override
  Preference compute(final Action action1, final Action action2, final PreferenceContext ctx) {
    AddTupleIndexAction dri = (AddTupleIndexAction) action1;
    RebuildIndexAction rbi = (RebuildIndexAction) action2;
    
    /*
     * If the target relvars and indexes are the same,
     * the AddTupleIndexAction already rebuilds the index.
     */
    if (dri.getRelvarName().equals(rbi.getRelvarName()) && dri.getIndexName().equals(rbi.getIndexName())) {
      return Preference.SECOND_REDUNDANT;
    } else {
          /*
           * When the relvars or indexes are different, no preference is introduced.
        */
      return Preference.NONE;
    }
  }

  @Override
  boolean canEvaluateFirst(final Action action1) {
    if (action1 instanceof AddTupleIndexAction) {
      return true;
    } else {
      return false;
    }
  }

}
