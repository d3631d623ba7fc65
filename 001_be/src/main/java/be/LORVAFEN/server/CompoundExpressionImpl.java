package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This expression builds a tuple from attribute expressions and constant values.
 *
 */
final class CompoundExpressionImpl extends TupleOperation {

	/**
	 * The attribute expressions, by attribute name.
	 */
	private IntersectableHashMap children;

	/**
	 * The constant values of the tuple.
	 */
	private IntersectableHashMap sourceRelations;

	/**
	 * The heading of the type resulting from the tuple operator.
	 */
	private ServerHeading heading;

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param name
	 *            the name of the type constructor.
	 * @param values
	 *            the attribute expressions.
	 * @param pairs
	 *            the constant values of the tuple.
	 * @param heading
	 *            the heading of the type resulting from the tuple operator.
	 */
	CompoundExpressionImpl(String name, IntersectableHashMap values, IntersectableHashMap pairs, ServerHeading heading) {
		super(name);
		this.children = values;
		this.sourceRelations = pairs;
		this.heading = heading;
	}

	/** This method passes the call to its subexpressions. */
	@Override
	void collectAttributes(Set attributeSet) {
		Iterator iter = this.children.values().iterator();
		while (iter.hasNext()) {
			((ExpressionNode) iter.next()).collectAttributes(attributeSet);
		}
	}

	/** This method passes the call to its subexpressions. */
	@Override
	void resolveBindings(Map frame) {
		Iterator iter = this.children.values().iterator();
		while (iter.hasNext()) {
			((ExpressionNode) iter.next()).resolveBindings(frame);
		}
	}

	/** This method adds the type names of the constant values and passes the call to its subexpressions. */
	@Override
	void collectTypeNames(Set tupleExpressions) {
		// Constant values add their own type names; expressions add theirs below.
		Iterator iter = this.sourceRelations.values().iterator();
		while (iter.hasNext()) {
			TypedValue v = (TypedValue) iter.next();
			tupleExpressions.add(v.getPossRep().getTypeName());
		}
		iter = this.children.values().iterator();
		while (iter.hasNext()) {
			((ExpressionNode) iter.next()).collectTypeNames(tupleExpressions);
		}
	}

	/** This method always fails. */
	@Override
	TypedValue computeValue(Transaction ctx, IntersectableMap frame) {
		// Callers use evaluate instead, which builds the tuple.
		throw new UnsupportedOperationException();
	}

	/** This method passes the call to its subexpressions. */
	@Override
	void collectDependencies(PredicateLookup localVar, Set dependencies) {
		Iterator iter = this.children.values().iterator();
		while (iter.hasNext()) {
			((ExpressionNode) iter.next()).collectDependencies(localVar, dependencies);
		}
	}

	/** This method always fails. */
	@Override
	void prepare(HashMap source, boolean extended) {
		throw new UnsupportedOperationException();
	}

	/** This method always fails. */
	@Override
	void validate(HashMap frame) {
		throw new UnsupportedOperationException();
	}

	/**
	 * This method returns the value of the <code>children</code> field.
	 * 
	 * @return the value of the <code>children</code> field.
	 */
	final IntersectableHashMap getChildren() {
		return children;
	}

	/**
	 * This method returns the value of the <code>sourceRelations</code> field.
	 * 
	 * @return the value of the <code>sourceRelations</code> field.
	 */
	final IntersectableHashMap getSourceRelations() {
		return sourceRelations;
	}

	/** This method calculates the tuple that must be returned. */
	@Override
	ValueResolver evaluate(Transaction ctx) {
		IntersectableMap top = new IntersectableHashMap();
		Iterator iter = this.children.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry e = (Map.Entry) iter.next();
			String name = (String) e.getKey();
			ExpressionNode subExpr = (ExpressionNode) e.getValue();
			// Each attribute maps to its evaluated subexpression; constants are handed over as
			// they are, not copied into this map.
			top.put(name, subExpr.evaluate(ctx));
		}
		return new TupleExpression(this.sourceRelations, top, this.heading);
	}

	/** This method determines if the expression is dependent on the given predicate relation variable. */
	@Override
	boolean usesVariable(PredicateLookup v) {
		boolean result = false;
		Iterator iter = this.children.values().iterator();
		while (iter.hasNext()) {
			// The or-assignment does not short-circuit, so every child is visited even after a
			// match.
			result |= ((ExpressionNode) iter.next()).usesVariable(v);
		}
		return result;
	}

	/** This method determines if any subexpression is recursive. */
	@Override
	boolean isRecursive() {
		boolean result = false;
		Iterator iter = this.children.values().iterator();
		while (iter.hasNext()) {
			// Every child is visited, as in usesVariable.
			result |= ((ExpressionNode) iter.next()).isRecursive();
		}
		return result;
	}

	/** This expression is empty if it has no subexpressions. */
	@Override
	boolean isEmpty() {
		// Only expression children count, so a tuple made solely of constants is reported empty.
		if (children.size() == 0) {
			return true;
		} else {
			return false;
		}
	}
}
