/*
 * Calls the wrapped method reflectively and renders its long result, boxed as a Long, as decimal
 * text; for example, 10000000000 becomes "10000000000".
 */
package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class AnnotatedMethodInvoker$StringProducerFromLong extends AnnotatedMethodInvoker$StringProducerFromNative
{
    AnnotatedMethodInvoker$StringProducerFromLong(Method method)
    {
        super(method);
    }

    String produce(Object referenceObject, Object[] args) throws IllegalAccessException, InvocationTargetException
    {
        return ((Long) getMethod().invoke(referenceObject, args)).toString();
    }
}
