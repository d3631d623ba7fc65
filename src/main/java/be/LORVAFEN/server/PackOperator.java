/*
 * Implements the PACK relational operator on a single operand. Invocation details are validated
 * first, which records the result heading and the ordered pack attributes; buildPlan and
 * createCursor depend on that state, so validation has to run before them. Cursors compile the
 * operand over its full heading and, when there are pack attributes, wrap it in a buffer that
 * groups by the remaining attributes and packs each group. Statistics and cardinality are scaled
 * down from the operand's figures, and PACK refuses to be rendered as constraint operand text.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AttributeNotIntervalTypedException;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonExistingAttributeException;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.PACKInvocationResultDetails;
import be.LORVAFEN.typeimplementations.PACK_RELATION_STRING;
import be.LORVAFEN.typeimplementations.RelationalOperatorInvocationResultDetails;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class PackOperator extends RelationalOperation {

	private LinkedList packAttributes;
	
	private Heading heading;
	
	PackOperator(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean isTransactionUpdatable, Transaction transaction, boolean resolute) {
		super(PackOperation.getInstance(), arguments, targetRelvarName, context, variables, isTransactionUpdatable, transaction, resolute, false);
	}

	@Override
	void collectAttributes(Set attributeIdentifiers) {
		
		excludeSets(attributeIdentifiers);
		
		
	}

	
	@Override
	RelationalOperatorInvocationResultDetails createInvocationDetails(
			LinkedList arguments, LinkedHashSet usingNames,NameIdentifier targetRelvarName, HashMap variables, boolean isTransactionUpdatable, Transaction transaction, boolean context, boolean isAssignment) {
				
		BaseExpression operandExpression = getPrimaryRelation();
		
		// The second argument is the raw attribute list text, which is trimmed and stripped of
		// superfluous outer brackets before parsing.
		String s=(String) arguments.get(1);

		PACKInvocationResultDetails rd;
	
		try {
			// Validation yields the heading and pack attributes that later planning and cursor
			// creation read from fields.
			rd = PACK_RELATION_STRING.validateExpressionDetails(
					((NonScalarTypeDeclaration) operandExpression.getReturnTypeDeclaration()).getHeading(),
					parseOrderedNameSet(BracketParser.removeSuperfluousOuterBrackets(s.trim())),
					operandExpression.renderText(transaction),
					operandExpression.getKeyDefs(transaction)
				);
			
		} catch (AttributeNotIntervalTypedException e) {
			// Validation exceptions become runtime errors carrying the message together with the
			// original list text.
			throw new DbmsRuntimeException(568L, new String[] {e.getMessage(),s}, e);
		} catch (NonExistingAttributeException e) {
			throw new DbmsRuntimeException(576L, new String[] {e.getMessage(),s}, e);
		}
		
		heading = rd.getHeading();
		
		this.packAttributes = new LinkedList(rd.getPackAttributes());
	
		return rd;
		
	}

	@Override
	boolean hasLiteralOperands() {
		return true;
	}

	@Override
	boolean hasNonDeterministicExpressions() {
		return false;
	}

	/**
	 * PACK neither sets nor fills its operand's relvar buffers here; only bindBuffers forwards to
	 * the operand.
	 */
	@Override
	void populateBuffers(HashMap relBuffers, boolean transactionUpdatable) {
		// nothing to do
	}

	@Override
	void fillBuffers(HashMap relBuffers) {
		// nothing to do
	}

	@Override
	void fillMap(Map destination) {
		applyToMap(destination);
	}

	@Override
	void bindBuffers(HashMap relBuffers) {
		getPrimaryRelation().prepareRelVars(relBuffers);
	}
	

	@Override
	FrequencySample resolveAttribute(NameIdentifier ni, Transaction ec) throws NotFoundException {
		
		// The factor is sqrt(0.95), about 0.9747, applied to all three figures. For example, a
		// value count of 100 becomes 97, and Math.max keeps it at least 1.
		double f = Math.sqrt(0.95);
		FrequencySample ostats = getPrimaryRelation().lookupRelation(ni, ec);
		return new FrequencySample(
				Math.max(1, (long)(ostats.getValueCount() * f)),
				ostats.getFrequency() * f,
				ostats.getStandardDeviation() * f
				);
		
	}


	@Override
	String getFirstOperandText() throws UnknownAttributeException {
		// Both operand-text methods throw, so PACK cannot take part in database constraints.
		throw new UnknownAttributeException(Messages.getString("PACKInvocation.NoPackInvocationsInDatabaseConstraints")); //$NON-NLS-1$
	}

	@Override
	String getSecondOperandText() throws UnknownAttributeException {
		throw new UnknownAttributeException(Messages.getString("PACKInvocation.NoPackInvocationsInDatabaseConstraints")); //$NON-NLS-1$
	}	
	
		
	@Override
	long estimateCardinality(Transaction evaluationContext) {
		// For example, an operand count of 200 is estimated as 190; the cast truncates toward
		// zero.
		return (long) (0.95 * getPrimaryRelation().count(evaluationContext));
	}
	
	
	@Override
	SimpleMembershipCheck buildPlan(Transaction evc) {
		
		
		try {

		// The prefix is derived from this instance's hash code to namespace the condition
		// variables it binds.
		String prefix="K"+this.hashCode();
			
		MyReadOnlySet attributeCollection = heading.getAttributeNameIdentifiers();

			// Every heading attribute except the pack attributes becomes a condition variable,
			// because the interval values can change through packing.
			HashSet nonPackAttributes = new HashSet(attributeCollection);
			nonPackAttributes.removeAll(packAttributes);
			
			CompiledExpression rvar=this.createCursor(attributeCollection, new ConditionMap(prefix,nonPackAttributes,getPrimaryRelation().getHeadingIndex(),evc), true, evc, CollectionFactory.SET_BASED);

			
			return new TupleMembershipPredicate(rvar, nonPackAttributes,prefix);
			
		} catch (ServerException e) {
			// If compilation fails, the plan falls back to a filter that never matches.
			return new NeverMatchingFilter();
		}
		
	}
	
	@Override
	CompiledExpression createCursor(Set projectAttributes, ConditionMap os, boolean ascending, Transaction evc, CollectionFactory ntoc) throws ServerException {
		
		
		// The operand is compiled over the whole heading, whatever projectAttributes are asked
		// for, because packing needs every attribute; any projection happens later in the buffer.
		CompiledExpression rvar = getPrimaryRelation().compileAttributes(heading.getAttributeNameIdentifiers(), os, true, evc, CollectionFactory.SET_BASED);
		
		// With no pack attributes, the compiled operand is returned directly and projectAttributes
		// are not applied.
		if (packAttributes.size()>0) {
			
			MyReadOnlySet attributeCollection = heading.getAttributeNameIdentifiers();
			HashSet nonPackAttributes = new HashSet(attributeCollection);
			nonPackAttributes.removeAll(packAttributes);

			
			// Operator and type maps cover only the pack attributes, while the non-pack attributes
			// are the grouping key.
			return new PackPartitionBuffer(rvar, IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(heading, packAttributes), ntoc, projectAttributes,nonPackAttributes,IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(heading, packAttributes));

			
		}
		else
			return rvar;	
	}	

	@Override
	boolean isSatisfied(Transaction evc) {
		return isAvailable(evc);
	}

	
	
	
}
