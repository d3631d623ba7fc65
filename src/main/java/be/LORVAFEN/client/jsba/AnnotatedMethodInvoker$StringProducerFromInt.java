/*
 * Calls the wrapped method reflectively and renders its int result, boxed as an Integer, as
 * decimal text; for example, -7 becomes "-7".
 */
package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class AnnotatedMethodInvoker$StringProducerFromInt extends AnnotatedMethodInvoker$StringProducerFromNative
{
    AnnotatedMethodInvoker$StringProducerFromInt(Method method)
    {
        super(method);
    }

    String produce(Object referenceObject, Object[] args) throws IllegalAccessException, InvocationTargetException
    {
        return ((Integer) getMethod().invoke(referenceObject, args)).toString();
    }
}
