/*
 * Calls the wrapped method reflectively and renders its double result, boxed as a Double, with
 * Double.toString; for example, 1.0 becomes "1.0".
 */
package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class AnnotatedMethodInvoker$StringProducerFromDouble extends AnnotatedMethodInvoker$StringProducerFromNative
{
    AnnotatedMethodInvoker$StringProducerFromDouble(Method method)
    {
        super(method);
    }

    String produce(Object referenceObject, Object[] args) throws IllegalAccessException, InvocationTargetException
    {
        return ((Double) getMethod().invoke(referenceObject, args)).toString();
    }
}
