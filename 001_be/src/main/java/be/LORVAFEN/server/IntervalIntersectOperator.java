/*
 * Operator whose implementation is built from an interval-overlaps operator's implementation plus
 * the type descriptor, which is also passed to the base constructor.
 */
package be.LORVAFEN.server;

final class IntervalIntersectOperator extends Operator {
    IntervalIntersectOperator(String str, IntervalOverlapsOperator intervalOverlapsOperator, OperatorDescriptor typeInfo) {
        super(str, new IntervalIntersectOperatorImplementation(intervalOverlapsOperator.getImplementation(), typeInfo), typeInfo);
    }
}
