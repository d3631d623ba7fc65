/*
 * Serves UNION with a USING list. create wraps the arguments in a UnionInvocation flagged false.
 * createOperator and createAggregationOperator choose their implementation from whether the
 * heading has interval-typed attributes.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AggregationOperatorImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.UNION;
import be.LORVAFEN.typeimplementations.UNIONUSING;

import java.util.HashMap;
import java.util.LinkedList;

final class UnionUsingOperator extends UNIONUSING implements BuiltinOperator, AggregateFactory2 {
    private static UnionUsingOperator INSTANCE = new UnionUsingOperator();

    private UnionUsingOperator() {
    }

    static UnionUsingOperator getInstance() {
        return INSTANCE;
    }

    @Override
    public RelationalOperation create(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean isGlobal, Transaction transaction, boolean isNiladicOrDyadicCall) {
        // The false flag separates this form from plain UNION, which passes true.
        return new UnionInvocation(this, arguments, targetRelvarName, context, variables, isGlobal, transaction, isNiladicOrDyadicCall, false);
    }

    @Override
    public ResultSource createOperator(Heading h, LinkedList tokens) {
        // The same choice as plain UNION. The interval attributes come from the heading, and the
        // tokens are ignored.
        if (h.hasIntervals()) {
            LinkedList intervalAttributes = h.getAllIntervalTypedAttributeNameIdentifiersList();
            return new RangeUnionOperation(h.getAllNonIntervalTypedAttributeNameIdentifiers(), IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(h, intervalAttributes), IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(h, intervalAttributes));
        } else {
            return new PlainUnionOperation();
        }
    }

    @Override
    public AggregationOperatorImplementation createAggregationOperator(Heading h, LinkedList tokens) {
        // With interval-typed attributes, the aggregation gets the heading and the list of
        // interval attribute names. Without them it falls back to UNION.getInstance(h), the same
        // object plain UNION returns.
        if (h.hasIntervals()) {
            LinkedList intervalAttributes = h.getAllIntervalTypedAttributeNameIdentifiersList();
            return UNIONUSING.getInstance(h, intervalAttributes);
        } else {
            return UNION.getInstance(h);
        }
    }
}
