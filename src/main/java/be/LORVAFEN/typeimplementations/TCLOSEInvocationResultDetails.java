package be.LORVAFEN.typeimplementations;

import java.util.Collection;
import java.util.Map;

/**
 * Holder class for result details from validation of relational <code>TCLOSE</code> operator arguments.
 */
public class TCLOSEInvocationResultDetails extends RelationalOperatorInvocationResultDetails {

  private Map closureRightAttributes;

  /**
   * The map is stored as given, not copied, and the getter returns that same map.
   */
  public TCLOSEInvocationResultDetails(Heading h, String str, Collection keyDefs, Map aClosureRightAttributes) {
    super(h, str, keyDefs);
    closureRightAttributes = aClosureRightAttributes;
  }

  /**
   * Each right attribute of the closure mapped on its left attribute.
   */
  public final Map getClosureRightAttributes() {
    // For FROM paired with TO, this holds TO mapped on FROM.
    return this.closureRightAttributes;
  }

}
