/*
 * A one-argument STRING operator, used through a single shared instance. It parses its argument as
 * expression text against the relvar names of the given transaction and returns the expression
 * re-rendered by renderDbmsAlt. Because a transaction is needed, the context-free executeOperator
 * always throws InternalErrorException.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.InternalErrorException;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class __ACVFROMDC_STRING
    implements OperatorImplementationServerInternal
{
    private static final __ACVFROMDC_STRING stringFromDcInstance =
        new __ACVFROMDC_STRING();

    private static final TypeDeclaration returnType = TypeDeclaration.STRING;

    /**
     * This array is static and returned directly by getArgumentTypeNames, so a caller that changes
     * it changes it for every use of this operator.
     */
    static final String[] argumentTypeNames = {"STRING"};

    public static final __ACVFROMDC_STRING getInstance()
    {
        return stringFromDcInstance;
    }

    private __ACVFROMDC_STRING()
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
        // Only the first argument is read, and it must be a STRING buffer.
        String expressionText = DbmsStringImplementation.getJavaString(
            ((ValueBuffer) arguments.getFirst()));
        try
        {
            // fromText gets a fresh ContextChain with no parent over the transaction's relvar
            // names; its remaining arguments are fixed null and true values.
            return DbmsStringImplementation.getValueBuffer(
                BaseExpression.fromText(expressionText, null,
                    new ContextChain(null, RelvarNameRegistry.forContext(context)),
                    null, true, context, true).renderDbmsAlt());
        }
        catch (UnknownAttributeException e)
        {
            // Text that parses but cannot be rendered is reported as an IllegalArgumentException
            // that carries that text; parse failures come through as DbmsRuntimeException.
            throw new IllegalArgumentException(expressionText, e);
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
        // Uses the class name, __ACVFROMDC_STRING, as the signature.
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
        // Externalization is not supported for this singleton.
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeExternal(ObjectOutput output)
    {
        throw new UnsupportedOperationException();
    }

}
