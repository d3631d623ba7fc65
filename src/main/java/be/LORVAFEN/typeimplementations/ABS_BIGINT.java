/*
 * Implements ABS for one BIGINT argument, returning a BIGINT. executeOperator decodes the first
 * list element to a BigInteger, takes its absolute value and encodes the result again. The class
 * keeps no state, so the Externalizable methods write and read nothing.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class ABS_BIGINT
    implements OperatorImplementation_V0105
{
    private static final String [] ARGUMENT_TYPES = new String [] { "BIGINT" };
    private static final TypeDeclaration RETURN_TYPE = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BIGINT_I);

    public String [] getArgumentTypeNames() { return ARGUMENT_TYPES; }
    public TypeDeclaration getReturnTypeDeclaration() { return RETURN_TYPE; }
    public String getReturnTypeName() { return "BIGINT"; }
    public boolean isDeterministic() { return true; }

    public ValueBuffer executeOperator(LinkedList arguments)
    {
        // BigInteger has no fixed width, so, unlike the INT and LONG operators, no overflow check
        // is needed.
        return DbmsBigintImplementation.getValueBuffer(DbmsBigintImplementation.getJavaBigInteger((ValueBuffer) arguments.getFirst()).abs());
    }

    /**
     * No-args constructor.
     */
    public ABS_BIGINT() { }

    //======================================================
    // Required by Externalizable
    //======================================================

    public void readExternal(ObjectInput oo) { }
    public void writeExternal(ObjectOutput oo) { }

    public String getSignature()
    {
        // Yields the simple class name, here ABS_BIGINT.
        return this.getClass().getSimpleName();
    }
}
