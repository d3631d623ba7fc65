package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Instances of the JSBAConverterForTypeImplementation subclasses
 * convert the values returned by one method, {@link #getMethod()}, to
 * escaped value strings.
 */
abstract class JSBAConverterForTypeImplementation {

    /**
     * Set once in the constructor; subclasses reach it only through getMethod.
     */
    private Method method;

    /**
     * Create a new JSBAConverterForTypeImplementation instance.
     *
     * @param method the method whose returned values are converted to
     *          external (escaped value string) representations.
     */
    JSBAConverterForTypeImplementation(final Method method) {
        // The method is not checked here. Each subclass casts its result to the type it expects
        // and fails on anything else.
        this.method = method;
    }

    final Method getMethod() { return this.method; }

    /**
     * Invoke the method of this converter on the given object with the given
     * arguments and convert the result to an escaped value string.
     */
    abstract String invokeMethodAndConvertToEscapedValueString(Object object
    		, Object[] args)  
            throws IllegalAccessException, InvocationTargetException;

}
