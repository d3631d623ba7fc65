/*
 * Calls the wrapped getter by reflection, casts the result to Long and returns its decimal text,
 * so 7 becomes "7"; a null result throws NullPointerException.
 */
package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class JSBAConverterForLongGeneric extends JSBAConverterForTypeImplementation {

	JSBAConverterForLongGeneric(Method getterMethod) {
		super(getterMethod);
	}

	String invokeMethodAndConvertToEscapedValueString(Object instance, Object[] arguments) throws IllegalAccessException, InvocationTargetException {
		return((Long)getMethod().invoke(instance, arguments)).toString();
	}

}
