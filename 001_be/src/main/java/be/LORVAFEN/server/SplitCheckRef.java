/*
 * Operator built with the BOOLEAN type whose implementation wraps the given one in an
 * IntervalSplitByOperatorImplementation with the metric and the extra string.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation;

final class SplitCheckRef extends Operator {
    SplitCheckRef(String str, OperatorImplementation operatorImplementation, int metric, String other) {
        super(str, new IntervalSplitByOperatorImplementation(operatorImplementation, metric, other), ServerEngine.findType("BOOLEAN", null));
    }
}
