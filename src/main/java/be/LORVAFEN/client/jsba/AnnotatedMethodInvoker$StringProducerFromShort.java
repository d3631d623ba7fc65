/*
 * Calls the wrapped method reflectively and renders its short result, boxed as a Short, as decimal
 * text; for example, 300 becomes "300".
 */
package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class AnnotatedMethodInvoker$StringProducerFromShort extends AnnotatedMethodInvoker$StringProducerFromNative
{
    AnnotatedMethodInvoker$StringProducerFromShort(Method method)
    {
        super(method);
    }

    String produce(Object referenceObject, Object[] args) throws IllegalAccessException, InvocationTargetException
    {
        return ((Short) getMethod().invoke(referenceObject, args)).toString();
    }
}
