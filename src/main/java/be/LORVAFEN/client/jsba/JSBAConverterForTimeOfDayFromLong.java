/*
 * Treats the Long returned by the reflected method as milliseconds since the epoch and wraps it in
 * a java.util.Date. It then formats that Date as a TIMEOFDAY value through that type's default
 * possrep.
 */
package be.LORVAFEN.client.jsba;

import be.LORVAFEN.typeimplementations.DbmsTimeofdayImplementation;
import be.LORVAFEN.typeimplementations.PossRepImplementation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

final class JSBAConverterForTimeOfDayFromLong extends JSBAConverterForTypeImplementation {

    /**
     * Creates a {@link JSBAConverterForTypeImplementation} for the 
     * <code>fromDBMSRepresentationMethod</code>. The JAVA type of the value returned by
     * this method must be the {@link Long} class.
     */
    JSBAConverterForTimeOfDayFromLong(final Method fromDBMSRepresentationMethod) {
        super(fromDBMSRepresentationMethod);
    }

    @Override
    String invokeMethodAndConvertToEscapedValueString(Object object, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        // The default possrep is fetched again on each call rather than held in a field.
        final PossRepImplementation fromDBMSRepresentationPossrepImpl =
                DbmsTimeofdayImplementation.getInstance().
                getDefaultPossrepImplementation();
        // Unboxing a null Long for the Date constructor throws NullPointerException.
        return (fromDBMSRepresentationPossrepImpl.valueToEscapedExternalRepresentation(
        		DbmsTimeofdayImplementation.getValueBuffer(
        		new Date((Long)this.getMethod().invoke(object, args))), null));
    }

}
