/*
 * Decides whether the left interval begins the right one: both must share a startpoint, and the
 * left must not end after the right. Arguments use the shared layout of start bytes, a two-byte
 * marker and end bytes. Startpoint equality is decided without the comparison operator, either by
 * both being unbounded below or by identical start bytes. The operator is called at most once, to
 * compare the two endpoints.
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
 * Implements the BEGINS operator of intervals.
 */
final class IntervalBeginsOperatorImplementation
implements OperatorImplementation_V0104 {
    /**
     * The actual comparison operator.
     */
    private OperatorImplementation operator;
    /**
     * Byte width of one endpoint, so each argument buffer holds 2 * valueSize + 2 bytes.
     */
    private int valueSize;
    /**
     * Both entries are the interval type.
     */
    private String [] argumentTypeNames;

    IntervalBeginsOperatorImplementation(OperatorImplementation operator,
            int valueSize, String intervalTypeName) {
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
        // Each position() call moves the argument buffer, so every slice is taken immediately
        // after its own positioning.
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
            // An empty interval on either side never begins or is begun.
            return DbmsBooleanImplementation.falseValue;
        }
        //leftNegInf && rightNegInf or leftStart == rightStart
        boolean leftNegInf =
            IntervalTypeImplementation.isNegativeInfinite(leftMarker);
        boolean rightNegInf =
            IntervalTypeImplementation.isNegativeInfinite(rightMarker);

        // The left interval begins the right if they have an equal startpoint and
        // the left one does not end after the right one.
        if ((leftNegInf && rightNegInf)
                || (!leftNegInf && !rightNegInf && leftStartVal.rewind().equals(rightStartVal.rewind()))) {
            // A right interval unbounded above ends after any left end, including one that is also
            // unbounded above.
            if (IntervalTypeImplementation.isPositiveInfinite(rightMarker)) {
                return DbmsBooleanImplementation.trueValue;
            } else if (IntervalTypeImplementation.isPositiveInfinite(leftMarker)) {
                // The left is unbounded above while the right is not, so the left ends after the
                // right.
                return DbmsBooleanImplementation.falseValue;
            } else {
                // Both ends are bounded: the result is the negation of operator(leftEnd,
                // rightEnd).
                LinkedList newArgList = new LinkedList();
                newArgList.addLast(new ScalarValueBuffer(leftEndVal));
                newArgList.addLast(new ScalarValueBuffer(rightEndVal));
                return DbmsBooleanImplementation.getNegatedJavaBooleanBuffer(
                        (ScalarValueBuffer) this.operator.executeOperator(
                                newArgList));
            }

        } else {
            // Reached when the startpoints differ.
            return DbmsBooleanImplementation.falseValue;
        }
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
