/*
 * Implements the PROJECT relational operator on a single operand. Validation records the result
 * heading, the attribute list text, whether projection can eliminate duplicates, and the
 * non-interval project attributes, and later planning, statistics and cursor creation read these
 * fields. Cursors pick among passing the compiled operand through, merging groups, interval
 * packing, or plain attribute intersection, based on scan direction and whether the heading has
 * intervals. It also renders MINUS/PROJECT text built from the operand's renderings for constraint
 * checks.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonExistingAttributeException;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.PROJECTInvocationResultDetails;
import be.LORVAFEN.typeimplementations.PROJECT_RELATION;
import be.LORVAFEN.typeimplementations.RelationalOperatorInvocationResultDetails;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class ProjectOperator extends RelationalOperation {

	private Set nonIntervalAttributes;
	private boolean duplicateElimination;
	private Heading heading;
	private String attributeList;
	
	ProjectOperator(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean isTransactionUpdatable, Transaction transaction, boolean resolute) {
		super(ProjectOperation.getInstance(), arguments, targetRelvarName, context, variables, isTransactionUpdatable, transaction, resolute, false);
	}

	@Override
	void collectAttributes(Set attributeIdentifiers) {
		
		excludeSets(attributeIdentifiers);
		
		
	}

	
	@Override
	RelationalOperatorInvocationResultDetails createInvocationDetails(
			LinkedList arguments, LinkedHashSet usingNames,
			NameIdentifier targetRelvarName, HashMap variables, boolean isTransactionUpdatable, Transaction transaction, boolean context, boolean isAssignment) {
				
		BaseExpression operandExpression = getPrimaryRelation();
		
		Heading h=((NonScalarTypeDeclaration) operandExpression.getReturnTypeDeclaration()).getHeading();
		
		// The cleaned list text is kept because both operand-text methods embed it verbatim.
		this.attributeList=BracketParser.removeSuperfluousOuterBrackets(((String) arguments.get(1)).trim());	
		
		PROJECTInvocationResultDetails d;
		
		
		try {
			d = PROJECT_RELATION.validateExpressionDetails(
					h,
				parseNameSet(attributeList),
					operandExpression.renderText(transaction),
					operandExpression.getKeyDefs(transaction)
			);
			
		} catch (NonExistingAttributeException e) {
			throw new DbmsRuntimeException(576L, new String[] {e.getMessage(),attributeList}, e);
		}
				
		heading=d.getHeading();
		
		// When projection can drop duplicates, statistics and cardinality are scaled down by
		// ProjectOperation.DEFAULT_RATIO.
		this.duplicateElimination = d.isProjectionCanCauseDuplicateElimination();
		// These attributes become the grouping key for DistinctPartitionBuffer in createCursor.
		this.nonIntervalAttributes = d.getNonIntervalProjectAttributes();
		d.getIntervalProjectAttributes();
	
		
		return d;
		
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
	void populateBuffers(HashMap relBuffers, boolean transactionUpdatable) {
		// Unlike PACK, PROJECT passes buffer setup and filling through to its operand.
		getPrimaryRelation().setRelVarAccess(relBuffers, true);
	}

	@Override
	void fillBuffers(HashMap relBuffers) {
		getPrimaryRelation().resolveVariables(relBuffers);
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
		
		if (duplicateElimination) {
			// The factor is sqrt(0.75), about 0.866. For example, a value count of 100 becomes 86,
			// never less than 1.
			double f = Math.sqrt(ProjectOperation.DEFAULT_RATIO);
			FrequencySample ostats = getPrimaryRelation().lookupRelation(ni, ec);
			return new FrequencySample(
					Math.max(1, (long)(ostats.getValueCount() * f)),
					ostats.getFrequency() * f,
					ostats.getStandardDeviation() * f
					);
		} else {
			// Without duplicate elimination, the operand's statistics apply unchanged.
			return getPrimaryRelation().lookupRelation(ni, ec);
		}
	}


	@Override
	String getFirstOperandText() throws UnknownAttributeException {
		// Builds
		// MINUS(MINUS(PROJECT(dbms,(list)),PROJECT(alt,(list))),PROJECT(MINUS(expr,dbms),(list))),
		// where dbms, alt and expr are the operand's three renderings.
		String odef = getPrimaryRelation().renderDbms();
		return (new StringBuilder())
		.append("MINUS(MINUS(")
				.append("PROJECT")
				.append("(")
				.append(odef)
				.append(",(")
				.append(attributeList)
				.append(")),")
				.append("PROJECT")
				.append("(")
				.append(getPrimaryRelation().renderDbmsAlt())
				.append(",(")
				.append(attributeList)
				.append(")))")
				.append(",")
				.append("PROJECT")
				.append("(")
				.append("MINUS")
				.append("(")
				.append(getPrimaryRelation().getExpressionText())
				.append(",")
				.append(odef)
				.append("),(")
				.append(attributeList)
				.append(")))").toString();
	}

	@Override
	String getSecondOperandText() throws UnknownAttributeException {
		// Builds MINUS(PROJECT(alt,(list)),PROJECT(expr,(list))) from the operand's alternative
		// rendering and its expression text.
		return (new StringBuilder())
		.append("MINUS(")
				.append("PROJECT")
				.append("(")
				.append(getPrimaryRelation().renderDbmsAlt())
				.append(",(").append(attributeList).append(")),")
				.append("PROJECT")
				.append("(")
				.append(getPrimaryRelation().getExpressionText())
				.append(",(").append(attributeList).append(")))").toString();
	}	
	
	
		
	@Override
	long estimateCardinality(Transaction evaluationContext) {
		// The operand count is multiplied by the ratio and truncated; without duplicate
		// elimination it is used as is.
		if (duplicateElimination) {
			return (long) (ProjectOperation.DEFAULT_RATIO * getPrimaryRelation().count(evaluationContext));
		}
		else {
			return getPrimaryRelation().count(evaluationContext);
		}
	}

	
	@Override
	SimpleMembershipCheck buildPlan(Transaction evc) {
		
		
		// A projection onto zero attributes only asks whether the operand has any tuple, so
		// NonEmptyPredicate is used instead.
		if (heading.getDegree()>0) {
		
		try {
		String prefix="P"+this.hashCode();
		
		MyReadOnlySet es=heading.getAttributeNameIdentifiers();
		// Every result attribute becomes a prefixed condition variable, so the compiled operand is
		// limited to tuples that match the candidate.
		CompiledExpression rvar=getPrimaryRelation().compileAttributes(es, new ConditionMap(prefix,es,getPrimaryRelation().getHeadingIndex(),evc),true, evc,CollectionFactory.SET_BASED);
		
		return new TupleContainmentPredicate(rvar,prefix);

		
	} catch (ServerException e) {
		// A compilation failure gives a plan that never matches.
		return new NeverMatchingFilter();
	}
		}
		else {
		return new NonEmptyPredicate(getPrimaryRelation(), evc);	
		}
	}

	@Override
	CompiledExpression createCursor(Set attributes, ConditionMap os, boolean ascending, Transaction evc, CollectionFactory ntoc) throws ServerException {
			BaseExpression rvar = getPrimaryRelation();
				
			boolean hasIntervalAttributes=heading.hasIntervals();

			// In the ascending path the operand is compiled straight to the requested attributes;
			// with interval attributes, DistinctPartitionBuffer then merges groups keyed on the
			// non-interval attributes.
			if (ascending) {
				if (hasIntervalAttributes) {
					return new DistinctPartitionBuffer(rvar.compileAttributes(attributes, os, true, evc, CollectionFactory.SET_BASED),nonIntervalAttributes);
				}
				else {
				return rvar.compileAttributes(attributes, os, true, evc, CollectionFactory.SET_BASED);
				}
			}
			else {
				// Otherwise the operand is compiled over the full heading, and the wrapping buffer
				// does the projection, packing intervals if the heading has any.
				CompiledExpression rvar2=rvar.compileAttributes(heading.getAttributeNameIdentifiers(), os, true, evc, CollectionFactory.SET_BASED);
				if (hasIntervalAttributes) {
					return new IntervalPackBuffer(rvar2, heading, ntoc, attributes,duplicateElimination);
				}
				else {
					return new AttributeIntersectBuffer(rvar2, ntoc, attributes,duplicateElimination);
				}
							
			} 
		
	}
	
	@Override
	boolean isSatisfied(Transaction evc) {
		return isAvailable(evc);
	}
	
	
}
