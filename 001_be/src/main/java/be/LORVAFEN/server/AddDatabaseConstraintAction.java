package be.LORVAFEN.server;

/**
 * Adds a database-wide constraint. execute compiles the stored expression, and complete checks it,
 * so execute must run first.
 */
final class AddDatabaseConstraintAction extends Action
{
    private RelationOperator expression;
    private Tuple2 restriction;

    AddDatabaseConstraintAction(Tuple2 relationToRestrict)
    {
        restriction = relationToRestrict;
    }

    @Override
    void notifyDependency(Action action, ActionContext context)
    {
        // no dependencies
    }

    @Override
    void complete(ActionContext context)
    {
        // The expression yields the violating tuples, so any row fails with error 228. Only the
        // first violating tuple is reported.
        Relation violations = (Relation)expression.bind(context).evaluate(context, null, null);
        if (violations.size() > 0)
            throw new DbmsRuntimeException(228L, new Object[]{expression, (Tuple2)violations.iterator().next()});
    }

    @Override
    void execute(ActionContext context)
    {
        String expressionText = restriction.attributeValue("SP_EXPRESSION").getEscapedExternalRepresentation();
        try {
            expression = ServerEngine.toRelationOperator(Expression3.compile(expressionText,
                                                     context, null, null, new StringInterner(), true));
        } catch (TypeNameException typeNameException) {
            throw new DbmsRuntimeException(465L, new Object[]{expressionText, typeNameException.getReturnTypeName()});
        }
    }
}
