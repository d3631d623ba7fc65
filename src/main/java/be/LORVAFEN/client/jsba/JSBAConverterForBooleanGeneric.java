/*
 * Converts the Boolean returned by the reflected method to the text true or false, with no
 * escaping beyond Boolean.toString.
 */
package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class JSBAConverterForBooleanGeneric extends JSBAConverterForTypeImplementation {

    JSBAConverterForBooleanGeneric(final Method fromDBMSRepresentationMethod) {
        super(fromDBMSRepresentationMethod);
    }

    @Override
    String invokeMethodAndConvertToEscapedValueString(Object object, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        // A null result throws NullPointerException here.
        return (((Boolean)this.getMethod().invoke(object, args)).toString());
    }

}
