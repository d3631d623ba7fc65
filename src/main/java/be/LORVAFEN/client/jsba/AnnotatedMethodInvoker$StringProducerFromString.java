/*
 * Calls the wrapped method reflectively and returns its String result unchanged; a null result is
 * passed on as null.
 */
package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class AnnotatedMethodInvoker$StringProducerFromString extends AnnotatedMethodInvoker$StringProducerFromNative
{
    AnnotatedMethodInvoker$StringProducerFromString(Method method)
    {
        super(method);
    }

    public String produce(Object referenceObject, Object[] args) throws IllegalAccessException, InvocationTargetException
    {
        return (String) getMethod().invoke(referenceObject, args);
    }
}
