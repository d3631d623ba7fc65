/*
 * Turns the value a reflected getter returns into database text for one key atom. The constructor
 * picks, once, a string producer that matches the getter's return type. After that, each invoke
 * only calls the method reflectively and converts the result to a String. If the getter's
 * requiresEscaping flags mark this key atom, the text is then passed through BracketParser.meta.
 */
package be.LORVAFEN.client.jsba;

import be.LORVAFEN.util.BracketParser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class AnnotatedMethodInvoker extends JSBAMethodInvoker
{
    AnnotatedMethodInvoker$StringProducerFromNative stringProducer;
    boolean needsEscaping;

    AnnotatedMethodInvoker(Method method, GetterMethod getterMethod, int keyAtom)
    {
        Class<?> cls = method.getReturnType();

        // Primitive return types are matched one by one; boolean and void also count as primitive,
        // so they fall through to the IllegalArgumentException that carries the type name.
        if (cls.isPrimitive())
        {
            if (cls == Byte.TYPE)
                stringProducer = new AnnotatedMethodInvoker$StringProducerFromByte(method);
            else
                if (cls == Character.TYPE)
                    stringProducer = new AnnotatedMethodInvoker$StringProducerFromChar(method);
                else
                    if (cls == Short.TYPE)
                        stringProducer = new AnnotatedMethodInvoker$StringProducerFromShort(method);
                    else
                        if (cls == Integer.TYPE)
                            stringProducer = new AnnotatedMethodInvoker$StringProducerFromInt(method);
                        else
                            if (cls == Long.TYPE)
                                stringProducer = new AnnotatedMethodInvoker$StringProducerFromLong(method);
                            else
                                if (cls == Float.TYPE)
                                    stringProducer = new AnnotatedMethodInvoker$StringProducerFromFloat(method);
                                else
                                    if (cls == Double.TYPE)
                                        stringProducer = new AnnotatedMethodInvoker$StringProducerFromDouble(method);
                                    else
                                        throw new IllegalArgumentException(cls.getName());
        }
        else
            if (cls == String.class)
                stringProducer = new AnnotatedMethodInvoker$StringProducerFromString(method);
            else
                stringProducer = new AnnotatedMethodInvoker$StringProducerFromObject(method);

        // a single flag applies to all key atoms
        boolean[] s = getterMethod.requiresEscaping();
        // Example: flags {true, false} with keyAtom 1 yields false, while flags {true} with
        // keyAtom 3 yields true without indexing past the array.
        needsEscaping = (s.length == 1) ? s[0] : s[keyAtom];

    }

    @Override
    public String invoke(Object referenceObject, Object[] args) throws IllegalAccessException, InvocationTargetException
    {
        String str = stringProducer.produce(referenceObject, args);
        // Escaping is applied after conversion, so numeric results go through the same step as
        // strings whenever the flag is set.
        return (needsEscaping) ? BracketParser.meta(str) : str;
    }

}
