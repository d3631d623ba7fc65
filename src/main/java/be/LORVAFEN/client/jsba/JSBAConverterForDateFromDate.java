package be.LORVAFEN.client.jsba;

import be.LORVAFEN.typeimplementations.DbmsDateImplementation;
import be.LORVAFEN.typeimplementations.PossRepImplementation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * Converts Date results through the default possrep of the date type.
 */
final class JSBAConverterForDateFromDate extends JSBAConverterForTypeImplementation {

    /**
     * Creates a {@link JSBAConverterForTypeImplementation} for the 
     * <code>fromDBMSRepresentationMethod</code>. The JAVA type of the value returned by
     * this method must be a subclass of the {@link Date} class.
     */
    JSBAConverterForDateFromDate(final Method fromDBMSRepresentationMethod) {
        super(fromDBMSRepresentationMethod);
    }

     @Override
    String invokeMethodAndConvertToEscapedValueString(final Object object, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        final PossRepImplementation dateImpl = DbmsDateImplementation.getInstance().
                getDefaultPossrepImplementation();
        // A result that is not a Date throws ClassCastException. The possrep is looked up on every
        // call.
        return (dateImpl.valueToEscapedExternalRepresentation(
                DbmsDateImplementation.getValueBuffer((Date)this.getMethod().
                        invoke(object, args)), null));

    }

}
