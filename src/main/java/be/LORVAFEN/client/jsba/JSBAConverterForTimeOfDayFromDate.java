package be.LORVAFEN.client.jsba;

import be.LORVAFEN.typeimplementations.DbmsTimeofdayImplementation;
import be.LORVAFEN.typeimplementations.PossRepImplementation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * Converts Date results through the default possrep of the time-of-day type.
 */
final class JSBAConverterForTimeOfDayFromDate extends JSBAConverterForTypeImplementation {

    /**
     * Creates a {@link JSBAConverterForTypeImplementation} for the
     * <code>fromDBMSRepresentationMethod</code>. The JAVA type of the value returned by
     * this method must be a subclass of the {@link Date} class.
     */
    JSBAConverterForTimeOfDayFromDate(final Method fromDBMSRepresentationMethod) {
        super(fromDBMSRepresentationMethod);
    }

    @Override
    String invokeMethodAndConvertToEscapedValueString(Object object, Object[] args)
    		throws IllegalAccessException, InvocationTargetException {
        final PossRepImplementation fromDBMSRepresentationPossrepImpl =
        		DbmsTimeofdayImplementation.getInstance().
                getDefaultPossrepImplementation();
        // A result that is not a Date throws ClassCastException. The possrep is looked up on every
        // call.
        return (fromDBMSRepresentationPossrepImpl.valueToEscapedExternalRepresentation(
        		DbmsTimeofdayImplementation.getValueBuffer((Date)this.getMethod().
                        invoke(object, args)), null));

    }

}
