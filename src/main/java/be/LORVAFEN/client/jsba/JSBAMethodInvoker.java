package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;

/**
 * Calls a getter on a target object with the given arguments and returns its result as a string.
 */
public abstract class JSBAMethodInvoker {
	public abstract String invokeGetterAndConvertToString(Object paramObject, Object[] paramArrayOfObject)
			throws IllegalAccessException, InvocationTargetException;
}
