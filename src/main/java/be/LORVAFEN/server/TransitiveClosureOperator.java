package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.GTCLOSEInvocationResultDetails;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.KeyDef;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.RelationalOperatorInvocationResultDetails;
import be.LORVAFEN.typeimplementations.StringToNameIdentifierTransformer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.CollectionTransformer;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MapEntryKeyTransformer;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * The GTCLOSE operator: the generalized transitive closure of a relational expression.
 */
final class TransitiveClosureOperator extends RelationalOperation {
	/**
	 * All 'left' attributes with their matching 'right' attribute
	 */
	private HashMap leftToRight;
	
	/**
	 * All 'right' attributes with their matching 'left' attribute
	 */
	private HashMap rightToLeft;
	
	/**
	 * All 'computed' attributes, i.e. the attributes' names mapping to the expressions computing their values
	 */
	private HashMap computedAttributes;
	
	/**
	 * A scope within which the computed attribute expressions can be resolved
	 * <BR>
	 * it includes refs to all __L__XXX and __R__XXX attributes 
	 */
	private ContextChain headingScope;
	
	/**
	 * Create an operator
	 */
	TransitiveClosureOperator(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean review, Transaction transaction, boolean generateCostProfile) {
		super(TransitiveClosureFactory.getInstance(), arguments, targetRelvarName, context, variables, review, transaction, generateCostProfile, false);
	}

	/**
	 * Requires createInvocationDetails to have run first, since computedAttributes is only
	 * assigned there; the same holds for hasLiteralOperands, hasNonDeterministicExpressions and createCursor.
	 */
	@Override
	void collectAttributes(Set result) {
		// collect the names referenced by the computed attribute expressions
		for (Iterator i = computedAttributes.values().iterator(); i.hasNext();) {
			BaseExpression current = (BaseExpression)i.next();
			current.collectRelVarNames(result);
		}
		
		// remove all names of the types in the result heading
		Heading definitiveHeading = ((NonScalarTypeDeclaration)getPrimaryRelation().getReturnTypeDeclaration()).getHeading();
		for (Iterator i = definitiveHeading.getTypeDeclarations().iterator();i.hasNext();) {
			TypeDeclaration current = (TypeDeclaration)i.next();
			result.remove(current.getTypeNameIdentifier().getString());
		}
		
		excludeSets(result);
	}
	
	@Override
	RelationalOperatorInvocationResultDetails createInvocationDetails(LinkedList arguments, LinkedHashSet usingNames, NameIdentifier targetRelvarName, HashMap variables, boolean review, Transaction transaction, boolean defer, boolean getprofile) {
		// the second argument is a comma-separated list of left,right attribute name pairs
		leftToRight = new HashMap();
		rightToLeft = new HashMap();
		computedAttributes = new HashMap();
		NonScalarTypeDeclaration rtd = (NonScalarTypeDeclaration)getPrimaryRelation().getReturnTypeDeclaration();
		Heading definitiveHeading = rtd.getHeading();
		Set includedNames = new HashSet();
		
		// Example: "A,B,C,D" yields the pairs A-B and C-D. Names are trimmed, upper-cased and
		// interned, so " a , b " pairs A with B. An empty list yields no pairs.
		String pairsLeft = BracketParser.removeSuperfluousOuterBrackets((String)arguments.get(1));
		while (pairsLeft.length() > 0) {
			// A leading comma, or a lone name left over as in "A,B,C", fails with error 148.
			int first = pairsLeft.indexOf(',');
			
			// a pair needs a left name followed by a comma
			if (first < 1)
				throw new DbmsRuntimeException(148L, new String[]{pairsLeft, "GTCLOSE"});
			
			String lname = pairsLeft.substring(0,first).trim().toUpperCase().intern();
			pairsLeft = pairsLeft.substring(first+1).trim();
			int second = pairsLeft.indexOf(',');
			String rname = null;
			// With no further comma the rest of the list is the right name, and the loop ends.
			if (second < 1) {
				// last pair
				rname = pairsLeft.toUpperCase().trim().intern();
				pairsLeft = "";
			} else {
				rname = pairsLeft.substring(0,second).trim().toUpperCase().intern();
				pairsLeft = pairsLeft.substring(second+1).trim();
			}

			// convert to name object
			NameIdentifier leftrn = NameIdentifier.get(lname);
			NameIdentifier rightrn = NameIdentifier.get(rname);
			
			// an attribute may appear in only one pair
			if (leftToRight.containsKey(leftrn) || rightToLeft.containsKey(leftrn)) {
				throw new DbmsRuntimeException(199L, new String[]{pairsLeft, pairsLeft, lname});
			}
			// Both duplicate checks run before the pair is stored, so they only see earlier pairs.
			if (leftToRight.containsKey(rightrn) || rightToLeft.containsKey(rightrn))
				throw new DbmsRuntimeException(200L, new String[]{pairsLeft, pairsLeft, rname});

			// store the pairing
			includedNames.add(leftrn);
			includedNames.add(rightrn);
			leftToRight.put(leftrn, rightrn);
			rightToLeft.put(rightrn, leftrn);
		}
		
		// the third argument maps the computed attributes to their expressions
		String b = BracketParser.removeSuperfluousOuterBrackets((String)arguments.get(2));
		HashMap expressions;
		try {
			// Syntax errors and duplicate names in the computed attribute list all surface as
			// error 148.
			expressions = MyHashMap.createMap(new CollectionTransformer(new MapEntryKeyTransformer(StringToNameIdentifierTransformer.getInstance())).transformToSet(BracketParser.createHashMapFromEscaped(b).entrySet()));
		} catch (NoClosingBracketException e) {
			throw new DbmsRuntimeException(148L, new String[]{b, "GTCLOSE"}, e);
		} catch (InvalidEscapedCharacterException e) {
			throw new DbmsRuntimeException(148L, new String[]{b, "GTCLOSE"}, e);
		} catch (MissingEscapedCharacterException e) {
			throw new DbmsRuntimeException(148L, new String[]{b, "GTCLOSE"}, e);
		} catch (DuplicateNameException e) {
			throw new DbmsRuntimeException(148L, new String[]{b, "GTCLOSE"}, e);
		}
		
		// Computed names must join the included names before the scope is built, so that their
		// __L__ and __R__ versions can be referenced too.
		includedNames.addAll(expressions.keySet());
		
		// the computed attribute expressions are resolved against the left and right versions of the included attributes
		headingScope = new ContextChain(getContext(), new ClosureAttributeCatalog(((NonScalarTypeDeclaration)getPrimaryRelation().getReturnTypeDeclaration()).getHeading().subHeadingIncluding(includedNames, false)));
		for (Iterator i = expressions.entrySet().iterator(); i.hasNext();) {
			Map.Entry current = (Map.Entry)i.next();
			NameIdentifier iden = (NameIdentifier)current.getKey();
			String cex = (String)current.getValue();
			// Each expression is parsed once here and then evaluated again for every tuple the
			// evaluators generate.
			computedAttributes.put(iden, BaseExpression.fromText(cex, targetRelvarName, headingScope, variables, review, transaction, true));
		}
		
		// verify that all attributes indeed were mapped, otherwise signal a failure
		Set mapping = definitiveHeading.getAttributeNameIdentifiers();
		// Pair attributes and computed attributes together must equal the operand's attributes
		// exactly; e.g. a heading {FROM, TO, COST} with the pair FROM,TO needs COST as a computed
		// attribute.
		if (!includedNames.equals(mapping))
			throw new DbmsRuntimeException(201L, new String[]{definitiveHeading.subHeadingExcluding(includedNames, false).getAttributeNameIdentifiers().toString()});
		
		// The only key is made of all included names, which by the check above is the whole
		// heading.
		return new GTCLOSEInvocationResultDetails(definitiveHeading, Messages.getString("TCLOSEInvocation.PredicatePrefix1") + getPrimaryRelation().renderText(transaction) + Messages.getString("TCLOSEInvocation.PredicatePrefix2"), new LinkedList(Arrays.asList(new KeyDef[]{new KeyDef(includedNames, false)})));
	}
	
	/**
	 * Returns whether all computed attribute expressions are literals
	 */
	@Override
	boolean hasLiteralOperands() {
		// With no computed attributes this stays true; the loop stops at the first non-literal
		// expression.
		boolean result = true;
		
		for (Iterator i = computedAttributes.values().iterator(); result && i.hasNext();) {
			BaseExpression e = (BaseExpression)i.next();
			result &= e.isLiteral();
		}
		
		return result;
	}
		
	/**
	 * Returns whether any computed attribute expression is non-deterministic
	 */
	@Override
	boolean hasNonDeterministicExpressions() {
		// With no computed attributes the result is false; the loop stops at the first expression
		// for which isNonDeterministic holds.
		boolean result = false;
		
		for (Iterator i = computedAttributes.values().iterator(); !result && i.hasNext();) {
			BaseExpression e = (BaseExpression)i.next();
			result |= e.isNonDeterministic();
		}
		
		return result;
	}
	
	/**
	 * Populate the buffers for this expression
	 */
	@Override
	void populateBuffers(HashMap needed, boolean pre) {
		// The operand is always asked with true, whatever value of pre was given.
		getPrimaryRelation().setRelVarAccess(needed, true);
	}
	
	/**
	 * Fill in the buffers for this expression
	 */
	@Override
	void fillBuffers(HashMap in) {
		getPrimaryRelation().resolveVariables(in);
	}
	
	/**
	 * Fill in the map for this expression
	 */
	@Override
	void fillMap(Map in) {
		applyToMap(in);
	}
		
	/**
	 * Bind the buffers
	 */
	@Override
	void bindBuffers(HashMap availableRelations) {
		getPrimaryRelation().prepareRelVars(availableRelations);
	}

	@Override
	FrequencySample resolveAttribute(NameIdentifier name, Transaction contextTuple) throws NotFoundException {
		// a GTCLOSE never resolves attributes
		throw new NotFoundException();
	}

	@Override
	String getFirstOperandText() throws UnknownAttributeException {
		throw new UnknownAttributeException("GTCLOSE is not supported in database constraints");
	}

	@Override
	String getSecondOperandText() throws UnknownAttributeException {
		throw new UnknownAttributeException("GTCLOSE is not supported in database constraints");
	}

	@Override
	long estimateCardinality(Transaction ctuple) {
		// 2.5 times the estimate of the subquery
		return (long)(getPrimaryRelation().count(ctuple) * 2.5);
	}
	
	/*
	 * A tuple filter is created that tests tuples for membership of the relation resulting from this expression 
	 */
	@Override
	SimpleMembershipCheck buildPlan(Transaction contextTuple) {
		// the hash code distinguishes the parameter names of this invocation
		String ckey = "GT" + hashCode();
		// Same formula as in createCursor, so the ordering specification and the cursor agree on
		// parameter names.
		BaseExpression expressionToUseForLiteralCheck = getPrimaryRelation();

		SimpleMembershipCheck bestFilter = null;

		try {
			// The membership cursor is ordered on both the left and the right attributes.
			ConditionMap o = new ConditionMap(ckey, leftToRight.keySet(), expressionToUseForLiteralCheck.getHeadingIndex(), contextTuple).union(new ConditionMap(ckey, rightToLeft.keySet(), expressionToUseForLiteralCheck.getHeadingIndex(), contextTuple), contextTuple);

			CompiledExpression comparand = createCursor(((NonScalarTypeDeclaration)expressionToUseForLiteralCheck.getReturnTypeDeclaration()).getHeading().getAttributeNameIdentifiers(), o, false, contextTuple, CollectionFactory.SET_BASED);
			bestFilter = new RelationMembershipTest(comparand);
		} catch (ServerException e) {
			// Any failure while planning yields a filter that matches no tuple, instead of
			// propagating the exception.
			bestFilter = new NeverMatchingFilter();
		}
		return bestFilter;	
	}

	/**
	 * Builds three candidate evaluators over the same operand and returns the one with the lowest
	 * count.
	 */
	@Override
	CompiledExpression createCursor(Set requestedAttributes, ConditionMap desiredOrder, boolean aliased, Transaction context, CollectionFactory mode) throws ServerException {
		// the hash code distinguishes the parameter names of this invocation
		String ckey = "GT" + hashCode();

		BaseExpression input = getPrimaryRelation();

		Heading subjectHeading = ((NonScalarTypeDeclaration)input.getReturnTypeDeclaration()).getHeading();

		CompiledExpression baseRelation = input.compileAttributes(subjectHeading.getAttributeNameIdentifiers(),
			new ConditionMap(),
			true, 
			context,
			CollectionFactory.SET_BASED);			

		RecursiveJoinOperator rjevaluator = new RecursiveJoinOperator(baseRelation, leftToRight, rightToLeft, computedAttributes, headingScope, requestedAttributes, mode);
		
		MyReadOnlySet all = subjectHeading.getAttributeNameIdentifiers();

		// Start tuples keep only the part of the requested order that concerns the left
		// attributes; oright does the same for the right ones.
		CompiledExpression oleft = input.compileAttributes(all, 
				desiredOrder.intersect(leftToRight.keySet()),
				true, 
				context,
				CollectionFactory.SET_BASED);

		CompiledExpression oright = input.compileAttributes(all, 
				desiredOrder.intersect(rightToLeft.keySet()),
				true, 
				context,
				CollectionFactory.SET_BASED);
		
		// Keyed on the left attributes: the forward evaluator fills the __C parameters with the
		// current tuple's right values to find its successors.
		CompiledExpression orleftd = input.compileAttributes(all,
				new ConditionMap(ckey, leftToRight.keySet(), input.getHeadingIndex(), context),
				true, 
				context,
				CollectionFactory.SET_BASED);

		// Keyed on the right attributes: the backward evaluator fills the __C parameters with the
		// current tuple's left values to find its predecessors.
		CompiledExpression ocleftd = input.compileAttributes(all,
				new ConditionMap(ckey, rightToLeft.keySet(), input.getHeadingIndex(), context),
				true, 
				context,
				CollectionFactory.SET_BASED);

		ForwardClosureEvaluator transitiveClosureEvaluatorLeftRight = new ForwardClosureEvaluator(oleft, orleftd, leftToRight, rightToLeft, computedAttributes, headingScope, requestedAttributes, mode, ckey);
		
		BackwardClosureEvaluator transitiveClosureEvaluatorRightLeft = new BackwardClosureEvaluator(oright, ocleftd, leftToRight, rightToLeft, computedAttributes, headingScope, requestedAttributes, mode, ckey);

		// pick the strategy with the lowest cost
		long rjScore = rjevaluator.count(context);
		long leftRightScore = transitiveClosureEvaluatorLeftRight.count(context);
		long rightLeftScore = transitiveClosureEvaluatorRightLeft.count(context);
		long bestScore;
		CompiledExpression bestExp;
		// On equal counts the forward evaluator wins over the recursive join, and the backward
		// evaluator is taken only when strictly cheaper than both.
		if (rjScore < leftRightScore) {
			bestScore = rjScore;
			bestExp = rjevaluator;
		} else {
			bestScore = leftRightScore;
			bestExp = transitiveClosureEvaluatorLeftRight;
		}
		if (rightLeftScore < bestScore) {
			bestExp = transitiveClosureEvaluatorRightLeft;
		}
		return bestExp;
	}

	@Override
	boolean isSatisfied(Transaction contextTuple) {
		return isAvailable(contextTuple);
	}
}
