/*
 * Relational operation over a primary relation and a secondary one parsed from the second argument
 * text. createInvocationDetails validates the two headings through INTERSECT_RELATION_RELATION and
 * records the result heading and interval attributes, which createCursor reads later, so it has to
 * run first. createCursor compiles both inputs and builds three candidate plans, keeping the one
 * with the lowest count estimate: an interval or hash intersection, and two plans that pair one
 * compiled input with the other relation recompiled under a condition or opened as a cursor. The
 * remaining overrides forward buffer setup to both relations and render the operands as text.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AttributeNotIntervalTypedException;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.INTERSECT_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.IncompatibleJoinHeadingsException;
import be.LORVAFEN.typeimplementations.JoinUsingAttributeNotCommonBetweenArgumentsException;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.RelationalOperator;
import be.LORVAFEN.typeimplementations.RelationalOperatorInvocationResultDetails;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class UnionOfIntersectionsRelation extends RelationalOperation {
    /**
     * Result heading from validation; unset until createInvocationDetails succeeds.
     */
    private Heading heading;
    /**
     * Interval attributes chosen in createInvocationDetails; an empty set sends createCursor to
     * the non-interval plans.
     */
    private LinkedHashSet intervalAttributes;

    UnionOfIntersectionsRelation(final RelationalOperator op, final LinkedList arguments, final NameIdentifier targetRelvarName, final ContextChain context, final HashMap variables, final boolean relvarTypeEnforcement, final Transaction transaction, final boolean checkConstraints, final boolean inferIntervals) {
        super(op, arguments, targetRelvarName, context, variables, relvarTypeEnforcement, transaction, checkConstraints, inferIntervals);
    }
    @Override
    void collectAttributes(Set includeAttributes) {
        excludeSets(includeAttributes);
    }
    @Override
    RelationalOperatorInvocationResultDetails createInvocationDetails(LinkedList arguments, LinkedHashSet usingNames, NameIdentifier targetRelvarName, HashMap variables, boolean relvarTypeEnforcement, Transaction transaction, boolean checkConstraints, boolean inferIntervals) {
        final BaseExpression r1 = getPrimaryRelation();
        final Heading r1h = ((NonScalarTypeDeclaration) r1.getReturnTypeDeclaration()).getHeading();
        // The second argument holds the secondary relation's text, parsed in this operation's
        // context with the same variables and target relvar.
        final String r2Text = (String) arguments.get(1);
        setSecondaryRelation(BaseExpression.fromText(r2Text, targetRelvarName, getContext(), variables, relvarTypeEnforcement, transaction, true));
        final BaseExpression r2 = getSecondaryRelation();
        final Heading r2h = ((NonScalarTypeDeclaration) r2.getReturnTypeDeclaration()).getHeading();
        LinkedHashSet<NameIdentifier> intervalAttributes;
        // Inferring takes every interval-typed attribute of the primary's heading in its order;
        // otherwise the caller's using names are kept by reference.
        if (inferIntervals) {
            intervalAttributes = new LinkedHashSet<NameIdentifier>(r1h.getAllIntervalTypedAttributeNameIdentifiersList());
        } else {
            intervalAttributes = usingNames;
        }
        final RelationalOperatorInvocationResultDetails details;
        try {
            // Validation failures become DbmsRuntimeException: 569 with the message and primary
            // heading for a non-interval or non-common using attribute, and 193 with both texts
            // and headings for incompatible headings.
            details = INTERSECT_RELATION_RELATION.validateExpressionDetails(r1h, r2h, intervalAttributes, r1.renderText(transaction), r2.renderText(transaction), r1.getKeyDefs(transaction), r2.getKeyDefs(transaction));
        } catch (AttributeNotIntervalTypedException e) {
            throw new DbmsRuntimeException(569L, new String[] { e.getMessage(), r1h.print() }, e);
        } catch (IncompatibleJoinHeadingsException e) {
            throw new DbmsRuntimeException(193L, new Object[] {r1.getExpressionText(), r2Text, r1h, r2h});
        } catch (JoinUsingAttributeNotCommonBetweenArgumentsException e) {
            throw new DbmsRuntimeException(569L, new String[] { e.getMessage(), r1h.print() }, e);
        }
        // Fields are set only after validation passes, so a failure leaves them unchanged.
        heading = details.getHeading();
        this.intervalAttributes = intervalAttributes;
        return details;
    }
    @Override
    boolean hasLiteralOperands() {
        return true;
    }
    @Override
    boolean hasNonDeterministicExpressions() {
        return false;
    }
    @Override
    void populateBuffers(HashMap buffer, boolean writable) {
        getPrimaryRelation().setRelVarAccess(buffer, true);
        getSecondaryRelation().setRelVarAccess(buffer, true);
    }
    @Override
    void fillBuffers(HashMap buffer) {
        getPrimaryRelation().resolveVariables(buffer);
        getSecondaryRelation().resolveVariables(buffer);
    }
    @Override
    void fillMap(final Map em) {
        applyToMap(em);
    }
    @Override
    void bindBuffers(HashMap buffer) {
        getPrimaryRelation().prepareRelVars(buffer);
        getSecondaryRelation().prepareRelVars(buffer);
    }
    @Override
    FrequencySample resolveAttribute(NameIdentifier attributeName, Transaction evalCx) throws NotFoundException {
        // Looks the attribute up in the relation with the lower count; on a tie, e.g. 5 and 5, the
        // secondary answers.
        return getPrimaryRelation().count(evalCx) < getSecondaryRelation().count(evalCx) ? getPrimaryRelation().lookupRelation(attributeName, evalCx) : getSecondaryRelation().lookupRelation(attributeName, evalCx);
    }
    @Override
    String getFirstOperandText() throws UnknownAttributeException {
        final StringBuilder text = new StringBuilder();
        // Produces UNION(INTERSECT(p,s),INTERSECT(q,r)), with p and q the DBMS renderings of
        // primary and secondary, and s and r the expression texts of secondary and primary.
        text.append("UNION(").append("INTERSECT(").append(getPrimaryRelation().renderDbms()).append(",").append(getSecondaryRelation().getExpressionText()).append("),");
        text.append(INTERSECTOP).append("(").append(getSecondaryRelation().renderDbms()).append(",").append(getPrimaryRelation().getExpressionText());
        text.append("))");
        return text.toString();
    }
    private static final String INTERSECTOP = "INTERSECT";
    private static final String UNIONOP = "UNION";
    private static final String MINUSOP = "MINUS";
    @Override
    String getSecondOperandText() throws UnknownAttributeException {
        final BaseExpression x = getPrimaryRelation();
        final BaseExpression y = getSecondaryRelation();
        final String XText = x.renderDbmsAlt();
        final String YText = y.renderDbmsAlt();
        final String XPureText = x.renderDbms();
        final String YPureText = y.renderDbms();
        final StringBuilder text = new StringBuilder();
        // With X and Y the alternate renderings and X', Y' the plain ones, the text is
        // UNION(INTERSECT(X,Y),INTERSECT(MINUS(X,Y'),y text),INTERSECT(MINUS(Y,X'),x text)).
        text.append(UNIONOP).append("(").append(INTERSECTOP).append("(").append(XText).append(",").append(YText).append("),");
        text.append(INTERSECTOP).append("(").append(MINUSOP).append("(").append(XText).append(",").append(YPureText).append("),").append(y.getExpressionText()).append("),");
        text.append(INTERSECTOP).append("(").append(MINUSOP).append("(").append(YText).append(",").append(XPureText).append("),").append(x.getExpressionText()).append("))");
        return text.toString();
    }
    @Override
    long estimateCardinality(Transaction evalCx) {
        // The estimate is the smaller of the two counts, the secondary's on a tie; e.g. 20 and 70
        // give 20.
        if (getPrimaryRelation().count(evalCx) < getSecondaryRelation().count(evalCx)) {
            return getPrimaryRelation().count(evalCx);
        } else {
            return getSecondaryRelation().count(evalCx);
        }
    }
    @Override
    SimpleMembershipCheck buildPlan(Transaction evalCx) {
        // The filter itself decides which relation's check runs first, by cost.
        return new ConjunctiveTupleFilter(getPrimaryRelation(), getSecondaryRelation(), evalCx);
    }
    @Override
    CompiledExpression createCursor(Set includeAttributeSubset, ConditionMap cond, boolean splitTableDum, Transaction ctx, CollectionFactory expressionEvaluator) throws ServerException {
        final BaseExpression r1 = getPrimaryRelation();
        final BaseExpression r2 = getSecondaryRelation();
        // Both inputs are compiled over every attribute of the result heading, so
        // createInvocationDetails must have set it.
        final MyReadOnlySet superSetOfSourceCondAttrs = heading.getAttributeNameIdentifiers();
        CompiledExpression x, y;
        x = r1.compileAttributes(superSetOfSourceCondAttrs, cond, true, ctx, CollectionFactory.SET_BASED);
        y = r2.compileAttributes(superSetOfSourceCondAttrs, cond, true, ctx, CollectionFactory.SET_BASED);
        if (intervalAttributes.size() > 0) {
            CompiledExpression x1y1, x1risy2, x2iy1;
            // First candidate: direct interval intersection, whose count is the sum of both input
            // counts.
            x1y1 = new IntervalIntersectionOperation(x, y, heading, intervalAttributes, expressionEvaluator, includeAttributeSubset, ctx);
            long x1y1card = x1y1.count(ctx);
            final MyReadOnlySet nonIntervalHeadingSubsetNames;
            nonIntervalHeadingSubsetNames = heading.subHeadingExcluding(intervalAttributes, false).getAttributeNameIdentifiers();
            final String tag = "I" + hashCode();
            // change value of tag in coordinated fashion
            // all nodes in plan must have the same tag!!!
            cond = new ConditionMap(tag, nonIntervalHeadingSubsetNames, r2.getHeadingIndex(), ctx);
            // Second candidate pairs the primary's compiled input with the secondary recompiled
            // under a condition on the non-interval attributes and the secondary's heading index.
            CompiledExpression y2 = r2.compileAttributes(superSetOfSourceCondAttrs, cond, true, ctx, CollectionFactory.SET_BASED);
            x1risy2 = new IntersectUsingPlan(x, y2, heading, intervalAttributes, expressionEvaluator, includeAttributeSubset, cond, r1.count(ctx), tag);
            long x1risy2card = x1risy2.count(ctx);
            // Only a strictly lower count replaces the current plan, so ties keep the earlier
            // candidate.
            if (x1risy2card < x1y1card) {
                x1y1card = x1risy2card;
                x1y1 = x1risy2;
            }
            // Third candidate mirrors the second, pairing the secondary's compiled input with the
            // primary recompiled under a condition built on the primary's heading index.
            cond = new ConditionMap(tag, nonIntervalHeadingSubsetNames, r1.getHeadingIndex(), ctx);
            CompiledExpression x2 = r1.compileAttributes(superSetOfSourceCondAttrs, cond, true, ctx, CollectionFactory.SET_BASED);
            x2iy1 = new IntersectUsingPlan(y, x2, heading, intervalAttributes, expressionEvaluator, includeAttributeSubset, cond, r2.count(ctx), tag);
            long x2iy1card = x2iy1.count(ctx);
            if (x2iy1card < x1y1card) {
                x1y1card = x2iy1card;
                x1y1 = x2iy1;
            }
            // Example: counts 50, 30 and 30 select the second candidate.
            return x1y1;
        } else {
            CompiledExpression x1y1, x1r2, x2r1;
            // Without interval attributes the first candidate is a hash intersection, whose count
            // is the sum of both input counts.
            x1y1 = new HashIntersectionOperation(x, y, expressionEvaluator, includeAttributeSubset, ctx);
            long card = x1y1.count(ctx);
            // Second candidate: the primary's compiled input filtered through a cursor on the
            // secondary, handed the primary's count.
            x1r2 = new FilterPlan(x, r2.openCursor(ctx), expressionEvaluator, includeAttributeSubset, r1.count(ctx));
            long cardx1r2 = x1r2.count(ctx);
            if (cardx1r2 < card) {
                card = cardx1r2;
                x1y1 = x1r2;
            }
            // Third candidate mirrors the second with the roles swapped.
            x2r1 = new FilterPlan(y, r1.openCursor(ctx), expressionEvaluator, includeAttributeSubset, r2.count(ctx));
            long cardx2r1 = x2r1.count(ctx);
            if (cardx2r1 < card) {
                card = cardx2r1;
                x1y1 = x2r1;
            }
            return x1y1;
        }
    }
    @Override
    boolean isSatisfied(Transaction ctx) {
        // Satisfied exactly when the operation reports itself available for the transaction.
        return isAvailable(ctx);
    }
}
