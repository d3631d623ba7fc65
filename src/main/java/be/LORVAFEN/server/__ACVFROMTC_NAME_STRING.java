/*
 * A NAME and STRING operator, used through one shared instance. It asks
 * ServerEngine.getTupleConstraintCheckExpression for check text built from the name and the
 * string, then parses that text against the relvar names of the transaction. It returns the
 * expression re-rendered by renderDbmsAlt as a STRING. executeOperator always throws
 * InternalErrorException, so only executeWithContext computes a result.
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

public final class __ACVFROMTC_NAME_STRING
    implements OperatorImplementationServerInternal
{
    private static final __ACVFROMTC_NAME_STRING stringFromNameInstance =
        new __ACVFROMTC_NAME_STRING();

    private static final TypeDeclaration returnType = TypeDeclaration.STRING;

    static final String[] argumentTypeNames = {"NAME","STRING"};

    public static final __ACVFROMTC_NAME_STRING getInstance()
    {
        return stringFromNameInstance;
    }

    private __ACVFROMTC_NAME_STRING()
    {
        super();
    }

    @Override
    public ValueBuffer executeOperator(LinkedList arguments)
    {
        throw new InternalErrorException();
    }

    @Override
    public ValueBuffer executeWithContext(LinkedList arguments,
        Transaction context)
    {
        // The second argument is read before the try block because the error path below reports
        // it.
        String selfText = DbmsStringImplementation.getJavaString(
            ((ValueBuffer) arguments.get(1)));
        try
        {
            // Arguments are read by position: index 0 is turned into a NameIdentifier and index 1
            // is the STRING text, matching argumentTypeNames.
            return DbmsStringImplementation.getValueBuffer(
                BaseExpression.fromText(ServerEngine.getTupleConstraintCheckExpression(
                    NameIdentifier.get((ValueBuffer) arguments.getFirst()), selfText)
                    , null,
                    new ContextChain(null, RelvarNameRegistry.forContext(context)),
                    null, true, context, true).renderDbmsAlt());
        }
        catch (UnknownAttributeException e)
        {
            // The message carries the original STRING argument, not the built check text that
            // failed.
            throw new IllegalArgumentException(selfText, e);
        }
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
        // Uses the class name, __ACVFROMTC_NAME_STRING, as the signature.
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
