/*
 * Operator implementation that upper-cases its single STRING argument: it decodes the value buffer
 * to a Java string, upper-cases it, and encodes the result back as a STRING value.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Returns the specified string converted to upper case.
 * 
 */
public final class UPPERCASE_STRING implements OperatorImplementation_V0105 {

    private static final String[] argumentTypeNames = {"STRING"}; //$NON-NLS-1$
    private static final TypeDeclaration returnTypeDeclaration = TypeDeclaration.STRING;
    
    public ValueBuffer executeOperator(LinkedList arguments) {
        
        // Only the first argument is read; any further list elements are ignored.
        ValueBuffer l = (ValueBuffer)arguments.getFirst();
        
        // toUpperCase without a Locale follows the JVM default locale, so some letters may map
        // differently on hosts with different default locales.
        return DbmsStringImplementation.getValueBuffer(DbmsStringImplementation.getJavaString(l).toUpperCase());
    }

    public String[] getArgumentTypeNames() {
        return argumentTypeNames;
    }

    public TypeDeclaration getReturnTypeDeclaration() {
        return returnTypeDeclaration;
    }

    public String getReturnTypeName() {
        return "STRING"; //$NON-NLS-1$
    }

    public String getSignature() {
        return this.getClass().getSimpleName();
    }

    public boolean isDeterministic() {
        return true;
    }

    /**
     * Nothing is read or written because the operator keeps no per-instance state.
     */
    public void readExternal(ObjectInput in) {
        // no specific attributes involved
    }

    public void writeExternal(ObjectOutput out) {
        // no specific attributes involved
    }

}
