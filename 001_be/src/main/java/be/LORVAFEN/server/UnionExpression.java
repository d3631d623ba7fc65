/*
 * Combines a left relation expression with a right one parsed from text, under a flag that marks
 * the reversed form. createRelation parses the right side, demands strictly union-compatible
 * headings and joins the two predicates, taking the heading and attribute list from the left. The
 * fill methods pass include flags down to both sides, while describe and getExpressionKind render
 * the combination as nested algebra text. createEvaluation builds two candidate plans from ordered
 * operators and keeps the one with the smaller cardinality. Cost, attribute lookup and keys come
 * from the left side alone.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class UnionExpression extends Expression
{
    /**
     * When set, describe and getExpressionKind read the right part as an ExpressionWrapper2, and
     * fillMapDefault fills the right side with include false instead of true.
     */
    private boolean reversed;

    UnionExpression(String leftText, String rightText, Transaction transaction, ParseContext parseContext,
                    IntersectableHashMap bindings, NameResolver resolver, boolean internal, boolean reversed)
    {
        super(leftText, rightText, transaction, MinusOperator.getInstance(), parseContext, bindings, resolver, internal);
        this.reversed = reversed;
    }

    @Override
    final void collectTargets(Set targets)
    {
        removeNames(targets);
    }

    @Override
    final PredicateInfo createRelation(String text, Transaction transaction, IntersectableHashMap bindings,
                                       NameResolver resolver, boolean internal)
    {
        // The parsed right side is stored first, because the heading check and the predicate below
        // read both sides through the getters.
        setRightPart((RelationOperator)Expression3.parse(text, transaction, getContext(), bindings, resolver, internal));
        RelationOperator leftOperator = getLeftPart();
        Heading2 leftHeading = leftOperator.getHeading();
        RelationOperator rightOperator = getRightPart();
        Heading2 rightHeading = rightOperator.getHeading();
        // Headings that are not strictly union-compatible raise error 193 with the left expression
        // text, the right text and both headings.
        if (!leftHeading.isStrictUnionCompatibleWith(rightHeading))
            throw new DbmsRuntimeException(193L, new Object[]{leftOperator.getExpressionText(), text, leftHeading,
                                                                    rightHeading});
        // The predicate is the left predicate, then a conjunctive phrase from the message bundle,
        // then the right predicate.
        String predicate = leftOperator.getPredicate() + Messages.getString("MINUS.PredicateConjunctive") +
                           rightOperator.getPredicate();
        // Heading and attribute list come from the left side; the compatibility check above is
        // what lets the right side share them.
        return new PredicateInfo(leftHeading, predicate, leftOperator.getAttributeList());
    }

    @Override
    final boolean isCacheable()
    {
        return true;
    }

    @Override
    final boolean isSatisfiable()
    {
        return false;
    }

    @Override
    final void fillMap(HashMap map, boolean include)
    {
        // The left side is always filled with include true, whatever the caller passed, and the
        // right side gets only its defaults.
        getLeftPart().fillMap(map, true);
        getRightPart().fillMapDefault(map);
    }

    @Override
    final void fillMapDefault(HashMap map)
    {
        getLeftPart().fillMapDefault(map);
        // Only the right side depends on reversed: it is filled with include true in the plain
        // form and false in the reversed form.
        getRightPart().fillMap(map, !reversed);
    }

    @Override
    final void fillGenericMap(Map map)
    {
        collectValues(map);
    }

    @Override
    final void fillKeys(HashMap map)
    {
        getLeftPart().fillKeys(map);
    }

    @Override
    final Statistics lookupAttribute(String name)
        throws NotFoundException
    {
        // Attribute statistics come only from the left side, whose heading the result also uses.
        return getLeftPart().lookupAttribute(name);
    }

    @Override
    final String describe()
    {
        // Reversed form, where the right part must be an ExpressionWrapper2: with left schema name
        // L, view text E, view source S and left text X the result is
        // UNION(SEMIMINUS(L,E),JOIN(S,MINUS(X,L))).
        if (reversed)
        {
            RelationOperator leftOperator = getLeftPart();
            Expression rightExpression = ((ExpressionWrapper2)getRightPart()).getView2();
            RelationOperator view2Operator = rightExpression.getRightPart();
            String leftSourceName = leftOperator.getSchemaName();
            StringBuilder builder = new StringBuilder("UNION(SEMIMINUS(");
            builder.append(leftSourceName);
            builder.append(",");
            builder.append(view2Operator.getExpressionText());
            builder.append("),JOIN(");
            builder.append(view2Operator.getSourceName());
            builder.append(",MINUS(");
            builder.append(leftOperator.getExpressionText());
            builder.append(",");
            builder.append(leftSourceName);
            builder.append(")))");
            return builder.toString();
        }
        // Plain form: with left schema L, right text R, right source S and left text X the result
        // is UNION(MINUS(L,R),INTERSECT(S,X)).
        StringBuilder builder = new StringBuilder("UNION(MINUS(");
        String leftSource = getLeftPart().getSchemaName();
        String rightSource = getRightPart().getSourceName();
        builder.append(leftSource);
        builder.append(",");
        builder.append(getRightPart().getExpressionText());
        builder.append("),INTERSECT(");
        builder.append(rightSource);
        builder.append(",");
        builder.append(getLeftPart().getExpressionText());
        builder.append("))");
        return builder.toString();
    }

    @Override
    final String getExpressionKind()
    {
        // Reversed form: with left text X, left schema A, view schema V (held in leftSchemaName),
        // left source B, view text E and view source W the result is
        // UNION(JOIN(MINUS(X,A),V),SEMIMINUS(B,UNION(MINUS(E,V),W))).
        if (reversed)
        {
            RelationOperator leftOperator = getLeftPart();
            Expression rightExpression = ((ExpressionWrapper2)getRightPart()).getView2();
            RelationOperator view2Operator = rightExpression.getRightPart();
            String leftSchemaName = view2Operator.getSchemaName();
            StringBuilder builder = new StringBuilder("UNION(JOIN(MINUS(");
            builder.append(leftOperator.getExpressionText());
            builder.append(",");
            builder.append(leftOperator.getSchemaName());
            builder.append("),");
            builder.append(leftSchemaName);
            builder.append("),SEMIMINUS(");
            builder.append(leftOperator.getSourceName());
            builder.append(",UNION(MINUS(");
            builder.append(view2Operator.getExpressionText());
            builder.append(",");
            builder.append(leftSchemaName);
            builder.append("),");
            builder.append(view2Operator.getSourceName());
            builder.append(")))");
            return builder.toString();
        }
        // Plain form, a three-way union: with sources A and B, schemas C and D, and texts L and R
        // for left and right, the result is
        // UNION(INTERSECT(A,D),MINUS(MINUS(A,B),R),INTERSECT(MINUS(D,C),L)).
        String view1SourceName = getLeftPart().getSourceName();
        String view2SourceName = getRightPart().getSourceName();
        String view1Schema = getLeftPart().getSchemaName();
        String view2Schema = getRightPart().getSchemaName();
        StringBuilder builder = new StringBuilder("UNION(");
        builder.append("INTERSECT(");
        builder.append(view1SourceName);
        builder.append(",");
        builder.append(view2Schema);
        builder.append("),");
        builder.append("MINUS(");
        builder.append("MINUS(");
        builder.append(view1SourceName);
        builder.append(",");
        builder.append(view2SourceName);
        builder.append("),");
        builder.append(getRightPart().getExpressionText());
        builder.append("),");
        builder.append("INTERSECT(");
        builder.append("MINUS(");
        builder.append(view2Schema);
        builder.append(",");
        builder.append(view1Schema);
        builder.append("),");
        builder.append(getLeftPart().getExpressionText());
        builder.append("))");
        return builder.toString();
    }

    @Override
    final long getCost()
    {
        // Cost is taken as the left side's row count alone.
        return getLeftPart().getRowCount();
    }

    @Override
    final Filter createChecker(Transaction transaction)
    {
        // Pairs both sides' selections in a MinusFilter, left first.
        return new MinusFilter(getLeftPart().buildSelection(transaction),
                                          getRightPart().buildSelection(transaction));
    }

    @Override
    final Operator2 createEvaluation(Set attributes, AnalysisContext context, boolean ordered, Transaction transaction,
                                     RelationFactory factory)
        throws StorageException
    {
        RelationOperator leftOperator = getLeftPart();
        Heading2 leftHeading = leftOperator.getHeading();
        Operator2 leftEvaluation;
        Set attrNames = leftHeading.keySet();
        // Both sides are opened as ordered operators over the left heading's attribute names, so
        // they read the same attributes.
        leftEvaluation = leftOperator.createOperator(attrNames, context, true, transaction, RelationFactory.ORDERED_FACTORY);
        try
        {
            Operator2 join1;
            Operator2 join2;
            RelationOperator rightOperator = getRightPart();
            Operator2 rightEvaluation
                = rightOperator.createOperator(attrNames, context, true, transaction, RelationFactory.ORDERED_FACTORY);
            // A keyed left heading leads to a period-coalescing plan and a lateral join that
            // reopens the right side in a context limited to its non-key names; otherwise a union
            // and an exclusion filter against the right selection are built. In both branches the
            // two candidates share the same leftEvaluation instance.
            if (leftHeading.hasKeys())
            {
                join1 = new PeriodCoalesceOperator(leftEvaluation, rightEvaluation, leftHeading, factory, attributes);
                AnalysisContext rightContext = new AnalysisContext(
                    rightOperator.getHeading().getNonKeyNames(), rightOperator.getView(), transaction);
                Operator2 evaluation2;
                evaluation2 = rightOperator.createOperator(attrNames, rightContext, true, transaction,
                                                           RelationFactory.ORDERED_FACTORY);
                join2 = new LateralJoin(leftEvaluation, evaluation2, rightContext, leftHeading, factory, attributes,
                                        leftOperator.getRowCount());
            } else
            {
                join1 = new RelationUnion(leftEvaluation, rightEvaluation, leftHeading, factory, attributes);
                join2 =
                    new ExclusionFilter(leftEvaluation, rightOperator.buildSelection(transaction),
                                            leftHeading, factory, attributes, leftOperator.getRowCount());
            }
            // the cheaper of both strategies wins
            if (join2.getCardinality() < join1.getCardinality())
                return join2;
            // On equal cardinalities join1 is kept, since join2 wins only when strictly smaller.
            return join1;
        }
        catch (StorageException storage_exception)
        {
            // A storage error while building the candidates is passed on to the caller.
            throw storage_exception;
        }
    }
}
