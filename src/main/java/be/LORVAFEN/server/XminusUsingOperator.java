/*
 * Compiles symmetric difference with a USING list. The last argument is the list, and the other
 * arguments are operands folded into nested UNIONUSING and MINUSUSING text. For evaluation and
 * aggregation, a non-empty token list selects the interval-aware form over the given attributes;
 * an empty list selects the plain one.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AggregationOperatorImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.XMINUS;
import be.LORVAFEN.typeimplementations.XMINUSUSING;
import be.LORVAFEN.util.DuplicateException;

import java.util.HashMap;
import java.util.LinkedList;

final class XminusUsingOperator extends XMINUSUSING implements BuiltinOperator, AggregateFactory2 {
    private static final XminusUsingOperator INSTANCE = new XminusUsingOperator();

    private XminusUsingOperator() {
    }

    static XminusUsingOperator getInstance() {
        return INSTANCE;
    }

    @Override
    public RelationalOperation create(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean isGlobal, Transaction transaction, boolean isNiladicOrDyadicCall) {
        // Fewer than two arguments raises error 579, naming whatever arguments exist.
        if (arguments.size() < 2) {
            throw new DbmsRuntimeException(579L,
                    new String[]{arguments.size() > 0 ? (String) arguments.getFirst() : "", arguments.size() > 1 ? (String) arguments.get(1) : ""});
        }
        // The last argument is the using list, and it is removed before folding. With exactly two
        // arguments one operand remains, the loop does not run, and that operand alone is parsed.
        // The caller's list is consumed.
        String using = (String) arguments.removeLast();
        try {
            // The using text is parsed as a name list and written back as comma-separated names. A
            // repeated name raises DuplicateException, which becomes error 580 with the using
            // text.
            String usingNames = RelationalOperation.toCsv(RelationalOperation.parseNameList(using));
            String sub = (String) arguments.removeFirst();
            while (arguments.size() > 0) {
                String rel = (String) arguments.removeFirst();
                // For R, S and using (A), the text becomes
                // UNIONUSING(MINUSUSING(R,S,(A)),MINUSUSING(S,R,(A)),(A)). As in XMINUS, each
                // extra operand doubles the accumulated text.
                sub = "UNIONUSING(MINUSUSING(" + sub + "," + rel + ",(" + usingNames + "))," + "MINUSUSING" + "(" + rel + "," + sub + ",(" + usingNames + "))," + "(" + usingNames + "))";
            }
            BaseExpression comp = BaseExpression.fromText(sub, targetRelvarName, context, variables, isGlobal, transaction, isNiladicOrDyadicCall);
            return ((RelationDefinitionExpression) comp).getDefinition();
        } catch (DuplicateException e1) {
            throw new DbmsRuntimeException(580L, new String[]{using}, e1);
        }
    }

    @Override
    public ResultSource createOperator(Heading h, LinkedList tokens) {
    	// Non-empty tokens select IntervalSymmetricDifference. It receives the attributes left
    	// after subHeadingExcluding(tokens, false) and the operator maps for the token attributes.
    	// Empty tokens give PlainSymmetricDifference.
    	if (tokens.size()>0) {
	        return new IntervalSymmetricDifference(h.subHeadingExcluding(tokens, false).getAttributeNameIdentifiers(), IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(h, tokens));
	    }
    	return new PlainSymmetricDifference();
    }
    @Override
    public AggregationOperatorImplementation createAggregationOperator(Heading h, LinkedList tokens) {
        // Non-empty tokens give the XMINUSUSING aggregation over those tokens; empty tokens give
        // XMINUS's plain instance for the heading.
        return tokens.size() > 0 ? XMINUSUSING.getInstance(h, tokens) : XMINUS.getPlainInstance(h);
    }

}
