package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;

final class JSBAConverterForBigdecimalGeneric extends JSBAConverterForTypeImplementation {

    /**
     * Creates a {@link JSBAConverterForTypeImplementation} for the 
     * <code>fromDBMSRepresentationMethod</code>. The JAVA type of the value returned by
     * this method must be a subclass of the {@link BigDecimal} class.
     */
    JSBAConverterForBigdecimalGeneric(final Method fromDBMSRepresentationMethod) {
        super(fromDBMSRepresentationMethod);

    }

    /**
     * A null result throws NullPointerException. BigDecimal.toString may use exponent notation:
     * unscaled 1 with scale -3 gives "1E+3".
     */
    @Override
    String invokeMethodAndConvertToEscapedValueString(Object object, Object[] args) 
    		throws IllegalAccessException, InvocationTargetException {
        return (((BigDecimal)this.getMethod().invoke(object, args)).
                toString());
    }

}
