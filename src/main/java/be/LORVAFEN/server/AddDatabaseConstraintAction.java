/*
 * Verifies a database-wide constraint whose text sits in the SP_EXPRESSION attribute of a catalog
 * tuple buffer. The text is parsed against the relvar names registered for the session and then
 * passed through ServerEngine.compileConstraint. The check evaluates the result as a relation, and
 * each tuple in that relation counts as a violation.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.util.MyReadOnlyCollection;

/**
 * Adds a database-wide constraint. doCleanup compiles the stored expression, and doExecute checks it,
 * so doCleanup must run first.
 */
final class AddDatabaseConstraintAction extends DependentTask
{
    /**
     * Null until doCleanup has run.
     */
    private BaseExpression expression;
    private TupleBuffer constraintTuple;

    AddDatabaseConstraintAction(TupleBuffer constraintTuple)
    {
        this.constraintTuple = constraintTuple;
    }

    @Override
    void execute(DependentTask action, ClientSession context)
    {
        // no dependencies
    }

    @Override
    void doExecute(ClientSession context)
    {
        // The stored expression is compiled to a value again on each call before evaluation.
        MyReadOnlyCollection violations = ((RelationBuffer)expression.compileValue(context).evaluate(context, null)).getTupleBufferCollection();
        if (violations.size() > 0)
            throw new DbmsRuntimeException(228L, new Object[]{expression, (TupleBuffer)violations.iterator().next()});
    }

    @Override
    void doCleanup(ClientSession context)
    {
        String expressionText = DbmsStringImplementation.getJavaString(constraintTuple.valueBuffer(NAMES$ATTRIBUTENAMES.SP_EXPRESSION_I));
        try {
            expression = ServerEngine.compileConstraint(BaseExpression.fromText(expressionText,
                                                     null, new ContextChain(null, RelvarNameRegistry.forContext(context)), null, true, context, true));
        } catch (NamedReturnTypeException typeNameException) {
            // A NamedReturnTypeException from parsing becomes error 465, carrying the constraint
            // text and the offending return type name.
            throw new DbmsRuntimeException(465L, new Object[]{expressionText, typeNameException.getReturnTypeName()});
        }
    }
}
