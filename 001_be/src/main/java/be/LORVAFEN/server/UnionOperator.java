/*
 * Builds the expression node for the UNION of two relational operands. buildResult parses the
 * right operand and attaches it. It then checks that the headings are strictly union compatible
 * and merges them into the union heading. createOperator reads that heading later, so buildResult
 * must run first. Statistics, cardinality, cost filters and binding calls all involve both
 * children. createOperator asks each child for an operator over the same key attributes and
 * combines them, falling back to a single child when one side raises a constraint violation.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * This class implements the behavior of UNION.
 *
 * @see be.LORVAFEN.server.Expression
 */
final class UnionOperator extends Expression {

    /**
     * Merged heading of both operands; null until buildResult runs.
     */
    private Heading2 unionHeading;

    /**
     * Construct a union node.
     *
     * @see be.LORVAFEN.server.Expression
     */
    UnionOperator(String name, String location, Transaction context,
                  Scope typemap, IntersectableHashMap bindings, StringInterner interner, boolean root) {
        super(name, location, context, UnionRegistry.getInstance(), typemap, bindings, interner, root);
    }

    @Override
    void applyAttributes(Set attributes) {
        setAttributes(attributes);
    }

    @Override
    PredicateInfo buildResult(String clause, Transaction context, IntersectableHashMap table, StringInterner interner, boolean root) {
        RelationOperator leftChild = left();
        Heading2 leftHeading = leftChild.getHeading();
        // The right operand must parse to a RelationOperator, and attach has to happen before
        // right() is read.
        RelationOperator p = (RelationOperator) Expression3.parse(clause, context, getScope(), table, interner, root);
        attach(p);
        Heading2 rightHeading = right().getHeading();
        // Incompatible headings and a failed merge both raise error 193, carrying the two
        // expression texts and headings.
        if (!leftHeading.isStrictUnionCompatibleWith(rightHeading)) {
            throw new DbmsRuntimeException(193L, new Object[]{leftChild.getExpressionText(), clause, leftHeading, rightHeading});
        }
        try {
            unionHeading = leftHeading.merge(rightHeading);
        } catch (NotFoundException exc) {
            throw new DbmsRuntimeException(193L, new Object[]{leftChild.getExpressionText(), clause, leftHeading, rightHeading});
        }
        // The predicate text joins both predicates with the localized connective inside
        // parentheses; its single argument covers the left heading's names.
        return new PredicateInfo(unionHeading, new StringBuilder("(").append(leftChild.getPredicate()).append(Messages.getString("UNIONInvocation.PredicateLogicalConnective")).append(right().getPredicate()).append(")").toString(), new LinkedList(Arrays.asList(new Argument[]{new Argument(1L, left().getHeading().keySet()),})));
    }

    @Override
    boolean isCommutative() {
        return true;
    }

    @Override
    boolean isNested() {
        return false;
    }

    @Override
    void bindValuesStrict(HashMap nameMap, boolean leaf) {
        left().bindValuesStrict(nameMap, true);
        right().bindValuesStrict(nameMap, true);
    }

    @Override
    void bindValues(HashMap nameMap) {
        left().bindValues(nameMap);
        right().bindValues(nameMap);
    }

    @Override
    void collectMap(Map map) {
        collectInto(map);
    }

    @Override
    void resolveValues(HashMap map) {
        left().resolveValues(map);
        right().resolveValues(map);
    }

    @Override
    Relation2 estimateStatistics(String attributeName) throws NotFoundException {
        Relation2 fileRelationOne = left().estimateStatistics(attributeName);
        Relation2 fileRelationTwo = right().estimateStatistics(attributeName);
        long n1 = fileRelationOne.getTupleCount();
        long n2 = fileRelationTwo.getTupleCount();
        // An empty side adds nothing, so the other side's statistics are returned unchanged.
        if (n1 == 0) {
            return fileRelationTwo;
        } else if (n2 == 0) {
            return fileRelationOne;
        } else {
            // n2 / n1 is integer division: n1 = 100 and n2 = 300 give 3, sqrt(4) = 2 and 200
            // tuples, while n1 = 300 and n2 = 100 give 0, sqrt(1) = 1 and 300 tuples.
            double multiplier = Math.sqrt((n2 / n1) + 1);
            return new Relation2((long) (multiplier * n1)
                    , multiplier * fileRelationOne.getFrequency(),
                    multiplier * fileRelationOne.getDistinctValues());
        }
    }

    @Override
    String toExpandedText() {
        String leftName = left().getSourceName();
        String rightName = right().getSourceName();
        String leftType = left().getSchemaName();
        String rightType = right().getSchemaName();
        // Built from both children's schema names, source names and expression texts.
        return new StringBuilder("UNION(MINUS(MINUS(").append(leftType).append(",").append(rightName).append("),MINUS(").append(right().getExpressionText()).append(",").append(rightType).append(")),MINUS(MINUS(").append(rightType).append(",").append(leftName).append("),MINUS(").append(left().getExpressionText()).append(",").append(leftType).append(")))").toString(); //$NON-NLS-1$//$NON-NLS-2$
    }

    @Override
    String toShortText() {
        String lp = left().getSourceName();
        String rp = right().getSourceName();
        return new StringBuilder("UNION(MINUS(").append(lp).append(",").append(right().getExpressionText()).append("),MINUS(").append(rp).append(",").append(left().getExpressionText()).append("))").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Override
    long getCardinality() {
        // Sum of both row counts, so 10 and 5 give 15, with no allowance for rows that appear in
        // both.
        return left().getRowCount() + right().getRowCount();
    }

    @Override
    Filter getCostModel(Transaction context) {
        return new UnionFilter(left().buildSelection(context), right().buildSelection(context));
    }

    @Override
    Operator2 createOperator(Set attributes, AttributeSet binding, boolean uniqueAccess, Transaction context, RelationFactory factory) throws ConstraintViolationException2 {
        Set keyAttributes = null;
        // A union without a key, accessed uniquely, keys on the requested attributes; in all other
        // cases it keys on the union heading's names.
        if (uniqueAccess && !unionHeading.isKeyed()) {
            keyAttributes = attributes;
        } else {
            keyAttributes = unionHeading.keySet();
        }
        RelationOperator left = left();
        RelationOperator right = right();
        try {
            // Both children are built with unique access and the default factory; the caller's
            // factory is used only for the combining operator. A constraint violation while
            // building the left child falls back to the right child alone, with the caller's own
            // arguments.
            Operator2 leftOperator = left.createOperator(keyAttributes, binding, true, context, RelationFactory.DEFAULT);
            try {
                // A constraint violation from here on, including one raised while building the
                // combining operator, falls back to the left child alone, with the caller's own
                // arguments.
                Operator2 rightOperator = right.createOperator(keyAttributes, binding, true, context, RelationFactory.DEFAULT);
                // A keyed heading uses KeyedUnionOperator over the full heading; otherwise
                // UnionOperation gets the heading narrowed to the key attributes.
                if (unionHeading.isKeyed()) {
                    return new KeyedUnionOperator(leftOperator, rightOperator, unionHeading, factory, attributes);
                } else {
                    return new UnionOperation(leftOperator, rightOperator, (Heading2) unionHeading.intersect(keyAttributes), factory, attributes);
                }
            } catch (ConstraintViolationException2 exc) {
                // alternative execution plan
                return left.createOperator(attributes, binding, uniqueAccess, context, factory);
            }
        } catch (ConstraintViolationException2 exc) {
            // alternative execution plan
            return right.createOperator(attributes, binding, uniqueAccess, context, factory);
        }
    }
}
