/*
 * Returns the day before a DATE. The argument is an int holding the day in its low bits and a
 * month count above them. It is unpacked, moved back one day with GregorianCalendar, and repacked
 * through DbmsDateImplementation.
 */
package be.LORVAFEN.typeimplementations;

import java.util.GregorianCalendar;
import java.util.LinkedList;

public final class PRIORDATE_DATE implements OperatorImplementation_V0104
{
  private static final String[] argumentTypes = {"DATE"};

  public ValueBuffer executeOperator(LinkedList arguments)
  {
    ValueBuffer arg;

    int day, month, year;
    int temp;

    arg = (ValueBuffer) arguments.get(0);
    temp = DbmsIntImplementation.getJavaInt((ScalarValueBuffer) arg);
    if ((temp == 417))
      throw new IllegalArgumentException(Messages.getString("PRIORDATE_DATE.BC"));
    // Day in the low 5 bits, months since year 0 above them
    day = temp & 0x1f;
    temp = temp >> 5;
    month = temp % 12;
    // Example: a month count of 24 gives month 0 and year 2, the first month of year 2.
    year = temp / 12;

    // The first day of year 1 has no prior date
    if ((day == 1) && (month == 0) && (year == 1))
      throw new IllegalArgumentException(Messages.getString("DbmsDateImplementation.BC"));

    // GregorianCalendar takes a 0-based month, as produced above, so add() handles month ends,
    // leap years and year rollover.
    GregorianCalendar mijnDate = new GregorianCalendar(year, month, day);
    int mijnlastmonth;

    mijnDate.add(GregorianCalendar.DATE, -1);
    day = mijnDate.get(GregorianCalendar.DATE);
    mijnlastmonth = mijnDate.get(GregorianCalendar.MONTH);
    // The calendar's 0-based month is shifted to 1-based before the value is repacked.
    month = mijnlastmonth + 1;
    year = mijnDate.get(GregorianCalendar.YEAR);

    return DbmsDateImplementation.getValueBuffer(year, month, day);
  }

  public String getReturnTypeName()
  {
    return "DATE";
  }

  public String[] getArgumentTypeNames()
  {
    return argumentTypes;
  }

  public boolean isDeterministic()
  {
    return true;
  }
}
