/*
 * Calls the wrapped getter by reflection, casts the result to Double and returns Double.toString
 * text, such as "1.5" or "NaN"; a null result throws NullPointerException.
 */
package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class JSBAConverterForDoubleGeneric extends JSBAConverterForTypeImplementation {

	JSBAConverterForDoubleGeneric(Method getterMethod) {
		super(getterMethod);
	}

	String invokeMethodAndConvertToEscapedValueString(Object instance, Object[] arguments) throws IllegalAccessException, InvocationTargetException {
		return((Double)getMethod().invoke(instance, arguments)).toString();
	}

}
