/*
 * Calls the wrapped getter by reflection on the instance, casts the result to Character and
 * returns it as a one-character string; a null result throws NullPointerException.
 */
package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class JSBAConverterForCharGeneric extends JSBAConverterForTypeImplementation {

	JSBAConverterForCharGeneric(Method getterMethod) {
		super(getterMethod);
	}

	String invokeMethodAndConvertToEscapedValueString(Object instance, Object[] arguments) throws IllegalAccessException, InvocationTargetException {
		return((Character)getMethod().invoke(instance, arguments)).toString();
	}

}
