/*
 * Exposes ServerEngine.getTupleConstraintCheckExpression as a NAME and STRING operator through one
 * shared instance, returning the engine's text as a STRING value. Unlike __ACVFROMTC_NAME_STRING,
 * it never goes through BaseExpression. The transaction passed to executeWithContext is not used.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.InternalErrorException;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Returns database constraint text for a NAME and a STRING without parsing or re-rendering it, so
 * no UnknownAttributeException can arise here.
 */
public final class __DCVFROMTC_NAME_STRING
    implements OperatorImplementationServerInternal
{
    private static final __DCVFROMTC_NAME_STRING dcNameInstance =
        new __DCVFROMTC_NAME_STRING();

    private static final TypeDeclaration returnType = TypeDeclaration.STRING;

    /**
     * Order matters: executeWithContext reads index 0 as the NAME and index 1 as the STRING.
     */
    static final String[] argumentTypeNames = {"NAME","STRING"};

    public static final __DCVFROMTC_NAME_STRING getInstance()
    {
        return dcNameInstance;
    }

    private __DCVFROMTC_NAME_STRING()
    {
        super();
    }

    @Override
    public ValueBuffer executeOperator(LinkedList arguments)
    {
        // Throws on every call, so callers must go through executeWithContext.
        throw new InternalErrorException();
    }

    @Override
    public ValueBuffer executeWithContext(LinkedList arguments,
        Transaction context)
    {
        // The first argument becomes a NameIdentifier and the second a Java string. Both go to the
        // engine, and its result is wrapped unchanged.
        return DbmsStringImplementation.getValueBuffer(
                ServerEngine.getTupleConstraintCheckExpression(
                    NameIdentifier.get(
                        (ValueBuffer) arguments.getFirst()),
                        DbmsStringImplementation.getJavaString(
            ((ValueBuffer) arguments.get(1)))));
    }

    @Override
    public String[] getArgumentTypeNames()
    {
        return argumentTypeNames;
    }

    @Override
    public TypeDeclaration getReturnTypeDeclaration()
    {
        return returnType;
    }

    @Override
    public String getReturnTypeName()
    {
        return "STRING";
    }

    @Override
    public String getSignature()
    {
        return this.getClass().getSimpleName();
    }

    @Override
    public boolean isDeterministic()
    {
        return true;
    }

    @Override
    public void readExternal(ObjectInput input)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeExternal(ObjectOutput output)
    {
        throw new UnsupportedOperationException();
    }

}
