package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Addition operator for TIMEOFDAY values.
 */
final public class PLUS_TIMEOFDAY_TIMEOFDAY implements AggregationOperatorImplementation {
    private final static String[]             argumentTypes = {"TIMEOFDAY", "TIMEOFDAY"};
    /**
     * The identity is midnight with no nanoseconds, so adding it leaves a time unchanged.
     */
    private final static ValueBuffer          identityValue     =
            DbmsTimeofdayImplementation.getValueBuffer(0, 0, 0, 0);
    private final static TypeDeclaration returnDeclaration =TypeDeclaration.getTypeDeclaration(null, TYPENAMES.TIMEOFDAY_I);

    /**
     * Main method, that executes the plus operator.
     *
     * @return the sum of the 2 operands.
     */
    public ValueBuffer executeOperator(LinkedList arguments) {
        final ValueBuffer arg1 = (ValueBuffer) arguments.getFirst();
        final ValueBuffer arg2 = (ValueBuffer) arguments.get(1);
        // This operator is simple, but extra carefull is necessary
        final long timeArg1 = DbmsLongImplementation.getJavaLong(arg1);
        // Both operands are decoded from their long form into separate fields so that each field
        // can be summed with its own carry.
        final int nanosecondsArg1 =
                DbmsTimeofdayImplementation
                        .getNanoSeconds(timeArg1);
        final int seconddsArg1 =
                DbmsTimeofdayImplementation
                        .getSeconds(timeArg1);
        final int minutesArg1 =
                DbmsTimeofdayImplementation
                        .getMinutes(timeArg1);
        final int hoursArg1 =
                DbmsTimeofdayImplementation.getHours(timeArg1);
        final long timeArg2 = DbmsLongImplementation.getJavaLong(arg2);
        final int nanosecondsArg2 =
                DbmsTimeofdayImplementation
                        .getNanoSeconds(timeArg2);
        final int seconddsArg2 =
                DbmsTimeofdayImplementation
                        .getSeconds(timeArg2);
        final int minutesArg2 =
                DbmsTimeofdayImplementation
                        .getMinutes(timeArg2);
        final int hoursArg2 =
                DbmsTimeofdayImplementation.getHours(timeArg2);
        // sum nanoseconds
        final int nanosecondsSum0 = nanosecondsArg1 + nanosecondsArg2;
        final int nanosecondsSum;
        final boolean nanoCarry;
        // With each field within its range, a field sum plus carry stays below twice the radix, so
        // subtracting the radix once suffices. Example: 600000000 plus 700000000 nanoseconds gives
        // 300000000 and a carry.
        if (nanosecondsSum0 > 999999999) {
            nanoCarry = true;
            nanosecondsSum = nanosecondsSum0 - 1000000000;
        } else {
            nanoCarry = false;
            nanosecondsSum = nanosecondsSum0;
        }
        // sum seconds
        final int secondssSum0 =
                seconddsArg1 + seconddsArg2 + (nanoCarry ? 1 : 0);
        final int seconds;
        final boolean secondCarry;
        // Example: 59 plus 59 seconds plus a nanosecond carry gives 119, stored as 59 with a carry
        // into minutes.
        if (secondssSum0 > 59) {
            seconds = secondssSum0 - 60;
            secondCarry = true;
        } else {
            seconds = secondssSum0;
            secondCarry = false;
        }
        // sum minutes
        final int minutesSum0 =
                minutesArg1 + minutesArg2 + (secondCarry ? 1 : 0);
        final int minutes;
        final boolean minuteCarry;
        if (minutesSum0 > 59) {
            minutes = minutesSum0 - 60;
            minuteCarry = true;
        } else {
            minutes = minutesSum0;
            minuteCarry = false;
        }
        // sum hours
        final int hoursSum0 =
                hoursArg1 + hoursArg2 + (minuteCarry ? 1 : 0);
        final int hours;
        // A carry out of the hours is dropped, so the sum wraps past midnight. Example: 23:00 plus
        // 02:00 gives 01:00.
        if (hoursSum0 > 23) {
            hours = hoursSum0 - 24;
        } else {
            hours = hoursSum0;
        }
        // combine everything into new value
        return DbmsTimeofdayImplementation.getValueBuffer(hours,
                minutes, seconds, nanosecondsSum);
    }

    /**
     * @see AggregationOperatorImplementation#getArgumentTypeNames()
     */
    public String[] getArgumentTypeNames() {
        return argumentTypes;
    }

    /**
     * @see AggregationOperatorImplementation#getIdentityElement()
     */
    public ValueBuffer getIdentityElement() {
        return identityValue;
    }

    /**
     * @see OperatorImplementation#getReturnTypeDeclaration()
     */
    public TypeDeclaration getReturnTypeDeclaration() {
        return returnDeclaration;
    }

    /**
     * @see OperatorImplementation#getReturnTypeName()
     */
    public String getReturnTypeName() {
        // Must stay equal to the literals in argumentTypes, which spell the same name without
        // POSSREPNAMES.
        return "TIMEOFDAY";
    }

    /**
     * Returns the signature of this special operator implementation.
     *
     * @return the signature.
     */
    public String getSignature() {
        return this.getClass().getSimpleName();
    }

    /**
     * This operator is deterministic, so this method returns <code>true</code>.
     *
     * @return <code>true</code>.
     */
    public boolean isDeterministic() {
        return true;
    }

    /**
     * The operator does not have state either, so this method is a no-op.
     *
     * @param in the input stream.
     */
    public void readExternal(ObjectInput in) {
        return;
    }

    /**
     * The operator does not have state either, so this method is a no-op.
     *
     * @param out the output stream.
     */
    public void writeExternal(ObjectOutput out) {
        return;
    }
}
