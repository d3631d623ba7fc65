/*
 * Calls the wrapped getter by reflection, casts the result to Float and returns Float.toString
 * text, such as "2.5" or "Infinity"; a null result throws NullPointerException.
 */
package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class JSBAConverterForFloatGeneric extends JSBAConverterForTypeImplementation {

	JSBAConverterForFloatGeneric(Method getterMethod) {
		super(getterMethod);
	}

	String invokeMethodAndConvertToEscapedValueString(Object instance, Object[] arguments) throws IllegalAccessException, InvocationTargetException {
		return((Float)getMethod().invoke(instance, arguments)).toString();
	}

}
