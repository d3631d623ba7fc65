package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Operator implementation for addition on decimal values.
 */
@Deprecated
final public class PLUS_DECIMAL_DECIMAL implements AggregationOperatorImplementation {
    private final static String[]             argumentTypes    = {POSSREPNAMES.DECIMAL, POSSREPNAMES.DECIMAL};
    /**
     * The identity uses the same 10-byte layout read below: an 8-byte mantissa of zero, then scale
     * 0 and mantissa length 0.
     */
    private final static ValueBuffer          identityValue    = new ScalarValueBuffer(ByteBuffer.allocate(10).putLong(0L).put((byte) 0).put((byte) 0));
    private final static TypeDeclaration      returnDeclaration = TypeDeclaration.getTypeDeclaration(null, POSSREPNAMES.DECIMAL);

    /**
     * Main method, that executes the plus operator.
     *
     * @return the sum of the 2 operands.
     */
    public ValueBuffer executeOperator(LinkedList arguments) {
        long mantissa1;
        byte scale1;
        byte mantissaLength1;
        long mantissa2;
        byte scale2;
        byte mantissaLength2;

        // Each operand is read as a long mantissa, then a scale byte, then a mantissa-length byte;
        // the relative getters advance the position, so this read order must match that layout.
        final ValueBuffer arg1 = (ValueBuffer) arguments.getFirst();
        final ValueBuffer arg2 = (ValueBuffer) arguments.get(1);
        ByteBuffer byteBuffer1 = arg1.getByteBuffer();
        ByteBuffer byteBuffer2 = arg2.getByteBuffer();
        mantissa1 = byteBuffer1.getLong();
        scale1 = byteBuffer1.get();
        mantissaLength1 = byteBuffer1.get();
        mantissa2 = byteBuffer2.getLong();
        scale2 = byteBuffer2.get();
        mantissaLength2 = byteBuffer2.get();
        // Now we want to right-align the decimal values
        // This means we add trailing zeros to the value with the smallest
        // mantissa length
        // That is the case when mantissaLength1 is smaller than mantissaLength2
        long oldMantissa1;
        byte oldScale1;
        int oldMantissaLength1;
        long oldMantissa2;
        byte oldScale2;
        int oldMantissaLength2;
        // After this swap the "1" side holds the shorter mantissa length; on a tie the second
        // argument lands in slot 1.
        if (mantissaLength1 < mantissaLength2) {
            oldMantissa1 = mantissa1;
            oldScale1 = scale1;
            oldMantissaLength1 = mantissaLength1;
            oldMantissa2 = mantissa2;
            oldScale2 = scale2;
            oldMantissaLength2 = mantissaLength2;
        } else {
            oldMantissa1 = mantissa2;
            oldScale1 = scale2;
            oldMantissaLength1 = mantissaLength2;
            oldMantissa2 = mantissa1;
            oldScale2 = scale1;
            oldMantissaLength2 = mantissaLength1;
        }
        // sign1 holds when both mantissas share a sign, zero counting as non-negative; only then
        // can the magnitude grow, so only then are the carry and overflow checks below applied.
        final boolean sign1 = (oldMantissa1 < 0 && oldMantissa2 < 0) || (oldMantissa1 >= 0 && oldMantissa2 >= 0);
        int newMantissaLength1 = oldMantissaLength1;
        long newMantissa1 = oldMantissa1;
        int newMantissaLength2 = oldMantissaLength2;
        long newMantissa2 = oldMantissa2;
        // Pad the shorter mantissa with trailing zeros while scale plus length stays within 18
        // digits. Example: mantissa 5 of length 1 against length 3 becomes 500 of length 3.
        while (newMantissaLength1 < newMantissaLength2
                && oldScale1 + newMantissaLength1 <= 17) {
            newMantissa1 *= 10;
            newMantissaLength1++;
        }
        boolean cutMantissaDigits = false;
        long restoreValue1 = 0;
        long restoreValue2 = 0;
        // If padding stopped at the digit limit, the longer mantissa loses its last digits
        // instead; the values before the final cut are kept so they can be reinstated later.
        while (newMantissaLength1 < newMantissaLength2) {
            if (newMantissaLength1 + 1 == newMantissaLength2) {
                cutMantissaDigits = true;
                restoreValue1 = newMantissa2;
                restoreValue2 = newMantissa1 * 10;
            }
            newMantissa2 /= 10;
            newMantissaLength2--;
        }
        // For same-sign operands at the 18-digit limit, one more digit is dropped from both to
        // leave room for a carry; the pre-cut mantissas are saved first.
        if (sign1 && newMantissaLength1 > 0 && (oldScale1 + newMantissaLength1 == 18
                || oldScale2 + newMantissaLength2 == 18)) {
            cutMantissaDigits = true;
            restoreValue1 = newMantissa2;
            restoreValue2 = newMantissa1;
            newMantissa2 /= 10;
            newMantissaLength2--;
            newMantissa1 /= 10;
            newMantissaLength1--;
        }
        long mantissa = newMantissa1 + newMantissa2; // We have used this in the
        final long asbMantissa = Math.abs(mantissa); // computation below.
        final int totalMantissaLength = newMantissaLength1
                + Math.max(oldScale1, oldScale2); // It is possible that cutMantissaDigits is set true, while no digit
                                                  // is actually removed.
        final ByteBuffer retval = ByteBuffer.allocate(10);
        // This holds both the mantissa and the scale and mantissaLength information. The mantissa is found in the first
        // 8 bytes, the other in the last 2 bytes.
        final byte resultScale;
        final byte resultMantissaLength;
        if (sign1) {
            // The quotient is the part of the sum above totalMantissaLength digits; it is added to
            // the result scale.
            final long resultVoorkomma = asbMantissa
                    / DbmsDecimalImplementation.POWERS_OF_TEN[totalMantissaLength];
            // A result longer than 18 digits cannot be stored and raises NumericOverflowException.
            if (totalMantissaLength + resultVoorkomma > 18) {
                throw new NumericOverflowException();
            }
            // With no carry, the digit dropped for headroom was not needed, so the saved mantissas
            // are summed instead and both lengths grow back by one.
            if (cutMantissaDigits && resultVoorkomma == 0) {
                newMantissa1 = restoreValue2;
                newMantissa2 = restoreValue1;
                newMantissaLength1++; // could be that this one shouldn't be incremented. I don't know anymore ...
                newMantissaLength2++;
                mantissa = newMantissa1 + newMantissa2;
            }
            resultScale = (byte) (resultVoorkomma + Math.max(oldScale1, oldScale2));
            resultMantissaLength = (byte) (newMantissaLength1);
        } else {

            // Count leading zero digits above the mantissa length and shrink the scale by that
            // many. Example: total length 3, mantissa length 1 and sum 7 give adjustment 2 and
            // scale 0.
            int adjustment = 0;
            while (totalMantissaLength - adjustment > newMantissaLength1 && asbMantissa
                    / DbmsDecimalImplementation.POWERS_OF_TEN[totalMantissaLength - adjustment - 1] == 0L) {
                adjustment++;
            }
            resultScale = (byte) (totalMantissaLength - adjustment - newMantissaLength1);
            resultMantissaLength = (byte) (newMantissaLength1);
        }
        // now clean possible trailing zeros.
        long cleanedMantissa = mantissa;
        byte cleanedMantissaLength = resultMantissaLength;
        // Strip trailing zeros, shortening the length; a zero mantissa ends with length 0.
        // Example: 120 of length 3 becomes 12 of length 2.
        while (cleanedMantissaLength > 0 && cleanedMantissa % 10 == 0) {
            cleanedMantissaLength--;
            cleanedMantissa /= 10;
        }
        retval.putLong(cleanedMantissa);
        retval.put(resultScale);
        retval.put(cleanedMantissaLength);
        return new ScalarValueBuffer(retval);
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
        return POSSREPNAMES.DECIMAL;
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
