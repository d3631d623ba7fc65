package be.LORVAFEN.typeimplementations;

import java.util.Collection;
import java.util.Set;

/**
 * Holder class for result details from validation of relational <code>PROJECT</code> operator arguments.
 */
public class PROJECTInvocationResultDetails extends RelationalOperatorInvocationResultDetails {

  private boolean projectionCanCauseDuplicateElimination;
  private Set nonIntervalProjectAttributes;
  private Set intervalProjectAttributes;

  /**
   * The sets are kept as passed, and the getters return those same objects.
   */
  public PROJECTInvocationResultDetails(Heading h, String str, Collection keyDefs, boolean aProjectionCanCauseDuplicateElimination, Set aNonIntervalProjectAttributes, Set anIntervalProjectAttributes) {
    super(h, str, keyDefs);
    projectionCanCauseDuplicateElimination = aProjectionCanCauseDuplicateElimination;
    nonIntervalProjectAttributes = aNonIntervalProjectAttributes;
    intervalProjectAttributes = anIntervalProjectAttributes;
  }

  /**
   * Whether tuples of the argument can become equal by the projection, i.e. whether no key of the
   * argument lies within the projected attributes.
   */
  public final boolean isProjectionCanCauseDuplicateElimination() {
    return this.projectionCanCauseDuplicateElimination;
  }

  /**
   * These are the attributes of the result heading that are not of an interval type.
   */
  public final Set getNonIntervalProjectAttributes() {
    return this.nonIntervalProjectAttributes;
  }

  public final Set getIntervalProjectAttributes() {
    return this.intervalProjectAttributes;
  }

}
