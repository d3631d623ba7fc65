/*
 * Parses an aggregate predicate, a list of derivedName(OPERATOR(operand)) entries applied to the
 * left operand, and builds a heading with one derived attribute per entry. Each operator is
 * resolved either as a built-in comparison operator over a relation-valued operand or as a user
 * operator flagged as an aggregation. createRelation must run first, because it fills aggregates,
 * heading, predicateText, hasErrors and allValid, which every later method reads. createEvaluation
 * compiles only the requested aggregates and wraps the left part's evaluation in a BoundOperator,
 * falling back to a ConstantSource when the left part raises ConstraintViolationException2.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NameValueResult;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class AggregateExpression extends Expression
{
	/**
	 * Trimmed predicate with superfluous outer brackets removed; reused in the generated AGGREGATE
	 * texts and in ViolationException messages.
	 */
	private String predicateText;
	/**
	 * OR of hasErrors over every parsed operand; a single failing operand sets it.
	 */
	private boolean hasErrors;
	/**
	 * AND of isAllValid over every parsed operand; it starts true in createRelation so that any
	 * false operand clears it.
	 */
	private boolean allValid;
	/**
	 * Derived attribute name mapped to its Aggregation; a name may occur only once, and a
	 * duplicate is rejected with code 186.
	 */
	private IntersectableHashMap aggregates;
	private Heading2 heading;
	
	AggregateExpression(String name, String predicate, Transaction transaction, Scope scope, IntersectableHashMap predicates, StringInterner interner, boolean contextualIdentifiers)
	{
		// The operation passed to the superclass is the instance returned by
		// AggregateOperation.getInstance().
		super(name, predicate, transaction, AggregateOperation.getInstance(), scope, predicates, interner, contextualIdentifiers);
	}

	/**
	 * Calls removeNames on the set first, then lets each aggregation's input operand add its own
	 * targets; aggregates is null until createRelation has run.
	 */
	void collectTargets(Set set)
	{
		this.removeNames(set);
		Iterator iterator = this.aggregates.values().iterator();
		while (iterator.hasNext())
			((Aggregation)iterator.next()).getInput().addTargets(set);
	}

	PredicateInfo createRelation(String predicate, Transaction transaction, IntersectableHashMap scope, StringInterner interner, boolean contextualIdentifiers)
	{
		// the predicate is a list of derivedName(OPERATOR(operand)) entries
		this.aggregates = new IntersectableHashMap();
		// Both flags are reset so that a repeated parse does not inherit results from an earlier
		// one.
		this.hasErrors = false;
		this.allValid = true;
		predicate = predicate.trim();
		predicate = BracketParser.removeSuperfluousOuterBrackets(predicate);
		this.predicateText = predicate;
		RelationOperator leftPart = this.getLeftPart();
		// Operands are resolved in a scope over the left part's view, so they can name attributes
		// of the aggregated relation.
		Scope myScope = new Scope(this.getContext(), leftPart.getView());
		int currentPos = 0;
		// Each pass consumes one name(value) entry and moves currentPos to the parser's next
		// position, so the loop ends only after the whole predicate has been consumed.
		while (currentPos < predicate.length())
		{
			try
			{
				NameValueResult nvr = BracketParser.getNameValueFromEscaped(predicate, currentPos);
				// derived attribute name
				String derivedName = interner.getName(nvr.getNameValuePair().getName());
				// The derived name must parse as a value of the name type, or the parse fails.
				ServerEngine.nameType.parseValueOrFail(derivedName);
				// aggregation
				String aggregation = nvr.getNameValuePair().getValue();
				aggregation = aggregation.trim();
				currentPos = nvr.getNextParsePos();
				// The inner text is parsed from position 0 into OPERATOR and operand; only that
				// first entry of the aggregation text is used.
				nvr = BracketParser.getNameValueFromEscaped(aggregation, 0);
				// The operator name is uppercased, so the lookups below do not depend on its case.
				String operatorName = nvr.getNameValuePair().getName().toUpperCase();
				String operand = nvr.getNameValuePair().getValue();
				operand = operand.trim();
				Expression3 base = Expression3.parse(operand, transaction, myScope, scope, interner, contextualIdentifiers);
				this.hasErrors |= base.hasErrors();
				this.allValid &= base.isAllValid();
				AttributeType baseType = base.getScope();
				String baseTypeName = baseType.getTypeName();
				ServerListener function;
				try
				{
					// Built-in comparison operators are tried first: one is accepted only for a
					// RELATION-typed operand with isSpecialCase true, other RELATION uses give
					// 302, and non-relation operands give 301.
					ComparisonOperator builtin = ServerEngine.lookupComparisonOperator(operatorName);
					if (baseType.getTypeName().equals("RELATION"))
					{
						if (builtin.isSpecialCase())
							function = builtin;
						else
							throw new DbmsRuntimeException(302L, new String[] { operatorName, baseTypeName });
					}
					else
						throw new DbmsRuntimeException(301L, new String[] { operatorName, baseTypeName });
				}
				catch (NotFoundException e)
				{
					// For operator SUM on an INTEGER operand, the lookup name is
					// "SUM(INTEGER;INTEGER)".
					String lookupName = operatorName + '(' + baseTypeName + ';' + baseTypeName + ')';
					try
					{
						Operator operator = ServerEngine.lookupOperator(lookupName, transaction);
						// The user operator must be an aggregation, and its resolved return type
						// must have a component named by the operand's type; otherwise the code is
						// 302.
						if (!operator.isAggregation() || !ServerEngine.resolveType(operator.getReturnTypeName(), transaction).hasComponent(baseTypeName))
							throw new DbmsRuntimeException(302L, new String[] { operatorName, baseTypeName });
						function = operator;
					}
					catch (NotFoundException e1)
					{
						throw new DbmsRuntimeException(301L, new String[] { operatorName, baseTypeName });
					}
				}
				if (this.aggregates.containsKey(derivedName))
					throw new DbmsRuntimeException(186L, new String[] { derivedName, this.getLeftPart().getExpressionText() });
				this.aggregates.put(derivedName, new Aggregation(function, base));
			}
			catch (NoClosingBracketException e)
			{
				// Every bracket or escape error is reported with code 300 and the whole predicate
				// text.
				throw new DbmsRuntimeException(300L, new String[] { predicate }, e);
			}
			catch (InvalidEscapedCharacterException e)
			{
				throw new DbmsRuntimeException(300L, new String[] { predicate }, e);
			}
			catch (MissingEscapedCharacterException e)
			{
				throw new DbmsRuntimeException(300L, new String[] { predicate }, e);
			}
		}
		// Second pass turns each aggregation into a heading component.
		Set components = new HashSet();
		
		Iterator iterator = this.aggregates.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry entry = (Map.Entry) iterator.next();
			Value derivedAttribute = ServerEngine.nameType.toValue((String) entry.getKey());
			Aggregation aggregation = (Aggregation) entry.getValue();
			Expression3 base = aggregation.getInput();
			
			AttributeType type = base.getScope();
			// Comparison-operator aggregations are accepted above only for RELATION-typed
			// operands; here the operand is cast to RelationOperator, and its heading and
			// predicate form a ComputedAttribute.
			if (aggregation.getAggregateFunction() instanceof ComparisonOperator)
			{
				RelationOperator nestedExpression = (RelationOperator) base;
				components.add(new ComputedAttribute(derivedAttribute, nestedExpression.getHeading(), nestedExpression.getPredicate(), new LinkedList(Arrays.asList( new Argument[] { new Argument(1L, nestedExpression.getHeading().getAttributeNames())}))));
			}
			else
			{
				int maxSize;
				// A plain attribute operand takes its size from its reference's index; any other
				// operand uses its type's maximum size.
				if (base instanceof Attribute2)
					maxSize = ((Attribute2)base).getReference().getIndex();
				else
					maxSize = type.getMaxSize();
				components.add(new Component(derivedAttribute, type, maxSize));
			}
		}
		
		this.heading = new Heading2(components);
		// The message prefix plus the left part's text becomes the predicate text, with a single
		// argument numbered 1 over an empty name set.
		return new PredicateInfo(this.heading, Messages.getString("AGGREGATEInvocation.PredicatePrefix") + leftPart.getExpressionText(),
		                         new LinkedList(Arrays.asList( new Argument[] { new Argument(1L, new HashSet())})));
	}

	boolean isCacheable()
	{
		// True only if every operand reported isAllValid during createRelation.
		return this.allValid;
	}

	boolean isSatisfiable()
	{
		return this.hasErrors;
	}

	/**
	 * Both parameters are ignored; the left part fills the map with its defaults first and then
	 * with includeIdentifiers true, the same as fillMapDefault.
	 */
	void fillMap(HashMap map, boolean scopeTable)
	{
		this.getLeftPart().fillMapDefault(map);
		this.getLeftPart().fillMap(map, true);
	}

	void fillMapDefault(HashMap map)
	{
		this.getLeftPart().fillMapDefault(map);
		this.getLeftPart().fillMap(map, true);
	}

	/**
	 * Values of this expression come first, then those of each aggregation's operand.
	 */
	void fillGenericMap(Map map)
	{
		this.collectValues(map);
		Iterator iterator = this.aggregates.values().iterator();
		while (iterator.hasNext())
			((Aggregation) iterator.next()).getInput().addValues(map);
	}

	void fillKeys(HashMap map)
	{
		this.fillGenericMap((Map) map);
	}

	Relation2 lookupAttribute(String name)
	{
		// The same fixed Relation2 is returned whatever the name.
		return new Relation2(1L, 1.0, 0.0);
	}

	/**
	 * Throws ViolationException when any operand had errors. For relvar text R, minimum text Rmin,
	 * maximum text Rmax and predicate P, it returns
	 * JOIN(PROJECT(MINUS(AGGREGATE(Rmax,P),AGGREGATE(Rmin,P)),()),MINUS(AGGREGATE(R,P),AGGREGATE(UNION(MINUS(R,Rmin),Rmax),P))).
	 */
	String describe()
	{
		if (this.hasErrors)
			throw new ViolationException(this.predicateText);
		else
		{
			String relvarText = this.getLeftPart().getExpressionText();
			String minDomainRelvarText = this.getLeftPart().getMinimumText();
			String maxDomainRelvarText = this.getLeftPart().getMaximumText();
			
			String maxTuplesReferenced = "AGGREGATE(" + maxDomainRelvarText + "," + this.predicateText + ")";
			String minTuplesReferenced = "AGGREGATE(" + minDomainRelvarText + "," + this.predicateText + ")";
			
			String effectivelyReferencedTuples = "PROJECT(MINUS(" + maxTuplesReferenced + "," + minTuplesReferenced + "),())";

			String maxConditionTupleSet = "AGGREGATE(UNION(MINUS(" + relvarText + "," + minDomainRelvarText + "),"
			                              + maxDomainRelvarText + ")," + this.predicateText + ")";
			String minConditionTupleSet = "AGGREGATE(" + relvarText + "," + this.predicateText + ")";

			return "JOIN(" + effectivelyReferencedTuples
			             + ",MINUS(" + minConditionTupleSet + "," + maxConditionTupleSet + ")" +
					")";
		}
	}

	/**
	 * Same shape as describe, but the left part's maximum and minimum texts trade places and both
	 * MINUS operand orders are reversed.
	 */
	String getExpressionKind()
	{
		if (this.hasErrors)
			throw new ViolationException(this.predicateText);
		else
		{
			String relvarText = this.getLeftPart().getExpressionText();
			String minDomainRelvarText = this.getLeftPart().getMaximumText();
			String maxDomainRelvarText = this.getLeftPart().getMinimumText();
			
			String maxTuplesReferenced = "AGGREGATE(" + maxDomainRelvarText + "," + this.predicateText + ")";
			String minTuplesReferenced = "AGGREGATE(" + minDomainRelvarText + "," + this.predicateText + ")";
			
			String effectivelyReferencedTuples = "PROJECT(MINUS(" + minTuplesReferenced + "," + maxTuplesReferenced + "),())";

			String maxConditionTupleSet = "AGGREGATE(UNION(MINUS(" + relvarText + "," + maxDomainRelvarText + ")," + minDomainRelvarText + ")," + this.predicateText + ")";
			String minConditionTupleSet = "AGGREGATE(" + relvarText + "," + this.predicateText + ")";

			return "JOIN(" + effectivelyReferencedTuples
				             + ",MINUS(" + maxConditionTupleSet + "," + minConditionTupleSet + ")" +
				")";
		}
	}

	long getCost()
	{
		return 1;
	}

	Filter createChecker(Transaction transaction)
	{
		// Evaluates every heading attribute in update mode with the ordered factory;
		// FirstResultMatcher is given that evaluation.
		return new FirstResultMatcher(this.createEvaluation(this.heading.keySet(), new AttributeSet(), true, transaction, RelationFactory.ORDERED_FACTORY));
	}

	Operator2 createEvaluation(Set requiredAttributes, AttributeSet forcedAttributes, boolean updateMode, Transaction transaction, RelationFactory resultMode)
	{
		// get left part evaluation and collect compute result types
		RelationOperator part = this.getLeftPart();
		// Only the aggregates whose derived names are requested are compiled; the others are left
		// out of the evaluation.
		IntersectableHashMap nestedAggregates = (IntersectableHashMap) this.aggregates.intersect(requiredAttributes);
		IntersectableMap resultTypes = new IntersectableHashMap();
		Set requiredExpressionNames = new HashSet();
		Iterator iterator = nestedAggregates.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry entry = (Map.Entry) iterator.next();
			Aggregation aggregation = (Aggregation) entry.getValue();
			Expression3 base = aggregation.getInput();
			Heading2 baseHeading;
			if (base instanceof RelationOperator)
				baseHeading = ((RelationOperator)base).getHeading();
			else
				baseHeading = null;
			// The names each operand needs from the left part's view are collected and become the
			// attributes the left part must supply.
			base.collectNames(part.getView(), requiredExpressionNames);
			resultTypes.put((String)entry.getKey(), new TypedRelationInfo(aggregation.getAggregateFunction(), base.compile(transaction), baseHeading));
		}
		Operator2 base;
		try
		{
			// The left part is evaluated unordered, outside update mode and with no forced
			// attributes, whatever this call's own arguments are.
			base = new BoundOperator(part.createEvaluation(requiredExpressionNames, new AttributeSet(), false, transaction, RelationFactory.UNORDERED_FACTORY), resultTypes, this.heading, this.getLeftPart().getView());
		}
		catch (ConstraintViolationException2 cve)
		{
			// condition forces no attribute of source
			base = new ConstantSource(resultTypes, this.heading);
		}
		return base;
	}

}
