/*
 * Calls the wrapped getter by reflection, casts the result to Short and returns its decimal text,
 * so -3 becomes "-3"; a null result throws NullPointerException.
 */
package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class JSBAConverterForShortGeneric extends JSBAConverterForTypeImplementation {

	JSBAConverterForShortGeneric(Method getterMethod) {
		super(getterMethod);
	}

	String invokeMethodAndConvertToEscapedValueString(Object instance, Object[] arguments) throws IllegalAccessException, InvocationTargetException {
		return((Short)getMethod().invoke(instance, arguments)).toString();
	}

}
