/*
 * Restricts a relational expression by a boolean predicate and supplies its planning, estimation,
 * rewriting and execution hooks. createRelation must run first: it parses the predicate against
 * the left part's view, requires the BOOLEAN type and prepares a statistics set, keeping any bind
 * failure for later. The estimators use the attributes bound in that set, the two text builders
 * rewrite the restriction as relational expressions, and createEvaluation wraps the left part's
 * operator in a selection operator.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.NotFoundException;
import lombok.SneakyThrows;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class RestrictRelation extends Expression {
    private Expression2 predicate;
    private ConstraintViolationException2 bindError;
    private AttributeSet statistics;
    private boolean needsUnion;

    RestrictRelation(String text, String action, Transaction transaction, Scope scope, IntersectableHashMap attributes, StringInterner internedStrings, boolean flag) {
        super(text, action, transaction, Evaluator2.getInstance(), scope, attributes, internedStrings, flag);
    }

    @Override
    void collectTargets(Set targetSet) {
        // Removal runs before the predicate adds its names, so the names the predicate contributes
        // are not removed again.
        removeNames(targetSet);
        this.predicate.collectNames(targetSet);
    }

    @Override
    PredicateInfo createRelation(String action, Transaction flag, IntersectableHashMap scope, StringInterner text, boolean relation) {
        RelationOperator typeName = getLeftPart();
        String temp = String.valueOf(typeName.getPredicate()) + Messages.getString("RESTRICTInvocation.PredicateConjuctive") + action + '\'';
        Expression3 temp2 = Expression3.create(action, flag, new Scope(getContext(), typeName.getView()), scope, text, relation);
        if (temp2.getScope().getTypeName().equalsIgnoreCase("BOOLEAN")) {
            this.predicate = (Expression2) temp2;
            try {
                this.statistics = new AttributeSet();
                this.predicate.prepareCursor(this.statistics, flag);
            } catch (ConstraintViolationException2 ex) {
                this.statistics = null;
                this.bindError = ex;
            }
            return new PredicateInfo(getLeftPart().getHeading(), temp, getLeftPart().getAttributeList());
        }
        throw new DbmsRuntimeException(250L, new Object[]{this.predicate});
    }

    @Override
    boolean isCacheable() {
        return this.predicate.isAvailable();
    }

    @Override
    boolean isSatisfiable() {
        return this.predicate.isDone();
    }

    @Override
    void fillMap(HashMap table, boolean conditionAttributes) {
        getLeftPart().fillMap(table, true);
    }

    @Override
    void fillMapDefault(HashMap conditionAttributes) {
        getLeftPart().fillMapDefault(conditionAttributes);
    }

    @Override
    void fillGenericMap(Map table) {
        collectValues(table);
    }

    @Override
    void fillKeys(HashMap left) {
        getLeftPart().applyBindings(left);
    }

    /**
     * If every attribute of some key of the left part is bound, at most one tuple qualifies.
     * Otherwise the left part's statistics for the named attribute are scaled by each bound
     * attribute: the same name sets the cardinality to 1, and any other name with p distinct
     * values turns count into max(1, count / p), shrinking ratio by the same factor; names without
     * statistics are skipped.
     */
    @Override
    Relation2 lookupAttribute(String predicate) throws NotFoundException {
        long cardinality;
        double count;
        double ratio;
        if (this.statistics == null) {
            return new Relation2(0L, 0.0d, 0.0d);
        }
        Set required = this.statistics.getRequiredNames();
        Iterator i$ = getLeftPart().getAttributeList().iterator();
        while (true) {
            if (!i$.hasNext()) {
                Relation2 attributeStatistics = getLeftPart().findAttribute(predicate);
                cardinality = attributeStatistics.getCount();
                count = attributeStatistics.getFrequency();
                ratio = attributeStatistics.getAverage();
                break;
            }
            AttributeNameSet parameterSet = (AttributeNameSet) i$.next();
            // every attribute of a key is bound, so at most one tuple qualifies
            if (required.containsAll(parameterSet.getAttributeNames())) {
                return new Relation2(1L, 1.0d, 0.0d);
            }
        }
        for (String s : (Set<String>) required) {
            try {
                Relation2 parameterStatistics = getLeftPart().findAttribute(s);
                if (s.equals(predicate)) {
                    cardinality = 1;
                } else {
                    // Dividing count by div leaves it at max(1, count / p): count 100 with p 10
                    // gives div 10 and count 10, while count 5 with p 50 raises 0.1 to 1, so div
                    // is 5 and count ends at 1.
                    double div = count / Math.max(1.0d, count / ((double) parameterStatistics.getCount()));
                    count /= div;
                    ratio /= div;
                }
            } catch (NotFoundException e) {
            }
        }
        return new Relation2(cardinality, count, ratio);
    }

    @Override
    @SneakyThrows
    String describe() {
        if (this.predicate.isDone()) {
            throw new ViolationException(this.predicate.getExpressionText());
        }
        RelationOperator relation = getLeftPart();
        this.needsUnion = this.predicate.createChecker(relation.getView());
        String restriction = relation.getSchemaName();
        String predicateText = this.predicate.getExpressionText();
        if (this.needsUnion) {
            String attributes = "";
            String emptySeparator = "";
            for (Attribute subtracted : (Collection<Attribute>) relation.getHeading().values()) {
                if (!subtracted.isRelationType()) {
                    attributes = String.valueOf(attributes) + emptySeparator + subtracted.getDomainName();
                    emptySeparator = ",";
                }
            }
            String subtracted2 = relation.getSourceName();
            String projectedRelation = "PROJECT(UNION(" + restriction + "," + subtracted2 + ")," + attributes + ")";
            String relationalPart = "JOIN(" + projectedRelation + "," + relation.getExpressionText() + ")";
            return "MINUS(" + ("RESTRICT(" + relationalPart + "," + predicateText + ")") + "," + ("RESTRICT(UNION(MINUS(" + relationalPart + "," + restriction + ")," + subtracted2 + ")," + predicateText + ")") + ")";
        }
        return "RESTRICT(" + restriction + "," + predicateText + ")";
    }

    /**
     * Builds the same J and the same two restricted operands as describe but subtracts them in
     * reverse order, and its fallback restricts the source name instead of the schema name.
     */
    @Override
    @SneakyThrows
    String getExpressionKind() {
        if (this.predicate.isDone()) {
            throw new ViolationException(this.predicate.getExpressionText());
        }
        RelationOperator relation = getLeftPart();
        this.needsUnion = this.predicate.createChecker(relation.getView());
        String restriction = relation.getSourceName();
        String predicateText = this.predicate.getExpressionText();
        if (this.needsUnion) {
            String attributes = "";
            String emptySeparator = "";
            for (Attribute subtracted : (Collection<Attribute>) relation.getHeading().values()) {
                if (!subtracted.isRelationType()) {
                    attributes = String.valueOf(attributes) + emptySeparator + subtracted.getDomainName();
                    emptySeparator = ",";
                }
            }
            String subtracted2 = relation.getSchemaName();
            String projectedRelation = "PROJECT(UNION(" + subtracted2 + "," + restriction + ")," + attributes + ")";
            String relationalPart = "JOIN(" + projectedRelation + "," + relation.getExpressionText() + ")";
            return "MINUS(" + ("RESTRICT(UNION(MINUS(" + relationalPart + "," + subtracted2 + ")," + restriction + ")," + predicateText + ")") + "," + ("RESTRICT(" + relationalPart + "," + predicateText + ")") + ")";
        }
        return "RESTRICT(" + restriction + "," + predicateText + ")";
    }

    /**
     * Returns 0 without statistics and 1 when every attribute of some key is bound. Otherwise it
     * starts from the left part's row count and divides by each bound attribute's distinct count,
     * never going below 1: 1000 rows with counts 10 and 5 give 100, then 20. It stops early once
     * the estimate reaches 1.
     */
    @Override
    long getCost() {
        if (this.statistics == null) {
            return 0;
        }
        Set required = this.statistics.getRequiredNames();
        Iterator i$ = getLeftPart().getAttributeList().iterator();
        while (true) {
            if (!i$.hasNext()) {
                break;
            }
            AttributeNameSet names = (AttributeNameSet) i$.next();
            // every attribute of a key is bound, so at most one tuple qualifies
            if (required.containsAll(names.getAttributeNames())) {
                return 1;
            }
        }
        long cnt = getLeftPart().getRowCount();
        Iterator i$2 = required.iterator();
        while (true) {
            if (!i$2.hasNext()) {
                break;
            }
            String attributeName = (String) i$2.next();
            if (cnt <= 1) {
                break;
            }
            try {
                cnt = Math.max(1, cnt / ((long) getLeftPart().findAttribute(attributeName).getCount()));
            } catch (NotFoundException e) {
            }
        }
        return cnt;
    }

    /**
     * Combines the predicate resolved for the given transaction with the left part's selection and
     * view into one filter.
     */
    @Override
    Filter createChecker(Transaction inputParams) {
        return new FilteredCondition(this.predicate.resolveFor(inputParams), getLeftPart().buildSelection(inputParams), getLeftPart().getView());
    }

    /**
     * Asks the left part for an operator producing the requested attributes plus those the
     * predicate references, with the bound statistics merged into the parent's set, and filters
     * its output with the resolved predicate. If the predicate failed to bind, the stored
     * exception is thrown instead.
     */
    @Override
    Operator2 createEvaluation(Set resultSet, AttributeSet parentSet, boolean input, Transaction newStack, Options scanOptions) throws ConstraintViolationException2 {
        if (this.statistics != null) {
            RelationOperator relation = getLeftPart();
            HashSet fullHeadings = new HashSet();
            fullHeadings.addAll(resultSet);
            this.predicate.collectReferences(relation.getView(), fullHeadings);
            return new SelectionOperator(relation, relation.createOperator(fullHeadings, this.statistics.union(parentSet, newStack), input, newStack, scanOptions), this.predicate.resolveFor(newStack), relation.getHeading(), scanOptions, resultSet);
        }
        throw this.bindError;
    }
}
