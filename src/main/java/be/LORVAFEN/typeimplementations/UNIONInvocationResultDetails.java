/*
 * Carries what validating UNION arguments yields: the inherited result details plus the USING
 * attribute names in insertion order.
 */
package be.LORVAFEN.typeimplementations;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Holder class for result details from validation of relational <code>UNION</code> operator arguments.
 */
public class UNIONInvocationResultDetails extends RelationalOperatorInvocationResultDetails {

  private LinkedHashSet usingAttributes;

  public UNIONInvocationResultDetails(Heading h, String str, Collection relationalOperatorImplementations, LinkedHashSet aUsingAttributes) {
    super(h, str, relationalOperatorImplementations);
    usingAttributes = aUsingAttributes;
  }

  /**
   * Returns the stored set itself, so changes made through it show here.
   */
  public final LinkedHashSet getUsingAttributes() {
    return this.usingAttributes;
  }

}
