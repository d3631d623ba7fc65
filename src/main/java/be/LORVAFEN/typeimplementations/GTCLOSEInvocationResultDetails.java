package be.LORVAFEN.typeimplementations;

import java.util.Collection;

/**
 * Holder class for result details from validation of relational <code>GTCLOSE</code> operator arguments.
 */
public class GTCLOSEInvocationResultDetails extends RelationalOperatorInvocationResultDetails {

  /**
   * All three values go to the superclass unchanged. This class adds no state of its own.
   */
  public GTCLOSEInvocationResultDetails(Heading h, String str, Collection keyDefs) {
    super(h, str, keyDefs);
  }

}
