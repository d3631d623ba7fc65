/*
 * Calls a getter directly through reflection and expects it to return a String.
 */
package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class OldStyleDirectMethodInvoker extends JSBAMethodInvoker {
	/**
	 * Fixed at construction; the same getter is called for every target.
	 */
	private Method method;

	OldStyleDirectMethodInvoker(Method method) {
		this.method = method;
	}

	@Override
	public String invokeGetterAndConvertToString(Object target, Object[] args)
			throws IllegalAccessException, InvocationTargetException {
		// The cast throws ClassCastException if the getter returns a non-String. Exceptions thrown
		// inside the getter arrive wrapped in InvocationTargetException.
		return (String) method.invoke(target, args);
	}
}
