/*
 * Builds a BOOLEAN-typed Operator whose implementation wraps the given inner implementation,
 * counter and attribute name in an IntervalAfterOperatorImplementation.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation;

final class IntervalAfterOperator extends Operator {

    /**
     * Only class constructor
     */
    IntervalAfterOperator(
            String resofImp,
            OperatorImplementation innerExpression,
            int counterToUse,
            String attr)
    {
        super(resofImp, new IntervalAfterOperatorImplementation(innerExpression, counterToUse, attr), ServerEngine.getAttributeType("BOOLEAN", null));
    }

}
