/*
 * Builds an expression node that restricts its single operand to a listed set of attributes.
 * buildResult parses the list, builds the projected heading and sets the approximate flag. The
 * flag is cleared when at least one of the child's attribute name sets lies wholly inside the
 * projected names. estimateStatistics, getCardinality and createOperator read that flag and
 * heading, so buildResult must run before them. Binding and resolving calls go to the child
 * unchanged. At run time, rows either pass through, possibly de-duplicated, or are wrapped in a
 * projection node.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Expression node that projects its operand onto an attribute list.
 *
 * @see be.LORVAFEN.server.Expression
 */
final class ProjectedMinusOperator extends Expression {

    /**
     * Heading made of the child attributes named in the list; set by buildResult.
     */
    private Heading2 projectedHeading;
    private Set keyAttributes;
    private Set otherAttributes;
    private String attributeList;
    /**
     * True when no child name set fits inside the projection, which makes the row estimates scaled
     * guesses.
     */
    private boolean approximate;

    /**
     * Construct a projection node.
     *
     * @see be.LORVAFEN.server.Expression
     */
    ProjectedMinusOperator(String name, String text, Transaction context,
                           Scope scope, IntersectableHashMap table, StringInterner interner, boolean root) {
        super(name, text, context, ProjectionRegistry.getInstance(), scope, table, interner, root);
    }

    @Override
    void applyAttributes(Set attr) {
        setAttributes(attr);
    }

    @Override
    PredicateInfo buildResult(String clause, Transaction context, IntersectableHashMap table, StringInterner interner, boolean root) {
        keyAttributes = new HashSet();
        otherAttributes = new HashSet();
        RelationOperator child = left();
        Heading2 heading = child.getHeading();
        // Outer brackets are removed before parsing, and the stripped text is kept for the text
        // forms built below.
        attributeList = BracketParser.removeSuperfluousOuterBrackets(clause.trim());
        Set identifiedValues = parseValues(attributeList);
        Set projectedAttributes = new HashSet();
        for (Iterator iter = identifiedValues.iterator(); iter.hasNext();) {
            TypedValue value = (TypedValue) iter.next();
            String columnName = value.getName();
            // Each listed value is resolved against the child heading, and the attribute's key
            // flag decides which name set the column joins.
            Attribute attribute = heading.attributeFor(value);
            projectedAttributes.add(attribute);
            if (attribute.isKey()) {
                keyAttributes.add(columnName);
            } else {
                otherAttributes.add(columnName);
            }
        }
        projectedHeading = new Heading2(projectedAttributes);
        Set projectedNames = projectedHeading.keySet();

        LinkedList indices = child.getAttributeList();
        HashSet attributeSets = new HashSet();
        for (Iterator iter = indices.iterator(); iter.hasNext();) {
            AttributeNameSet ans = (AttributeNameSet) iter.next();
            // A child name set qualifies only if every one of its names survives the projection.
            if (projectedNames.containsAll(ans.getAttributeNames())) {
                attributeSets.add(ans);
            }
        }
        if (attributeSets.size() > 0) {
            this.approximate = false;
            LinkedList persistentArguments = new LinkedList();
            // The arguments come from a HashSet, so their order follows hash iteration, not the
            // child's list order.
            for (Iterator iter = attributeSets.iterator(); iter.hasNext();) {
                persistentArguments.addLast((AttributeNameSet) iter.next());
            }
            return new PredicateInfo(projectedHeading, child.getPredicate(),
                    persistentArguments);
        } else {
            // With no qualifying set, a single argument of 1 over all projected names is used
            // instead.
            this.approximate = true;
            return new PredicateInfo(projectedHeading, child.getPredicate(),
                    new LinkedList(Arrays.asList(new Argument[]{new Argument(1L, projectedHeading.keySet()),})));
        }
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
    }

    @Override
    void bindValues(HashMap nameMap) {
        left().bindValues(nameMap);
    }

    @Override
    void collectMap(Map nameMap) {
        collectInto(nameMap);
    }

    @Override
    void resolveValues(HashMap map) {
        left().resolveValues(map);
    }

    @Override
    Relation2 estimateStatistics(String attributeName) throws NotFoundException {
        if (approximate) {
            // Approximate statistics scale every figure by the square root of 0.75, about 0.866:
            // 1000 tuples become 866, and 1 tuple stays 1 because of the lower bound.
            final double factor = 0.75;
            final double info = Math.sqrt(factor);
            Relation2 relation = left().estimateStatistics(attributeName);
            long before = relation.getTupleCount();
            long after = Math.max(1L, (long) (before * info));
            return new Relation2(after,
                    relation.getFrequency() * info,
                    relation.getDistinctValues() * info);
        } else {
            return left().estimateStatistics(attributeName);
        }
    }

    @Override
    String toExpandedText() {
        String leftName = left().getSchemaName();
        // Built from the child's schema name, source name and expression text, each paired with
        // the stored attribute list.
        return new StringBuilder("MINUS(MINUS(PROJECT(").append(leftName).append(",").append(attributeList).append("),PROJECT(").append(left().getSourceName()).append(",").append(attributeList).append(")),PROJECT(MINUS(").append(left().getExpressionText()).append(",").append(leftName).append("),").append(attributeList).append("))").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Override
    String toShortText() {
        String leftP = left().getSourceName();
        return new StringBuilder("MINUS(PROJECT(").append(leftP).append(",").append(attributeList).append("),").append("PROJECT(").append(left().getExpressionText()).append(",").append(attributeList).append("))").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    @Override
    long getCardinality() {
        if (approximate) {
            // The approximate cardinality uses 0.75 itself, not its square root: 1000 rows give
            // 750.
            return (long) (left().getRowCount() * 0.75);
        } else {
            return left().getRowCount();
        }
    }

    @Override
    Filter getCostModel(Transaction context) {
        Heading2 heading = projectedHeading;
        // An empty projection has no names to bind, so the child is filtered as a whole relation.
        if (heading.size() > 0) {
            boolean key = true;
            try {
                Set attributeNames = heading.keySet();
                AttributeSet binding = new AttributeSet(attributeNames,
                        left().getView(), context);
                Operator2 source = left().createOperator(attributeNames, binding, key, context, RelationFactory.DEFAULT);
                return new TableFilter(source);
            } catch (ConstraintViolationException2 exc) {
                // A constraint violation while building the operator yields FalseFilter instead of
                // propagating.
                return new FalseFilter();
            }
        } else {
            return new RelationFilter(left(), context);
        }
    }

    @Override
    Operator2 createOperator(Set attributes, AttributeSet binding, boolean uniqueAccess, Transaction context, RelationFactory factory) throws ConstraintViolationException2 {
        RelationOperator child = left();
        boolean uniqueProjection = projectedHeading.isKeyed();
        // Unique access reads the requested attributes directly, and a keyed projection adds
        // DistinctTupleSource over the child's rows.
        if (uniqueAccess) {
            if (uniqueProjection) {
                return new DistinctTupleSource(child.createOperator(attributes, binding, true, context, RelationFactory.DEFAULT));
            } else {
                return child.createOperator(attributes, binding, true, context, RelationFactory.DEFAULT);
            }
        } else {
            // Otherwise the child supplies all projected names, and the node built here gets the
            // requested attributes, the caller's factory and the approximate flag.
            Operator2 source = child.createOperator(projectedHeading.keySet(), binding, true, context, RelationFactory.DEFAULT);
            if (uniqueProjection) {
                return new KeyProjectionNode(source, projectedHeading, factory, attributes, approximate);
            } else {
                return new ProjectionNode(source, projectedHeading, factory, attributes, approximate);
            }
        }
    }
}
