package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;

final class JSBAConverterForBigintGeneric extends JSBAConverterForTypeImplementation {

   /**
     * Creates a {@link JSBAConverterForTypeImplementation} for the 
     * <code>fromDBMSRepresentationMethod</code>. The JAVA type of the value returned by
     * this method must be a subclass of the {@link BigInteger} class.
     */
    JSBAConverterForBigintGeneric(final Method fromDBMSRepresentationMethod) {
        super(fromDBMSRepresentationMethod);

    }

    /**
     * Rendered in base 10 by BigInteger.toString, so -42 gives "-42". A null result throws
     * NullPointerException.
     */
    @Override
    String invokeMethodAndConvertToEscapedValueString(Object object, Object[] args) 
    		throws IllegalAccessException, InvocationTargetException {
        return (((BigInteger)this.getMethod().invoke(object, args)).
                toString());
    }

}
