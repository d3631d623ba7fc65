/*
 * Defines a named operator returning BOOLEAN, computed by an implementation that wraps the given
 * base with a time precision and time zone.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation;

final class IntervalBeginsOperator
    extends Operator
{
    IntervalBeginsOperator(
            String name,
            OperatorImplementation base,
            int timePrecision,
            String timeZone)
    {
        super(
            name,
            new IntervalBeginsOperatorImplementation(base, timePrecision, timeZone),
            ServerEngine.findType("BOOLEAN", null));
    }
}
