package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Returns the successor of a DATE value; the greatest value has none.
 */
final public class NEXTDATE_DATE implements OperatorImplementation_V0105 {
    private final static String[]             argumentTypes    = {"DATE"};
    /**
     * One declaration is shared by all instances.
     */
    private final static TypeDeclaration      returnDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.DATE_I);

    public ValueBuffer executeOperator(LinkedList arguments) {
        // Only the first argument is read.
        final ValueBuffer buffer = (ValueBuffer) arguments.getFirst();
        // Calendar.add rolls forward across month and year boundaries, leap years included.
        // Example: the last day of February becomes 1 March. getValueBuffer refuses a year past
        // 9999.
        final java.util.GregorianCalendar myDate = DbmsDateImplementation.getJavaCalendar(buffer);
        myDate.add(java.util.Calendar.DATE, 1);
        // Calendar.MONTH counts from 0, so one is added. March comes back as 2 and is passed as 3.
        return DbmsDateImplementation.getValueBuffer(myDate.get(java.util.Calendar.YEAR), myDate.get(java.util.Calendar.MONTH) + 1,
                myDate.get(java.util.Calendar.DATE));
    }

    public String[] getArgumentTypeNames() {
        return argumentTypes;
    }

    public TypeDeclaration getReturnTypeDeclaration() {
        return returnDeclaration;
    }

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

    public boolean isDeterministic() {
        return true;
    }

    /**
     * The operator does not have state either, so this method is a no-op.
     */
    public void readExternal(ObjectInput in) {
        // The return declaration is static, so a deserialised instance needs nothing restored.
        return;
    }

    /**
     * The operator does not have state either, so this method is a no-op.
     */
    public void writeExternal(ObjectOutput out) {
        // Must stay empty together with readExternal, since the stream holds nothing for this
        // class.
        return;
    }
}
