/*
 * Abstract base that holds one reflected Method; each subclass implements produce to call it and
 * turn the result into a String, and AnnotatedMethodInvoker picks the subclass by return type.
 */
package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

abstract class AnnotatedMethodInvoker$StringProducerFromNative
{
    private Method method;

    AnnotatedMethodInvoker$StringProducerFromNative(Method method)
    {
        this.method = method;
    }

    final Method getMethod()
    {
        return method;
    }

    abstract String produce(Object referenceObject, Object[] args) throws IllegalAccessException, InvocationTargetException;
}
