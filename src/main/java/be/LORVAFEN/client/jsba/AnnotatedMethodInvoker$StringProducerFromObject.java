/*
 * Calls the wrapped method reflectively and returns the result's own toString text; a null result
 * makes the toString call throw NullPointerException.
 */
package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class AnnotatedMethodInvoker$StringProducerFromObject extends AnnotatedMethodInvoker$StringProducerFromNative
{
    AnnotatedMethodInvoker$StringProducerFromObject(Method method)
    {
        super(method);
    }

    public String produce(Object referenceObject, Object[] args) throws IllegalAccessException, InvocationTargetException
    {
        return getMethod().invoke(referenceObject, args).toString();
    }
}
