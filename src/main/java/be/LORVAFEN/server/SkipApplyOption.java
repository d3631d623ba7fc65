package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.Arrays;

/**
 * The two options SKIP and APPLY.
 */
final class SkipApplyOption
{
  /**
   * The internal true boolean flag.
   */
  private static final boolean TRUE_FLAG = true;
  /**
   * The internal false boolean flag.
   */
  private static final boolean FALSE_FLAG = false;
  /**
   * The names in the correct order of the constants defined in this
   *  class.
   */
  private static final String[] OPTION_NAMES =
  { "SKIP", "APPLY" };
  /**
   * Distinguishing flag for this constant.
   */
  static final SkipApplyOption SKIP =
    new SkipApplyOption(TRUE_FLAG);
  /**
   * Distinguishing flag for this constant.
   */
  static final SkipApplyOption APPLY =
    new SkipApplyOption(FALSE_FLAG);

  /**
   * Returns a constant determined by the given boolean-valued flag,
   *  being either {@link #SKIP} or {@link #APPLY}.
   */
  static SkipApplyOption fromBoolean(boolean value)
  {
    // SKIP carries the flag true, so true maps to SKIP and false to APPLY.
    return (value == TRUE_FLAG) ? SKIP : APPLY;
  }

  /**
   * Returns a constant determined by the given String-valued flag,
   *  being either {@link #SKIP} or {@link #APPLY}.
   */
  static SkipApplyOption parse(String name)
  {
    // Case-insensitive. The index into OPTION_NAMES picks the constant, so cases 0 and 1 must
    // follow the array order. A null name throws NullPointerException.
    switch (Arrays.asList(OPTION_NAMES).indexOf(name.toUpperCase()))
    {
      case 0: return SKIP;
      case 1: return APPLY;
    }
    // Any name other than SKIP or APPLY, in any letter case, ends here.
    throw new IllegalArgumentException(name);
  }

  /**
   * A flag used to distinguish the two constants represented by this
   *  type.
   */
  private boolean skipFlag;
  /**
   * The Boolean value.
   */
  private ValueBuffer valueBuffer;

  private SkipApplyOption(boolean skipFlag)
  {
    this.skipFlag = skipFlag;
    // SKIP is represented by the DBMS true value and APPLY by false.
    this.valueBuffer = skipFlag
        ? DbmsBooleanImplementation.trueValue
        : DbmsBooleanImplementation.falseValue;
  }

  /**
   * @return whether this is {@link #SKIP}.
   */
  boolean isSkip()
  {
    return skipFlag == TRUE_FLAG;
  }

  /**
   * @return the Boolean value of this option.
   */
  ValueBuffer getValueBuffer()
  {
    return this.valueBuffer;
  }

  /**
   * @return the name of this SkipApplyOption instance.
   */
  @Override
  public String toString()
  {
    return (skipFlag == TRUE_FLAG) ? OPTION_NAMES[0] : OPTION_NAMES[1];
  }
}
