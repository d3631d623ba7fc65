/*
 * Implements JOIN twice over. The static helpers perform a nested-loop join in which each shared
 * attribute is matched through two operators taken from the heading's range maps. The matched
 * value replaces that attribute in the merged tuple. As an Evaluator it takes exactly two relation
 * values with strictly union-compatible headings and hands them to one of two intersector
 * implementations, chosen by the key index. Parsed JOIN expressions are turned into UnionOfJoins
 * instances by createOperator.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Heading;
import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

final class JoinHelper extends JoinOperatorBase implements Evaluator {
	private static JoinHelper instance = new JoinHelper();
	
	/**
	 * Compares every tuple of r1 with every tuple of r2, so the work grows with the product of
	 * their sizes. Each matching pair adds the merged tuple, cut down to the heading's attribute
	 * names, without a heading check.
	 */
	private static void joinInto(MutableRelation r1, MutableRelation r2,
			Set anyShared, KeyIndex heading, MutableRelation result,
			IntersectableHashMap m1, IntersectableHashMap m2, IntersectableHashMap tempTuple) {
		LinkedList tempCollection = new LinkedList();
		for(Restriction tuple1 : (Iterable<Restriction>) r1) {
			for(Restriction tuple2 : (Iterable<Restriction>) r2) {
				if(tuplesJoinable(anyShared, m1, m2, tempTuple, tempCollection, tuple1, tuple2)) {
					result.addTupleWithoutHeadingCheck(new Restriction(tempTuple.intersect(heading.keySet()), heading));
				}
			}
		}
	}

	// Merges both tuples into tempTuple; the tuples do not match as soon as the check in m1
	// holds for the value that m2 combines from a shared attribute.
	static boolean tuplesJoinable(Set anyShared,
			IntersectableHashMap m1, IntersectableHashMap m2,
			IntersectableHashMap tempTuple, LinkedList tempCollection,
			Restriction tuple1, Restriction tuple2) {
		// tempTuple and tempCollection are scratch containers reused for every pair, so they must
		// be emptied before each use.
		tempTuple.clear();
		tempTuple.putAll(tuple1.getValues());
		// tuple2's values are put last, so on a shared name its value stands until replaced by
		// eqResult.
		tempTuple.putAll(tuple2.getValues());
		boolean valid = true;
		Iterator i = anyShared.iterator();
		// Stops at the first shared attribute that fails. An empty anyShared leaves valid true, so
		// every pair joins and the result is a cross product.
		while(i.hasNext() && valid) {
			String aN = (String) i.next();
			Value aV1 = tuple1.attributeValue(aN);
			Value aV2 = tuple2.attributeValue(aN);
			// m2 and m1 must hold an Operator under every shared name, or the cast or the invoke
			// call fails.
			Operator eq = (Operator) m2.get(aN);
			tempCollection.clear();
			tempCollection.addLast(aV1);
			tempCollection.addLast(aV2);
			Value eqResult = eq.invoke(tempCollection, null);
			Operator validateEq = (Operator) m1.get(aN);
			tempCollection.clear();
			tempCollection.addLast(eqResult);
			Value validationResult = validateEq.invoke(tempCollection,null);
			if(DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) validationResult.getValue())) {
				valid = false;
			} else {
				tempTuple.put(aN, eqResult);
			}
		}
		return valid;
	}
	
	/**
	 * The result heading is narrowed only when the heading has more attributes than
	 * sharedAttributes. For example, a heading of 5 attributes against 3 shared ones keeps just
	 * their intersection.
	 */
	static MutableRelation join(MutableRelation r1, MutableRelation r2, Set anyShared, KeyIndex heading, Set sharedAttributes, Options options) {
		KeyIndex resultHeading = heading;
		if(heading.size() > sharedAttributes.size()) {
			resultHeading = (KeyIndex) heading.intersect(sharedAttributes);
		}
		MutableRelation result = options.createResult(resultHeading);
		// Both maps come from the full heading, not the narrowed one, so operators are found for
		// every shared name.
		IntersectableHashMap m1 = heading.getRangeWidths();
		IntersectableHashMap m2 = heading.getRanges();
		joinInto(r1, r2, anyShared, resultHeading, result, m1, m2, new IntersectableHashMap());
		return result;
	}

	static JoinHelper getInstance() {
		return instance;
	}

	private JoinHelper() {}

	@Override
	OperatorInstance createOperator(String expression, String name, SessionState connection, Scope at, IntersectableHashMap expressions, NameResolver nameResolver, boolean needsExecuting) {
		return new UnionOfJoins(expression, name, connection, at, expressions, nameResolver, needsExecuting);
	}

	@Override
	String getName() {
		return "JOIN";
	}

	@Override
	boolean isSymmetric() {
		return false;
	}

	@Override
	public Value evaluateUnary(KeyIndex keyIndex) {
		// JOIN has no one-argument form, so a unary call always fails with error 315.
		throw new DbmsRuntimeException(315L, new String[] {keyIndex.toString()});
	}

	@Override
	public Value evaluate(LinkedList values, KeyIndex keyIndex, SessionState connection) {
		// Any argument count other than two is rejected with error 306, which reports the count.
		if(values.size() != 2) {
			throw new DbmsRuntimeException(306L, new String[] {
					getName(), Integer.toString(values.size())
			});
		}
		TupleSet t1 = (TupleSet) ((RelationBuffer) ((Value) values.getFirst()).getValue()).getRelation();
		TupleSet t2 = (TupleSet) ((RelationBuffer) ((Value) values.getLast()).getValue()).getRelation();
		Heading h1 = t1.getHeading();
		Heading h2 = t2.getHeading();
		// Only strictly union-compatible headings are accepted; the key index then decides between
		// Intersector and Intersector2.
		if(h1.isStrictUnionCompatibleWith(h2)) {
			TupleSet result;
			if(keyIndex.prefersIntersector()) {
				result = Intersector.intersect(t1, t2, keyIndex);
			} else {
				result = Intersector2.intersect(t1, t2, keyIndex);
			}
			return new Value(ServerEngine.getType("RELATION", null), new RelationBuffer(result));
		} else {
			// Error 307 reports both headings.
			throw new DbmsRuntimeException(307L, new Object[] {
					getName(), h1, h2
			});
		}
	}
}
