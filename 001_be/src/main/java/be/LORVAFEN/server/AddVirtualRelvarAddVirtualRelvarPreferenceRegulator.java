/*
 * Decides whether one of two virtual-relvar additions can be dropped by comparing the constraint
 * checks each has gathered. Every error code checked by the second action is removed from the
 * first action's map, and if nothing is left the first action is reported redundant.
 */
package be.LORVAFEN.server;

import java.util.Iterator;
import java.util.Map;

final class AddVirtualRelvarAddVirtualRelvarPreferenceRegulator extends JoinOperator {

  @Override
  Preference compute(final Action action11, final Action action2, final PreferenceContext aRegulatorHelper) {
    AddVirtualRelvarAction add1 = (AddVirtualRelvarAction) action11;
    AddVirtualRelvarAction add2 = (AddVirtualRelvarAction) action2;

    //Constraints also checked by the second action are removed from the first one
    Map thisMap = add1.getErrorCodeExpressions();
    Map thatMap = add2.getErrorCodeExpressions();
    if (thisMap != null && thatMap != null) {
      Iterator iter = thatMap.keySet().iterator();
      while (iter.hasNext()) {
        // This edits the map the first action holds itself, so the first action keeps only the
        // checks the second does not run, even when NONE is returned.
        thisMap.remove(iter.next());
      }
      if (thisMap.size() < 1) {
        return Preference.FIRST_REDUNDANT;
      } else {
        return Preference.NONE;
      }
    } else {
      return Preference.NONE;
    }
  }

  @Override
  boolean canEvaluateFirst(final Action action1) {
    if (action1 instanceof AddVirtualRelvarAction) {
      return true;
    } else {
      return false;
    }
  }

}
