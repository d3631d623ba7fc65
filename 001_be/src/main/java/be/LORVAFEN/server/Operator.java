/*
 * Wraps one scalar operator implementation under an upper-cased name with its resolved return
 * type, and runs it on TypedValue arguments. invoke checks the arguments against the
 * implementation's type names and then calls execute, which unwraps the values and picks one of
 * three calling paths from flags fixed at construction. evaluate handles AND, OR and NOT
 * conditions by passing their operand expressions to prepareCursor and merging the resulting
 * bindings into an AttributeSet. The remaining getters expose hybrid and aggregation details,
 * returning null, an empty string or an error when the implementation lacks them.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AND_BOOLEAN_BOOLEAN;
import be.LORVAFEN.typeimplementations.AggregationOperatorImplementation;
import be.LORVAFEN.typeimplementations.BinaryBooleanOperatorImplementation;
import be.LORVAFEN.typeimplementations.NOT_BOOLEAN;
import be.LORVAFEN.typeimplementations.NoIdentityElementException;
import be.LORVAFEN.typeimplementations.OR_BOOLEAN_BOOLEAN;
import be.LORVAFEN.typeimplementations.OperatorImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.NotFoundException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map.Entry;

class Operator implements ServerListener {

	private OperatorImplementation implementation;

	private String name;

	private AbstractDataType returnType;

	/**
	 * hybrid and serverInternal are cached from the implementation's class at construction;
	 * execute checks hybrid first, so an implementation of both kinds takes the hybrid path.
	 */
	private boolean hybrid;

	private boolean serverInternal;

	Operator(final String aName, final Transaction t) {
		// The implementation is found by name, then the return type is resolved through the
		// transaction-taking constructor below.
		this(aName, OperatorLookup.resolveOperators(aName, t), t);
	}

	Operator(final String n, final OperatorImplementation impl, final Transaction t) {
		name = new String(n.toUpperCase());
		implementation = impl;

		final String s = impl.getReturnTypeName();
		try {
			// A missing return type becomes DbmsRuntimeException 423 carrying the type name.
			returnType = ServerEngine.findType(s, t);
		} catch (final NotFoundException e) {
			throw new DbmsRuntimeException(423L, new String[] { s }, e);
		}

		hybrid = (implementation instanceof HybridOperatorImplementation);
		serverInternal = (implementation instanceof OperatorImplementationServerInternal);
	}

	Operator(final String n, final OperatorImplementation impl, final AbstractDataType t) {
		name = new String(n.toUpperCase());
		implementation = impl;
		returnType = t;

		final String rType = impl.getReturnTypeName();
		final String domType = t.getTypeName();
		// The supplied type must carry the implementation's return type name, compared ignoring
		// case; otherwise 535 is thrown with both names.
		if (!rType.equalsIgnoreCase(domType)) {
			throw new DbmsRuntimeException(535L, new String[] { rType, domType });
		}

		hybrid = (implementation instanceof HybridOperatorImplementation);
		serverInternal = (implementation instanceof OperatorImplementationServerInternal);
	}

	/**
	 * Checks argument types
	 * 
	 * @param argList
	 *            list of TypedValue objects
	 */
	void checkArguments(final LinkedList argList) {
		int argNum = 0;

		final String[] types = implementation.getArgumentTypeNames();
		// Arity is checked first: three arguments against two declared types throws 369 before any
		// type is looked at.
		if (argList.size() != types.length) {
			throw new DbmsRuntimeException(369L, new Object[] { Integer.toString(argList.size()), this,
					Integer.toString(types.length) });
		}

		for (Iterator i = argList.iterator(); i.hasNext();) {
			final TypedValue tv = (TypedValue) i.next();
			// Each argument's possible representation must have a component named by the declared
			// type at the same position; the error reports the position 1-based, so the first
			// argument is "1".
			if (!tv.getPossRep().hasComponent(types[argNum])) {
				throw new DbmsRuntimeException(370L,
						new Object[] { tv.getPossRep(), Integer.toString(argNum + 1), types[argNum] });
			}
			argNum++;
		}
	}

	// Collects into base the bindings implied by an AND, OR or NOT condition.
	void evaluate(final AttributeSet base, final LinkedList argList, final Transaction t)
			throws ConstraintViolationException2 {
		// AND: both operands add their bindings straight into base, left then right. For any
		// implementation other than AND, OR or NOT, this method leaves base unchanged.
		if (this.getOperatorImplementation() instanceof AND_BOOLEAN_BOOLEAN) {
			final Expression2 left = (Expression2) argList.get(0);
			final Expression2 right = (Expression2) argList.get(1);
			left.prepareCursor(base, t);
			right.prepareCursor(base, t);
		} else if (getOperatorImplementation() instanceof OR_BOOLEAN_BOOLEAN) {
			try {
				// If the left side throws ConstraintViolationException2, or the left fallback in
				// the inner catch does, the right operand alone is prepared into base; a failure
				// there propagates to the caller.
				final AttributeSet leftAttr = new AttributeSet();
				final Expression2 left = (Expression2) argList.get(0);
				// OR: each side is prepared into its own set so that only conditions common to
				// both can reach base.
				left.prepareCursor(leftAttr, t);
				try {
					final AttributeSet rightAttr = new AttributeSet();
					final Expression2 right = (Expression2) argList.get(1);
					right.prepareCursor(rightAttr, t);
					// Only attribute names present on both sides are kept; for each, every left
					// comparison is paired with every right comparison of the same class.
					final AttributeSet intersection = leftAttr.intersectWith(rightAttr.getEntries().keySet());
					for (Iterator i = intersection.getEntries().entrySet().iterator(); i.hasNext();) {
						final Entry entry = (Entry) i.next();
						final String name = (String) entry.getKey();
						final LinkedList leftControls = (LinkedList) entry.getValue();
						final LinkedList rightControls = (LinkedList) rightAttr.getEntries().get(name);
						for (Iterator j = leftControls.iterator(); j.hasNext();) {
							final Comparison leftCompare = (Comparison) j.next();
							for (Iterator k = rightControls.iterator(); k.hasNext();) {
								final Comparison rightCompare = (Comparison) k.next();
								if (leftCompare.getClass().equals(rightCompare.getClass())) {
									final Expression2 leftBound = leftCompare.getRightOperand();
									final Expression2 rightBound = rightCompare.getRightOperand();
									// Two comparisons agree when both bounds are constants with
									// equal resolved values, or both are Identifiable with equal
									// identifiers; the left comparison is then bound into base.
									// Example: x = 5 on both sides binds x = 5, while x = 5
									// against x = 6 binds nothing.
									if (leftBound.isConstant()
											&& rightBound.isConstant()
											&& leftBound.resolveValue(null, null).equals(
													rightBound.resolveValue(null, null))) {
										base.addBinding(leftCompare, t);
									}
									if (leftBound instanceof Identifiable && rightBound instanceof Identifiable) {
										final String leftID = ((Identifiable) leftBound).getIdentifier();
										final String rightID = ((Identifiable) rightBound).getIdentifier();
										if (leftID.equals(rightID)) {
											base.addBinding(leftCompare, t);
										}
									}
								}
							}
						}
					}
					// Returning here skips both fallbacks, so base receives only the agreed
					// comparisons.
					return;
				} catch (final ConstraintViolationException2 e) {
					// If the right side, or anything after it in this block, throws
					// ConstraintViolationException2, the left operand alone is prepared into base.
					left.prepareCursor(base, t);
				}
			} catch (final ConstraintViolationException2 e) {
				((Expression2) argList.get(1)).prepareCursor(base, t);
			}
		} else if (getOperatorImplementation() instanceof NOT_BOOLEAN) {
			final AttributeSet subset = new AttributeSet();
			final Expression2 sub = (Expression2) argList.get(0);
			sub.prepareCursor(subset, t);
			// NOT: the operand's bindings are collected apart and passed through rename before
			// being merged into base.
			final AttributeSet renamed = subset.rename(t);

			base.addAll(renamed, t);
		}
	}

	Heading2 getHybridHeading() {
		// A non-hybrid operator has no heading and returns null; getHybridArgumentNames likewise
		// returns null and getHybridNote an empty string.
		return (this.implementation instanceof HybridOperatorImplementation) ? ((HybridOperatorImplementation) this.implementation)
				.getHeading()
				: null;
	}

	TypedValue getIdentityValue() {
		// Both a non-aggregation operator and an aggregation without an identity element end in
		// error 309 with the operator's name.
		if (this.isAggregation()) {
			try {
				final ScalarValueBuffer identity = ((AggregationOperatorImplementation) this.implementation)
						.getIdentityElement();
				return new TypedValue(this.returnType, identity);
			} catch (final NoIdentityElementException e) {
				throw new DbmsRuntimeException(309L, new String[] { this.getName() });
			}
		}
		throw new DbmsRuntimeException(309L, new String[] { this.getName() });
	}

	OperatorImplementation getOperatorImplementation() {
		return implementation;
	}

	LinkedList getHybridArgumentNames() {
		final HybridOperatorImplementation hybimpl = (implementation instanceof HybridOperatorImplementation) ? (HybridOperatorImplementation) implementation
				: null;
		return (hybimpl != null) ? hybimpl.getParameterHeadings() : null;
	}

	String getName() {
		return name;
	}

	String getHybridNote() {
		return (implementation instanceof HybridOperatorImplementation) ? ((HybridOperatorImplementation) implementation)
				.getPredicate()
				: "";
	}

	final String getReturnTypeName() {
		return implementation.getReturnTypeName();
	}

	final TypedValue invoke(final LinkedList argList, final Transaction t) {
		// Validation runs before the call; execute runs the same call without this check.
		checkArguments(argList);
		return execute(argList, t);
	}

	final TypedValue execute(final LinkedList argList, final Transaction t) {
		final LinkedList args = new LinkedList();
		for (Iterator i = argList.iterator(); i.hasNext();) {
			final TypedValue arg = (TypedValue) i.next();
			// Raw values are passed in argument order; the TypedValue wrappers are dropped here
			// and the result is rewrapped with returnType.
			args.addLast(arg.getValue());
		}
		if (hybrid) {
			// Hybrid and server-internal implementations receive the transaction; a plain
			// implementation sees only the values.
			return new TypedValue(returnType, ((HybridOperatorImplementation) implementation).executeInTransaction(
					args, t));
		}
		if (serverInternal) {
			return new TypedValue(returnType, ((OperatorImplementationServerInternal) implementation)
					.executeWithSession(args, t));
		}
		return new TypedValue(returnType, implementation.executeOperator(args));
	}

	final boolean isAggregation() {
		return (implementation instanceof AggregationOperatorImplementation);
	}

	final boolean isBinaryBoolean() {
		return (implementation instanceof BinaryBooleanOperatorImplementation);
	}

	@Override
	public final String toString() {
		return "Scalar operator " + name;
	}

	boolean isDeterministic() {
		// Only implementations of OperatorImplementation_V0104 can report themselves
		// deterministic; every other implementation counts as not deterministic.
		return (this.implementation instanceof OperatorImplementation_V0104) ? ((OperatorImplementation_V0104) implementation)
				.isDeterministic()
				: false;
	}
}
