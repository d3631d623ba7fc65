/*
 * Decides whether the left interval contains the right one, using a point comparison operator and
 * the layout of start bytes, two-byte marker and end bytes. Empty-interval cases are settled
 * first. Then the startpoints are checked, and finally the endpoints, with unbounded markers
 * short-circuiting before any operator call. The operator is called at most twice, and the
 * argument list is reused between the two calls.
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
 * Implements the interval containment operator.
 */
final class IntervalContainsOperatorImplementation
implements OperatorImplementation_V0104 {
    /**
     * The argument type names.
     */
    private String [] argumentTypeNames;
    /**
     * The actual comparison operator.
     */
    private OperatorImplementation operator;
    /**
     * Byte width of one endpoint, which is also the marker's offset.
     */
    private int valueSize;

    /**
     * Both argument types are the interval type.
     */
    IntervalContainsOperatorImplementation(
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
        // The slices share bytes with the arguments, while positioning moves each argument buffer.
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

        // If the right is empty, return true.
        if (IntervalTypeImplementation.isZeroMarker(rightMarker)
                && rightStartVal.rewind().equals(rightEndVal.rewind())) {
            // Tested before the left-empty case, so an empty left interval still contains an empty
            // right one.
            return DbmsBooleanImplementation.trueValue;
        }
        // If the left is empty, return false.
        if (IntervalTypeImplementation.isZeroMarker(leftMarker)
                && leftStartVal.rewind().equals(leftEndVal.rewind())) {
            // The right interval is non-empty here, so an empty left interval cannot hold it.
            return DbmsBooleanImplementation.falseValue;
        }
        // If the left startpoint is bounded, the right startpoint must be bounded
        // too and must not lie before the left startpoint.
        LinkedList newArgList = new LinkedList();
        // A left interval unbounded below accepts any right start, so this block is skipped.
        if (!IntervalTypeImplementation.isNegativeInfinite(leftMarker)) {
            if (IntervalTypeImplementation.isNegativeInfinite(rightMarker)) {
                // A right interval unbounded below cannot fit inside a left interval bounded
                // below.
                return DbmsBooleanImplementation.falseValue;
            }
            newArgList.addLast(new ScalarValueBuffer(leftStartVal));
            newArgList.addLast(new ScalarValueBuffer(rightStartVal));

            // The order is left start then right start: if the operator reports true, the right
            // interval begins too early.
            if (DbmsBooleanImplementation.getJavaBoolean(
                    (ScalarValueBuffer) this.operator.executeOperator(newArgList))) {
                return DbmsBooleanImplementation.falseValue;
            }
        }

        // The right endpoint must not lie beyond the left endpoint.
        if (IntervalTypeImplementation.isPositiveInfinite(leftMarker)) {
            // A left interval unbounded above holds any right end, whether bounded or not.
            return DbmsBooleanImplementation.trueValue;
        } else if (IntervalTypeImplementation.isPositiveInfinite(rightMarker)) {
            // A right interval unbounded above cannot fit inside a left interval that is bounded
            // above.
            return DbmsBooleanImplementation.falseValue;
        } else {
            // The list may still hold the two start values, and clearing it ensures the operator
            // receives only the two end values.
            newArgList.clear();
            newArgList.addLast(new ScalarValueBuffer(rightEndVal));
            newArgList.addLast(new ScalarValueBuffer(leftEndVal));
            // The order is right end then left end, and the result is negated.
            return DbmsBooleanImplementation.getNegatedJavaBooleanBuffer(
                    (ScalarValueBuffer) this.operator.executeOperator(newArgList));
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
