/*
 * Defines a BOOLEAN-returning operator whose implementation is the given one, wrapped in
 * IntervalEndsOperatorImplementation with the type and component values.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation;

final class IntervalEndsBooleanOperator extends Operator {

    IntervalEndsBooleanOperator(String name, OperatorImplementation implementation, int type, String component) {
        super(name, new IntervalEndsOperatorImplementation(implementation, type, component), ServerEngine.typeByName("BOOLEAN", null)); //$NON-NLS-1$
    }
}
