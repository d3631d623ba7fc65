/*
 * Calls the wrapped method reflectively and renders its char result, boxed as a Character, as a
 * one-character string; for example, 'x' becomes "x".
 */
package be.LORVAFEN.client.jsba;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class AnnotatedMethodInvoker$StringProducerFromChar extends AnnotatedMethodInvoker$StringProducerFromNative
{
    AnnotatedMethodInvoker$StringProducerFromChar(Method method)
    {
        super(method);
    }

    String produce(Object referenceObject, Object[] args) throws IllegalAccessException, InvocationTargetException
    {
        return ((Character) getMethod().invoke(referenceObject, args)).toString();
    }
}
