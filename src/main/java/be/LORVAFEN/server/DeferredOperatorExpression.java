/*
 * Evaluates a compiled operator call at run time: each compiled operand is evaluated with the same
 * transaction and bindings, and the resulting values are handed to the operator implementation.
 * Aggregation operators are reduced two values at a time from left to right. Other operators
 * receive all argument values in one list, and server-internal operators also receive the
 * transaction. The count is always zero.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AggregationOperatorImplementation;
import be.LORVAFEN.typeimplementations.NoIdentityElementException;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

final class DeferredOperatorExpression extends CompiledExpression {

    private OperatorImplementation_V0104 operatorImpl;
    private LinkedList operands;

    DeferredOperatorExpression(OperatorImplementation_V0104 operatorImpl, LinkedList operands) {
        this.operatorImpl = operatorImpl;
        this.operands = operands;
    }

    @Override
    ValueBuffer evaluate(
            Transaction optEvalContext,
            Map bindings)   {

        // Aggregations reduce the operands pairwise from the left, so operands a, b, c give
        // op(op(a, b), c), and the operator only ever sees two arguments.
        if (this.operatorImpl instanceof AggregationOperatorImplementation) {
            ValueBuffer first;
            Iterator iter;
            switch(this.operands.size()) {
                case 0: {
                    AggregationOperatorImplementation reduceOper = (AggregationOperatorImplementation)operatorImpl;
                    try {
                        // With no operands the operator's identity element is the result; an
                        // operator that has none raises a DbmsRuntimeException carrying its
                        // signature.
                        return reduceOper.getIdentityElement();
                    }
                    catch(NoIdentityElementException e) {
                        throw new DbmsRuntimeException(309, new String[] {reduceOper.getSignature()});
                    }
                }

                case 1: {
                    // A single operand is returned as its own value, without calling the operator.
                    return ((CompiledExpression)this.operands.iterator().next()).evaluate(optEvalContext, bindings);
                }
            }
            LinkedList args = new LinkedList();
            first = null;
            iter = operands.iterator();
            while (iter.hasNext()) {
                ValueBuffer second;
                CompiledExpression opl = (CompiledExpression)iter.next();
                // The first operand's value seeds the running result; every later value is
                // combined with it.
                if (first == null) {
                    first = opl.evaluate(optEvalContext, bindings);
                    continue;
                }
                second = opl.evaluate(optEvalContext, bindings);
                // The same list is reused for every step, so it is cleared before it holds the
                // running result and the next value.
                args.clear();
                args.addLast(first);
                args.addLast(second);
                first = operatorImpl.executeOperator(args);
            }
            return first;
        }
        LinkedList args = new LinkedList();
        Iterator iter = this.operands.iterator();
        while (iter.hasNext()) {
            CompiledExpression current = (CompiledExpression)iter.next();
            ValueBuffer value = current.evaluate(optEvalContext, bindings);
            args.add(value);
        }
        // Server-internal operators also get the transaction; all other operators see only the
        // argument values.
        if (operatorImpl instanceof OperatorImplementationServerInternal) {
            return ((OperatorImplementationServerInternal)operatorImpl).executeWithContext(args, optEvalContext);
        }
        return operatorImpl.executeOperator(args);
    }

    @Override
    long count(Transaction optEvalContext) {
        return 0L;
    }
}
