/*
 * Returns the text of the CharSequence produced by the reflected method, unchanged, as the escaped
 * value string.
 */
package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class JSBAConverterForCharSequenceGeneric extends JSBAConverterForTypeImplementation {
    
    JSBAConverterForCharSequenceGeneric(final Method fromDBMSRepresentationMethod) {
        super(fromDBMSRepresentationMethod);
    }

    @Override
    public String invokeMethodAndConvertToEscapedValueString(Object object, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        // A null result throws NullPointerException, and a result that is not a CharSequence
        // throws ClassCastException.
        return (((CharSequence)this.getMethod().invoke(object, args)).toString());
    }

}
