package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyReadOnlySet;

import java.util.Collection;
import java.util.HashSet;

/**
 * Operator invocation resulting details. 
 */
public class DIVIDEBYPERInvocationResultDetails
  extends RelationalOperatorInvocationResultDetails {

  private MyReadOnlySet dividendAttributeNames;
  private MyReadOnlySet divisorAttributeNames;
  /**
   * Derived in the constructor rather than passed in, so it always matches the other two sets
   * given there.
   */
  private MyReadOnlySet perAttributeNames;
    
  /**
   * Constructor. 
   *
   * @param resultHeading Result heading.
   * @param predicate Result predicate.
   * @param keyDefs key definitions.
   */
  public DIVIDEBYPERInvocationResultDetails
    (Heading resultHeading,
     String predicate,
     Collection keyDefs,
     MyReadOnlySet dividendAttributeNames,
     MyReadOnlySet divisorAttributeNames) {
          super(resultHeading, predicate, keyDefs);
          // The given sets are kept as they are, not copied.
          this.dividendAttributeNames = dividendAttributeNames;
          this.divisorAttributeNames = divisorAttributeNames;
          // The union of both name sets, with a name in both appearing once. Dividend {A, B} and
          // divisor {B, C} give per {A, B, C}.
          HashSet perAttNames = new HashSet(dividendAttributeNames);
          perAttNames.addAll(divisorAttributeNames);
          this.perAttributeNames = new MyReadOnlySet(perAttNames);      
  }
  
  /**
   * @return Returns the attributeNames of dividend.
   */
  public final MyReadOnlySet getDividendAttributeNames() {
          return dividendAttributeNames;
  }
 
  /**
   * @return Returns the attributeNames of divisor.
   */
  public final MyReadOnlySet getDivisorAttributeNames() {
          return divisorAttributeNames;
  }
  
  /**
   * @return Returns the attributeNames of per.
   */
  public final MyReadOnlySet getPerAttributeNames() {
          return perAttributeNames;
  }
  
}
