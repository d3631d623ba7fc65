package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.GregorianCalendar;
import java.util.LinkedList;

/**
 * Implementation of the DATESHIFT operator for a date plus 3 shift integers.
 * operator DATESHIFT(aDate DATE, yearIncrement INT, monthIncrement INT, 
 * dayIncrement INT) DATE;
 */
public final class DATESHIFT_DATE_INT_INT_INT
  implements OperatorImplementation_V0105 {
  
  private static final String[] argumentTypeNames =
    new String[] {"DATE", //$NON-NLS-1$
                  "INT", //$NON-NLS-1$
                  "INT", //$NON-NLS-1$
                  "INT"}; //$NON-NLS-1$
  private static final TypeDeclaration returnTypeDeclaration =
    TypeDeclaration.getTypeDeclaration(null, TYPENAMES.DATE_I);

  /**
   * @see OperatorImplementation_V0105#executeOperator(java.util.LinkedList)
   */
  public ValueBuffer executeOperator(LinkedList argumentBuffers) {
    final int date =
      DbmsIntImplementation.getJavaInt((ValueBuffer)argumentBuffers.getFirst());
    final int shiftY =
      DbmsIntImplementation.getJavaInt((ValueBuffer)argumentBuffers.get(1));
    final int shiftM =
      DbmsIntImplementation.getJavaInt((ValueBuffer)argumentBuffers.get(2));
    int shiftD =
      DbmsIntImplementation.getJavaInt((ValueBuffer)argumentBuffers.get(3));
    // The low 5 bits hold the day and the bits above hold months since the start of the era; m is
    // 0 based. For example ((2020*12+1) << 5) | 29 decodes to day 29, m 1 (February), y 2020.
    final int day = date & 0x1F;
    final int monthSinceStartOfCE = date >> 5;
    int m = monthSinceStartOfCE % 12;
    int y = monthSinceStartOfCE / 12;
    int d;
    
    // At most one shift may be nonzero; mixing them throws IllegalArgumentException. With all
    // three zero, the day branch runs with a zero shift and returns the same date.
    if (shiftY != 0) {
      if ((shiftM != 0) || (shiftD != 0)) {
        throw new IllegalArgumentException(Messages
                                           .getString
                                           ("DATESHIFT_DATE_INT_INT_INT." + //$NoLs-1$
                                            "MultipleShifts")); //$NON-NLS-1$
      }
      y += shiftY;
      // Only the year changes, so only February 29 can become invalid; it becomes 28 in a non-leap
      // year.
      d = clampDayToMonthOfYear(day, m, y);
    } else if (shiftM != 0) {
      if (shiftD != 0) {
        throw new IllegalArgumentException(Messages
                                           .getString
                                           ("DATESHIFT_DATE_INT_INT_INT." + //$NoLs-1$
                                            "MultipleShifts")); //$NON-NLS-1$
      }
      // Division and remainder both keep the sign of shiftM, so m leaves 0..11 by at most one year
      // and is folded back. Shifting January 2020 by -14 gives q = -1, r = -2, m = 10: November
      // 2018.
      final int q = shiftM/12;
      final int r = shiftM % 12;
      y += q;
      m += r;
      if (m > 11) {
        m -= 12;
        y += 1;
      } else if (m < 0) {
        m += 12;
        y -= 1;
      }
      // Day 31 is first lowered to 30 for 30-day months, then February days above 28 become 28 or
      // 29.
      d = clampDayToMonthOfYear(clampDayToMonth(day, m), m, y);
    } else {
      // shift by days, moving through whole years first
      GregorianCalendar c = new GregorianCalendar(y, m, day);
      int doy = c.get(GregorianCalendar.DAY_OF_YEAR);
      if (shiftD >= 0) {
        int lastDOYY =
          (c.isLeapYear(y))
          ? 366
          : 365;
        // Whole years are consumed first; subtracting lastDOYY + 1 - doy lands on January 1 of the
        // next year. From December 31, 2021 (doy 365) with shiftD 1, shiftD becomes 0 and doy 1 in
        // 2022.
        while ((shiftD + doy) > lastDOYY) {
          shiftD -=
            (lastDOYY + 1 - doy);
          doy = 1;
          c.set(GregorianCalendar.DAY_OF_MONTH, 1);
          c.set(GregorianCalendar.MONTH, 0);
          y += 1;
          c.set(GregorianCalendar.YEAR, y);
          lastDOYY =
            (c.isLeapYear(y))
            ? 366
            : 365;
        }
      } else {
        // Adding doy lands on December 31 of the previous year, whose day of year is its length.
        // From January 1, 2022 with shiftD -1, shiftD becomes 0 and doy 365 in 2021.
        while ((shiftD + doy) < 1) {
          shiftD +=
            doy;
          c.set(GregorianCalendar.MONTH, 11);
          c.set(GregorianCalendar.DAY_OF_MONTH, 31);
          y -= 1;
          c.set(GregorianCalendar.YEAR, y);
          doy =
            (c.isLeapYear(y))
            ? 366
            : 365;
        }
      }
      c.set(GregorianCalendar.DAY_OF_YEAR, shiftD + doy);
      m = c.get(GregorianCalendar.MONTH);
      d = c.get(GregorianCalendar.DAY_OF_MONTH);
    }
    // The year comes from y, not the calendar; the calendar's 0-based month is made 1 based.
    return DbmsDateImplementation.getValueBuffer(y, m+1, d);
  }
  
  /**
   * Clamp day 31 to 30 for the months having 30 days.
   * 
   * @param day The day that can be a maximum of the return value.
   * @param month The month, 0 based.
   * @return The day number that is the smallest of <code>day</code>
   * and 30 for months having 30 days.
   */
  private static int clampDayToMonth(int day, int month) {
    // Only months 3, 5, 8 and 10 lose day 31; February is left to clampDayToMonthOfYear.
    if (day == 31) {
      switch (month) {
        case 3:
        case 5:
        case 8:
        case 10:
          day = 30;
          break;
      }
    }
    return day;
  }

  /**
   * Clamp day to the number of days of February in the given year.
   * 
   * @param day The day that can be a maximum of the return value.
   * @param month The month, 0 based.
   * @param year The year.
   * @return The day number that is the smallest of <code>day</code>
   * and the number of days in February, if the month is February.
   */
  private static int clampDayToMonthOfYear(int day, int month, int year) {
    if (month == 1) {
      if (day > 28) {
        // (year & 3) == 0 tests divisibility by 4; century years also need divisibility by 400, so
        // 1900 gets 28 and 2000 gets 29.
        if ((year & 3) == 0) {
          if ((year % 100) == 0) {
            if ((year % 400) == 0) {
              day = 29;
            } else {
              day = 28;
            }
          } else {
            day = 29;
          }
        } else {
          day = 28;
        }
      }
    }
    return day;
  }

  /**
   * @see OperatorImplementation_V0105#getArgumentTypeNames()
   */
  public String[] getArgumentTypeNames() {
    return argumentTypeNames;
  }
  
  /**
   * @see be.LORVAFEN.typeimplementations.OperatorImplementation_V0105#getReturnTypeDeclaration()
   */
  public TypeDeclaration getReturnTypeDeclaration() {
    return returnTypeDeclaration;
  }

  /**
   *  @see be.LORVAFEN.typeimplementations.OperatorImplementation_V0105#getReturnTypeName()
   */
  public String getReturnTypeName()
  {
    return "DATE"; //$NON-NLS-1$
  }
  
  /**
   * @see be.LORVAFEN.typeimplementations.OperatorImplementation_V0105#getSignature()
   */
  public String getSignature() {
    return getClass().getSimpleName();
  }

  /**
   * @see be.LORVAFEN.typeimplementations.OperatorImplementation_V0105#isDeterministic()
   */
  public boolean isDeterministic() {
    return true;
  }

  /**
   * Read object from externalizable stream.
   */
  public void readExternal(ObjectInput in) {
  }
  
  /**
   * Write object to externalizable stream.
   */
  public void writeExternal(ObjectOutput out) {
  }
}
