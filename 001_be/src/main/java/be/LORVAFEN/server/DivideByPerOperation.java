/*
 * Defines the DIVIDEBYPER relational operator as a single shared instance. It parses three
 * relation expressions and checks that the attributes they share with the middle relation have
 * compatible types. It then builds a textual expression from projections over those shared
 * attribute names. Parsing that text again yields the operator instance, so evaluation is left
 * entirely to the SEMIMINUS, MINUS, JOIN and PROJECT operators already known to the parser.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

import java.util.Iterator;

final class DivideByPerOperation extends JoinOperatorBase {
	private static DivideByPerOperation instance = new DivideByPerOperation();

	static JoinOperatorBase getInstance() {
		return instance;
	}
	private DivideByPerOperation() {}
	// Rewrites DIVIDEBYPER in terms of SEMIMINUS, MINUS, JOIN and PROJECT.
	@Override
	OperatorInstance createOperator(String expression1, String expression2, SessionState connection, Scope context, IntersectableHashMap cache, NameResolver aliases, boolean allowForwardDecl) {
		// splitPair yields two operand texts: split[0] is parsed as the left relation and split[1]
		// as the middle one, while expression1 as a whole is parsed as the right relation.
		String[] split = splitPair(expression1, expression2);
		String leftRelationExpression = split[0];
		String middleRelationExpression = split[1];
		Expression4 rightRelation = (Expression4) Expression3.parse(expression1, connection,
				context, cache, aliases, allowForwardDecl);
		Expression4 r1 = (Expression4) Expression3.parse(leftRelationExpression, connection,
				context, cache, aliases, allowForwardDecl);
		Expression4 r2 = (Expression4) Expression3.parse(middleRelationExpression, connection,
				context, cache, aliases, allowForwardDecl);
		// The headings are used only to collect attribute names and check their types; no data is
		// read here.
		KeyIndex heading = rightRelation.getHeading();
		KeyIndex r1h = r1.getHeading();
		KeyIndex r2h = r2.getHeading();
		String separatorA = "";
		String groupA = "";
		// Visits each attribute of the right relation whose name also occurs in the middle
		// heading. The pair is accepted when either type has the other as a component, and its
		// name is appended to the comma-separated list groupA.
		Iterator i = heading.subHeadingIncluding(r2h.keySet()).values().iterator();
		while(i.hasNext()) {
			Attribute a = (Attribute) i.next();
			Attribute matching = r2h.getAttribute(a.getDomainName());
			AttributeType t1 = a.getType();
			AttributeType t2 = matching.getType();
			if(t1.hasComponent(t2.getTypeName()) ||
					t2.hasComponent(t1.getTypeName())) {
				groupA = new StringBuilder(String.valueOf(groupA)).append(separatorA).append(a.getDomainName()).toString();
				separatorA = ",";
			} else {
				// The first incompatible attribute aborts the rewrite with error 453, carrying the
				// attribute name and both type names.
				throw new DbmsRuntimeException(453L, new String[] {
						a.getDomainName(), t1.getTypeName(), t2.getTypeName()
				});
			}
		}
		String separatorB = "";
		String groupB = "";
		// groupC starts as groupA with its separator, so the left relation's shared names continue
		// that list. A comma is added only if groupA already holds a name: with groupA "A" and
		// groupB "B", groupC becomes "A,B".
		String groupC = groupA;
		String separatorC = separatorA;
		i = r1h.subHeadingIncluding(r2h.keySet()).values().iterator();
		while(i.hasNext()) {
			Attribute a = (Attribute) i.next();
			Attribute matching = r2h.getAttribute(a.getDomainName());
			AttributeType t1 = a.getType();
			AttributeType t2 = matching.getType();
			if(t1.hasComponent(t2.getTypeName()) ||
					t2.hasComponent(t1.getTypeName())) {
				groupB = new StringBuilder(String.valueOf(groupB)).append(separatorB).append(a.getDomainName()).toString();
				groupC = new StringBuilder(String.valueOf(groupC)).append(separatorC).append(a.getDomainName()).toString();
				separatorB = ",";
				separatorC = ",";
			} else {
				throw new DbmsRuntimeException(453L, new String[] {
						a.getDomainName(), t1.getTypeName(), t2.getTypeName()
				});
			}
		}
		// With groupA "A", groupB "B" and groupC "A,B", the text is
		// SEMIMINUS(e1,MINUS(JOIN(PROJECT(e1,(A)),PROJECT(left,(B))),PROJECT(middle,(A,B)))). Here
		// e1 is expression1, and left and middle are the split operand texts.
		return ((RelationalExpression) Expression3.parse(new StringBuilder(
                "SEMIMINUS(").append(expression1).append(
                ",MINUS(JOIN(PROJECT(").append(expression1).append(
                ",(").append(groupA).append(
                ")),PROJECT(").append(leftRelationExpression)
                .append(
                        ",(" + groupB
                                + "))),PROJECT(")
                .append(middleRelationExpression)
                .append(
                        ",("+groupC
                                + ")))" + ")").toString(), connection, context,
				cache, aliases, allowForwardDecl)).getView2();
	}

	@Override
	String getName() {
		return "DIVIDEBYPER";
	}

	/**
	 * Not symmetric: the rewrite places expression1 and the split operands in different positions.
	 */
	@Override
	boolean isSymmetric() {
		return false;
	}
}
