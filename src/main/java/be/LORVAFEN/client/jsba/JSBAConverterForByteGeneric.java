/*
 * Calls the wrapped getter by reflection on the instance, casts the result to Byte and returns its
 * decimal text; a null result throws NullPointerException.
 */
package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class JSBAConverterForByteGeneric extends JSBAConverterForTypeImplementation {

	JSBAConverterForByteGeneric(Method getterMethod) {
		super(getterMethod);
	}

	String invokeMethodAndConvertToEscapedValueString(Object instance, Object[] arguments) throws IllegalAccessException, InvocationTargetException {
		return((Byte)getMethod().invoke(instance, arguments)).toString();
	}

}
