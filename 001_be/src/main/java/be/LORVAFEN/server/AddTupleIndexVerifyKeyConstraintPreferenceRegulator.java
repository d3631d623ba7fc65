package be.LORVAFEN.server;

//This class serves as a preference regulator for a scenario involving two actions:
// - "VerifyKeyConstraintAction"
// - "AddTupleIndexAction"
// Execution logic:
// 1. If the relation variable targeted by "VerifyKeyConstraintAction" matches that of the "AddTupleIndexAction":
// - The preference SECOND_BEFORE_FIRST is returned.
// 2. If the relation variables do not match:
// - No preference is returned.

final class AddTupleIndexVerifyKeyConstraintPreferenceRegulator extends JoinOperator {

  /**
   * The verification is ordered after the index build, likely so the check can use the freshly
   * built index.
   */
  @Override
  Preference compute(final Action action1, final Action action2, final PreferenceContext ctx) {
    VerifyKeyConstraintAction vkc = (VerifyKeyConstraintAction) action1;
    AddTupleIndexAction dri = (AddTupleIndexAction) action2;

    /*
     * If the target relvars are the same,
     * the index is added before the key constraint is verified.
     */
    if (vkc.getRelvarName().equals(dri.getRelvarName())) {
      return Preference.SECOND_BEFORE_FIRST;
    } else {
      /*
       * When the relvars are different, no preference is introduced.
       */
      return Preference.NONE;
    }
  }

  @Override
  boolean canEvaluateFirst(final Action action1) {
    return action1 instanceof VerifyKeyConstraintAction;
  }

}
