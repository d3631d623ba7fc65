/*
 * Builds a relation value from a bracketed list of tuple expressions. Both constructors split the
 * text with BracketParser and evaluate literal tuples at once into a set. Non-literal expressions
 * are kept as selectors for later evaluation, and literals are then packed on their interval-typed
 * attributes. The heading is either supplied or inferred as the common supertype of all tuple
 * headings. Compilation joins literals and compiled selectors in a ProjectedUnionEvaluator, while
 * statistics, count and rendering read the literal set and selector list, which do not change
 * after construction.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.KeyDef;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.PACK_RELATION_STRING;
import be.LORVAFEN.typeimplementations.TYPENAMES;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**RelationValueSelector builds a relation value from a list of tuple expressions
 *
 */
final class RelationValueSelector extends RelvarExpression {

	/* Caches the index map the first time we construct it, saves time vs recalculating a new one every time */
	private Map attributeIndex;
	/**
	 * Supplied and non-null in the first constructor; in the second it starts null and is widened
	 * with each tuple's heading.
	 */
	private Heading heading;
	/**
	 * Evaluated literal tuples; being a HashSet it holds each equal tuple once, and after packing
	 * it holds the packed tuples instead.
	 */
	private Collection literalTuples = new HashSet();

	/**
	 * Non-literal tuple expressions in list order; they are compiled only in compileAttributes.
	 */
	private LinkedList selectors = new LinkedList();
	/**
	 * True if any non-literal tuple expression could evaluate with the construction transaction. Fixed
	 * after construction.
	 */
	private final boolean dependent;
	/**
	 * Parses every tuple against the supplied heading, and a null heading throws
	 * NullPointerException before any parsing happens.
	 */
	RelationValueSelector(Heading heading, String values,  String expressionText, 
		NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean allowNameEvaluation, Transaction transaction, boolean useLetOnly) 
	{
		super(expressionText);
		boolean dNew = false;
		if (heading == null) {
			throw new NullPointerException();
		}
		this.heading = heading;
		// Surrounding white space is trimmed before the text is split into one string per tuple.
		LinkedList valueList = parseValues(values.trim());
		Iterator i = valueList.iterator();
		while (i.hasNext()) {
			String value = (String)i.next();
			try {
				TupleExpression tupleExpression = TupleExpression.parse(value, heading, targetRelvarName, context, variables, allowNameEvaluation, transaction, useLetOnly);
				if (tupleExpression.isLiteral()) {
					// A literal tuple is evaluated right away with no parameter map, so it costs
					// nothing when the relation is used.
					TupleBuffer literal = (TupleBuffer)tupleExpression.compileValue(transaction).evaluate(transaction, null);
					if (!literalTuples.contains(literal)) {
						literalTuples.add(literal);
					}
				} else {
					selectors.add(tupleExpression);
					// The flag becomes true if any one selector can evaluate with this
					// transaction; a later selector cannot reset it.
					dNew |= tupleExpression.canEvaluateWith(transaction);
				}
			} catch (EmptyIntervalException ee) {
				// A tuple that throws EmptyIntervalException is logged at INFO and left out, so it
				// adds nothing to the relation and the remaining tuples are still parsed.
				ServerEngine.log(MyMessageFormat.format(Messages.getString("RelationValueSelector.logMessage"), new String[]{value}), 
							RelationValueSelector.class.getName(),
							Level.INFO);
			}
		}
		this.dependent = dNew;
		/* Pack interval-typed attributes */
		if (heading.hasIntervals()) {
			MyReadOnlyLinkedHashMap intOps = 
				IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(
					heading,
					heading.getAllIntervalTypedAttributeNameIdentifiersList()
				);
			MyReadOnlyMap intTypes = 
				IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(
					heading,
					heading.getAllIntervalTypedAttributeNameIdentifiersList()
				);
			Map pp = 
				DbmsRelationImplementation.partitionByIdentifier(
					literalTuples,
					heading.getAllNonIntervalTypedAttributeNameIdentifiers()
				);
			// Emptied so that afterwards the set holds only the tuples returned by packPartition.
			literalTuples.clear();
			i = pp.values().iterator();
			while (i.hasNext()) {
				Collection p = (Collection)i.next();
				literalTuples.addAll(PACK_RELATION_STRING.packPartition(p, intOps, intTypes));
			}
		}
	}

	/**
	 * 
	 * @param values A list of tuple expressions
	 */
	RelationValueSelector(String values,  String expressionText, 
		NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean allowNameEvaluation, Transaction transaction, boolean useLetOnly) 
	{
		// Infers the heading from the tuples themselves, so an empty list cannot give a heading
		// and fails below.
		super(expressionText);
		boolean dNew = false;
		LinkedList valueList = parseValues(values.trim());
		Iterator i = valueList.iterator();
		while (i.hasNext()) {
			String value = (String)i.next();
			
			// Each element is parsed as a tuple literal of type TUPLE, and the element wrapped as
			// TUPLE(...) is passed as the third text argument; for example x becomes TUPLE(x).
			TupleExpression tupleExpression = 
				TupleExpressionFactory.getInstance(
					).parseTupleLiteral(
						TYPENAMES.TUPLE_I,
						value,
						value,
						new StringBuilder("TUPLE(").append(value).append(')').toString(),
						targetRelvarName,
						context,
						variables,
						allowNameEvaluation,
						transaction,
						useLetOnly
					);
			Heading th = 
				((NonScalarTypeDeclaration)
					tupleExpression.getReturnTypeDeclaration()
											).getHeading();
			// The first tuple sets the heading; each later one is merged with it by common
			// supertypes. Headings with no common supertype throw error 560, naming both headings
			// and the offending element.
			if (heading == null) {
				heading = th;
			} else {
				try {
					heading = 
						Heading.getCommonSuperTypesHHeading(
							heading,
							th
															);
				} catch (NotFoundException e) {
					throw new DbmsRuntimeException(560L, new String[]{heading.toString(), th.toString(), value}, e);
				}
			}
			if (tupleExpression.isLiteral()) {
				// Literal tuples are evaluated directly here; unlike the first constructor, an
				// EmptyIntervalException is not caught in this loop.
				literalTuples.add((TupleBuffer)tupleExpression.evaluate(transaction, null));
			} else {
				selectors.add(tupleExpression);
				dNew |= tupleExpression.canEvaluateWith(transaction);
			}
		}
		this.dependent = dNew;
		// Reached with a null heading only when the list had no elements, for example an empty
		// value string, which gives error 563 with the expression text.
		if (heading == null) {
			throw new DbmsRuntimeException(563L, new String[]{expressionText});
		}
		/* Pack interval-typed attributes */
		if (heading.hasIntervals()) {
			MyReadOnlyLinkedHashMap intOps = 
				IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(
					heading,
					heading.getAllIntervalTypedAttributeNameIdentifiersList()
				);
			MyReadOnlyMap intTypes = 
				IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(
					heading,
					heading.getAllIntervalTypedAttributeNameIdentifiersList()
				);
			Map pp = 
				DbmsRelationImplementation.partitionByIdentifier(
					literalTuples,
					heading.getAllNonIntervalTypedAttributeNameIdentifiers()
				);
			// A fresh set replaces the old one, so afterwards it holds only the packed tuples.
			literalTuples = new HashSet();
			i = pp.values().iterator();
			while (i.hasNext()) {
				literalTuples.addAll(PACK_RELATION_STRING.packPartition((Collection)i.next(), intOps, intTypes));
			}
		}
	}

	/**
	 * Splits the text into its bracketed elements. Each of the four parse failures becomes
	 * DbmsRuntimeException 300 carrying the whole text.
	 */
	private static LinkedList parseValues(String values) {
		LinkedList result;
		try {
			result = BracketParser.createListFromEscaped(values);
		} catch (NoClosingBracketException e) {
			throw new DbmsRuntimeException(300L, new String[]{values}, e);
		} catch (InvalidEscapedCharacterException e) {
			throw new DbmsRuntimeException(300L, new String[]{values}, e);
		} catch (MissingEscapedCharacterException e) {
			throw new DbmsRuntimeException(300L, new String[]{values}, e);
		} catch (NoValueCorrespondingToNameException e) {
			throw new DbmsRuntimeException(300L, new String[]{values}, e);
		}
		return result;
	}

	@Override
	void collectNames(Set result) {
		// Only selectors contribute names, since literal tuples were already evaluated and keep no
		// expressions.
		Iterator i = selectors.iterator();
		while (i.hasNext()) {
			TupleExpression tupleExpression = (TupleExpression)i.next();
			Iterator j = tupleExpression.getExpressions().entrySet().iterator();
			while (j.hasNext()) {
				Map.Entry entry = (Map.Entry)j.next();
				((BaseExpression)entry.getValue()).collectNames(result);
			}
		}
	}

	@Override
	final void bindParameters(Map parameters) {
	}

	@Override
	void collectRelVarNames(Set result) {
		// Scalar names from the result heading are gathered first, then each selector adds the
		// relvar names it uses.
		HeadingParser.collectScalarNames(((NonScalarTypeDeclaration)getReturnTypeDeclaration()).getHeading(), result);
		Iterator i = selectors.iterator();
		while (i.hasNext()) {
			TupleExpression tupleExpression = (TupleExpression)i.next();
			tupleExpression.collectRelVarNames(result);
		}
	}

	@Override
	Collection computeKeyDefs(Transaction context) {
		// Gives a single key made of every attribute of the heading.
		return new LinkedList(
			Arrays.asList(
				new KeyDef[] {
					new KeyDef(((NonScalarTypeDeclaration)getReturnTypeDeclaration()).getHeading().getAttributeNameIdentifiers(),false)
				}
			)
		);
	}

	@Override
	TypeDeclaration createReturnType() {
		// The return type is the RELATION type of the supplied or inferred heading.
		return TypeDeclaration.getTypeDeclaration(heading, TYPENAMES.RELATION_I);
	}

	@Override
	void addToIndex(ExpressionContext relation, Set result) {
		// Walks every member expression of every selector; literal tuples add nothing to the
		// index.
		Iterator i = selectors.iterator();
		while (i.hasNext()) {
			TupleExpression tupleExpression = (TupleExpression)i.next();
			Iterator j = tupleExpression.getExpressions().entrySet().iterator();
			while (j.hasNext()) {
				Map.Entry entry = (Map.Entry)j.next();
				((BaseExpression)entry.getValue()).addToIndex(relation, result);
			}
		}
	}

	@Override
	final void setRelVarAccess(HashMap wfes, boolean v) {
		/* No body necessary */
	}

	@Override
	final void resolveVariables(HashMap variables) {
		/* No body necessary */
	}

	@Override
	void prepareRelVars(HashMap rvConcurrencyMap) {
		/* No body necessary */
	}

	@Override
	FrequencySample lookupRelation(NameIdentifier attributeName, Transaction context) throws NotFoundException {
		// Statistics come from literal tuples only, so a selector-only relation always throws
		// NotFoundException.
		if (literalTuples.size() < 1) {
			throw new NotFoundException();
		}
		// Built on the first call and reused; this works because the literal set does not change
		// after construction.
		if (attributeIndex == null) {
			attributeIndex = (new ColumnStatisticsBuilder(
					literalTuples, 
					((NonScalarTypeDeclaration)getReturnTypeDeclaration()).getHeading().getAttributeIdentifiersMapping()
				)).getResults();
		}
		if (attributeIndex.containsKey(attributeName)) {
			FrequencySample cost = (FrequencySample)attributeIndex.get(attributeName);
			/* adjust by union corrective factor */
			double corrective = Math.sqrt(1 + (selectors.size()/literalTuples.size()));
			// The value count is scaled and then truncated to a long; frequency and standard
			// deviation keep their fractions.
			return new FrequencySample(
				(long)(cost.getValueCount() * corrective), cost.getFrequency() * corrective, cost.getStandardDeviation() * corrective
			);
		} else {
			throw new NotFoundException();
		}
	}

	@Override
	String renderDbms() throws UnknownAttributeException {
		// Rendering is possible only when there are no selectors. Any selector raises
		// UnknownAttributeException with the expression text.
		if (selectors.size() > 0) {
			throw new UnknownAttributeException(getExpressionText());
		}
		// The text is RELATION(, the printed heading, then BODY()) with nothing between the BODY
		// parentheses.
		return new StringBuilder("RELATION(").append(
			((NonScalarTypeDeclaration)getReturnTypeDeclaration()).getHeading().print()).append(
				"BODY())").toString();
	}

	@Override
	String renderDbmsAlt() throws UnknownAttributeException {
		// Same rule and output as renderDbms: any selector raises UnknownAttributeException with
		// the expression text.
		if (selectors.size() > 0) {
			throw new UnknownAttributeException(getExpressionText());
		}
		return new StringBuilder("RELATION(").append(
			((NonScalarTypeDeclaration)getReturnTypeDeclaration()).getHeading().print()).append(
				"BODY())").toString();
	}

	@Override
	long count(Transaction context) {
		// One per literal tuple after packing, plus one per selector, as if each selector yields
		// one tuple.
		return literalTuples.size() + selectors.size();
	}

	@Override
	TupleMembershipCheck openCursor(Transaction cContext) {
		// Compiles the whole value now; the filter evaluates that compiled value again on every
		// membership test.
		return new ConditionTupleFilter(compileValue(cContext));
	}

	@Override
	CompiledExpression compileAttributes(Set attributes, ConditionMap suppliedConditions, boolean useSuppliedConditionsOnly, Transaction context, CollectionFactory collectionFactory) {
		// Selectors are compiled in list order with this transaction and passed to the evaluator
		// next to the literal set and the requested attributes.
		LinkedList selectorValueList = new LinkedList();
		Iterator i = selectors.iterator();
		while (i.hasNext()) {
			TupleExpression sv = (TupleExpression)i.next();
			selectorValueList.add(sv.compileValue(context));
		}
		CompiledExpression result = 
			new ProjectedUnionEvaluator(
				attributes, collectionFactory, 
				((NonScalarTypeDeclaration)getReturnTypeDeclaration()).getHeading(), 
				literalTuples, selectorValueList
			);
		return result;
	}

	@Override
	CompiledExpression compileScalar(Transaction context) {
		// A relation selector has no scalar form, so callers get null here.
		return null;
	}

	@Override
	final String renderText(Transaction context) {
		return "";
	}

	@Override
	boolean canUseIndex(ExpressionContext relation) {
		// True as soon as one member expression of any selector can use the index; literal tuples
		// never can.
		Iterator i = selectors.iterator();
		while (i.hasNext()) {
			TupleExpression selector = (TupleExpression)i.next();
			Iterator j = selector.getExpressions().values().iterator();
			while (j.hasNext()) {
				BaseExpression member = (BaseExpression)j.next();
				if (member.canUseIndex(relation)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	boolean isNonDeterministic() {
		// True as soon as one member expression of any selector is non-deterministic; literal
		// tuples are fixed values.
		Iterator i = selectors.iterator();
		while (i.hasNext()) {
			TupleExpression member = (TupleExpression)i.next();
			Iterator j = member.getExpressions().values().iterator();
			while (j.hasNext()) {
				BaseExpression selector = (BaseExpression)j.next();
				if (selector.isNonDeterministic()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	boolean isLiteral() {
		// A value is literal exactly when there are no selectors, even if there are no literal
		// tuples either.
		if (selectors.size() < 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	void collectReferencedVars(Set result) {
		/* No body necessary */
	}

	@Override
	boolean canEvaluateWith(Transaction context) {
		// Returns the flag fixed in the constructor, whatever transaction is passed.
		return dependent;
	}

}
