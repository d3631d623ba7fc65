package be.LORVAFEN.server;

/**
 * "Start point of the interval" operator.
 */
final class IntervalStartOperator extends Operator {
  IntervalStartOperator(String ipn, AttributeType ipr, String scalarPossrepName){
    // ipr goes both to the implementation and to the operator itself.
    super(ipn, new IntervalStartPointOfOperatorImplementation(ipr, scalarPossrepName), ipr);
  }
}
