/*
 * Converts a byte array returned by the reflected method into the escaped external form of a BITS
 * value. It wraps the bytes in a value buffer and formats that buffer with the type's default
 * possrep.
 */
package be.LORVAFEN.client.jsba;

import be.LORVAFEN.typeimplementations.DbmsBitsImplementation;
import be.LORVAFEN.typeimplementations.PossRepImplementation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class JSBAConverterForBitsFromByteArray extends JSBAConverterForTypeImplementation {

    JSBAConverterForBitsFromByteArray(final Method fromDBMSRepresentationMethod) {
        super(fromDBMSRepresentationMethod);
    }

    @Override
    String invokeMethodAndConvertToEscapedValueString(Object object, Object[] args) 
    		throws IllegalAccessException, InvocationTargetException {
        final PossRepImplementation bitPossrepImpl = DbmsBitsImplementation.getInstance().
                getDefaultPossrepImplementation();
        // A result that is not a byte array makes this cast throw ClassCastException.
        byte[] byteArray = (byte[])this.getMethod().invoke(object, args);
        return (bitPossrepImpl.valueToEscapedExternalRepresentation(
        		DbmsBitsImplementation.getValueBuffer(byteArray), null));

    }
}
