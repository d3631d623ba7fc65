/*
 * Defines a named operator returning BOOLEAN, computed by an implementation built from the given
 * time precision and time zone.
 */
package be.LORVAFEN.server;

final class IntervalIsInfiniteOperator
    extends Operator
{
    IntervalIsInfiniteOperator(
        String name,
        int timePrecision,
        String timeZone)
    {
        super(
            name,
            new IntervalIsInfiniteOperatorImplementation(
                timePrecision,
                timeZone),
            ServerEngine.findType("BOOLEAN", null));
    }
}
