/*
 * Provides the EXTEND builtin: create builds an ExtendOperator, and extendWithIntervalCheck
 * computes one extended tuple. That helper evaluates each new attribute's compiled expression
 * against the input tuple. Interval-typed results are checked with the ISEMPTYINTERVAL operator of
 * the result heading. The result tuple is then built, trimmed to the heading's attributes when the
 * counts show that some must be dropped.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.EXTEND;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class ExtendFactory extends EXTEND implements BuiltinOperator {

    private static ExtendFactory INSTANCE = new ExtendFactory();

    // Throws EmptyIntervalException if any new interval-typed attribute evaluates to an empty interval
    static TupleBuffer extendWithIntervalCheck(final TupleBuffer tbv, final HashMap newAttributes,
                                               final Heading resultHeading, final Map variableMap,
                                               final Transaction ec, final ExpressionContext call)
            throws EmptyIntervalException {
        // Trims only when input and new attributes together outnumber the result degree. For
        // example, 3 input plus 2 new attributes against a degree-4 heading gives 5 > 4, so the
        // map is later intersected with the heading's names; when the counts are equal, the map is
        // used unchanged.
        final boolean mayDiscardCandidates = tbv.getAttributeIdentifierValueMap().size() + newAttributes.size() > resultHeading.getDegree();
        boolean gotEmptyIntervalValue = false;
        // Maps each interval-typed attribute of the result heading to its interval operators keyed
        // by name; new attributes missing from it skip the empty check.
        final MyReadOnlyLinkedHashMap attributeIntervalOperatorImplementationsMap = IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(resultHeading, resultHeading.getAllIntervalTypedAttributeNameIdentifiersList());
        // A copy, so adding new values never alters the input tuple's map. A new attribute with
        // the same identifier as an input one replaces the input value.
        final HashMap attributeIdentifierValueMap = new HashMap(tbv.getAttributeIdentifierValueMap());
        // A single-element argument list reused for every ISEMPTYINTERVAL call, cleared before
        // each use.
        final LinkedList cachedArgumentList = new LinkedList();
        final Set<Map.Entry> entrySet = newAttributes.entrySet();
        for (final Map.Entry entry : entrySet) {
            // The input tuple is put into the transaction under this call context before every
            // evaluation, not only before the first.
            ec.putTupleBuffer(call, tbv);
            final ValueBuffer value = ((CompiledExpression)entry.getValue()).evaluate(ec, variableMap);
            final NameIdentifier nameIdentifier = (NameIdentifier)entry.getKey();
            if (attributeIntervalOperatorImplementationsMap.containsKey(nameIdentifier)) {
                final OperatorImplementation_V0104 isEmptyOperator = (OperatorImplementation_V0104)((Map)attributeIntervalOperatorImplementationsMap.get(nameIdentifier)).get("ISEMPTYINTERVAL");
                cachedArgumentList.clear();
                cachedArgumentList.addLast(value);
                // An empty interval only sets the flag; the loop goes on, so every new attribute
                // is still evaluated and stored.
                if (DbmsBooleanImplementation.getJavaBoolean(isEmptyOperator.executeOperator(cachedArgumentList))) {
                    gotEmptyIntervalValue = true;
                }
            }
            attributeIdentifierValueMap.put(nameIdentifier, value);
        }
        // The result tuple is built before the flag is checked. When the flag is set, it is
        // discarded and only the exception leaves the method.
        final TupleBuffer result = new TupleBuffer(mayDiscardCandidates ?
                                                                        MyMap.intersect(attributeIdentifierValueMap,
                                                                                        resultHeading.getAttributeNameIdentifiers()) :
                                                                        attributeIdentifierValueMap, 0);
        if (gotEmptyIntervalValue) {
            throw new EmptyIntervalException();
        }
        return result;
    }

    private ExtendFactory() {
    }

    @Override
    public final RelationalOperation create(final LinkedList arguments, final NameIdentifier targetRelvarName, final ContextChain context, final HashMap variables, final boolean inVariableDeclaration, final Transaction transaction, final boolean wildcardAllowed) {
        return new ExtendOperator(arguments, targetRelvarName, context, variables, inVariableDeclaration, transaction, wildcardAllowed);
    }

    static ExtendFactory getInstance() {
        return ExtendFactory.INSTANCE;
    }
}
