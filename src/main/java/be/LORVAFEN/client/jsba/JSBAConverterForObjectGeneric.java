/*
 * Calls the wrapped getter by reflection and returns the result's own toString text without any
 * cast; a null result throws NullPointerException at that call.
 */
package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class JSBAConverterForObjectGeneric extends JSBAConverterForTypeImplementation {

	JSBAConverterForObjectGeneric(Method getterMethod) {
		super(getterMethod);
	}

	public String invokeMethodAndConvertToEscapedValueString(Object instance, Object[] arguments) throws IllegalAccessException, InvocationTargetException {
		return getMethod().invoke(instance, arguments).toString();
	}

}
