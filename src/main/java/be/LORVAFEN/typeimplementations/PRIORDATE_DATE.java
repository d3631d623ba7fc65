package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;

/**
 * Returns the prior date of a date value.
 */
final public class PRIORDATE_DATE implements OperatorImplementation_V0105 {

    private final static String[]             argumentTypes    = {"DATE"};
    private final static TypeDeclaration      returnDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.DATE_I);

    /**
     * @see OperatorImplementation_V0105#executeOperator(LinkedList)
     */
    public ValueBuffer executeOperator(LinkedList arguments) {
        final ValueBuffer buffer = (ValueBuffer) arguments.getFirst();
        final int inputDateValue = DbmsIntImplementation.getJavaInt(buffer);
        // This encoded value is rejected with the BC message before any decoding.
        if (inputDateValue == 417) {
            throw new IllegalArgumentException(Messages.getString("PRIORDATE_DATE.BC")); //$NON-NLS-1$
        }
        // The low 5 bits hold the day, the rest holds year * 12 + month.
        final int day = inputDateValue & 0x1f;
        final int monthYear = (inputDateValue >> 5);
        // The month is zero-based here, as GregorianCalendar expects, and is converted back with
        // +1 when the result is built.
        final int month = monthYear % ((byte) 12);
        final int year = monthYear / ((byte) 12);
        // Day 1 of month 0 in year 1 has no prior date in this encoding and is rejected.
        if (day == 1 && month == 0 && year == 1) {
            throw new IllegalArgumentException(Messages.getString("DbmsDateImplementation.BC")); //$NON-NLS-1$
        }
        final GregorianCalendar myDate = new GregorianCalendar(year, month, day);
        // Calendar.add rolls back across month and year boundaries, leap years included. Example:
        // 1 March becomes the last day of February.
        myDate.add(Calendar.DATE, -1);
        final int nextDay = myDate.get(Calendar.DATE);
        final int nextMonth = myDate.get(Calendar.MONTH);
        final int nextYear = myDate.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added back for the result.
        return DbmsDateImplementation.getValueBuffer(nextYear, nextMonth + 1, nextDay);
    }

    /**
     * @see OperatorImplementation#getArgumentTypeNames()
     */
    public String[] getArgumentTypeNames() {
        return argumentTypes;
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
        return "DATE";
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
