/*
 * Checks a relvar's tuple constraint against the relvar's current contents. The constructor reads
 * the relvar name, error code and expression text from a catalog tuple. execute compiles them into
 * a relation operator. complete needs that operator: it binds and evaluates it and fails if any
 * tuple comes back.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Tuple;
import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;

final class AddTupleConstraintAction extends Action
{
    private Value relvarName;
    private long errorCode;
    private String expression;
    /**
     * Null until execute has run.
     */
    private RelationOperator constraint;

    AddTupleConstraintAction(Tuple2 tuple)
    {
        relvarName = tuple.attributeValue("RELVARNAME");
        errorCode = DbmsLongImplementation.getJavaLong((ScalarValueBuffer)tuple.attributeValue("ERRORCODE").getValue());
        expression = DbmsStringImplementation.getJavaString((ScalarValueBuffer)tuple.attributeValue("SP_EXPRESSION").getValue());
    }

    String getRelvarName()
    {
        return relvarName.getEscapedExternalRepresentation();
    }

    @Override
    void complete(ActionContext context)
    {
        // Every tuple in the result violates the constraint.
        AbstractRelation violations = constraint.bind(context).evaluate(context, null, null);
        if (violations.size() > 0)
            throw new DbmsRuntimeException(140L, new Object[] { ((Tuple)violations.iterator().next()).toString(), relvarName, Long.toString(errorCode) });
    }

    @Override
    void notifyDependency(Action action, ActionContext context)
    {
        // no dependencies
    }

    @Override
    void execute(ActionContext context)
    {
        // The stored text is wrapped by buildTupleConstraintExpression before compiling, and each
        // compile gets a fresh StringInterner.
        constraint = (RelationOperator)Expression3.compile(
                                             ServerEngine.buildTupleConstraintExpression(relvarName, expression),
                                             context, null, null, new StringInterner(), true);
    }
}
