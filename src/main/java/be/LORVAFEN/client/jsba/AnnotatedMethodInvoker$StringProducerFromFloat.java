/*
 * Calls the wrapped method reflectively and renders its float result, boxed as a Float, with
 * Float.toString; for example, 2.5f becomes "2.5".
 */
package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class AnnotatedMethodInvoker$StringProducerFromFloat extends AnnotatedMethodInvoker$StringProducerFromNative
{
    AnnotatedMethodInvoker$StringProducerFromFloat(Method method)
    {
        super(method);
    }

    String produce(Object referenceObject, Object[] args) throws IllegalAccessException, InvocationTargetException
    {
        return ((Float) getMethod().invoke(referenceObject, args)).toString();
    }
}
