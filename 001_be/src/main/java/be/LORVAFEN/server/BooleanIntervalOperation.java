/*
 * Defines an operator that wraps the given implementation in an
 * IntervalSplitsOperatorImplementation and passes the superclass a third argument obtained from
 * ServerEngine.f for the name BOOLEAN.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation;

final class BooleanIntervalOperation extends Operator {

    BooleanIntervalOperation(String name, OperatorImplementation ocb, int maxSplits, String booleanOperator) {
        super(name, new IntervalSplitsOperatorImplementation(ocb, maxSplits, booleanOperator),
                ServerEngine.f("BOOLEAN", null));
    }


}
