/*
 * Represents a relational MINUS and decides how to compile it. createInvocationDetails has to run
 * first: it parses the second operand, validates both headings and records the USING attributes
 * that createCursor later passes to the interval strategies. createCursor compiles both operands
 * over the left heading and keeps whichever of two difference strategies reports the lower count.
 * The two operand-text methods rewrite the operation into UNION, MINUS and INTERSECT text, or into
 * SEMIMINUS and JOIN text when reversed, in which case the secondary relation must be a
 * RelationDefinitionExpression.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AttributeNotIntervalTypedException;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.MINUSInvocationResultDetails;
import be.LORVAFEN.typeimplementations.MINUS_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.MinusHeadingsIncompatibleException;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonExistingAttributeException;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.RelationalOperator;
import be.LORVAFEN.typeimplementations.RelationalOperatorInvocationResultDetails;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Relational MINUS operation over two relation expressions.
 */
final class UnionMinusExpression extends RelationalOperation {
	/**
	 * Selects the rewrite shape in both operand-text methods, and in fillBuffers turns off relvar
	 * access for the secondary relation.
	 */
	private boolean reversed;
	/**
	 * Null until createInvocationDetails runs; IntervalDifference treats a null list as all
	 * interval-typed attributes.
	 */
	private LinkedList usingAttributes;
	
	UnionMinusExpression(final RelationalOperator operator,
			final LinkedList arguments,
			final NameIdentifier targetRelvarName, 
			final ContextChain context,
			final HashMap variables, final boolean ignoreWholeAttributeTypes,
			final Transaction transaction, boolean reversed, boolean disableBooleanPreprocessor, boolean useAllIntervalAttributes) {
		super(operator, arguments, targetRelvarName, context, variables, ignoreWholeAttributeTypes, transaction, disableBooleanPreprocessor, useAllIntervalAttributes);
		this.reversed = reversed;
		
	}
	
	void collectAttributes(Set accumulator) {
		excludeSets(accumulator);
	}
	
	/**
	 * Parses the second operand from operands.get(1) and stores it as the secondary
	 * relation, so this must run before any method that reads getSecondaryRelation or
	 * usingAttributes. Each validation failure becomes a DbmsRuntimeException with its own message
	 * code.
	 */
	RelationalOperatorInvocationResultDetails createInvocationDetails(LinkedList arguments, LinkedHashSet usingNames, NameIdentifier targetRelvarName, HashMap variables, boolean ignoreWholeAttributeTypes, Transaction transaction, boolean ignoreProjection, boolean useAllIntervalAttributes) {
		BaseExpression relationExpression1 = getPrimaryRelation();
		NonScalarTypeDeclaration relation1Details = (NonScalarTypeDeclaration) relationExpression1.getReturnTypeDeclaration();
		Heading relation1Heading = relation1Details.getHeading();
		// The second operand arrives as text at index 1 and is parsed with the same context,
		// variables and flags as the rest of the expression.
		String relationExpression2Text = ((String) arguments.get(1));
		setSecondaryRelation(BaseExpression.fromText(relationExpression2Text, targetRelvarName, getContext(), variables, ignoreWholeAttributeTypes, transaction, ignoreProjection));
		BaseExpression relationExpression2 = getSecondaryRelation();
		NonScalarTypeDeclaration relation2Details = (NonScalarTypeDeclaration) relationExpression2.getReturnTypeDeclaration();
		Heading relation2Heading = relation2Details.getHeading();
		MINUSInvocationResultDetails result;
		
		
		LinkedHashSet usingAttributesSpec = usingNames;
		
		// This flag replaces the caller's USING names entirely with every interval-typed
		// attribute of the first operand's heading.
		if(useAllIntervalAttributes){
			usingAttributesSpec = new LinkedHashSet(relation1Heading.getAllIntervalTypedAttributeNameIdentifiersList());
		}
		
		try {
			// Validation uses both headings, the rendered texts of both operands and the effective
			// USING set; its result supplies the USING list kept below.
			result = MINUS_RELATION_RELATION.validateExpressionDetails(relation1Heading, relation2Heading, relationExpression1.renderText(transaction), relationExpression2.renderText(transaction),usingAttributesSpec );
		} catch (MinusHeadingsIncompatibleException e) {
			// Incompatible headings are reported with both operand texts and both headings, so the
			// message shows which sides did not match.
			throw new DbmsRuntimeException(193L, new Object[] {relationExpression1.getExpressionText(), relationExpression2Text, relation1Heading, relation2Heading}, e);
		} catch (AttributeNotIntervalTypedException e) {
			throw new DbmsRuntimeException(569L, new String[] { e.getMessage(),  relation1Heading.print()}, e);			
		} catch (NonExistingAttributeException exception) {
			throw new DbmsRuntimeException(576L, new String[] { exception.getMessage(), relationExpression2Text }, exception);
		}
		// The LinkedList constructor copies the validated names, keeping their order for the
		// interval maps built in IntervalDifference.
		usingAttributes = new LinkedList(result.getUsingAttributes());
		return result;
	}
	
	boolean hasLiteralOperands() {
		return true;
	}
		
	boolean hasNonDeterministicExpressions() {
		return false;
	}

	/**
	 * The primary relation gets relvar access while the secondary is only resolved; fillBuffers
	 * swaps these roles.
	 */
	void populateBuffers(HashMap buffers, boolean coerce) {
		getPrimaryRelation().setRelVarAccess(buffers, true);
		getSecondaryRelation().resolveVariables(buffers);
	}

	void fillBuffers(HashMap buffers) {
		getPrimaryRelation().resolveVariables(buffers);
		// In the reversed form the secondary relation is given access false.
		getSecondaryRelation().setRelVarAccess(buffers, reversed == false);
	}

	void fillMap(Map into) {
		applyToMap(into);
	}

	void bindBuffers(HashMap buffers) {
		getPrimaryRelation().prepareRelVars(buffers);
	}

	/**
	 * Attribute lookup consults only the primary relation, whose heading is the heading of the
	 * result.
	 */
	FrequencySample resolveAttribute(NameIdentifier attributeName, Transaction transaction) throws NotFoundException {
		return getPrimaryRelation().lookupRelation(attributeName, transaction);
	}

	String getFirstOperandText() throws UnknownAttributeException {
		String result;
		
		if (reversed) {
			final BaseExpression minuend = getPrimaryRelation();
			// The cast throws ClassCastException unless the secondary relation is a
			// RelationDefinitionExpression; the subtrahend is the secondary relation of that
			// definition.
			final BaseExpression subtrahend = ((RelationDefinitionExpression) getSecondaryRelation()).getDefinition().getSecondaryRelation();
			final String minuendDbms = minuend.renderDbms();
			// minuendDbms is rendered once and used twice: UNION of SEMIMINUS(minuend dbms,
			// subtrahend text) and JOIN(subtrahend alt, MINUS(minuend text, minuend dbms)).
			result = "UNION(SEMIMINUS(" + minuendDbms + "," + subtrahend.getExpressionText() + "),JOIN("
					+ subtrahend.renderDbmsAlt() + ",MINUS(" + minuend.getExpressionText() + "," + minuendDbms + ")))";
		} else {
			final String primaryDbms = getPrimaryRelation().renderDbms();
			final String secondaryAlt = getSecondaryRelation().renderDbmsAlt();
			// Shape: UNION(MINUS(primary dbms, secondary text), INTERSECT(secondary alt, primary
			// text)).
			result = "UNION(MINUS(" + primaryDbms + "," + getSecondaryRelation().getExpressionText() + "),INTERSECT("
					+ secondaryAlt + "," + getPrimaryRelation().getExpressionText() + "))";
		}
		
		return result;
	}
	
	/**
	 * Builds the second rewritten operand text. In the unreversed form, primaryAlt and secondaryDbms each
	 * appear twice, so each is rendered once and reused.
	 */
	String getSecondOperandText() throws UnknownAttributeException {
		String result;
		
		if (reversed) {
			final BaseExpression minuend = getPrimaryRelation();
			final BaseExpression subtrahend = ((RelationDefinitionExpression) getSecondaryRelation()).getDefinition().getSecondaryRelation();
			// subtrahendDbms appears twice in the text below, while minuend.renderDbms is called
			// inline for its one use.
			final String subtrahendDbms = subtrahend.renderDbms();
			result = "UNION(JOIN(MINUS(" +  minuend.getExpressionText() + "," + minuend.renderDbms()
					+ ")," + subtrahendDbms	+ "),SEMIMINUS(" + minuend.renderDbmsAlt() + "," 
					+ "UNION(MINUS(" + subtrahend.getExpressionText() + "," + subtrahendDbms + "),"	+ subtrahend.renderDbmsAlt() + ")))";
		} else {
			final String primaryAlt = getPrimaryRelation().renderDbmsAlt();
			final String secondaryAlt = getSecondaryRelation().renderDbmsAlt();
			final String primaryDbms = getPrimaryRelation().renderDbms();
			final String secondaryDbms = getSecondaryRelation().renderDbms();
			// Shape: UNION of three parts: INTERSECT(primary alt, secondary dbms);
			// MINUS(MINUS(primary alt, secondary alt), secondary text); INTERSECT(MINUS(secondary
			// dbms, primary dbms), primary text).
			result = "UNION(INTERSECT(" + primaryAlt + "," + secondaryDbms + "),MINUS(MINUS("	+ primaryAlt + "," + secondaryAlt + ")" + "," 
					+ getSecondaryRelation().getExpressionText() + "),INTERSECT(MINUS(" + secondaryDbms + "," + primaryDbms + ")," 
					+ getPrimaryRelation().getExpressionText() + "))";
		}
		
		return result;
	}

	boolean isSatisfied(Transaction context) {
		return isAvailable(context);
	}
	
	long estimateCardinality(Transaction context) {
		// Only the primary relation is counted, since a difference never has more tuples than its
		// left operand.
		return getPrimaryRelation().count(context);
	}
	
	SimpleMembershipCheck buildPlan(Transaction context) {
		// The primary cursor becomes the included side and the secondary the excluded side, so a
		// tuple matches when it is in the first operand and not in the second.
		return new AndNotFilter(getPrimaryRelation().openCursor(context), getSecondaryRelation().openCursor(context), context);
	}

	/**
	 * Builds the cheaper of two difference strategies; falls back to the left
	 * operand's cursor if the operands cannot be compiled.
	 */
	CompiledExpression createCursor(final Set headingIndex, final ConditionMap orderSpecification, final boolean keepExtended, 
			final Transaction context, final CollectionFactory resultFactory) throws ServerException {
		final BaseExpression left = getPrimaryRelation();
		final NonScalarTypeDeclaration leftDetails = (NonScalarTypeDeclaration) left.getReturnTypeDeclaration();
		final Heading leftHeading = leftDetails.getHeading();
		// Both operands are compiled over the full left heading; the caller's headingIndex is
		// applied only inside the difference step.
		final MyReadOnlySet resultHeadingIndex = leftHeading.getAttributeNameIdentifiers();
		final BaseExpression right = getSecondaryRelation();
		CompiledExpression result;
		
		// The left side is compiled outside the try, so a ServerException here propagates; only
		// failures from the right side reach the fallback.
		CompiledExpression leftSide = left.compileAttributes(resultHeadingIndex, orderSpecification, true, context, CollectionFactory.SET_BASED);
		try {
			CompiledExpression rightSide = right.compileAttributes(resultHeadingIndex, orderSpecification, true, context, CollectionFactory.SET_BASED);
			// Concatenating the char with a String yields text such as "M42" for hashCode 42, used
			// as the alias of the alternative strategy.
			final String alias = 'M' + Integer.toString(hashCode());
			if (leftHeading.hasIntervals()) {
				result = new IntervalDifference(leftSide, rightSide, leftHeading, usingAttributes, resultFactory, headingIndex);
				final ConditionMap rightOrder = new ConditionMap(alias,
						((NonScalarTypeDeclaration) right.getReturnTypeDeclaration()).getHeading().getAllNonIntervalTypedAttributeNameIdentifiers(),
						right.getHeadingIndex(), context);
				rightSide = right.compileAttributes(resultHeadingIndex, rightOrder, true, context,	CollectionFactory.SET_BASED);
				CompiledExpression alternative = new IntervalRelationOperation(leftSide, rightSide, rightOrder, leftHeading, usingAttributes, resultFactory, headingIndex, left.count(context), alias);
				// Only a strictly lower count replaces the first strategy, so on a tie the simple
				// difference is kept.
				if (alternative.count(context) < result.count(context)) {
					result = alternative;
				}
			} else {
				result = new NonIntervalDifference(leftSide, rightSide, resultFactory, headingIndex);	
				// Unlike the interval path, this alternative takes an open cursor over the right
				// relation instead of the compiled rightSide.
				CompiledExpression alternative = new DifferenceRelationOperation(leftSide, right.openCursor(context), resultFactory, headingIndex, left.count(context), alias);
				if (alternative.count(context) < result.count(context)) {
					result = alternative;
				}
			}
		} catch (ServerException fall_back) { 
			// The fallback compiles the left operand alone with the caller's headingIndex, order,
			// keepExtended and resultFactory, instead of the SET_BASED factory used above.
			result = left.compileAttributes(headingIndex, orderSpecification, keepExtended, context, resultFactory);
		}
		
		return result;
	}


}
