/*
 * Decides whether an interval contains a single point value, using a point comparison operator.
 * The interval argument is split into start bytes, a two-byte marker and end bytes, while the
 * point argument is passed on whole. The point is compared with the start only when the interval
 * is bounded below, and with the end only when it is bounded above. A full interval short-circuits
 * to true.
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
 * Implements an operator that tests whether an interval contains a point.
 */
final class IntervalContainsPointOperatorImplementation implements OperatorImplementation_V0104 {
    /**
     * The argument type names.
     */
    private String [] argumentTypeNames;
    /**
     * Byte width of one endpoint inside the interval buffer.
     */
    private int valueSize;
    /**
     * The actual comparison operator.
     */
    private OperatorImplementation operator;

    /**
     * The constructor parameters start with the interval type name, and the point type name comes
     * last; they become the two argument types in that order.
     */
    IntervalContainsPointOperatorImplementation(String intervalTypeName,
            OperatorImplementation operator,
            int valueSize,
            String pointTypeName) {
        this.valueSize = valueSize;
        this.operator = operator;
        this.argumentTypeNames =
            new String [] {intervalTypeName, pointTypeName};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ValueBuffer executeOperator(LinkedList argList) {
        ByteBuffer leftBuffer =
            ((ScalarValueBuffer) argList.getFirst()).getByteBuffer();
        // The point's buffer is used as is, with no slicing.
        ByteBuffer rightBuffer =
            ((ScalarValueBuffer) argList.getLast()).getByteBuffer();
        ByteBuffer leftStartVal =
            (ByteBuffer) ((ByteBuffer) leftBuffer.position(0)).slice().limit(valueSize);
        short leftMarker =
            ((ByteBuffer) leftBuffer.position(valueSize)).getShort();
        ByteBuffer leftEndVal =
            (ByteBuffer) ((ByteBuffer) leftBuffer.position(valueSize + 2)).slice().limit(valueSize);

        // If the interval is full, it will contain everything.
        if (IntervalTypeImplementation.isFullMarker(leftMarker)) {
            // A full-marker interval returns true without reading its endpoint bytes.
            return DbmsBooleanImplementation.trueValue;
        }
        LinkedList newArgList = new LinkedList();

        // If the interval is not 'minus infinite', then the startpoint must
        // not lie beyond this point.
        if (IntervalTypeImplementation.isNotNegativeInfinite(leftMarker)) {
            // The order is start then point; if the operator reports true, the interval starts
            // past the point.
            newArgList.addLast(new ScalarValueBuffer(leftStartVal));
            newArgList.addLast(new ScalarValueBuffer(rightBuffer));
            if (DbmsBooleanImplementation.getJavaBoolean(
                    (ScalarValueBuffer) this.operator.executeOperator(newArgList))) {
                return DbmsBooleanImplementation.falseValue;
            }
        }
        // No upper bound, so a point that passed the start check is contained.
        if (IntervalTypeImplementation.isPositiveInfinite(leftMarker)) {
            return DbmsBooleanImplementation.trueValue;
        }
        // Removes the start-check arguments so the operator sees only the end and the point.
        newArgList.clear();
        newArgList.addLast(new ScalarValueBuffer(leftEndVal));
        newArgList.addLast(new ScalarValueBuffer(rightBuffer));

        // Unlike the interval-to-interval operators, the operator result is returned without
        // negation, rewrapped from its byte buffer.
        return new ScalarValueBuffer(((ScalarValueBuffer) this.operator.executeOperator(newArgList)).getByteBuffer());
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
