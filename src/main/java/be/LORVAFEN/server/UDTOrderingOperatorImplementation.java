/*
 * Implements a BOOLEAN operator over two values of one user-defined type by running a compiled
 * expression. On each call it reads the components of both arguments from the possrep and passes
 * their entries through two shared transformers, built with 1 and 2. It merges the results into
 * one map and stores that map in the current evaluation context under resultRelvar, where the
 * evaluator then reads it. Instances cannot be externalized.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation_V0105;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.typeimplementations.PossRepImplementation_V0105;
import be.LORVAFEN.typeimplementations.StringToNameIdentifierTransformer;
import be.LORVAFEN.typeimplementations.TYPENAMES;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.CollectionTransformer;
import be.LORVAFEN.util.MapEntryKeyTransformer;
import be.LORVAFEN.util.MyHashMap;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

final class UDTOrderingOperatorImplementation implements OperatorImplementation_V0105
{
    /**
     * Shared by all instances and applied to the first argument's component entries; its twin
     * below, built with 2, handles the second argument.
     */
    private static final CollectionTransformer firstValueTransformer =
        new CollectionTransformer(new PrefixedEntryTransformer(1));

    private static final CollectionTransformer secondValueTransformer =
        new CollectionTransformer(new PrefixedEntryTransformer(2));

    private static final TypeDeclaration booleanReturnType = TypeDeclaration.getTypeDeclaration(null,
        TYPENAMES.BOOLEAN_I);

    private String[] argumentTypeNames;

    private CompiledExpression evaluator;

    private ExpressionContext resultRelvar;

    private PossRepImplementation possRep;

    /**
     * Both argument type names are set to the one given type, so the operator only relates two
     * values of that type.
     */
    UDTOrderingOperatorImplementation(CompiledExpression evaluator, String argumentTypeName,
        ConstrainedPhysicalPossrepImplementation possRep, ExpressionContext resultRelvar)
    {
        super();
        this.evaluator = evaluator;
        this.argumentTypeNames = new String[] { argumentTypeName, argumentTypeName };
        this.possRep = possRep;
        this.resultRelvar = resultRelvar;
    }

    @Override
    public ValueBuffer executeOperator(LinkedList values)
    {
        // Obtained on each call; the components are written into this context, and the evaluator
        // is then run against the same context.
        Transaction evaluationContext = ServerEngine.getEvaluationContext();
        Set firstEntries;
        Set lastEntries;
        // Possreps of the V0105 kind already key their components by identifier. Other possreps
        // key them by string, so those keys are converted with StringToNameIdentifierTransformer
        // to get the same key type in both branches.
        if ( this.possRep instanceof PossRepImplementation_V0105 )
        {
            // The operands are the first and last list elements: an empty list throws
            // NoSuchElementException, and a one-element list compares that element with itself.
            firstEntries = ((PossRepImplementation_V0105) this.possRep).
              getIdentifierComponentValues((ValueBuffer) values.getFirst(), null).entrySet();
            lastEntries = ((PossRepImplementation_V0105) this.possRep).
              getIdentifierComponentValues((ValueBuffer) values.getLast(), null).entrySet();
        }
        else
        {
            firstEntries = new CollectionTransformer(
                new MapEntryKeyTransformer(StringToNameIdentifierTransformer.getInstance())).
              transformToSet(this.possRep.getComponentValues((ValueBuffer) values.getFirst(), null).entrySet());
            lastEntries = new CollectionTransformer(
                new MapEntryKeyTransformer(StringToNameIdentifierTransformer.getInstance())).
              transformToSet(this.possRep.getComponentValues((ValueBuffer) values.getLast(), null).entrySet());
        }
        List orderingEntries = firstValueTransformer.transformToList(firstEntries);
        // The entries of both arguments go into one list, first then second, before createMap
        // builds the map that the evaluator reads.
        orderingEntries.addAll(secondValueTransformer.transformToList(lastEntries));
        evaluationContext.putValues(this.resultRelvar, MyHashMap.createMap(orderingEntries));
        return this.evaluator.evaluate(evaluationContext, null);
    }

    @Override
    public String[] getArgumentTypeNames()
    {
        return this.argumentTypeNames;
    }

    @Override
    public TypeDeclaration getReturnTypeDeclaration()
    {
        return booleanReturnType;
    }

    @Override
    public String getReturnTypeName()
    {
        return "BOOLEAN";
    }

    @Override
    public String getSignature()
    {
        // For argument type POINT, this gives GT_POINT_POINT.
        return new StringBuilder("GT_").append(this.argumentTypeNames[0]).append('_').
            append(this.argumentTypeNames[1]).toString();
    }

    @Override
    public boolean isDeterministic()
    {
        return true;
    }

    @Override
    public void readExternal(ObjectInput input)
    {
        // Externalization is not supported; any attempt to serialize or restore an instance this
        // way throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeExternal(ObjectOutput output)
    {
        throw new UnsupportedOperationException();
    }
}
