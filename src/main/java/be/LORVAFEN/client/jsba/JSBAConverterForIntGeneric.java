/*
 * Calls the wrapped getter by reflection, casts the result to Integer and returns its decimal
 * text, so -42 becomes "-42"; a null result throws NullPointerException.
 */
package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class JSBAConverterForIntGeneric extends JSBAConverterForTypeImplementation {

	JSBAConverterForIntGeneric(Method getterMethod) {
		super(getterMethod);
	}

	String invokeMethodAndConvertToEscapedValueString(Object instance, Object[] arguments) throws IllegalAccessException, InvocationTargetException {
		return((Integer)getMethod().invoke(instance, arguments)).toString();
	}

}
