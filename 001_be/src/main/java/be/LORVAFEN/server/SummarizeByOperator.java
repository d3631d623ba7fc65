/*
 * Handles SUMMARIZEBY purely as text. createOperator parses the source relation only to learn its
 * attributes, reads the bracketed BY list and the aggregation expression after the comma, and
 * builds nested expression text around helper attribute names. It then parses that text.
 * getInstance hands out the single shared instance.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NameValueResult;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoOpeningBracketException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class SummarizeByOperator extends ComparisonOperator {

    private static ComparisonOperator INSTANCE = new SummarizeByOperator();

    static ComparisonOperator getInstance() {
        return INSTANCE;
    }

    private SummarizeByOperator() {
    }

    @Override
    String getName() {
        return "SUMMARIZEBY";
    }

    /**
     * Rewrites the summarization as UNGROUP(PROJECT(EXTEND(GROUP(...)))) and parses that expression.
     */
    @Override
    Expression createOperator(String expression1, String expression2, Transaction tn2, Scope sc, IntersectableHashMap parms2,
            StringInterner intern_, boolean addRef) {
        // Parsed with its own empty parameter map, only to read the heading; the final parse below
        // receives parms2.
        RelationOperator operator1 = (RelationOperator) Expression3.parse(expression1, tn2, sc, new IntersectableHashMap(),
                intern_, addRef);
        // Starts as every source attribute. BY attributes are removed below, leaving those that
        // get grouped into one relation-valued attribute.
        Set attributeSetNotSpecifiedInExpression2 = new HashSet(operator1.getHeading().keySet());

        if (expression2.charAt(0) != '(')
            throw new DbmsRuntimeException(332L, new Object[] { expression2 });

        NameValueResult nameValuePair1;
        try {
            nameValuePair1 = BracketParser.getNameAndMandatoryValueFromEscaped(expression2, 0);
        } catch (NoOpeningBracketException e) {
            throw new DbmsRuntimeException(300L, new String[] { expression2 }, e);
        } catch (NoClosingBracketException e) {
            throw new DbmsRuntimeException(300L, new String[] { expression2 }, e);
        } catch (InvalidEscapedCharacterException e) {
            throw new DbmsRuntimeException(300L, new String[] { expression2 }, e);
        } catch (MissingEscapedCharacterException e) {
            throw new DbmsRuntimeException(300L, new String[] { expression2 }, e);
        }

        // The text after the closing bracket must start with a comma, and the rest is the
        // aggregation expression; for example ", SUM(X)" yields "SUM(X)".
        String functionalPart = expression2.substring(nameValuePair1.getNextParsePos()).trim();
        if (functionalPart.charAt(0) != ',')
            throw new DbmsRuntimeException(333L, new Object[] { expression2 });

        String aggregationExpression = functionalPart.substring(1).trim();

        String attribute_name = "_INTRNLNAME";
        // Underscores are prefixed until the name is unused among all source attributes, so
        // _INTRNLNAME becomes __INTRNLNAME if the source already has it.
        while (attributeSetNotSpecifiedInExpression2.contains(attribute_name))
            attribute_name = "_" + attribute_name;

        String aggregator = "_AGGRNAME";
        while (attributeSetNotSpecifiedInExpression2.contains(aggregator))
            aggregator = "_" + aggregator;

        boolean hasExpandAttribute = false;

        String attributes = nameValuePair1.getNameValuePair().getValue();

        // Splits the BY list on commas, trimming and upper-casing each name. Each name must be a
        // source attribute, otherwise error 334 lists the source heading.
        while (attributes.length() > 0) {
            String groupAttribute;
            int ni = attributes.indexOf(',');
            if (ni >= 0) {
                groupAttribute = attributes.substring(0, ni).trim().toUpperCase();
                attributes = attributes.substring(ni + 1).trim();
            } else {
                groupAttribute = attributes.trim().toUpperCase();
                attributes = "";
            }

            if (!attributeSetNotSpecifiedInExpression2.contains(groupAttribute))
                throw new DbmsRuntimeException(334L, new Object[] { groupAttribute,
                        operator1.getHeading().keySet() });
            // Set when any BY attribute is given; with an empty list the projection keeps only the
            // aggregate.
            hasExpandAttribute = true;
            attributeSetNotSpecifiedInExpression2.remove(groupAttribute);
        }

        // Groups all non-BY attributes. For example, source {A,B,X} with BY (A,B) gives
        // GROUP(src,_INTRNLNAME(X)).
        String groupExpression = "GROUP(" + expression1 + "," + attribute_name + "(";
        String comma = "";

        Iterator iter = attributeSetNotSpecifiedInExpression2.iterator();
        while (iter.hasNext()) {
            String attrName = (String) iter.next();
            groupExpression += comma + attrName;
            comma = ",";
        }

        groupExpression += "))";
        // The aggregate is computed over the grouped relation and stored under the aggregator
        // name.
        String extendExpression = "EXTEND(" + groupExpression + ",(" + aggregator + "(AGGREGATE(" + attribute_name + ","
                + aggregationExpression + "))))";

        String comma2;
        // The raw BY text is reused here, not the upper-cased names checked above.
        if (hasExpandAttribute)
            comma2 = "," + nameValuePair1.getNameValuePair().getValue();
        else
            comma2 = "";
        String projectExpression = "PROJECT(" + extendExpression + ",(" + aggregator + comma2 + "))";

        // The cast assumes the parsed text yields an ExpressionWrapper2; its view is returned.
        String resultExpression = "UNGROUP(" + projectExpression + ",(" + aggregator + "))";
        ExpressionWrapper2 expressionWrapper = (ExpressionWrapper2) Expression3.parse(resultExpression, tn2, sc, parms2, intern_, addRef);
        return expressionWrapper.getView2();
    }

    @Override
    boolean isRelational() {
        return true;
    }

}
