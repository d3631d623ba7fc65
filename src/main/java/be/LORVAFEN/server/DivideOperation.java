/*
 * Parses a list of named aggregations over a primary relation and builds a result heading that
 * declares one key over no attributes. createInvocationDetails must run first, because it fills
 * the aggregate map, the argument text and the flags that every later method reads. From that
 * state, two methods render operand texts that wrap the argument list in AGGREGATE calls over the
 * relation's two renderings, and createCursor compiles a group-aggregate plan over only the input
 * attributes that the requested aggregates use.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AGGREGATEInvocationResultDetails;
import be.LORVAFEN.typeimplementations.AggregationOperatorImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.KeyDef;
import be.LORVAFEN.typeimplementations.MyOperatorImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.OperatorImplementationsManager;
import be.LORVAFEN.typeimplementations.RelationalOperatorInvocationResultDetails;
import be.LORVAFEN.typeimplementations.StringToNameIdentifierTransformer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.CollectionTransformer;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.NameValueResult;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class DivideOperation extends RelationalOperation {

	DivideOperation(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean isReadOnly, Transaction transaction, boolean calledFromOperator) {
		super(AggregateFactory.getInstance(), arguments, targetRelvarName, context, variables, isReadOnly, transaction, calledFromOperator, false);
	}

	/**
	 * After excludeSets, adds the relvar names referenced by every aggregate's operand expression,
	 * so relvars used only inside an aggregation are reported too.
	 */
	void collectAttributes(Set attributes) {
		excludeSets(attributes);
		Iterator iterator = aggregates.values().iterator();
		while (iterator.hasNext()) {
			AggregationSpec aggregationSpecification = (AggregationSpec) iterator.next();
			aggregationSpecification.getInputExpression().collectRelVarNames(attributes);
		}
	}

	/**
	 * Parses the list of aggregations and builds the result heading.
	 */
	RelationalOperatorInvocationResultDetails createInvocationDetails(LinkedList arguments, LinkedHashSet usingNames, NameIdentifier targetRelvarName, HashMap variables, boolean isReadOnly, Transaction transaction, boolean calledFromOperator, boolean fromImplementation) {
		// Resets all parse state so a repeated call starts empty. literal starts true because it
		// is the AND of every operand's isLiteral, while the other two flags are ORs, so an empty
		// list leaves literal true and both others false.
		aggregates = new HashMap();
		notRewritable = false;
		literal = true;
		requiresEvaluation = false;
		// The second argument holds the aggregation list; its outer brackets are removed so that
		// startIndex walks the pairs directly.
		argumentText = BracketParser.removeSuperfluousOuterBrackets(((String) arguments.get(1)).trim());
		BaseExpression rel = getPrimaryRelation();
		// Operands are parsed in a context extended with the primary relation's heading index, so
		// they can name that relation's attributes.
		ContextChain contextChain = new ContextChain(getContext(), rel.getHeadingIndex());
		int startIndex = 0;
		// parse name/aggregation pairs from the argument
		try {
			// Each pass consumes one name/value pair and advances startIndex to getNextParsePos.
			// The value is split again into an operator name, upper-cased for lookup, and the
			// operand expression text.
			while (startIndex < argumentText.length()) {
				// get the next name value pair from the arguments
				NameValueResult parseResult = BracketParser.getNameValueFromEscaped(argumentText, startIndex);
				String aggregateOrAttributeName = parseResult.getNameValuePair().getKey().intern();
				NameIdentifier aliasedAttributeName = NameIdentifier.get(aggregateOrAttributeName);
				String command = parseResult.getNameValuePair().getValue().trim();
				startIndex = parseResult.getNextParsePos();
				MyReadOnlyEntry expressionNameValuePair = BracketParser.getNameAndMandatoryValueFromEscaped(command, 0).getNameValuePair();
				String expressionName = ((String) expressionNameValuePair.getKey()).toUpperCase();
				String expressionText = ((String) expressionNameValuePair.getValue()).trim();
				BaseExpression expression = BaseExpression.fromText(expressionText, targetRelvarName, contextChain, variables,
						isReadOnly, transaction, calledFromOperator);
				notRewritable |= expression.isNonDeterministic();
				literal = literal && expression.isLiteral();
				// Set when any operand can be evaluated with the transaction; isSatisfied then
				// answers true whether or not the operation is available.
				requiresEvaluation |= expression.canEvaluateWith(transaction);
				AggregationOperatorImplementation implementation;
				TypeDeclaration inputType = expression.getReturnTypeDeclaration();
				String inputTypeName = inputType.getTypeNameIdentifier().getString();
				// Builtin operators are tried first, and a NotFoundException falls through to the
				// user-defined search below. A builtin is accepted only when the operand's type
				// name is RELATION (otherwise code 301) and it is an AggregateFactory2 (otherwise
				// code 302).
				try {
					// is this a builtin aggregation operator?
					BuiltinOperator builtinOp = ServerEngine.getBuiltinOperator(expressionName);
					// requires a relation
					if (!inputType.getTypeNameIdentifier().getString().equals("RELATION"))
						throw new DbmsRuntimeException(301, new String[]{
								expressionName, inputTypeName});
					if (builtinOp instanceof AggregateFactory2) {
						Heading body = ((NonScalarTypeDeclaration) expression.getReturnTypeDeclaration()).getHeading();
						// The builtin aggregation is built from the operand relation's heading
						// together with the names of its interval-typed attributes.
						implementation = ((AggregateFactory2) builtinOp).createAggregationOperator(body, body.getAllIntervalTypedAttributeNameIdentifiersList());
					} else {
						throw new DbmsRuntimeException(302, new String[]{
								expressionName, inputTypeName});
					}
				} catch (NotFoundException e) {
					// A user-defined aggregation is looked up by name with two parameters, both of
					// the operand's type; for operand type T it searches NAME(T, T). It is
					// accepted only if it is an AggregationOperatorImplementation whose return
					// type matches T, else code 302, and a missing operator gives code 301.
					try {
						StringToNameIdentifierTransformer stringToNameTransformer = StringToNameIdentifierTransformer.getInstance();
						CollectionTransformer transformer = new CollectionTransformer(stringToNameTransformer);
						// check the operator exists and returns a valid result
						OperatorImplementation_V0104 operatorImplementation = OperatorImplementationsManager.getInstance().getOperatorImplementation(
								NameIdentifier.get(expressionName), transformer.transformToList(Arrays.asList(new String[]{
										inputTypeName, inputTypeName})));
						if (operatorImplementation instanceof AggregationOperatorImplementation
								&& TypeDeclaration.getTypeDeclaration(null, MyOperatorImplementation.getReturnTypeName(operatorImplementation)).matchesExpectedTypeDeclaration(inputType)) {
							implementation = (AggregationOperatorImplementation) operatorImplementation;
						} else {
							throw new DbmsRuntimeException(302, new String[]{
									expressionName, inputTypeName});

						}
					} catch (NotFoundException notFoundException) {
						throw new DbmsRuntimeException(301, new String[]{
								expressionName, inputTypeName});

					}

				}
				// duplicates are not allowed
				if (aggregates.containsKey(aliasedAttributeName)) {
					// Code 186 reports the repeated alias with the primary relation's text;
					// without this check, put would overwrite the earlier aggregation.
					throw new DbmsRuntimeException(186, new String[]{
							aggregateOrAttributeName, getPrimaryRelation().getExpressionText()});
				}
				AggregationSpec aggregateOrAttributeDetails = new AggregationSpec(implementation, expression);
				aggregates.put(aliasedAttributeName, aggregateOrAttributeDetails);
			}
		} catch (NoClosingBracketException e) {
			// All four bracket-parsing failures map to code 300 with the whole argument text, and
			// the parser exception is kept as the cause.
			throw new DbmsRuntimeException(300, new String[]{
					argumentText}, e);
		} catch (InvalidEscapedCharacterException e) {
			throw new DbmsRuntimeException(300, new String[]{
					argumentText}, e);
		} catch (MissingEscapedCharacterException e) {
			throw new DbmsRuntimeException(300, new String[]{
					argumentText}, e);
		} catch (NoValueCorrespondingToNameException e) {
			throw new DbmsRuntimeException(300, new String[]{
					argumentText}, e);
		}
		// Each result attribute is typed by its operand expression's return type, not by the
		// aggregation operator, giving one attribute per parsed alias.
		Map attributes = new HashMap();
		Iterator iterator = aggregates.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			NameIdentifier aliasedAttributeName = (NameIdentifier) entry.getKey();
			AggregationSpec aggregationSpecification = (AggregationSpec) entry.getValue();
			TypeDeclaration inputTypeDeclaration = aggregationSpecification.getInputExpression().getReturnTypeDeclaration();
			if (attributes.put(aliasedAttributeName, inputTypeDeclaration) != null) {
				throw new DbmsRuntimeException(516, new String[]{
						aliasedAttributeName.getString(), argumentText});
			}
		}
		// create heading
		resultHeading = new Heading(attributes, false);
		// The predicate is the message prefix followed by the primary relation's text; the single
		// key declared has an empty attribute set.
		String resultPredicate = Messages.getString("AGGREGATEInvocation.PredicatePrefix") + rel.getExpressionText();
		return new AGGREGATEInvocationResultDetails(resultHeading, resultPredicate, new LinkedList(Arrays.asList(new KeyDef[]{
				new KeyDef(new HashSet(), false)})));
	}

	/**
	 * Valid only after createInvocationDetails; true when every operand is literal, and also when
	 * there are no aggregates.
	 */
	boolean hasLiteralOperands() {
		return literal;
	}

	boolean hasNonDeterministicExpressions() {
		return notRewritable;
	}

	/**
	 * Only the primary relation is prepared here; aggregate operands receive their parameters
	 * through fillMap.
	 */
	void populateBuffers(HashMap parameters, boolean isReadOnly) {
		getPrimaryRelation().resolveVariables(parameters);
		getPrimaryRelation().setRelVarAccess(parameters, true);
	}

	void fillBuffers(HashMap buffers) {
		getPrimaryRelation().resolveVariables(buffers);
		getPrimaryRelation().setRelVarAccess(buffers, true);
	}

	/**
	 * Applies the base mapping, then binds each aggregate operand, so parameters used only inside
	 * aggregations are bound too; bindBuffers delegates here.
	 */
	void fillMap(Map parameters) {
		applyToMap(parameters);
		Iterator iterator = aggregates.values().iterator();
		while (iterator.hasNext()) {
			AggregationSpec aggregate = (AggregationSpec) iterator.next();
			aggregate.getInputExpression().bindParameters(parameters);
		}
	}

	void bindBuffers(HashMap parameters) {
		fillMap(parameters);
	}

	FrequencySample resolveAttribute(NameIdentifier attributeName, Transaction session) {
		return new FrequencySample(1L, 1.0, 0.0);
	}

	/**
	 * Refused when any operand is nondeterministic. With r the relation text, D its renderDbms, A
	 * its renderDbmsAlt and args the argument text, the result is
	 * JOIN(PROJECT(MINUS(AGGREGATE(A,args),AGGREGATE(D,args)),()),MINUS(AGGREGATE(r,args),AGGREGATE(UNION(MINUS(r,D),A),args))).
	 */
	String getFirstOperandText() throws UnknownAttributeException {
		if (notRewritable) {
			throw new UnknownAttributeException(argumentText);
		}
		String r = getPrimaryRelation().getExpressionText();
		String join = getPrimaryRelation().renderDbms();
		String joinAlt = getPrimaryRelation().renderDbmsAlt();
		StringBuilder buf = new StringBuilder("JOIN(PROJECT(MINUS(AGGREGATE(");
		buf.append(joinAlt).append(",").append(argumentText);
		buf.append("),AGGREGATE(").append(join);
		buf.append(",").append(argumentText);
		buf.append(")),()),");
		buf.append("MINUS(AGGREGATE(").append(r).append(",").append(argumentText).append("),");
		buf.append("AGGREGATE(UNION(MINUS(").append(r).append(",");
		buf.append(join).append("),").append(joinAlt).append(")");
		buf.append(",").append(argumentText).append(")))");
		return buf.toString();
	}

	/**
	 * Because join and joinAlt are swapped here, the PROJECT operand comes out the same as in
	 * getFirstOperandText. Only the second MINUS is reversed:
	 * MINUS(AGGREGATE(UNION(MINUS(r,D),A),args),AGGREGATE(r,args)).
	 */
	String getSecondOperandText() throws UnknownAttributeException {
		if (notRewritable) {
			throw new UnknownAttributeException(argumentText);
		}
		String r = getPrimaryRelation().getExpressionText();
		String join = getPrimaryRelation().renderDbmsAlt();
		String joinAlt = getPrimaryRelation().renderDbms();

		StringBuilder buf = new StringBuilder("JOIN(PROJECT(MINUS(AGGREGATE(");
		buf.append(join).append(",").append(argumentText);
		buf.append("),AGGREGATE(").append(joinAlt);
		buf.append(",").append(argumentText);
		buf.append(")),())");
		buf.append(",MINUS(");
		buf.append("AGGREGATE(UNION(MINUS(").append(r).append(",");
		buf.append(joinAlt).append("),").append(join).append(")");
		buf.append(",").append(argumentText).append("),");
		buf.append("AGGREGATE(").append(r).append(",").append(argumentText).append(")))");
		return buf.toString();
	}

	long estimateCardinality(Transaction session) {
		return 1;
	}

	/**
	 * Compiles a cursor over every result attribute with an empty condition, duplicates allowed
	 * and set-based collection. resultHeading must already be set by createInvocationDetails.
	 */
	SimpleMembershipCheck buildPlan(Transaction session) {
		return new ExpressionMatcher(createCursor(resultHeading.getAttributeNameIdentifiers(), new ConditionMap(), true, session, CollectionFactory.SET_BASED));
	}

	/**
	 * With no requested attributes, the result is a TableDeeSource and nothing is compiled.
	 * Otherwise only aggregates whose alias MyMap.intersect keeps are compiled. The input is
	 * compiled with just the attributes their operands use, its own empty condition and a
	 * list-based collection.
	 */
	CompiledExpression createCursor(Set attributeNames, ConditionMap condition, boolean allowDuplicates, Transaction session, CollectionFactory factory) {
		if (attributeNames.size() < 1) {
			return new TableDeeSource();
		}
		BaseExpression input = getPrimaryRelation();
		Map groupAttributes = MyMap.intersect(aggregates, attributeNames);
		// attributes of the input needed by the aggregations
		Set restrictAttributes = new HashSet();
		Map aggregateAttributes = new HashMap();
		Iterator iterator = groupAttributes.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			AggregationSpec aggregationSpecification = (AggregationSpec) entry.getValue();
			BaseExpression expression = aggregationSpecification.getInputExpression();
			expression.addToIndex(input.getHeadingIndex(), restrictAttributes);
			AggregationOperatorImplementation groupBy = aggregationSpecification.getAggregationOperator();
			// BuiltinOperator aggregations get an IntervalValueSource, which also needs the
			// operand's relation heading; other implementations need only the compiled operand
			// value.
			if (groupBy instanceof BuiltinOperator) {
				IntervalValueSource intervalMinMax = new IntervalValueSource(
						(AggregateFactory2) groupBy,
						expression.compileValue(session),
						((NonScalarTypeDeclaration) expression.getReturnTypeDeclaration()).getHeading());
				aggregateAttributes.put((NameIdentifier) entry.getKey(), intervalMinMax);
			} else {
				AggregationValueSource aggregation = new AggregationValueSource(
						groupBy,
						expression.compileValue(session));
				aggregateAttributes.put((NameIdentifier) entry.getKey(), aggregation);
			}
		}
		TupleCollectionExpression result;
		try {
			result = new GroupAggregatePlan(input.compileAttributes(restrictAttributes, new ConditionMap(), false, session, CollectionFactory.LIST_BASED),
					aggregateAttributes, getPrimaryRelation().getHeadingIndex());
		} catch (ServerException se) {
			result = new SingleTupleCollection(aggregateAttributes);
		}
		return result;
	}

	/**
	 * Checks whether this is available, or whether an aggregated expression requires evaluation.
	 */
	boolean isSatisfied(Transaction session) {
		// True when the operation is available or any operand requires evaluation, so one such
		// operand forces a true answer.
		if (isAvailable(session) || requiresEvaluation)
			return true;
		else
			return false;
	}

	/**
	 * Built by createInvocationDetails; buildPlan reads its attribute names.
	 */
	private Heading resultHeading;

	/**
	 * Maps each alias NameIdentifier to its AggregationSpec; iteration order follows the HashMap,
	 * not the argument text.
	 */
	private HashMap aggregates;

	/**
	 * Argument list without outer brackets; embedded verbatim in both operand texts and in parse
	 * error messages.
	 */
	private String argumentText;

	private boolean notRewritable;

	private boolean literal;

	/**
	 * True if one of the aggregated expressions requires evaluation.
	 */
	private boolean requiresEvaluation;
}
