package be.LORVAFEN.typeimplementations;

import java.nio.ByteBuffer;
import java.util.LinkedList;

public final class PLUS_DECIMAL_DECIMAL implements AggregationOperatorImplementation
{
  private static final String argumentTypes[] = {"DECIMAL", "DECIMAL"};
  /**
   * Ten bytes laid out as below: long unscaled value, scale byte, precision byte; the identity has
   * all three zero.
   */
  private static final ScalarValueBuffer identityValue = new ScalarValueBuffer(ByteBuffer.allocate(10).putLong(0L).put((byte) 0).put((byte) 0));

  public ValueBuffer executeOperator(LinkedList arguments)
  {
    ByteBuffer buffer1 = ((ScalarValueBuffer) arguments.get(0)).getByteBuffer();
    ByteBuffer buffer2 = ((ScalarValueBuffer) arguments.get(1)).getByteBuffer();

    long unscaledArg1 = buffer1.getLong();
    byte scaleArg1 = buffer1.get();
    byte precisionArg1 = buffer1.get();
    long unscaledArg2 = buffer2.getLong();
    byte scaleArg2 = buffer2.get();
    byte precisionArg2 = buffer2.get();

    // Order the arguments so that the "low" one has the smaller precision.
    long unscaledHigh, unscaledLow;
    byte scaleHigh, scaleLow;
    int precisionHigh, precisionLow;
    // On equal precision, arg1 is taken as the high one.
    if (precisionArg1 < precisionArg2)
    {
      // arg1 is the low-precision argument, arg2 the high-precision one
      unscaledHigh = unscaledArg2;
      scaleHigh = scaleArg2;
      precisionHigh = precisionArg2;
      unscaledLow = unscaledArg1;
      scaleLow = scaleArg1;
      precisionLow = precisionArg1;
    }
    else
    {
      // arg2 is the low-precision argument, arg1 the high-precision one
      unscaledHigh = unscaledArg1;
      scaleHigh = scaleArg1;
      precisionHigh = precisionArg1;
      unscaledLow = unscaledArg2;
      scaleLow = scaleArg2;
      precisionLow = precisionArg2;
    }

    // True when both numbers have the same sign (zero counts as positive)
    boolean positiveAfterAlignment = (unscaledLow < 0 && unscaledHigh < 0 ||
                                      unscaledLow >= 0 && unscaledHigh >= 0);

    // Scale the low one up towards the precision of the high one, as far as it fits
    while (precisionLow < precisionHigh && scaleLow + precisionLow <= 17)
    {
      // Align low one
      unscaledLow *= 10;
      precisionLow++;
    }
    /* If the high number has too many digits for full alignment,
     * keep the values from before the last division, for rounding purposes.
     */
    boolean do_rounding = false;
    // Dividing the high value loses its last digit; the values from just before the final division
    // are kept so the sum can be rebuilt without that loss.
    long roundingHigh = 0, roundingLow = 0;
    while (precisionLow < precisionHigh)
    {
      // Align high one
      if (precisionHigh == precisionLow + 1)
      {
        do_rounding = true;
        roundingHigh = unscaledHigh;
        roundingLow = unscaledLow * 10;
      }
      unscaledHigh /= 10;
      precisionHigh--;
    }
    // Same-sign operand already at 18 digits: one fractional digit is dropped from both so that a
    // carry digit still fits in the long.
    if (positiveAfterAlignment && precisionLow > 0 && (scaleLow + precisionLow == 18 || scaleHigh + precisionHigh == 18))
    {
      do_rounding = true;
      roundingHigh = unscaledHigh;
      unscaledHigh /= 10;
      precisionHigh--;
      roundingLow = unscaledLow;
      unscaledLow /= 10;
      precisionLow--;
    }

    // Example: 1.25 (125, scale 1, precision 2) plus 0.5 (5, scale 1, precision 1): 5 becomes 50,
    // total 175, giving 1.75.
    long unscaledTotal = unscaledLow + unscaledHigh;
    long absTotal = Math.abs(unscaledTotal);
    int precision = precisionLow + Math.max(scaleLow, scaleHigh);
    int scale;
    ByteBuffer dest = ByteBuffer.allocate(10);

    if (positiveAfterAlignment)
    {
      // A same-sign sum is below twice the power of ten, so carry is 0 or 1; for example 95 + 7 =
      // 102 with precision 2 gives carry 1.
      long carry = absTotal / DbmsDecimalImplementation.POWERS_OF_TEN_LONG[precision];
      // The total digit count may not exceed 18, which is what a long holds.
      if (precision + carry > 18)
        throw new NumericOverflowException();

      // Without a carry, the sum is taken from the values kept before the last division
      if (do_rounding && carry == 0)
      {
        precisionLow++;
        precisionHigh++;
        unscaledTotal = roundingLow + roundingHigh;
      }
      // A carry adds one digit to the scale, for example 9.5 + 0.7 yields scale 2 (10.2).
      scale = (int) (carry + Math.max(scaleLow, scaleHigh));
    }
    else
    {
      // Drop leading digit positions that hold zero
      while (precision > precisionLow && absTotal / DbmsDecimalImplementation.POWERS_OF_TEN_LONG[precision - 1] == 0)
        precision--;
      scale = precision - precisionLow;
    }

    // Clean up trailing zeroes
    while (precisionLow > 0 && unscaledTotal % 10 == 0)
    {
      // No problem with negative results, since remainder operator
      // is defined to return negative values too.
      unscaledTotal /= 10;
      precisionLow--;
    }
    // Prepare the binary destination value
    dest.putLong(unscaledTotal);
    // Written in the same order as the fields are read.
    dest.put((byte) scale);
    dest.put((byte) precisionLow);

    return new ScalarValueBuffer(dest);
  }

  public String getReturnTypeName()
  {
    return "DECIMAL";
  }

  public String[] getArgumentTypeNames()
  {
    return argumentTypes;
  }

  public boolean isDeterministic()
  {
    return true;
  }

  public ScalarValueBuffer getIdentityElement()
  {
    return identityValue;
  }
}
