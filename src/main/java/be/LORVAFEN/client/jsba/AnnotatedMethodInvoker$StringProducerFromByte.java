/*
 * Calls the wrapped method reflectively and renders its byte result, which reflection boxes as a
 * Byte, as decimal text; for example, -5 becomes "-5".
 */
package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class AnnotatedMethodInvoker$StringProducerFromByte extends AnnotatedMethodInvoker$StringProducerFromNative
{
    AnnotatedMethodInvoker$StringProducerFromByte(Method method)
    {
        super(method);
    }

    String produce(Object referenceObject, Object[] args) throws IllegalAccessException, InvocationTargetException
    {
        return ((Byte) getMethod().invoke(referenceObject, args)).toString();
    }
}
