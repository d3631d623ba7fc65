/*
 * Adapts an operator expression so it can stand where a relvar expression is expected: the
 * constructor gives the superclass the wrapped expression's text, and each overridden method
 * passes its arguments straight to the wrapped expression and returns its result unchanged. The
 * wrapper holds no state besides that reference, and the constructor does not check what the
 * expression returns.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.NotFoundException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A RelvarExpression wrapping an operator invocation that returns a RELATION, so that the
 * invocation is accepted where a relational expression is required. Everything else is the
 * wrapped expression's.
 */

final class ExpressionWrapper extends RelvarExpression
{
    /**
     * The superclass gets the wrapped expression's own text rather than text of its own.
     */
    ExpressionWrapper(OperatorExpression e)
    {
        super(e.getExpressionText());
        expression = e;
    }

    @Override
    void collectNames(Set s)
    {
        expression.collectNames(s);
    }

    @Override
    void bindParameters(Map m)
    {
        expression.bindParameters(m);
    }

    @Override
    void collectRelVarNames(Set s)
    {
        expression.collectRelVarNames(s);
    }

    @Override
    TypeDeclaration createReturnType()
    {
        // return the heading of the expression at hand
        return expression.getReturnTypeDeclaration();
    }

    /**
     * Keys come from the wrapped expression for the same transaction, so the wrapper adds or
     * removes none.
     */
    @Override
    Collection computeKeyDefs(Transaction transaction)
    {
        return expression.getKeyDefs(transaction);
    }

    @Override
    void collectReferencedVars(Set s)
    {
        expression.collectReferencedVars(s);
    }

    @Override
    void addToIndex(ExpressionContext index, Set recalculatingAttributes)
    {
        expression.addToIndex(index, recalculatingAttributes);
    }

    @Override
    void setRelVarAccess(HashMap conditionParams, boolean sendTimings)
    {
        expression.setRelVarAccess(conditionParams, sendTimings);
    }

    @Override
    void resolveVariables(HashMap conditionParams)
    {
        expression.resolveVariables(conditionParams);
    }

    @Override
    void prepareRelVars(HashMap conditionParams)
    {
        expression.prepareRelVars(conditionParams);
    }

    /**
     * A NotFoundException from the wrapped expression reaches the caller unchanged.
     */
    @Override
    FrequencySample lookupRelation(NameIdentifier relvarName, Transaction transaction)
        throws NotFoundException
    {
        return expression.lookupRelation(relvarName, transaction);
    }

    /**
     * Rendering, counting and cursor opening all yield the wrapped expression's output, so the
     * wrapper leaves no trace in generated text.
     */
    @Override
    String renderDbms() throws UnknownAttributeException
    {
        return expression.renderDbms();
    }

    @Override
    String renderDbmsAlt() throws UnknownAttributeException
    {
        return expression.renderDbmsAlt();
    }

    @Override
    String renderText(Transaction transaction)
    {
        return expression.renderText(transaction);
    }

    @Override
    long count(Transaction transaction)
    {
        return expression.count(transaction);
    }

    @Override
    TupleMembershipCheck openCursor(Transaction transaction)
    {
        return expression.openCursor(transaction);
    }

    /**
     * Compilation, with the caller's attributes, conditions and collection policy, is left wholly
     * to the wrapped expression, and its ServerException propagates.
     */
    @Override
    CompiledExpression compileAttributes(Set attributes, ConditionMap conditions, boolean useSuppliedConditionsOnly, Transaction transaction, CollectionFactory policy)
        throws ServerException
    {
        return expression.compileAttributes(attributes, conditions, useSuppliedConditionsOnly, transaction, policy);
    }

    @Override
    CompiledExpression compileScalar(Transaction transaction)
    {
        return expression.compileScalar(transaction);
    }

    @Override
    boolean canUseIndex(ExpressionContext index)
    {
        return expression.canUseIndex(index);
    }

    @Override
    boolean isNonDeterministic()
    {
        return expression.isNonDeterministic();
    }

    @Override
    boolean canEvaluateWith(Transaction transaction)
    {
        return expression.canEvaluateWith(transaction);
    }

    @Override
    boolean isLiteral()
    {
        return expression.isLiteral();
    }

    /**
     * Set once in the constructor; every delegating method dereferences it.
     */
    private OperatorExpression expression;
}
