/*
 * Decides whether one interval lies entirely after another, using a point comparison operator
 * supplied at construction. Each interval argument is a byte buffer holding the start value
 * (valueSize bytes), a two-byte marker, then the end value. The marker, tested through
 * IntervalTypeImplementation, tells empty and unbounded intervals apart. Empty arguments and
 * unbounded sides return false immediately, and otherwise the answer is the negation of a single
 * operator call on the right end and the left start.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Implements the AFTER operator.
 */
final class IntervalAfterOperatorImplementation
implements OperatorImplementation_V0104
{
    /**
     * The argument type names.
     */
    private String [] argumentTypeNames;
    /**
     * Byte width of one endpoint value. For example, with 8 the start occupies bytes 0 to 7, the
     * marker bytes 8 to 9 and the end bytes 10 to 17.
     */
    private int valueSize;
    /**
     * The actual comparison operator.
     */
    private OperatorImplementation operator;

    /**
     * Both arguments have the same interval type, and the operator compares two point values of
     * valueSize bytes.
     */
    IntervalAfterOperatorImplementation(
            OperatorImplementation operator,
            int valueSize,
            String intervalTypeName) {
        this.operator = operator;
        this.valueSize = valueSize;
        this.argumentTypeNames =
            new String [] {intervalTypeName, intervalTypeName};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ValueBuffer executeOperator(LinkedList argList) {
        // Setting the position moves the argument buffer itself. Each slice is taken right after
        // positioning, so it starts at the intended offset and has its own position and limit
        // while sharing the same bytes.
        ByteBuffer leftBuffer =
            ((ScalarValueBuffer) argList.getFirst()).getByteBuffer();
        ByteBuffer rightBuffer =
            ((ScalarValueBuffer) argList.getLast()).getByteBuffer();
        ByteBuffer leftStartVal =
            (ByteBuffer) ((ByteBuffer) leftBuffer.position(0)).slice().limit(valueSize);
        // getShort consumes two bytes, which is why the end value begins at valueSize + 2.
        short leftMarker =
            ((ByteBuffer) leftBuffer.position(valueSize)).getShort();
        ByteBuffer leftEndVal =
            (ByteBuffer) ((ByteBuffer) leftBuffer.position(valueSize + 2)).slice().limit(valueSize);

        ByteBuffer rightStartVal =
            (ByteBuffer) ((ByteBuffer) rightBuffer.position(0)).slice().limit(valueSize);
        short rightMarker =
            ((ByteBuffer) rightBuffer.position(valueSize)).getShort();
        ByteBuffer rightEndVal =
            (ByteBuffer) ((ByteBuffer) rightBuffer.position(valueSize + 2)).slice().limit(valueSize);

        // If one of the intervals is empty, return false.
        if ((IntervalTypeImplementation.isZeroMarker(leftMarker)
                && leftStartVal.rewind().equals(leftEndVal.rewind()))
                || (IntervalTypeImplementation.isZeroMarker(rightMarker)
                    && rightStartVal.rewind().equals(rightEndVal.rewind()))) {
            return DbmsBooleanImplementation.falseValue;
        }
        // If the right interval is unbounded above or the left one unbounded
        // below, return false.
        if (IntervalTypeImplementation.isPositiveInfinite(rightMarker)
                || IntervalTypeImplementation.isNegativeInfinite(leftMarker)){
            return DbmsBooleanImplementation.falseValue;
        }

        // The left interval is after the right when the right endpoint does not
        // lie beyond the left startpoint.
        LinkedList newArgList = new LinkedList();
        // The argument order matters: the right end comes first and the left start second, and the
        // result is then negated.
        newArgList.addLast(new ScalarValueBuffer(rightEndVal));
        newArgList.addLast(new ScalarValueBuffer(leftStartVal));

        return DbmsBooleanImplementation.getNegatedJavaBooleanBuffer(
                (ScalarValueBuffer) this.operator.executeOperator(newArgList));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getArgumentTypeNames() {
        return this.argumentTypeNames;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getReturnTypeName() {
        return "BOOLEAN"; //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDeterministic() {
        return true;
    }
}
