/*
 * Returns the end value of an interval as a value of the interval's point type. The argument is
 * split into start bytes, a two-byte marker and end bytes, with the width taken from the point
 * type. Empty intervals and intervals unbounded above raise IllegalArgumentException with a
 * message from the bundle.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Implements the ENDPOINTOF operator for intervals.
 */
final class IntervalEndPointOfOperatorImplementation
implements OperatorImplementation_V0104
{
    /**
     * The actual value size.
     */
    private int valueSize;
    /**
     * Set to the point type's name, so the result has that type rather than the interval type.
     */
    private String returnTypeName;

    /**
     * The argument type names.
     */
    private String [] argumentTypeNames;

    /**
     * The value size is the physical size of the point type at its maximum size, which fixes the
     * offsets of the marker and end bytes.
     */
    IntervalEndPointOfOperatorImplementation(
            AbstractDataType attributeType, String intervalType) {
        this.valueSize =
            attributeType.getPhysicalSize(attributeType.getMaxSize());
        this.returnTypeName = attributeType.getTypeName();
        this.argumentTypeNames = new String [] {intervalType};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ValueBuffer executeOperator(LinkedList argList) {
        // Positioning moves the argument buffer, and each slice keeps its own position.
        ByteBuffer buffer =
            ((ScalarValueBuffer) argList.getFirst()).getByteBuffer();
        ByteBuffer startVal =
            (ByteBuffer) ((ByteBuffer) buffer.position(0)).slice().limit(valueSize);
        short marker =
            ((ByteBuffer) buffer.position(valueSize)).getShort();
        ByteBuffer endVal =
            (ByteBuffer) ((ByteBuffer) buffer.position(valueSize + 2)).slice().limit(valueSize);

        // Throw if zerointerval
        if (IntervalTypeImplementation.isZeroMarker(marker)
                && startVal.rewind().equals(endVal.rewind())) {
            // An interval counts as empty when its marker is zero and its start and end bytes are
            // equal.
            throw new IllegalArgumentException(Messages.getString(
                    "IntervalStartPointOfOperator.IntervalEmpty"));
        }
        // Throw if unbounded right.
        if (IntervalTypeImplementation.isPositiveInfinite(marker))
            throw new IllegalArgumentException(Messages.getString(
                    "IntervalEndPointOfOperator.Infinite"));
        // The result wraps the end-value slice, which shares bytes with the argument. An interval
        // unbounded only below still returns its end value.
        return new ScalarValueBuffer(endVal);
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
        return this.returnTypeName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDeterministic() {
        return true;
    }
}
