/*
 * Serves UNION in three ways. create wraps a call's arguments in a UnionInvocation. createOperator
 * picks an interval-aware or a plain union for a heading. createAggregationOperator returns
 * UNION's aggregation for that heading.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AggregationOperatorImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.UNION;

import java.util.HashMap;
import java.util.LinkedList;

final class UnionOperator extends UNION implements BuiltinOperator, AggregateFactory2 {
    private static UnionOperator INSTANCE = new UnionOperator();

    private UnionOperator() {
    }

    static UnionOperator getInstance() {
        return INSTANCE;
    }

    @Override
    public RelationalOperation create(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean isGlobal, Transaction transaction, boolean isNiladicOrDyadicCall) {
        // The final true marks the plain form; UnionUsingOperator passes false.
        return new UnionInvocation(this, arguments, targetRelvarName, context, variables, isGlobal, transaction, isNiladicOrDyadicCall, true);
    }

    @Override
    public ResultSource createOperator(Heading h, LinkedList tokens) {
        // A heading with interval-typed attributes gets a RangeUnionOperation. It receives the
        // non-interval attribute names plus, for the interval attributes, maps of their operator
        // and type implementations. Other headings get a PlainUnionOperation. The tokens are not
        // consulted.
        if (h.hasIntervals()) {
            LinkedList intervalAttributes = h.getAllIntervalTypedAttributeNameIdentifiersList();
            return new RangeUnionOperation(h.getAllNonIntervalTypedAttributeNameIdentifiers(), IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(h, intervalAttributes), IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(h, intervalAttributes));
        } else {
            return new PlainUnionOperation();
        }
    }

    @Override
    public AggregationOperatorImplementation createAggregationOperator(Heading h, LinkedList tokens) {
    	return UNION.getInstance(h);
    }
}
