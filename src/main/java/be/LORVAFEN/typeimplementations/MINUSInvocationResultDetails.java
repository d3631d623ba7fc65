/*
 * Extends the relational result details with the set of using attributes obtained when MINUS
 * arguments are validated.
 */
package be.LORVAFEN.typeimplementations;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Holder class for result details from validation of relational <code>MINUS</code> operator arguments.
 */
public class MINUSInvocationResultDetails extends RelationalOperatorInvocationResultDetails {

  private LinkedHashSet usingAttributes;
  
  public MINUSInvocationResultDetails(Heading h, String str, Collection relationalOperatorImplementations, LinkedHashSet aUsingAttributes) {
    super(h, str, relationalOperatorImplementations);
    // Keeps the caller's set itself, not a copy, so later changes to it show through
    // getUsingAttributes.
    usingAttributes = aUsingAttributes;
  }

  public final LinkedHashSet getUsingAttributes() {
    return this.usingAttributes;
  }

}
