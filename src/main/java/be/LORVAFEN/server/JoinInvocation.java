package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AttributeNotIntervalTypedException;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.IncompatibleJoinHeadingsException;
import be.LORVAFEN.typeimplementations.JOINInvocationResultDetails;
import be.LORVAFEN.typeimplementations.JOIN_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.JoinUsingAttributeNotCommonBetweenArgumentsException;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.RelationalOperator;
import be.LORVAFEN.typeimplementations.RelationalOperatorInvocationResultDetails;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Invocation of JOIN and JOINUSING (and of SEMIJOIN, which its operator rewrites into a join
 * with the right operand projected on the common attributes). The result is computed by
 * evaluating the right operand for every tuple of the left one, restricted to the tuples whose
 * common attributes equal the bound values of the left tuple; the USING attributes are joined
 * as ranges and packed.
 */
final class JoinInvocation extends RelationalOperation {

	/**
	 * Shared by all invocations. It is only read and advanced through nextPrefix.
	 */
	private static int prefixCounter = 0;

	private Heading resultHeading;
	/** the common attributes matched by equality */
	private Set equalityAttributes;
	/** the common interval-typed attributes matched as ranges (USING) */
	private LinkedHashSet usingAttributes;
	/** the prefix of the parameter names that carry the left tuple's values */
	private final String prefix;

	JoinInvocation(RelationalOperator operator, LinkedList arguments, NameIdentifier targetRelvarName,
			ContextChain context, HashMap variables, boolean inScalarExpr, Transaction transaction,
			boolean applySemantics, boolean plainJoin) {
		super(operator, arguments, targetRelvarName, context, variables, inScalarExpr, transaction,
				applySemantics, plainJoin);
		// Gives each invocation its own parameter names. For example, the first invocation gets
		// "J0", and JoinRelation binds its values under "__CJ0" plus the attribute name, so nested
		// joins never overwrite each other's bindings.
		prefix = "J" + nextPrefix();
	}

	/**
	 * Synchronized because the counter is static and the post-increment is not atomic. Without it,
	 * two invocations could share a prefix.
	 */
	private static synchronized int nextPrefix() {
		return prefixCounter++;
	}

	@Override
	void collectAttributes(Set names) {
		excludeSets(names);
	}

	/**
	 * Parses the right operand (the second part) and validates the two headings; a plain JOIN has
	 * no USING attributes. Incompatible headings give 194, a USING attribute that is not common or
	 * not interval-typed 569.
	 */
	@Override
	RelationalOperatorInvocationResultDetails createInvocationDetails(LinkedList arguments, LinkedHashSet usingNames,
			NameIdentifier targetRelvarName, HashMap variables, boolean inScalarExpr,
			Transaction transaction, boolean applySemantics, boolean plainJoin) {
		final BaseExpression left = getPrimaryRelation();
		final Heading leftHeading = ((NonScalarTypeDeclaration) left.getReturnTypeDeclaration()).getHeading();
		// The second argument is the text of the right operand, parsed here. It must be a String.
		final String rightText = (String) arguments.get(1);
		setSecondaryRelation(BaseExpression.fromText(rightText, targetRelvarName, getContext(),
				variables, inScalarExpr, transaction, applySemantics));
		final BaseExpression right = getSecondaryRelation();
		final Heading rightHeading = ((NonScalarTypeDeclaration) right.getReturnTypeDeclaration()).getHeading();
		// A plain JOIN ignores the given names and validates with an empty set, so no attribute is
		// joined as a range.
		final LinkedHashSet using = plainJoin ? new LinkedHashSet() : usingNames;
		final JOINInvocationResultDetails details;
		try {
			details = JOIN_RELATION_RELATION.validateExpressionDetails(leftHeading, rightHeading, using,
					left.renderText(transaction), right.renderText(transaction), left.getKeyDefs(transaction),
					right.getKeyDefs(transaction));
		} catch (IncompatibleJoinHeadingsException e) {
			throw new DbmsRuntimeException(194L, new Object[] {leftHeading + ", " + rightHeading}, e);
		} catch (AttributeNotIntervalTypedException e) {
			// A USING attribute that is not interval-typed and one that is not common both give
			// 569, with the message and the left heading.
			throw new DbmsRuntimeException(569L, new String[] {e.getMessage(), leftHeading.print()}, e);
		} catch (JoinUsingAttributeNotCommonBetweenArgumentsException e) {
			throw new DbmsRuntimeException(569L, new String[] {e.getMessage(), leftHeading.print()}, e);
		}
		// These three fields are set only here. estimateCardinality and createCursor read them, so
		// they must run after this method.
		resultHeading = details.getHeading();
		usingAttributes = details.getUsingAttributes();
		equalityAttributes = details.getPartitioningKeys();
		return details;
	}

	@Override
	boolean hasLiteralOperands() {
		return true;
	}

	@Override
	boolean hasNonDeterministicExpressions() {
		return false;
	}

	@Override
	void populateBuffers(HashMap buffers, boolean bindAsInsert) {
		// Both operands are given relvar access to the same buffers.
		getPrimaryRelation().setRelVarAccess(buffers, true);
		getSecondaryRelation().setRelVarAccess(buffers, true);
	}

	@Override
	void fillBuffers(HashMap buffers) {
		getPrimaryRelation().resolveVariables(buffers);
		getSecondaryRelation().resolveVariables(buffers);
	}

	@Override
	void fillMap(Map relationValues) {
		applyToMap(relationValues);
	}

	@Override
	void bindBuffers(HashMap values) {
		getPrimaryRelation().prepareRelVars(values);
		getSecondaryRelation().prepareRelVars(values);
	}

	/**
	 * An attribute is looked up in the operand that has it; a common attribute in the left one.
	 */
	@Override
	FrequencySample resolveAttribute(NameIdentifier name, Transaction transaction) throws NotFoundException {
		final Heading leftHeading = ((NonScalarTypeDeclaration) getPrimaryRelation().getReturnTypeDeclaration()).getHeading();
		// The left operand is checked first, so a common attribute always resolves there.
		if (leftHeading.containsAttribute(name)) {
			return getPrimaryRelation().lookupRelation(name, transaction);
		}
		return getSecondaryRelation().lookupRelation(name, transaction);
	}

	/**
	 * Without common attributes the join is a product; otherwise each left tuple is taken to match
	 * one right tuple.
	 */
	@Override
	long estimateCardinality(Transaction transaction) {
		final long left = getPrimaryRelation().count(transaction);
		final long right = getSecondaryRelation().count(transaction);
		// For example, counts 10 and 4 give 40 with no common attributes, and 4 otherwise.
		if (equalityAttributes.isEmpty() && usingAttributes.isEmpty()) {
			return left * right;
		}
		return Math.min(left, right);
	}

	/**
	 * The left operand is compiled on the attributes asked for plus the common ones, the right one
	 * on all its attributes under the conditions that bind the common attributes to the left
	 * tuple's values. A right operand that cannot be compiled under these conditions gives the
	 * ServerException to the caller.
	 */
	@Override
	CompiledExpression createCursor(Set parameterNames, ConditionMap conditionMap, boolean isVar, Transaction transaction,
			CollectionFactory mode) throws ServerException {
		final BaseExpression left = getPrimaryRelation();
		final BaseExpression right = getSecondaryRelation();
		final Heading leftHeading = ((NonScalarTypeDeclaration) left.getReturnTypeDeclaration()).getHeading();
		final Heading rightHeading = ((NonScalarTypeDeclaration) right.getReturnTypeDeclaration()).getHeading();
		// A copy, so retainAll does not alter the heading's own set.
		final Set leftAttributes = new HashSet(leftHeading.getAttributeNameIdentifiers());
		leftAttributes.retainAll(parameterNames);
		// The common attributes are added even when not asked for, because JoinRelation reads them
		// from every left tuple to bind the parameters.
		leftAttributes.addAll(equalityAttributes);
		leftAttributes.addAll(usingAttributes);
		final CompiledExpression leftCursor = left.compileAttributes(leftAttributes, conditionMap.intersect(leftAttributes),
				false, transaction, CollectionFactory.SET_BASED);
		// Only the equality attributes become conditions under this prefix. The USING attributes
		// are bound too, but they are matched by packing.
		final ConditionMap joinConditions = new ConditionMap(prefix, equalityAttributes, right.getHeadingIndex(), transaction);
		// The right operand keeps all its attributes, so the packing sees every range.
		final CompiledExpression rightCursor = right.compileAttributes(rightHeading.getAttributeNameIdentifiers(),
				joinConditions, true, transaction, CollectionFactory.SET_BASED);
		// At least 1, so an empty left operand still counts the right one once in
		// JoinRelation.count.
		final long multiplier = Math.max(1, left.count(transaction));
		return new JoinRelation(multiplier, leftCursor, rightCursor, joinConditions, equalityAttributes, usingAttributes,
				resultHeading, parameterNames, mode, prefix);
	}

	@Override
	String getFirstOperandText() throws UnknownAttributeException {
		// Only the left operand is rendered with renderDbms here. getSecondOperandText does the
		// same for the right one.
		return "JOIN(" + getPrimaryRelation().renderDbms() + "," + getSecondaryRelation().getExpressionText() + ")";
	}

	@Override
	String getSecondOperandText() throws UnknownAttributeException {
		return "JOIN(" + getPrimaryRelation().getExpressionText() + "," + getSecondaryRelation().renderDbms() + ")";
	}

	/**
	 * A tuple is in the join if its projections are in both operands.
	 */
	@Override
	SimpleMembershipCheck buildPlan(Transaction transaction) {
		final TupleMembershipCheck left = getPrimaryRelation().openCursor(transaction);
		final TupleMembershipCheck right = getSecondaryRelation().openCursor(transaction);
		final Set leftNames = ((NonScalarTypeDeclaration) getPrimaryRelation().getReturnTypeDeclaration()).getHeading().getAttributeNameIdentifiers();
		final Set rightNames = ((NonScalarTypeDeclaration) getSecondaryRelation().getReturnTypeDeclaration()).getHeading().getAttributeNameIdentifiers();
		return new SimpleMembershipCheck() {
			@Override
			public boolean contains2(TupleBuffer tuple, Transaction cx, Map values) {
				// Each operand is asked about the tuple restricted to its own attributes. Common
				// attributes go to both checks.
				return left.contains2(new TupleBuffer(MyMap.intersect(tuple.getAttributeIdentifierValueMap(), leftNames), 0), cx, values)
						&& right.contains2(new TupleBuffer(MyMap.intersect(tuple.getAttributeIdentifierValueMap(), rightNames), 0), cx, values);
			}

			@Override
			public long getCost(Transaction cx) {
				// Both checks may run, so their costs add up.
				return left.getCost(cx) + right.getCost(cx);
			}
		};
	}

	@Override
	boolean isSatisfied(Transaction transaction) {
		return isAvailable(transaction);
	}

}
