package be.LORVAFEN.client.jsba;

import be.LORVAFEN.typeimplementations.DbmsDateImplementation;
import be.LORVAFEN.typeimplementations.PossRepImplementation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * Converts Long results through the default possrep of the date type.
 */
final class JSBAConverterForDateFromLong extends JSBAConverterForTypeImplementation {

    /**
     * Creates a {@link JSBAConverterForTypeImplementation} for the 
     * <code>fromDBMSRepresentationMethod</code>. The JAVA type of the value returned by
     * this method must be the {@link Long} class.
     */
    JSBAConverterForDateFromLong(final Method fromDBMSRepresentationMethod) {
        super(fromDBMSRepresentationMethod);

    }

    @Override
    String invokeMethodAndConvertToEscapedValueString(final Object object, Object[] args) 
    		throws IllegalAccessException, InvocationTargetException {
        final PossRepImplementation dateImpl = DbmsDateImplementation.getInstance().
        		getDefaultPossrepImplementation();
        // new Date(long) reads the Long as milliseconds since the epoch. A null result throws
        // NullPointerException on unboxing.
        return (dateImpl.valueToEscapedExternalRepresentation(DbmsDateImplementation.getValueBuffer(
        		new Date((Long)this.getMethod().invoke(object, args))), null));

    }

}
