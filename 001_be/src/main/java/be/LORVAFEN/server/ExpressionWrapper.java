package be.LORVAFEN.server;

import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * A RelationOperator wrapping an operator call expression.
 */

final class ExpressionWrapper extends RelationOperator
{
    ExpressionWrapper(OperatorCallExpression e)
    {
        // The expression text becomes this operator's own text.
        super(e.getExpressionText());
        expression = e;
    }

    @Override
    void collectIdentifiers(Set s)
    {
        expression.collectAttributes(s);
    }

    @Override
    void collectValues(Map m)
    {
        expression.bindParameters(m);
    }

    @Override
    void removeNames(Set s)
    {
        // Removes both the scalar names of the heading and the relvar names the expression
        // references.
        getHeading().collectScalarNames(s);
        expression.collectRelvarNames(s);
    }

    @Override
    Heading2 computeHeading()
    {
        // return the heading of the expression at hand
        return expression.getHeading();
    }

    @Override
    LinkedList computeAttributeList()
    {
        return expression.getParameters();
    }

    @Override
    void collectFrom(PredicateLookup lookup, Set s)
    {
        expression.collectVariables(lookup, s);
    }

    /**
     * Not supported here. Among the map fillers, only fillKeys works for a wrapped expression,
     * binding its parameters.
     */
    @Override
    void fillMap(HashMap hashmap, boolean flag)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    void fillMapDefault(HashMap hashmap)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    void fillKeys(HashMap hashmap)
    {
        expression.bindParameters(hashmap);
    }

    /**
     * A wrapped expression has no attribute statistics, so every lookup throws NotFoundException.
     */
    @Override
    Statistics lookupAttribute(String s)
        throws NotFoundException
    {
        throw new NotFoundException();
    }

    @Override
    String getSchemaName()
    {
        // There is no schema name. This always throws the ViolationException through sneakyThrow,
        // with no throws clause.
        throw sneakyThrow(new ViolationException(getExpressionText()));
    }

    @Override
    String getSourceName()
    {
        throw sneakyThrow(new ViolationException(getExpressionText()));
    }

    @Override
    long getRowCount()
    {
        // Always reports a single row.
        return 1L;
    }

    @Override
    TupleVisitor buildSelection(SessionState session)
    {
        return new TupleMembershipCondition(expression);
    }

    @Override
    Operator2 createOperator(Set names, AttributeSet mapping, boolean joinnullable, SessionState sess, Options options)
    {
        return new HeadingReducer(expression, options, names);
    }

    @Override
    String getPredicate()
    {
        return expression.getOperatorName();
    }

    @Override
    boolean referencesVariable(PredicateLookup lookup)
    {
        return expression.referencesVariable(lookup);
    }

    @Override
    boolean isDone()
    {
        return expression.hasRelationArgument();
    }

    @Override
    boolean isAvailable()
    {
        return expression.isConstant();
    }

    /**
     * Adds no key sources.
     */
    @Override
    void setKeys(Set sources)
    {
    }

    // Throws the given exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast to the type parameter lets any Throwable leave without a throws
        // clause. The RuntimeException return type only lets callers write throw sneakyThrow(...);
        // the call never returns normally.
        throw (T) thrown;
    }

    private OperatorCallExpression expression;
}
