/*
 * Plans and estimates a GROUP invocation over a single operand relation. createInvocationDetails
 * parses and validates the group specification and caches the group attributes, result heading,
 * retained attributes and key retention that the other methods read, so it must run before them.
 * Cardinality and attribute statistics are derived lazily from the operand's statistics through a
 * scale factor. buildPlan and createCursor compile the operand and wrap it in a matcher or a
 * grouping collection. The two operand-text methods render mirror-image difference expressions
 * over the operand's two renderings.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.GROUP;
import be.LORVAFEN.typeimplementations.GROUPInvocationResultDetails;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.RelationalOperatorInvocationResultDetails;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
* Invocation of the GROUP relational operator
*/

final class GroupOperation extends RelationalOperation {
		
	/**
	 * Maps each new relation-valued attribute name to its type declaration, whose heading lists
	 * the operand attributes gathered into it; createCursor reads those headings.
	 */
	private Map groupAttributes;
	/**
	 * Divisor from operand cardinality to estimated group count; -1 means not yet computed, and
	 * createInvocationDetails resets it to -1.
	 */
	private double scaleFactor;
	private Heading resultHeading;
	/**
	 * Group specification with surrounding whitespace and superfluous outer brackets removed; it
	 * is reused in error arguments and in the rendered operand texts.
	 */
	private String groupSpec;
	/**
	 * True when validation reports that a key survives grouping, in which case estimates keep the
	 * operand's cardinality unchanged.
	 */
	private boolean keyRetained;
	private Set retainedAttributes;
	/**
	 * Interval-typed attribute names of the result heading; a non-empty set selects
	 * GroupedCollectionStub, and these names are left out of the rendered projections.
	 */
	private Set intervalAttributes;
	
	GroupOperation(
		LinkedList arguments,
		NameIdentifier targetRelvarName,
		ContextChain context,
		HashMap variables,
		boolean isCompileTimeOperator,
		Transaction transaction,
		boolean isScalarTyped){
	
		super(
			GroupFactory.getInstance(),
			arguments,
			targetRelvarName,
			context,
			variables,
			isCompileTimeOperator,
			transaction,
			isScalarTyped,
			false
		);
	}
	
	/**
	 * Without a retained key, multiplies the frequencies of the retained attributes and divides
	 * the cardinality by the product. Example: cardinality 1000 with frequencies 10 and 5 gives
	 * factor 50 and scale 20; with no retained attributes the factor stays 1 and the scale equals
	 * the cardinality.
	 */
	private void computeScaleFactor(Transaction t) {	
		if(this.keyRetained)
			this.scaleFactor=1;
		else {
			double factor=1;
			double cardinality=(double)(this.getPrimaryRelation().count(t));
			Iterator i=this.retainedAttributes.iterator();
			// The loop stops once the factor reaches the cardinality, because any larger factor is
			// clamped to a scale of 1 anyway.
			while(i.hasNext() && factor < cardinality) {
				NameIdentifier n=(NameIdentifier)(i.next());
				try {
					factor=factor*(this.getPrimaryRelation().lookupRelation(n, t).getFrequency());
				}
				catch(NotFoundException e) {
					// An attribute without statistics forces the factor to its maximum, which ends
					// the loop and yields a scale of 1.
					factor=Double.MAX_VALUE;
				}
			}
			// The floor of 1 keeps estimates from exceeding the operand cardinality, including
			// when the cardinality is 0.
			this.scaleFactor=Math.max(1, cardinality/factor);
		}
	}
	
	@Override
	void collectAttributes(Set accumulator) {
		this.excludeSets(accumulator);
	}
	
	@Override
	RelationalOperatorInvocationResultDetails createInvocationDetails(
		LinkedList arguments,
		LinkedHashSet usingNames,
		NameIdentifier targetRelvarName,
		HashMap variables,
		boolean isCompileTimeOperator,
		Transaction transaction,
		boolean isScalarTyped,
		boolean reportErrors
	){
	
		// Marks the scale factor as uncomputed so that estimates made after this validation
		// recompute it from the new state.
		this.scaleFactor=-1;
	
		BaseExpression primaryRelation=this.getPrimaryRelation();
		Heading operandHeading=((NonScalarTypeDeclaration)(primaryRelation.getReturnTypeDeclaration()))
			.getHeading();
		String text=primaryRelation.renderText(transaction);
		
		this.groupSpec=BracketParser.removeSuperfluousOuterBrackets(
			(((String)(arguments.get(1))).trim())
		);
		
		try {
		
			// Validation uses the operand heading, its rendered text and its key definitions to
			// decide which attributes are grouped, which remain and whether a key remains.
			GROUPInvocationResultDetails result=GROUP.validateExpressionDetails(
				operandHeading,
				GROUP.getGroupSpec(this.groupSpec),
				text,
				primaryRelation.getKeyDefs(transaction)
			);
			
			this.groupAttributes=result.getGroupAttributes();
			this.resultHeading=result.getHeading();
			this.intervalAttributes=result.getHeading().getAllIntervalTypedAttributeNameIdentifiers();
			this.retainedAttributes=result.getRetainedAttributeNames();
			this.keyRetained=result.isKeyRetainedAfterGroup();
			
			return result;
			
		}
		catch(be.LORVAFEN.typeimplementations.NonExistingAttributeException n) {
			// Each validation failure is rethrown as a DbmsRuntimeException; the four
			// specification parsing failures further down all share code 300 with the
			// specification text as argument.
			throw new DbmsRuntimeException(
				576L,
				new String[]{n.getMessage(), this.groupSpec},
				n
			);
		}
		catch(be.LORVAFEN.typeimplementations.GroupAttributeOverlapException f) {
			throw new DbmsRuntimeException(
				186L,
				new String[]{f.getMessage(),"GROUP"},
				f
			);
		}
		catch(be.LORVAFEN.typeimplementations.AttributeGroupedTwiceException g) {
			throw new DbmsRuntimeException(
				190L,
				new String[]{g.getMessage(),"GROUP"},
				g
			);
		}
		catch(DuplicateNameException e) {
			// A duplicate name shares code 186 with an overlap, but it passes the duplicated name
			// instead of a message and attaches no cause.
			throw new DbmsRuntimeException(
				186L,
				new String[]{e.getName(),"GROUP"}
			);
		}
		catch(be.LORVAFEN.util.NoClosingBracketException f) {
			throw new DbmsRuntimeException(
				300L,
				new String[]{this.groupSpec},
				f
			);
		}
		catch(be.LORVAFEN.util.InvalidEscapedCharacterException f) {
			throw new DbmsRuntimeException(
				300L,
				new String[]{this.groupSpec},
				f
			);
		}
		catch(be.LORVAFEN.util.MissingEscapedCharacterException f) {
			throw new DbmsRuntimeException(
				300L,
				new String[]{this.groupSpec},
				f
			);
		}
		catch(be.LORVAFEN.util.NoValueCorrespondingToNameException f) {
			throw new DbmsRuntimeException(
				300L,
				new String[]{this.groupSpec},
				f
			);
		}
	}
		
	@Override
	boolean hasLiteralOperands() {
		return true;
	}
	
	@Override
	boolean hasNonDeterministicExpressions() {
		return(false);
	}
	
	@Override
	void populateBuffers(HashMap variables, boolean overwriteName) {
		// Resolves the operand's variables and marks its relvar access; fillBuffers performs the
		// same two steps.
		this.getPrimaryRelation().resolveVariables(variables);
		this.getPrimaryRelation().setRelVarAccess(variables, true);
	}
		
	@Override
	void fillBuffers(HashMap variables) {
		this.getPrimaryRelation().resolveVariables(variables);
		this.getPrimaryRelation().setRelVarAccess(variables, true);
	}
		
	@Override
	void fillMap(Map accumulator) {
		this.applyToMap(accumulator);
	}
		
	@Override
	void bindBuffers(HashMap retrievedVariables) {
		this.getPrimaryRelation().prepareRelVars(retrievedVariables);
	}
	
	/**
	 * Group attributes get a value count equal to the estimated result cardinality, frequency 1
	 * and no deviation. Other attributes take the operand's sample with frequency and deviation
	 * divided by the scale factor; for example, frequency 40 at scale 20 becomes 2.
	 */
	@Override
	FrequencySample resolveAttribute(NameIdentifier name, Transaction transaction)
		throws NotFoundException
	{
		FrequencySample result;
		
		if(
			this.groupAttributes.containsKey(name)
		){
			result=new FrequencySample(
				this.estimateCardinality(transaction),
				1.0,
				0.0
			);
		}
		else
		{
			
			// Computes the factor on first use; the group branch above gets the same effect
			// through estimateCardinality.
			if(this.scaleFactor < 0)
				this.computeScaleFactor(transaction);
				
			FrequencySample childSample=this.getPrimaryRelation().lookupRelation(
				name,
				transaction
			);
					
			long valueCount=childSample.getValueCount();
			double frequency=childSample.getFrequency() / this.scaleFactor;
			double standardDeviation=childSample.getStandardDeviation() / this.scaleFactor;
			result=new FrequencySample(valueCount,frequency,standardDeviation);
		}
		
		return result;
	}
	
	/**
	 * Renders MINUS(A, B). A groups the operand's union, projected to the retained non-interval
	 * attributes and joined with the operand expression. B groups that join minus the first
	 * rendering, unioned with the second rendering. getSecondOperandText renders MINUS(B, A).
	 */
	@Override
	String getFirstOperandText() throws UnknownAttributeException {
		String sep="";
		String texts="";
		Iterator i=this.retainedAttributes.iterator();
		while(i.hasNext()) {
			NameIdentifier n=(NameIdentifier)(i.next());
			if(!this.intervalAttributes.contains(n)) {
				texts=texts+sep+n.getString();
				sep=",";
			}
		}
		BaseExpression e=this.getPrimaryRelation();
		String dbms=e.renderDbms();
		String alt=e.renderDbmsAlt();
		return(
			"MINUS(GROUP(JOIN(PROJECT(UNION("+(dbms)+","+(alt)+"),"+(texts)+"),"+(e.getExpressionText())+"),"+(this.groupSpec)+"),GROUP(UNION(MINUS(JOIN(PROJECT(UNION("+(dbms)+","+(alt)+"),"+(texts)+"),"+(e.getExpressionText())+"),"+(dbms)+"),"+(alt)+"),"+(this.groupSpec)+"))"
		);
	}

	@Override
	String getSecondOperandText() throws UnknownAttributeException {
		String sep="";
		String texts="";
		Iterator i=this.retainedAttributes.iterator();
		while(i.hasNext()) {
			NameIdentifier n=(NameIdentifier)(i.next());
			if(!this.intervalAttributes.contains(n)) {
				texts=texts+sep+n.getString();
				sep=",";
			}
		}
		BaseExpression e=this.getPrimaryRelation();
		String dbms=e.renderDbms();
		String alt=e.renderDbmsAlt();
		return(
			"MINUS(GROUP(UNION(MINUS(JOIN(PROJECT(UNION("+(dbms)+","+(alt)+"),"+(texts)+"),"+(e.getExpressionText())+"),"+(dbms)+"),"+(alt)+"),"+(this.groupSpec)+"),GROUP(JOIN(PROJECT(UNION("+(dbms)+","+(alt)+"),"+(texts)+"),"+(e.getExpressionText())+"),"+(this.groupSpec)+"))"
		);
	}
	
	@Override
	long estimateCardinality(Transaction transaction) {
	
		//to ensure scaleFactor is set
		if(this.scaleFactor < 0)
			this.computeScaleFactor(transaction);
			
		// With a retained key the operand count is returned unchanged; otherwise it is divided by
		// the scale factor and truncated, for example 1000 / 20 = 50.
		return(
			this.keyRetained ?
			this.getPrimaryRelation().count(transaction) :
			(long)(
				this.getPrimaryRelation().count(transaction) / scaleFactor
			)
		);
	}
	
	/**
	 * With retained attributes, returns a matcher that reevaluates the operand for each
	 * candidate's retained values; with none, returns a matcher that compares each candidate with
	 * the first tuple of the operand's compiled value.
	 */
	@Override
	SimpleMembershipCheck buildPlan(Transaction transaction) {
	
		BaseExpression e=this.getPrimaryRelation();
		if(this.retainedAttributes.size() > 0) {
			try {
				// The prefix ties the condition map to the bind names that
				// ReevaluatingTupleMatcher builds from "__C", this prefix and each attribute.
				String prefix="G"+(this.hashCode());
				ConditionMap map=new ConditionMap(
					prefix,
					this.retainedAttributes,
					e.getHeadingIndex(),
					transaction
				);
				CompiledExpression expr=e.compileAttributes(
					((NonScalarTypeDeclaration)(e.getReturnTypeDeclaration()))
						.getHeading().getAttributeNameIdentifiers(),
					map,
					true,
					transaction,
					CollectionFactory.SET_BASED
				);
				return(
					new ReevaluatingTupleMatcher(
						expr,
						map,
						this.retainedAttributes,
						this.groupAttributes,
						prefix
					)
				);
			}
			catch(ServerException s) {
				// If compilation fails, the plan matches nothing instead of propagating the error.
				return(new NeverMatchingFilter());
			}
		} else {
			return(
				new SingleTupleMatcher(e.compileValue(transaction))
			);
		}
	}
		
	@Override
	boolean isSatisfied(Transaction transaction) {
		return(this.isAvailable(transaction));
	}
	
	@Override
	CompiledExpression createCursor(
		Set attributes,
		ConditionMap conditions,
		boolean ascending,
		Transaction transaction,
		CollectionFactory collectionFactory
	) throws ServerException {
	
		CompiledExpression result;
		
		if(
			ascending &&
			this.retainedAttributes.containsAll(attributes)
		){
			// When only retained attributes are requested in ascending order, the operand is
			// compiled directly over them without building group relations. Conditions are
			// narrowed to the retained attributes in every branch, since group attributes do not
			// exist on the operand.
			result=this.getPrimaryRelation().compileAttributes(
				attributes,
				conditions.intersect(this.retainedAttributes),
				true,
				transaction,
				CollectionFactory.SET_BASED
			);
		}
		else
		{
			// This narrows a local copy, so later calls on this invocation still see every
			// group attribute.
			Map keptGroups=MyMap.intersect(this.groupAttributes, attributes);
			// The operand must supply the retained attributes plus every attribute gathered into a
			// requested group, so the heading of each kept group is added.
			Set newSet=new HashSet();
			newSet.addAll(this.retainedAttributes);
			Iterator i=keptGroups.values().iterator();
			while(i.hasNext()) {
				newSet.addAll(
					((NonScalarTypeDeclaration)(i.next()))
						.getHeading()
						.getAttributeNameIdentifiers()
				);
			}
			
			// Interval-typed attributes in the result heading route to GroupedCollectionStub,
			// which refuses evaluation; otherwise GroupedCollection builds the groups.
			if(this.intervalAttributes.size() > 0) {
				result=new GroupedCollectionStub(
					this.getPrimaryRelation().compileAttributes(
						newSet,
						conditions.intersect(this.retainedAttributes),
						true,
						transaction,
						CollectionFactory.SET_BASED
					),
					keptGroups,
					this.retainedAttributes,
					attributes,
					collectionFactory
				);
			} else {
				result=new GroupedCollection(
					this.getPrimaryRelation().compileAttributes(
						newSet,
						conditions.intersect(this.retainedAttributes),
						true,
						transaction,
						CollectionFactory.SET_BASED
					),
					this.resultHeading,
					keptGroups,
					this.retainedAttributes,
					attributes,
					collectionFactory
				);
			}
		}
		return(result);
	}

}
