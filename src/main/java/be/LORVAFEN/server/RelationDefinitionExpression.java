package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.TYPENAMES;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NameValueResult;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;
import be.LORVAFEN.util.NotFoundException;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Invocation of a built-in relational operator (RESTRICT, PROJECT, JOIN, UNION, ...) inside an
 * expression. The operator creates the invocation (a RelationalOperation, its "definition") from
 * the argument texts; this node makes it an expression and passes every request on to it.
 */
final class RelationDefinitionExpression extends RelvarExpression {

	/**
	 * Built once in the constructor. Every override below passes its request on to it, so this
	 * node holds nothing else but the expression text.
	 */
	private final RelationalOperation definition;

	/**
	 * @param operator the operator the name resolved to
	 * @param argumentsText the text between the brackets, trimmed
	 * @param expressionText the whole invocation text
	 */
	RelationDefinitionExpression(BuiltinOperator operator, String argumentsText, String expressionText,
			NameIdentifier targetRelvarName, ContextChain context, HashMap variables,
			boolean allowNameEvaluation, Transaction transaction, boolean useLetOnly) {
		super(expressionText);
		// The arguments are split before the operator sees them, so a split error (252 or 300) is
		// raised before create is called.
		definition = operator.create(splitArguments(argumentsText), targetRelvarName, context, variables,
				allowNameEvaluation, transaction, useLetOnly);
	}

	/**
	 * Splits the argument text at the commas outside brackets, in text order. A bracketed argument
	 * is kept whole, so "JOIN(R,S),X" gives "JOIN(R,S)" and "X". After a bracketed argument only a
	 * comma or the end may follow (error 252); malformed brackets give 300.
	 */
	private static LinkedList splitArguments(String text) {
		final LinkedList result = new LinkedList();
		String rest = text.trim();
		// An empty or blank text gives an empty list. A trailing comma adds no empty argument, but
		// "A,,B" gives "A", "" and "B".
		while (rest.length() > 0) {
			final int bracketPos = rest.indexOf('(');
			final int commaPos = rest.indexOf(',');
			// A '(' before any comma means the first argument is bracketed, so its inner commas
			// must not split it. For "A,JOIN(R,S)" the comma comes first, so "A" is taken by the
			// plain branch.
			if (bracketPos != -1 && (commaPos == -1 || commaPos > bracketPos)) {
				try {
					// The next parse position is the first position after the bracketed value. For
					// "JOIN(R,S),X" it is 9, so the argument is "JOIN(R,S)" and the rest is ",X".
					final NameValueResult parsed = BracketParser.getNameAndMandatoryValueFromEscaped(rest, 0);
					final String argument = rest.substring(0, parsed.getNextParsePos());
					rest = rest.substring(parsed.getNextParsePos()).trim();
					if (rest.length() > 0) {
						if (!rest.startsWith(",")) {
							throw new DbmsRuntimeException(252L, new String[] {argument});
						}
						rest = rest.substring(1).trim();
					}
					result.add(argument.trim());
				} catch (NoValueCorrespondingToNameException e) {
					// a '(' is present, so a value is always found
					throw new InternalErrorException(e);
				} catch (NoClosingBracketException | InvalidEscapedCharacterException | MissingEscapedCharacterException e) {
					// The message carries the remaining text, starting at the argument that
					// failed, not the whole argument list.
					throw new DbmsRuntimeException(300L, new String[] {rest}, e);
				}
			} else if (commaPos != -1) {
				result.add(rest.substring(0, commaPos).trim());
				rest = rest.substring(commaPos + 1).trim();
			} else {
				// No bracket and no comma remain, so the rest is the last argument.
				result.add(rest);
				rest = "";
			}
		}
		return result;
	}

	/**
	 * The operator invocation this expression stands for.
	 */
	RelationalOperation getDefinition() {
		return definition;
	}

	@Override
	TypeDeclaration createReturnType() {
		// Each call builds a new RELATION declaration from the definition's heading, keys and
		// predicate.
		return new NonScalarTypeDeclaration(definition.getHeading(), TYPENAMES.RELATION_I, definition.getKeySpecifications(),
				definition.getPredicate());
	}

	@Override
	void collectNames(Set set) {
		definition.filterSets(set);
	}

	@Override
	void collectRelVarNames(Set set) {
		definition.collectAttributes(set);
	}

	@Override
	void collectReferencedVars(Set addTo) {
		definition.propagateSet(addTo);
	}

	@Override
	Collection computeKeyDefs(Transaction transaction) {
		return definition.getKeySpecifications();
	}

	@Override
	void addToIndex(ExpressionContext index, Set recalculatingAttributes) {
		definition.bindResolver(index, recalculatingAttributes);
	}

	@Override
	void setRelVarAccess(HashMap conditionParams, boolean send_timings) {
		definition.populateBuffers(conditionParams, send_timings);
	}

	@Override
	void resolveVariables(HashMap conditionParams) {
		definition.fillBuffers(conditionParams);
	}

	@Override
	void prepareRelVars(HashMap conditionParams) {
		definition.bindBuffers(conditionParams);
	}

	@Override
	void bindParameters(Map valueMap) {
		definition.fillMap(valueMap);
	}

	@Override
	FrequencySample lookupRelation(NameIdentifier relvarname, Transaction transaction) throws NotFoundException {
		return definition.resolveAttribute(relvarname, transaction);
	}

	@Override
	String renderDbms() throws UnknownAttributeException {
		return definition.getFirstOperandText();
	}

	@Override
	String renderDbmsAlt() throws UnknownAttributeException {
		return definition.getSecondOperandText();
	}

	@Override
	long count(Transaction transaction) {
		return definition.estimateCardinality(transaction);
	}

	@Override
	TupleMembershipCheck openCursor(Transaction transaction) {
		return definition.buildPlan(transaction);
	}

	@Override
	CompiledExpression compileAttributes(Set attrset, ConditionMap suppliedConditions, boolean useSuppliedConditionsOnly,
			Transaction transaction, CollectionFactory policy) throws ServerException {
		return definition.createCursor(attrset, suppliedConditions, useSuppliedConditionsOnly, transaction, policy);
	}

	/**
	 * A relation has no scalar form; its compiled value is the compiled relation over all its
	 * attributes.
	 */
	@Override
	CompiledExpression compileScalar(Transaction transaction) {
		return compileValue(transaction);
	}

	@Override
	String renderText(Transaction transaction) {
		// Gives the invocation text as written, not text rebuilt from the definition.
		return getExpressionText();
	}

	@Override
	boolean canUseIndex(ExpressionContext index) {
		// Never reports index use, whatever the operands.
		return false;
	}

	@Override
	boolean isNonDeterministic() {
		return definition.hasNonDeterministicExpressions();
	}

	@Override
	boolean canEvaluateWith(Transaction transaction) {
		return definition.isSatisfied(transaction);
	}

	@Override
	boolean isLiteral() {
		return definition.isLiteral();
	}

}
