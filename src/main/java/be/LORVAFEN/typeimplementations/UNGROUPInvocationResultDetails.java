package be.LORVAFEN.typeimplementations;

import java.util.Collection;

/**
 * Holder class for result details from validation of relational <code>UNGROUP</code> operator arguments.
 */
public class UNGROUPInvocationResultDetails extends RelationalOperatorInvocationResultDetails {

  /**
   * Passes all three arguments to the superclass unchanged.
   */
  public UNGROUPInvocationResultDetails(Heading h, String str, Collection keyDefs) {
    super(h, str, keyDefs);
  }

}
