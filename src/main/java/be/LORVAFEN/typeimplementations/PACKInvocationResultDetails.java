package be.LORVAFEN.typeimplementations;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Holder class for result details from validation of relational <code>PACK</code> operator arguments.
 */
public class PACKInvocationResultDetails extends RelationalOperatorInvocationResultDetails {

  private LinkedHashSet packAttributes;

  public PACKInvocationResultDetails(Heading h, String str, Collection keyDefs, LinkedHashSet aPackAttributes) {
    super(h, str, keyDefs);
    // The set is stored as passed, not copied, so later changes the caller makes to it show
    // through the getter.
    packAttributes = aPackAttributes;
  }

  /**
   * The pack attributes, in the order given.
   */
  public final LinkedHashSet getPackAttributes() {
    return this.packAttributes;
  }

}
