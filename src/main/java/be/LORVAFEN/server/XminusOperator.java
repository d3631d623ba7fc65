/*
 * Compiles symmetric difference by folding the operands into nested UNION and MINUS text and
 * parsing the result. For evaluation, createOperator picks an interval-aware or a plain symmetric
 * difference depending on the heading. The aggregation form comes from XMINUS.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AggregationOperatorImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.XMINUS;

import java.util.HashMap;
import java.util.LinkedList;

final class XminusOperator extends XMINUS implements BuiltinOperator, AggregateFactory2 {
	
	private static XminusOperator INSTANCE = new XminusOperator();
	
	private XminusOperator() {}
	
	static XminusOperator getInstance() { return INSTANCE; }
	
	@Override
	public RelationalOperation create(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean isGlobal, Transaction transaction, boolean isNiladicOrDyadicCall) {
		// Fewer than two operands raises error 542. It names the single operand if there is one,
		// or an empty string.
		if (arguments.size() < 2) {
			throw new DbmsRuntimeException(542L,
			new String[]{arguments.size() > 0 ? (String)arguments.getFirst() : ""});
		}
		// fold the operands pairwise into UNION(MINUS(a,b),MINUS(b,a))
		String sub = (String)arguments.removeFirst();
		// removeFirst consumes the caller's list, so arguments is empty when the loop ends.
		while (arguments.size()>0) {
			String rel = (String)arguments.removeFirst();
			// For R, S and T, the first pass gives UNION(MINUS(R,S),MINUS(S,R)). The second pass
			// places that whole text twice inside the next UNION, so the text roughly doubles with
			// each added operand.
			sub = "UNION(MINUS(" + sub + "," + rel + ")," + "MINUS" + "(" + rel + "," + sub + "))";
		}
		BaseExpression comp = BaseExpression.fromText(sub, targetRelvarName, context, variables, isGlobal, transaction, isNiladicOrDyadicCall);
		return ((RelationDefinitionExpression)comp).getDefinition();
	}
	
	@Override
	public ResultSource createOperator(Heading h, LinkedList tokens) {
		// The interval attribute list is read before the check; it is used only in the interval
		// branch.
		LinkedList idAttrs = h.getAllIntervalTypedAttributeNameIdentifiersList();
		if (h.hasIntervals()) {
			// Only the interval operator-implementation map is passed. Unlike RangeUnionOperation,
			// no type-implementation map is given.
			return new IntervalSymmetricDifference(h.getAllNonIntervalTypedAttributeNameIdentifiers(), IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(h, idAttrs));
		} else {
			return new PlainSymmetricDifference();
		}
	}
	@Override
	public AggregationOperatorImplementation createAggregationOperator(Heading h, LinkedList tokens) {
		return XMINUS.getInstance(h);
	}
}
