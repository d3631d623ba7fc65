/*
 * Implements an ungroup-style expression over a single left operand. createRelation parses a
 * comma-separated list that names one computed, relation-valued attribute. In the result heading
 * it replaces that attribute with the attributes of its own heading, and it records which operand
 * attributes stay untouched. The fields projectedHeadings, unprojected, resultHeading and
 * attributeList are set only in createRelation, and describe, getExpressionKind, createChecker and
 * createOperator read them, so createRelation must have run first. Statistics, bindings and cost
 * calls go to the left operand; attribute frequency, mean and cost are scaled by four.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class ExceptView extends Expression {

    /**
     * Maps each ungrouped attribute name to the heading of its relation values; createRelation
     * lets it hold at most one entry.
     */
    private IntersectableHashMap projectedHeadings;
    /**
     * Names of the operand's attributes that were not listed for ungrouping; they pass through to
     * the result unchanged.
     */
    private Set unprojected;
    private Heading2 resultHeading;
    /**
     * Attribute list text after trimming and outer-bracket removal, reused verbatim inside the
     * UNGROUP text built by describe and getExpressionKind.
     */
    private String attributeList;

    /**
     * Only class constructor
     */
    ExceptView(
            String input,
            String type,
            SessionState session,
        ParseContext parseDef,
            IntersectableHashMap definition,
            NameResolver attrs, boolean atParseTime)
    {
        super(input, type, session, UngroupOperator.getInstance(), parseDef, definition, attrs, atParseTime);
    }

    @Override
    void collectTargets(Set attributes) {
        removeNames(attributes);
    }

    @Override
    PredicateInfo createRelation(
        /* Not null */ String expressionString,
        SessionState sessionState,
        IntersectableHashMap rec, NameResolver attrs, boolean atParseTime)
    {
        Expression4 expression = this.getLeftPart();
        Heading2 heading = expression.getHeading();
        this.projectedHeadings = new IntersectableHashMap();
        this.unprojected = new HashSet();
        this.unprojected.addAll(heading.keySet());
        // Outer brackets are removed so "(R)" and "R" parse the same way, and the text is saved in
        // attributeList before the loop below consumes it.
        expressionString = BracketParser.removeSuperfluousOuterBrackets(expressionString.trim());
        this.attributeList = expressionString;
        // Consumes one comma-separated name per pass: each name is uppercased, trimmed and then
        // mapped through attrs, so "r , s" yields the resolved forms of R and S.
        while (expressionString.length() > 0) {
            int next = expressionString.indexOf((int)',');
            String attr;
            if (next < 0) {
                attr = attrs.getName(expressionString.toUpperCase().trim());
                expressionString = "";
            }
            else {
                attr = attrs.getName(expressionString.substring(0, next).toUpperCase().trim());
                expressionString = expressionString.substring(next + 1).trim();
            }
            Attribute incomingType = heading.getAttribute(attr);
            // A null or non-computed attribute fails the instanceof test and raises error 287,
            // because only computed attributes carry an inner heading.
            if (!(incomingType instanceof ComputedAttribute)) {
                throw new DbmsRuntimeException(287L, new String[]{attr});
            }
            ComputedAttribute expandedType = (ComputedAttribute) incomingType;
            Heading2 expandedHeading = (Heading2) expandedType.getHeading();
            expandedHeading.hasKeys();
            // A name listed twice overwrites the same key, so it counts only once in the size
            // check below.
            projectedHeadings.put(attr, expandedType.getHeading());
            unprojected.remove(attr);
        }
        // Only one attribute may be ungrouped per expression; two distinct names raise error 289.
        if (projectedHeadings.size() > 1) {
            throw new DbmsRuntimeException(289L, new String[0]);
        }
        
        Set attributes = new HashSet();
        // Example: operand heading {A, B, R} with R listed and R's heading {C, D} gives the result
        // {A, B, C, D}. If R's heading also held A, error 519 would be raised, because A also
        // stays as a remaining attribute.
        Iterator iterator = heading.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String attr = (String) entry.getKey();
            if (this.projectedHeadings.containsKey(attr)) {
                // Take over the attributes of the named relation-valued
                // attribute; none of them may also be a remaining attribute.
                Heading2 extOfAttr = (Heading2) this.projectedHeadings.get(attr);
                Collection extCollection = extOfAttr.entrySet();
                Iterator iter = extCollection.iterator();
                while (iter.hasNext()) {
                    Map.Entry extEntry = (Map.Entry) iter.next();
                    Attribute extendedType = (Attribute) extEntry.getValue();
                    String attrName = (String) extEntry.getKey();
                    if (this.unprojected.contains(attrName)) {
                        throw new DbmsRuntimeException(519L, new String[]{attrName});
                    }
                    attributes.add(extendedType);
                }
            }
            else {
                Attribute attrType = (Attribute) entry.getValue();
                attributes.add(attrType);
            }
        }
        this.resultHeading = new Heading2(attributes);
        LinkedList attrList = expression.getAttributeList();
        // Keep the attribute name sets that do not mention an ungrouped attribute
        LinkedList projectedList = new LinkedList();
        Iterator iter = attrList.iterator();
        while (iter.hasNext()) {
            AttributeNameSet parsedAttrList = (AttributeNameSet) iter.next();
            Set commonAttributes = parsedAttrList.getAttributeNames();
            Iterator namesIterator = commonAttributes.iterator();
            boolean fitAttrs = false;
            while (namesIterator.hasNext()) {
                String name = (String) namesIterator.next();
                // A set is dropped if any of its names is the ungrouped attribute, since that
                // attribute no longer exists in the result heading.
                if (this.projectedHeadings.containsKey(name)) {
                    fitAttrs = true;
                }
            }
            if (!fitAttrs) {
                projectedList.add(parsedAttrList);
            }
        }
        // When every set was dropped, a single Argument built from 1 and all result attribute
        // names takes their place, so the returned list is never empty.
        if (projectedList.size() == 0) {
            Set allAttributeNames = resultHeading.keySet();
            Argument argument = new Argument((long) 1, allAttributeNames);
            projectedList = new LinkedList(Arrays.asList(new Argument[]{argument}));
        }
        else {
            // Otherwise the kept sets are copied, in the same order, into a fresh list.
            LinkedList list = new LinkedList();
            Iterator attrIter = projectedList.iterator();
            while (attrIter.hasNext()) {
                AttributeNameSet parsedPar = (AttributeNameSet) attrIter.next();
                list.addLast(parsedPar);
            }
            projectedList = list;
        }
        // The operand's predicate passes through unchanged.
        String predicate = expression.getPredicate();
        return new PredicateInfo(resultHeading, predicate, projectedList);
    }

    @Override
    boolean isCacheable() {
        return true;
    }

    @Override
    boolean isSatisfiable() {
        // Always reports false, whatever the operand is.
        return false;
    }

    @Override
    void fillMap(HashMap map, boolean isDerived) {
        Expression4 expression = getLeftPart();

        // The isDerived flag is ignored; the operand always receives true.
        expression.applyStatistics(map, true);
    }

    @Override
    void fillMapDefault(HashMap map) {
	Expression4 expression = getLeftPart();
        
	expression.addStatistics(map);
    }

    @Override
    void fillGenericMap(Map map) {
	collectValues(map);
    }

    @Override
    void fillKeys(HashMap expressionHash) {
        Expression4 leftPart = this.getLeftPart();

        leftPart.applyBindings(expressionHash);
    }

    /**
     * Looks up the statistics of an attribute of the operand and scales them by four.
     * @return
     *         The scaled statistics of the attribute.
     * @throws NotFoundException if the operand has no such attribute
     */
    @Override
    Relation2 lookupAttribute(String attributeName) throws NotFoundException {
        Expression4 expression = getLeftPart();
        Heading2 heading = expression.getHeading();
        if (heading.containsKey(attributeName)) {
            Relation2 result;
            result = expression.findAttribute(attributeName);
            // Count is kept as is and only frequency and average are multiplied, so count 10,
            // frequency 2.5 and mean 3 become 10, 10.0 and 12.0.
            long count = result.getCount();
            double frequency = result.getFrequency();

            double mean = result.getAverage();

            double expectedColumnSize = 4;

            return new Relation2(count, frequency * expectedColumnSize, mean * expectedColumnSize);
        }
        throw new NotFoundException();
    }

    /**
     * Get a description of this expression in infix notation.
     * 
     * @return The description string.
     */
    @Override
    String describe() {
        Expression4 expression = getLeftPart();
        Heading2 heading = expression.getHeading();
        String s = "";
        String sep = "";
        // Joins the remaining non-relation attributes with commas, in HashSet iteration order;
        // unprojected must already have been set by createRelation.
        Iterator buds = this.unprojected.iterator();
        while (buds.hasNext()) {
            String attr = (String) buds.next();
            if (!heading.getAttribute(attr).isRelationType()) {
                s += sep;
                s += attr;
                sep = ",";
            }
        }
        // The operand's getSourceName and getSchemaName supply the two sides; when the operand is
        // an ExpressionWrapper2, these forward to the wrapped expression's getExpressionKind and
        // describe.
        String left = expression.getSourceName();
        String right = expression.getSchemaName();
        // The text nests as MINUS(UNGROUP(slr, list), UNGROUP(MINUS(UNION(slr, left), right),
        // list)). Here slr joins the operand text with the projection of UNION(left, right) on the
        // remaining attributes.
        String lr = "PROJECT(UNION(" + left + "," + right + ")," + s + ")";
        String slr = "JOIN(" + expression.getExpressionText() + "," + lr + ")";
        String l = "UNGROUP(" + slr + "," + this.attributeList + ")";
        String r = "UNGROUP(MINUS(UNION(" + slr + "," + left + ")," + right + ")," + this.attributeList + ")";
        String s2 = "MINUS(" + l + "," + r + ")";
        return s2;
    }

    @Override
    String getExpressionKind() {
        Expression4 leftExpression = this.getLeftPart();
        Heading2 leftHeading = leftExpression.getHeading();
        String s = "";
        String sep = "";
        boolean relationAttributePresent = false;
        // A relation-typed remaining attribute, or an ungrouped heading whose hasKeys returns
        // true, selects the longer form built below.
        Iterator buds = this.unprojected.iterator();
        while (buds.hasNext()) {
            String attr = (String) buds.next();
            if (leftHeading.getAttribute(attr).isRelationType()) {
                relationAttributePresent = true;
            }
            else {
                s += sep;
                s += attr;
                sep = ",";
            }
        }
        
        Iterator iter = this.projectedHeadings.values().iterator();
        // The loop stops as soon as the flag is set.
        while (!relationAttributePresent && iter.hasNext()) {
            Heading2 testType = (Heading2) iter.next();
            relationAttributePresent |= testType.hasKeys();
        }
        String left = leftExpression.getSourceName();
        if (relationAttributePresent) {
            String right = leftExpression.getSchemaName();
            String lr = "JOIN(" + leftExpression.getExpressionText() + ",PROJECT(UNION(" + left + "," + right + ")," + s + "))";
            String slr = "UNGROUP(" + lr + "," + this.attributeList + ")";
            String l = "UNGROUP(MINUS(UNION(" + lr + "," + left + ")," + right + ")," + this.attributeList + ")";
            String s2 = "MINUS(" + l + "," + slr + ")";
            return s2;
        }
        // Without such attributes the text is just MINUS of the two operand texts, each ungrouped
        // on attributeList.
        String right = leftExpression.getExpressionText();
        return "MINUS(UNGROUP(" + left + "," + this.attributeList + "),UNGROUP(" + right + "," + this.attributeList + "))";
    }

    /**
     * Estimates the cost as four times that of the operand.

     * @return The estimated cost.
     */
    @Override
    long getCost() {
	Expression4 expression = this.getLeftPart();
        // Example: an operand row count of 25 gives a cost of 100.
        long aimedValue = expression.getRowCount();
        aimedValue *= 4;
        return aimedValue;
    }

    @Override
    Filter createChecker(SessionState connection) {
        Expression4 leftPart = this.getLeftPart();
        try {
            // The checker gets the operand with all its attributes, an AttributeSet over the
            // remaining attributes, and the ungrouped headings.
            AttributeSet aset = new AttributeSet(this.unprojected, leftPart.getView(), connection);
            Heading2 t = leftPart.getHeading();
            Operator2 leftTree = leftPart.createOperator(t.keySet(), aset, true, connection, RelationFactory.ORDERED_FACTORY);
            Filter checker = new ReferentialChecker(leftTree, aset, this.projectedHeadings, this.unprojected, t);
            return checker;
        }
        catch (ConstraintViolationException2 cve) {
            return new FalseFilter();
        }
    }

    @Override
    Operator2 createOperator(Set resulterList, AttributeSet relation, boolean isRestrictive, SessionState transaction, RelationFactory relationFactory)
            throws ConstraintViolationException2 {
        Expression4 expr = this.getLeftPart();
        Heading2 leftHeading = expr.getHeading();
        
        // The ungrouped attributes plus the requested attributes of the operand
        Set topLevelAttributes = new HashSet();
        // The ungrouped attribute is always requested from the operand, because its values supply
        // the inner attributes even when resulterList does not name it.
        topLevelAttributes.addAll(this.projectedHeadings.keySet());
        topLevelAttributes.addAll(leftHeading.intersect(resulterList).keySet());
        
        // The AttributeSet passed down is narrowed to the remaining attribute names.
        AttributeSet checkerAttributes = relation.intersectWith(this.unprojected);
        
        Operator2 leftPart = expr.createOperator(topLevelAttributes, checkerAttributes, isRestrictive, transaction, relationFactory);
        Operator2 o5;
        // The node type depends only on whether the result heading reports keys:
        // MergedRelationNode if it does, RelationExtension if not, and both get the same
        // arguments.
        if (this.resultHeading.hasKeys()) {
            o5 = new MergedRelationNode(leftPart, this.projectedHeadings, this.resultHeading, relationFactory, resulterList);
        }
        else {
            o5 = new RelationExtension(leftPart, this.projectedHeadings, this.resultHeading, relationFactory, resulterList);
        }
        return o5;
    }

}
