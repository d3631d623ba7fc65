/*
 * Resolves each operand in list order against the same transaction and bindings. It then hands the
 * collected values to the owning operator's invoke and returns that result unchanged.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

import java.util.LinkedList;

final class CompositeEvaluator
    implements ValueResolver
{
    private LinkedList operands;
    private Operator owner;

    CompositeEvaluator(Operator owner, LinkedList operands)
    {
        this.owner = owner;
        this.operands = operands;
    }

    @Override
    public final TypedValue resolveValue(Transaction transaction, IntersectableMap bindings)
    {
        LinkedList<TypedValue> values = new LinkedList();
        // All operands are resolved before the operator runs, so the operator gets one value per
        // operand, in operand order.
        for (ValueResolver resolver : (LinkedList<ValueResolver>)operands)
            values.add(resolver.resolveValue(transaction, bindings));

        return owner.invoke(values, transaction);
    }
}
