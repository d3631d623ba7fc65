/*
 * Decides whether one interval lies entirely before another, using a point comparison operator and
 * the same layout: start bytes, two-byte marker, end bytes. Empty intervals, a left interval
 * unbounded above and a right interval unbounded below all return false. Otherwise the operator is
 * called once on the left end and the right start, and its result is negated. This is the exact
 * mirror of the AFTER implementation, so BEFORE(a, b) equals AFTER(b, a) when both are built with
 * the same operator and value size.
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
 * Implements the BEFORE operator.
 */
final class IntervalBeforeOperatorImplementation
implements OperatorImplementation_V0104
{
    /**
     * The actual comparison operator.
     */
    private OperatorImplementation operator;
    /**
     * Byte width of one endpoint, used both as the slice limit and as the marker offset.
     */
    private int valueSize;
    /**
     * Holds the interval type twice, built once in the constructor.
     */
    private String [] argumentTypeNames;

    IntervalBeforeOperatorImplementation(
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
        // Reading the marker moves each argument's buffer position, and the slices keep their own
        // positions.
        ByteBuffer leftBuffer =
            ((ScalarValueBuffer) argList.getFirst()).getByteBuffer();
        ByteBuffer rightBuffer =
            ((ScalarValueBuffer) argList.getLast()).getByteBuffer();

        ByteBuffer leftStartVal =
            (ByteBuffer) ((ByteBuffer) leftBuffer.position(0)).slice().limit(valueSize);
        short leftMarker =
            ((ByteBuffer) leftBuffer.position(valueSize)).getShort();
        ByteBuffer leftEndVal =
            (ByteBuffer) ((ByteBuffer) leftBuffer.position(valueSize + 2)).slice().limit(valueSize);
        // Values are sliced before the marker is read, because each position() call moves the
        // parent buffer.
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
        // If the left interval is unbounded above or the right one unbounded
        // below, return false.
        if (IntervalTypeImplementation.isPositiveInfinite(leftMarker)
                || IntervalTypeImplementation.isNegativeInfinite(rightMarker)){
            return DbmsBooleanImplementation.falseValue;
        }

        // The left interval is before the right when the left endpoint does not
        // lie beyond the right startpoint.
        LinkedList newArgList = new LinkedList();
        // Left end first and right start second, which is the reverse of the AFTER pairing.
        newArgList.addLast(new ScalarValueBuffer(leftEndVal));
        newArgList.addLast(new ScalarValueBuffer(rightStartVal));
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
