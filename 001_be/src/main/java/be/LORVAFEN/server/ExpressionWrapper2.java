/*
 * Wraps the expression that a ComparisonOperator builds from a two-part input text, and forwards
 * nearly every Expression4 call to it. Several calls change name on the way: getSchemaName goes to
 * describe, getSourceName to getExpressionKind, getRowCount to getCost, isDefinite to isDone and
 * isOrdered to isAvailable. The constructor splits the input into a left part and a right part,
 * and the operator builds the wrapped expression while recording bound names. Those names are then
 * either copied into the caller's definition map or rejected when no map was given.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NameValueResult;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoOpeningBracketException;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class ExpressionWrapper2 extends Expression4 {

    /**
     * The wrapped expression, set once in the constructor; every forwarding method below calls it.
     */
    private Expression view;

    /**
     * Names and values bound while the expression was parsed.
     */
    private IntersectableHashMap bindings;


    /**
     * The only constructor of this class.
     */
    ExpressionWrapper2(
        /* Not null */ String expressionString,
        String predicate,
        SessionState sessionState,
        ParseContext pardef,
        /* May be null */ IntersectableHashMap definition,
        NameResolver resolver,
        /* Not null */ ComparisonOperator comparisonOperator,
        boolean atParseTime)
    {
        super(predicate);
        // Position of the first opening bracket
        int lastGroupPos = expressionString.indexOf((int)'(');
        // Position of the first comma
        int rightDomainPos = expressionString.indexOf((int)',');
        String left;
        String right;
        // No comma, or a comma at position 0, leaves the whole text as the left part and an empty
        // right part.
        if (rightDomainPos < 1) {
        	left = expressionString;
        	right = "";
        }
        else if (lastGroupPos == -1 || (rightDomainPos > 0 && rightDomainPos < lastGroupPos)) { // NO PARENTHESE OR ATTR BEFORE PAR.
            // Example: "A, B" splits at its first comma into "A" and "B".
            left = expressionString.substring(0, rightDomainPos).trim();
            right = expressionString.substring(rightDomainPos + 1).trim();
        } else {
            // Here the first comma lies inside brackets, as in "F(X,Y), Z". The bracket parser
            // finds where the bracketed left part ends, and the split happens there.
            NameValueResult nvp;
            try {
                nvp = BracketParser.getNameAndMandatoryValueFromEscaped(expressionString, 0);
            } catch (NoOpeningBracketException e) {
                // All four parse failures map to error 300 with the input text, and the cause is
                // kept.
                throw new DbmsRuntimeException(300L, new String[]{expressionString}, e);
            } catch (NoClosingBracketException e) {
                throw new DbmsRuntimeException(300L, new String[]{expressionString}, e);
            } catch (InvalidEscapedCharacterException e) {
                throw new DbmsRuntimeException(300L, new String[]{expressionString}, e);
            } catch (MissingEscapedCharacterException e) {
                throw new DbmsRuntimeException(300L, new String[]{expressionString}, e);
            }
            
            rightDomainPos = nvp.getNextParsePos();
            left = expressionString.substring(0, rightDomainPos).trim();
            right = expressionString.substring(rightDomainPos).trim();
            
            // After the bracketed left part the next non-blank character must be a comma;
            // otherwise error 148 names the input and the operator.
            if (!right.startsWith(",")) {
            	throw new DbmsRuntimeException(148L, new String[]{expressionString, comparisonOperator.getName()});
            }
            
            right = right.substring(1).trim();
        }
        // Names of attributes found in the parsed expression
        bindings = new IntersectableHashMap();
        // The operator fills bindings while it builds the wrapped expression.
        view = comparisonOperator.createOperator(left, right, sessionState, pardef, bindings, resolver, atParseTime);
        // With a definition map, the bindings are merged into it; without one, any binding at all
        // raises error 331, listing the predicate and the bound names.
        if (definition != null) {
            definition.putAll(bindings);
        }
        else {
            if (bindings.size() > 0) {
                throw new DbmsRuntimeException(331L, new Object[]{predicate, bindings.keySet()});
            }
        }
    }

    /**
     * @param attributeCollection A collection that will be filled with the attribute names of the wrapped expression.
     */
    @Override
    void collectAttributes(Set attributeCollection) {
        view.collectIdentifiers(attributeCollection);
    }

    @Override
    void populateMap(Map map) {
        view.fillGenericMap(map);
    }

    @Override
    void addNames(Set nameCollection) {
        view.collectNames(nameCollection);
    }

    @Override
    Heading2 computeHeading() {
        return view.getHeading();
    }

    @Override
    LinkedList computeAttributeList() {
        return view.getTuples();
    }

    @Override
    void applyFilter(PredicateLookup predicateLookup, Set nameFilter) {
        view.collectFrom(predicateLookup, nameFilter);
    }

    @Override
    void applyStatistics(HashMap statisticsMap, boolean keysOnly) {
        view.fillMap(statisticsMap, keysOnly);
    }

    @Override
    void addStatistics(HashMap statisticsMap) {
        view.fillMapDefault(statisticsMap);
    }

    @Override
    void applyBindings(HashMap bindingsMap) {
        view.fillKeys(bindingsMap);
    }

    @Override
    Relation2 findAttribute(String attributeName) throws NotFoundException {
        return view.lookupAttribute(attributeName);
    }

    /**
     * The names cross over here: getSchemaName returns the wrapped describe text, while
     * getSourceName returns its getExpressionKind text.
     */
    @Override
    String getSchemaName() {
        return view.describe();
    }

    @Override
    String getSourceName() {
        return view.getExpressionKind();
    }

    @Override
    long getRowCount() {
        // The row count is the wrapped expression's cost estimate.
        return view.getCost();
    }

    Expression getView2() {
        return view;
    }
    
    @Override
    final TupleVisitor buildSelection(SessionState sessionState) {
        return view.createChecker(sessionState);
    }

    @Override
    Operator2 createOperator(Set nameFilter, AttributeSet aset, boolean isDefinite, SessionState sessionState,
            RelationFactory relationFactory) throws ConstraintViolationException2 {
        return view.createOperator(nameFilter, aset, isDefinite, sessionState, relationFactory);
    }

    @Override
    String getPredicate() {
        return view.getPredicate();
    }

    @Override
    boolean matches(PredicateLookup predicateLookup) {
        // Never matches, whatever the lookup holds.
        return false;
    }

    @Override
    boolean isDefinite() {
        return view.isDone();
    }

    @Override
    boolean isOrdered() {
        return view.isAvailable();
    }

    @Override
    void setKeys(Set expressionCollection) {
        view.collectSources(expressionCollection);
    }

}
