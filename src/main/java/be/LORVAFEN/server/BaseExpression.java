/*
 * Turns expression text into BaseExpression nodes and caches properties derived from each node.
 * fromText and fromTextTyped split the text into a leading name and its bracketed argument.
 * fromFunctionName then tries, in order, a keyword factory, a builtin operator, a relvar selector,
 * an operator generator and finally a type selector or operator invocation. The typed variants
 * follow the same path but reject results whose return type does not match the expected
 * declaration, or rewrite the text as a selector of that type. Concrete subclasses supply
 * evaluation, compilation and rendering through the abstract methods.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarOperatorGeneratorExpressionArgument;
import be.LORVAFEN.typeimplementations.NonScalarOperatorGeneratorTextArgument;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.OperatorGenerator;
import be.LORVAFEN.typeimplementations.OperatorGeneratorArgument;
import be.LORVAFEN.typeimplementations.OperatorGeneratorArgumentType;
import be.LORVAFEN.typeimplementations.OperatorGenerators;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0105;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TYPENAMES;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.NameValueResult;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;
import be.LORVAFEN.util.NotFoundException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Parsed expression node. The return type, type implementation, key definitions, heading index and
 * referenced-relvar buffer are each computed on first use and then kept for the life of the node.
 */
abstract class BaseExpression {

	/**
	 * Maps a type name identifier to the ExpressionFactory2 that parses that type's selector. Only
	 * the relation and tuple type names are registered; every other name falls back to
	 * PossRepSelectorParser in the dispatch methods. The map is filled once in the static
	 * initializer and wrapped read-only.
	 */
	private static final Map factoriesByType;


	/**
	 * Splits text2 into arguments that follow the generator's signature in order. An argument
	 * whose '(' comes before the first comma is parsed as a whole name(value) unit, so commas
	 * inside its brackets do not split it. Example: "A(x,y), B" gives bracketPos 1 and commaPos 3,
	 * so "A(x,y)" is taken whole; rest becomes ", B" and then "B", which is taken as the final
	 * argument. Expression arguments are parsed recursively and kept, in order, as the operands of
	 * the resulting OperatorExpression.
	 */
	private static BaseExpression buildOperatorExpression(OperatorGenerator generator, String text2, String text, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean allowNameEvaluation, Transaction transaction, boolean useLetOnly) throws NotFoundException {
		String potentialName;
		Iterator iter = generator.getOperatorGeneratorSignature().iterator();
		String rest = text2;
		LinkedList args = new LinkedList();
		LinkedList expressions = new LinkedList();
		while (rest.length() > 0) {
			// Text left over after the signature is used up is reported with error 582.
			if (!iter.hasNext()) {
				throw new DbmsRuntimeException(582L,
					new String[] {
						rest,
						generator.getInvocationName()});
			}
			OperatorGeneratorArgumentType nextType = (OperatorGeneratorArgumentType) iter.next();
			int bracketPos = rest.indexOf('(');
			int commaPos = rest.indexOf(',');
			// A comma can never sit at the same index as the bracket, so this test means either no
			// comma at all, or the first comma comes after the bracket.
			if (bracketPos != -1 && (commaPos <= -1 || commaPos >= bracketPos)) {
				potentialName = rest;
				try {
					NameValueResult result = BracketParser.getNameAndMandatoryValueFromEscaped(rest, 0);
					// The argument keeps its name and brackets, because it is parsed again as a
					// full expression further down.
					potentialName = rest.substring(0, result.getNextParsePos());
					rest = rest.substring(result.getNextParsePos()).trim();
					// After a bracketed argument, only a comma or the end of the text may follow;
					// any other text gives error 252.
					if (rest.length() > 0) {
						if (rest.startsWith(",")) {
							rest = rest.substring(1).trim();
						} else {
							throw new DbmsRuntimeException(252L, new String[] {potentialName});
						}
					}
				} catch (NoValueCorrespondingToNameException e) {
					throw new InternalErrorException(e);
				} catch (NoClosingBracketException e) {
					throw new DbmsRuntimeException(300L, new String[] {rest});
				} catch (InvalidEscapedCharacterException e) {
					throw new DbmsRuntimeException(300L, new String[] {rest});
				} catch (MissingEscapedCharacterException e) {
					throw new DbmsRuntimeException(300L, new String[] {rest});
				}
			} else if (commaPos > -1) {
				potentialName = rest.substring(0, commaPos).trim();
				rest = rest.substring(commaPos + 1);
			} else {
				potentialName = rest.trim();
				rest = "";
			}
			// Both expression kinds are parsed the same way here. The generator is given only
			// their return type declarations, while the parsed nodes go into expressions. STRING
			// arguments are passed on as raw, trimmed text.
			switch (nextType) {
				case EXPRESSION :
				case EXPRESSIONWITHSCOPE :
					final BaseExpression expression = fromText(potentialName, targetRelvarName, context, variables, allowNameEvaluation, transaction, useLetOnly);
					expressions.add(expression);
					args.add(new NonScalarOperatorGeneratorExpressionArgument(expression.getReturnTypeDeclaration()));
					break;
				case STRING :
					args.add(new NonScalarOperatorGeneratorTextArgument(potentialName));
					break;
				default :
					throw new InternalErrorException();
			}
		}
		// The generator chooses the implementation from the argument types gathered above. Its
		// return type becomes the declared type of the new node.
		final OperatorImplementation_V0105 operatorImplementation =
			generator.getOperatorImplementation((OperatorGeneratorArgument[]) args.toArray(
				new OperatorGeneratorArgument[0]));
		return new OperatorExpression(operatorImplementation, expressions, text, operatorImplementation.getReturnTypeDeclaration());
	}

	/**
	 * Same as buildOperatorExpression, but a result whose return type does not match type is
	 * rejected with error 564. The error carries the actual type, the text and the expected type.
	 */
	private static BaseExpression buildTypedOperatorExpression(OperatorGenerator generator, String text2, String text, TypeDeclaration type, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean allowNameEvaluation, Transaction transaction, boolean useLetOnly) throws NotFoundException {
		final BaseExpression operatorExpression = buildOperatorExpression(generator , text2, text, targetRelvarName, context, variables, allowNameEvaluation, transaction, useLetOnly);
		if (!operatorExpression.getReturnTypeDeclaration().matchesExpectedTypeDeclaration(type)) {
			throw new DbmsRuntimeException(564L, new String []{
				operatorExpression.getReturnTypeDeclaration().toString(), 
				operatorExpression.text, 
				type.toString()});
		}
		return operatorExpression;
	}

	/**
	 * Shared by all nodes and built on the first call to getReferencedVarsExpression. Later calls
	 * reuse it whatever transaction they pass.
	 */
	static CompiledExpression referencedVarsCache;

	/**
	 * Synchronized, so only one thread builds the cache. The relation text is parsed with no
	 * target relvar, a root context, an empty variable map, name evaluation off and useLetOnly on.
	 * Its SP_EXPRESSION parameter is bound at evaluation time by getRelationBuffer.
	 */
	private static synchronized CompiledExpression getReferencedVarsExpression(Transaction transaction) {
		if (referencedVarsCache == null) {
			final String relationDefinition = 
				"EXTEND(__EXPRESSIONINFO(PARAMETER(SP_EXPRESSION(STRING))),INDIRECTLYREFERENCEDRELVARS(PROJECT(JOIN(REFERENCEDRELVARS,TCLOSE(VIRTUALRELVARREFERENCES,(RELVARNAME,REFERENCEDRELVARNAME))),(REFERENCEDRELVARNAME))))";
			referencedVarsCache = fromText(
				relationDefinition,
				null,
				new ContextChain(
					null,
					RelvarNameRegistry.forContext(null)),
				new HashMap(),
				false,
				null,
				true
			).compileValue(transaction);
		}
		return referencedVarsCache;
	}

	/**
	 * Per-node cache of getRelationBuffer. It is null until the first call.
	 */
	private RelationBuffer relationBuffer;

	/**
	 * The type lookup is used only as an existence test; its result is discarded. When the
	 * identifier names a type, the text is handed to that type's selector factory. A
	 * NotFoundException sends the identifier to the operator signatures instead. With no matching
	 * operator, error 570 is raised.
	 */
	private static BaseExpression fromIdentifier(NameIdentifier identifier, String text2, String text3, String text, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean allowNameEvaluation, Transaction transaction, boolean useLetOnly) {
		try {
			if (allowNameEvaluation) {
				transaction.findType(identifier);
			} else {
				TypeImplementationsManager.getInstance().getTypeImplementation(identifier);
			}
			return dispatchCreate(identifier, text2, text3, text, targetRelvarName, context, variables, allowNameEvaluation, transaction, useLetOnly);
		} catch (NotFoundException e) {
			LinkedList operators;
			if (allowNameEvaluation) {
				operators = transaction.getOperatorSignatures(identifier);
			} else {
				operators =
					new LinkedList(
						ServerEngine.getOperators(
							identifier,
							transaction));
			}
			if (operators.size() > 0) {
				return OperatorExpression.parseExpression(identifier, text2, text, operators, targetRelvarName, context, variables, allowNameEvaluation, transaction, useLetOnly);
			} else {
				throw new DbmsRuntimeException(570L, new String[] {identifier.getString()});
			}
		}
	}

	/**
	 * Like fromIdentifier, but it carries the expected type. When no candidate operator remains,
	 * it falls back to reading the whole expression as a selector of the expected type.
	 */
	private static BaseExpression fromIdentifierTyped(NameIdentifier identifier, String text2, String text3, String text, TypeDeclaration type, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean allowNameEvaluation, Transaction transaction, boolean useLetOnly) {
		try {
			if (allowNameEvaluation) {
				transaction.findType(identifier);
			} else {
				TypeImplementationsManager.getInstance().getTypeImplementation(identifier);
			}
			return dispatchCreateTyped(identifier, text2, text3, text, type, targetRelvarName, context, variables, allowNameEvaluation, transaction, useLetOnly);
		} catch (NotFoundException e) {
			LinkedList operators;
			if (allowNameEvaluation) {
				operators = transaction.getOperatorSignatures(identifier);
			} else {
				operators =
					new LinkedList(
						ServerEngine.getOperators(
							identifier,
							transaction));
				// Filtering happens only on the branch without name evaluation, and only for a
				// scalar expected type. Each entry's value is read as a type name, and entries
				// naming a non-matching scalar type are removed.
				if (type.isScalar()) {
					// drop operators whose scalar return type does not match the expected type
					Iterator iter = operators.iterator();
					while (iter.hasNext()) {
						final NameIdentifier operatorIdentifier = (NameIdentifier) ((Map.Entry)iter.next()).getValue();
						if (
							TypeDeclaration.isScalarType(operatorIdentifier.getString())
							&&
							!TypeDeclaration.getTypeDeclaration(null, operatorIdentifier).
								matchesExpectedTypeDeclaration(type)) {
							iter.remove();
						}
					}
				}
			}
			if (operators.size() > 0) {
				return OperatorExpression.createTypedExpression(identifier, text2, text, type, operators, targetRelvarName, context, variables, allowNameEvaluation, transaction, useLetOnly);
			} else {
				// Here text is the full original expression, and it is wrapped in the expected
				// type's name. Example: expected type T and text "F(1)" give the selector text
				// "T(F(1))".
				return dispatchCreateTyped(type.getTypeNameIdentifier(), text, text, type.getTypeNameIdentifier().getString() + '(' + text + ')', type, targetRelvarName, context, variables, allowNameEvaluation, transaction, useLetOnly);
			}
		}
	}

	/**
	 * Text of the form name(value) is passed on with the name, the trimmed value, the untrimmed
	 * value and the full text. Example: "JOIN( A , B )" gives "JOIN", "A , B", " A , B " and the
	 * full string. Text with no bracketed value is resolved as a name through the context chain; a
	 * failed lookup gives error 325. Malformed brackets or escapes give error 300.
	 */
	static BaseExpression fromText(String text2, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean allowNameEvaluation, Transaction transaction, boolean useLetOnly) {
		try {
			final NameValueResult result = BracketParser.getNameAndMandatoryValueUntrimmedFromEscaped(text2, 0);
			final MyReadOnlyEntry namevaluepair = result.getNameValuePair();
			String text = (String) namevaluepair.getValue();
			final String functionName = ((String)namevaluepair.getKey()).intern();
			return fromFunctionName(functionName, text.trim(), text, text2, targetRelvarName, context, variables, allowNameEvaluation, transaction, useLetOnly);
		} catch (NoValueCorrespondingToNameException e) {
			try {
				return
					context.findExpression(
						NameIdentifier.get(
							DbmsNameImplementation.getValueBuffer(
								text2.intern())),
						targetRelvarName,
						allowNameEvaluation,
						transaction);
			} catch (ServerMessageException2 | InvalidValueException e1) {
				throw new DbmsRuntimeException(325L, new Object[]{text2, context}, e1);
			}
		} catch (NoClosingBracketException | InvalidEscapedCharacterException | MissingEscapedCharacterException e) {
			throw new DbmsRuntimeException(300L, new String[] {text2}, e);
		}
	}
	/**
	 * Parameter roles: text2 is the function name, text the trimmed argument, text3 the untrimmed
	 * argument and text4 the full expression. The keyword registry is checked first, with the name
	 * upper-cased, so a keyword takes precedence over a builtin, relvar or operator of the same
	 * name.
	 */
	static BaseExpression fromFunctionName(String text2, String text, String text3, String text4, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean allowNameEvaluation, Transaction transaction, boolean useLetOnly) {
			BaseExpression operatorExpression;
			final ExpressionFactory factory = (ExpressionFactory) KeywordRegistry.getInstance().get(text2.toUpperCase());
			if (factory != null) {
				return factory.createExpression(text, text4, targetRelvarName, context, variables, allowNameEvaluation, transaction, useLetOnly);
			}
			// A NotFoundException from getBuiltinOperator moves resolution on to the relvar check.
			try {
				return new RelationDefinitionExpression(
						ServerEngine.getBuiltinOperator(text2),
						text,
						text4,
						targetRelvarName,
						context,
						variables,
						allowNameEvaluation,
						transaction,
						useLetOnly);
			} catch (NotFoundException e) {
			final NameIdentifier candidateRelvarName = NameIdentifier.get(text2);
			try {
				// The relvar lookup serves only as a test. A ServerMessageException2 means the
				// name is not a relvar, and resolution goes to the operator path.
				RelvarNameRegistry.forContext(transaction).findExpression(candidateRelvarName, targetRelvarName, allowNameEvaluation, transaction);
				try {
					// The heading comes from the transaction when names are evaluated, otherwise
					// from the engine's relvar.
					final Heading heading = (allowNameEvaluation
						? transaction.getRelation(candidateRelvarName)
						: ServerEngine.getRelvar(candidateRelvarName, transaction)).getHeading();
					try {
						final MyReadOnlyEntry relVarLiteralArg = BracketParser.getNameAndMandatoryValueFromEscaped(text, 0).getNameValuePair();
						// An argument of the form BODY(...) contributes only its inner text. Any
						// other argument, including one with no brackets, is used whole. Example:
						// "R(BODY(t1,t2))" selects with "t1,t2", while "R(t1)" selects with "t1".
						if (((String)relVarLiteralArg.getKey()).equalsIgnoreCase("BODY")) {
							operatorExpression = 
								new RelationValueSelector(
									heading,
									(String) relVarLiteralArg.getValue(),
									text4,
									targetRelvarName,
									context,
									variables,
									allowNameEvaluation,
									transaction,
									useLetOnly);
						} else {
							operatorExpression = 
								new RelationValueSelector(
									heading,
									text,
									text4,
									targetRelvarName,
									context,
									variables,
									allowNameEvaluation,
									transaction,
									useLetOnly);
						}
					} catch (NoValueCorrespondingToNameException e1) {
						operatorExpression = 
							new RelationValueSelector(
								heading,
								text,
								text4,
								targetRelvarName,
								context,
								variables,
								allowNameEvaluation,
								transaction,
								useLetOnly);
					} catch (NoClosingBracketException e1) {
						throw new DbmsRuntimeException(300L, new String[] {text}, e1);
					} catch (InvalidEscapedCharacterException e1) {
						throw new DbmsRuntimeException(300L, new String[] {text}, e1);
					} catch (MissingEscapedCharacterException e1) {
						throw new DbmsRuntimeException(300L, new String[] {text}, e1);
					}
				} catch (ServerMessageException e1) {
					// Once the name has resolved as a relvar, a failure to read its heading is
					// treated as an internal error.
					throw new InternalErrorException(e1);
				}
			} catch (ServerMessageException2 e1) {

				// An operator generator is tried before ordinary types and operators. A
				// NotFoundException falls through to fromIdentifier.
				try {
					operatorExpression = 
						buildOperatorExpression(
							OperatorGenerators.getInstance().getOperatorGenerator(candidateRelvarName),
								text, text4, targetRelvarName, context, variables, allowNameEvaluation, transaction, useLetOnly);
				} catch (NotFoundException e2) {
					operatorExpression = fromIdentifier(candidateRelvarName, text, text3, text4, targetRelvarName, context, variables, allowNameEvaluation, transaction, useLetOnly);
				}
			}
			return operatorExpression;
		}
	}

	/**
	 * Same resolution order as fromFunctionName. Each builtin or relvar result is checked against
	 * type and rejected with error 564 on a mismatch. The keyword factory receives the expected
	 * type itself.
	 */
	static BaseExpression fromFunctionNameTyped(String text2, String text, String text3, String text4, TypeDeclaration type, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean allowNameEvaluation, Transaction transaction, boolean useLetOnly) {
			BaseExpression operatorExpression;

			final ExpressionFactory factory = (ExpressionFactory) KeywordRegistry.getInstance().get(text2.toUpperCase());
			if (factory != null) {
				return factory.createExpression(text, text4, type, targetRelvarName, context, variables, allowNameEvaluation, transaction, useLetOnly);
			}
			try {
				operatorExpression = new RelationDefinitionExpression(
					ServerEngine.getBuiltinOperator(text2),
					text,
					text4,
					targetRelvarName,
					context,
					variables,
					allowNameEvaluation,
					transaction,
					useLetOnly);
				if (!operatorExpression.getReturnTypeDeclaration().matchesExpectedTypeDeclaration(type)) {
					throw new DbmsRuntimeException(564L, new String []{
						operatorExpression.getReturnTypeDeclaration().toString(), 
						operatorExpression.getExpressionText(),
						type.toString()});
				}
				return operatorExpression;
			} catch (NotFoundException e) {
			try {
				final NameIdentifier relvarName = NameIdentifier.get(text2);
				RelvarNameRegistry.forContext(transaction).findExpression(relvarName, targetRelvarName, allowNameEvaluation, transaction);
				try {
					final Heading heading = (allowNameEvaluation
						? transaction.getRelation(relvarName)
						: ServerEngine.getRelvar(relvarName, transaction)).getHeading();
					try {
						final MyReadOnlyEntry relVarLiteralArg = BracketParser.getNameAndMandatoryValueFromEscaped(text, 0).getNameValuePair();
						if (((String)relVarLiteralArg.getKey()).equalsIgnoreCase("BODY")) {
							operatorExpression = 
								new RelationValueSelector(
									heading,
									(String) relVarLiteralArg.getValue(),
									text4,
									targetRelvarName,
									context,
									variables,
									allowNameEvaluation,
									transaction,
									useLetOnly);
						} else {
							operatorExpression = 
								new RelationValueSelector(
									heading,
									text,
									text4,
									targetRelvarName,
									context,
									variables,
									allowNameEvaluation,
									transaction,
									useLetOnly);
						}
						if (!operatorExpression.getReturnTypeDeclaration().matchesExpectedTypeDeclaration(type)) {
							throw new DbmsRuntimeException(564L, new String []{
								operatorExpression.getReturnTypeDeclaration().toString(), 
								operatorExpression.text, 
								type.toString()});
						}
					} catch (NoValueCorrespondingToNameException e1) {
						operatorExpression = 
							new RelationValueSelector(
								heading,
								text,
								text4,
								targetRelvarName,
								context,
								variables,
								allowNameEvaluation,
								transaction,
								useLetOnly);
						if (!operatorExpression.getReturnTypeDeclaration().matchesExpectedTypeDeclaration(type)) {
							throw new DbmsRuntimeException(564L, new String []{
								operatorExpression.getReturnTypeDeclaration().toString(), 
								operatorExpression.text, 
								type.toString()});
						}
					} catch (NoClosingBracketException e1) {
						throw new DbmsRuntimeException(300L, new String[] {text}, e1);
					} catch (InvalidEscapedCharacterException e1) {
						throw new DbmsRuntimeException(300L, new String[] {text}, e1);
					} catch (MissingEscapedCharacterException e1) {
						throw new DbmsRuntimeException(300L, new String[] {text}, e1);
					}
				} catch (ServerMessageException e1) {
					throw new InternalErrorException(e1);
				}
			} catch (ServerMessageException2 e1) {

				try {
					// Unlike the untyped path, the name goes through DbmsNameImplementation, which
					// may throw InvalidValueException for text that is not a valid name.
					final NameIdentifier operatorname = NameIdentifier.get(DbmsNameImplementation.getValueBuffer(text2));
					try {
						operatorExpression = 
							buildTypedOperatorExpression(
								OperatorGenerators.getInstance().getOperatorGenerator(operatorname),
								text,
								text4,
								type,
								targetRelvarName,
								context,
								variables,
								allowNameEvaluation,
								transaction,
								useLetOnly);
					} catch (NotFoundException e2) {
						operatorExpression = fromIdentifierTyped(operatorname, text, text3, text4, type, targetRelvarName, context, variables, allowNameEvaluation, transaction, useLetOnly);
					}
				} catch (InvalidValueException e2) {	// invalid name identifier
					// Text that is not a valid name is read as a selector of the expected type,
					// with the full text as its argument. Example: type T and text4 "x y" give
					// "T(x y)".
					return dispatchCreateTyped(type.getTypeNameIdentifier(), text4, text4, type.getTypeNameIdentifier().getString() + '(' + text4 + ')', type, targetRelvarName, context, variables, allowNameEvaluation, transaction, useLetOnly);
				}
			}
			return operatorExpression;
		}
	}
	/**
	 * Resolves text2 the way fromText does, but against an expected type. A bare name that
	 * resolves with a matching type is returned as is. On a mismatch, a scalar expected type makes
	 * the text a literal of that type, while a non-scalar one gives error 564. A name that cannot
	 * be resolved is also read as a selector literal.
	 */
	static BaseExpression fromTextTyped(String text2, TypeDeclaration type, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean allowNameEvaluation, Transaction transaction, boolean useLetOnly) {
		try {
			final NameValueResult result = BracketParser.getNameAndMandatoryValueUntrimmedFromEscaped(text2, 0);
			final MyReadOnlyEntry namevaluepair = result.getNameValuePair();
			String text = (String) namevaluepair.getValue();
			final String functionName = ((String)namevaluepair.getKey()).intern();
			return fromFunctionNameTyped(functionName, text.trim(), text, text2, type, targetRelvarName, context, variables, allowNameEvaluation, transaction, useLetOnly);
		} catch (NoValueCorrespondingToNameException e) {
			try {
				final BaseExpression expression =
				context.findExpression(
					NameIdentifier.get(
						DbmsNameImplementation.getValueBuffer(
							text2.intern())),
					targetRelvarName,
					allowNameEvaluation,
					transaction);
				if (expression.getReturnTypeDeclaration().matchesExpectedTypeDeclaration(type)) {
					return expression;
				} else if (type.isScalar()) {
					return new PossRepSelectorValue(
						text2,
						type.getTypeNameIdentifier().getString() + '(' + text2 + ')',
						type,
						transaction,
						allowNameEvaluation);
				} else {
					throw new DbmsRuntimeException(564L, new String []{
						expression.getReturnTypeDeclaration().toString(), 
						expression.text, 
						type.toString()});
				}
			} catch (ServerMessageException2 | InvalidValueException e1) {
			}
				return new PossRepSelectorValue(
					text2,
					type.getTypeNameIdentifier().getString() + '(' + text2 + ')',
					type,
					transaction,
					allowNameEvaluation);
		} catch (NoClosingBracketException e1) {
			throw new DbmsRuntimeException(300L, new String[] {text2}, e1);
		} catch (InvalidEscapedCharacterException e1) {
			throw new DbmsRuntimeException(300L, new String[] {text2}, e1);
		} catch (MissingEscapedCharacterException e1) {
			throw new DbmsRuntimeException(300L, new String[] {text2}, e1);
		}
	}

	static {
		// Fills factoriesByType; it must run before any dispatch method reads the map.
		final HashMap hashMap = MyHashMap.createMap(
			new MyReadOnlyEntry(
				TYPENAMES.RELATION_I,
				RelationLiteralFactory.getInstance()),
			new MyReadOnlyEntry(
				TYPENAMES.TUPLE_I,
				TupleExpressionFactory.getInstance()));
		factoriesByType = new MyReadOnlyMap(hashMap);
	}

	/**
	 * Looks up the factory for the type name, falling back to PossRepSelectorParser, and builds
	 * the node from the name.
	 */
	static BaseExpression dispatchCreate(NameIdentifier typeName, String text2, String text3, String text, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean allowNameEvaluation, Transaction transaction, boolean useLetOnly) {
		ExpressionFactory2 factory = (ExpressionFactory2) factoriesByType.get(typeName);
		if (factory == null) {
			factory = PossRepSelectorParser.getInstance();
		}
		return factory.createFromName(typeName, text2, text3, text, targetRelvarName, context, variables, allowNameEvaluation, transaction, useLetOnly);
	}

	/**
	 * Same fallback as dispatchCreate, but the factory also receives the expected type.
	 */
	static BaseExpression dispatchCreateTyped(NameIdentifier typeName, String text2, String text3, String text, TypeDeclaration type, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean allowNameEvaluation, Transaction transaction, boolean useLetOnly) {
		ExpressionFactory2 factory = (ExpressionFactory2) factoriesByType.get(typeName);
		if (factory == null) {
			factory = PossRepSelectorParser.getInstance();
		}
		return factory.createFromTypedName(typeName, text2, text3, text, type, targetRelvarName, context, variables, allowNameEvaluation, transaction, useLetOnly);
	}

	/**
	 * Same fallback, keyed by the declaration's type name, and built from the declaration itself.
	 */
	static BaseExpression dispatchByType(TypeDeclaration type, String text2, String text3, String text, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean allowNameEvaluation, Transaction transaction, boolean useLetOnly) {
		ExpressionFactory2 factory = (ExpressionFactory2) factoriesByType.get(type.getTypeNameIdentifier());
		if (factory == null) {
			factory = PossRepSelectorParser.getInstance();
		}
		return factory.createFromTypeDeclaration(type, text2, text3, text, targetRelvarName, context, variables, allowNameEvaluation, transaction, useLetOnly);
	}

	/**
	 * Trimmed expression text. It also serves as the SP_EXPRESSION parameter in getRelationBuffer.
	 */
	String text;

	/**
	 * Null until getReturnTypeDeclaration computes it, unless the constructor was given a value.
	 */
	private TypeDeclaration returnType;
	private AbstractTypeImplementation_V0105 typeImplementation;

	/**
	 * text must not be null, because it is trimmed here. A null returnType defers the type to
	 * createReturnType.
	 */
	BaseExpression(String text, TypeDeclaration returnType) {
		super();
		this.text = text.trim();
		this.returnType = returnType;
	}

	abstract void applyTo(ConditionMap conditionMap, Transaction transaction) throws ServerException;

	abstract void collectNames(Set set);

	abstract void collectRelVarNames(Set set);

	abstract Collection computeKeyDefs(Transaction transaction);

	abstract TypeDeclaration createReturnType();

	abstract ValueBuffer evaluate(Transaction globalTransaction, Map valueMap);

	abstract void addToIndex(ExpressionContext index, Set recalculatingAttributes);

	abstract void setRelVarAccess(HashMap conditionParams, boolean send_timings);

	abstract void resolveVariables(HashMap conditionParams);

	abstract void prepareRelVars(HashMap conditionParams);

	abstract void bindParameters(Map valueMap);

	abstract FrequencySample lookupRelation(NameIdentifier relvarname, Transaction transaction) throws NotFoundException;

	abstract String renderDbms() throws UnknownAttributeException;

	abstract String renderDbmsAlt() throws UnknownAttributeException;

	abstract long count(Transaction transaction);

	/**
	 * Evaluates the shared referenced-vars expression with SP_EXPRESSION bound to this node's
	 * text. The resulting relation is kept for later calls, whatever transaction they pass.
	 */
	final RelationBuffer getRelationBuffer(Transaction transaction) {
		if (relationBuffer == null) {
			final Map valueMap = new HashMap();
			valueMap.put("SP_EXPRESSION", DbmsStringImplementation.getValueBuffer(text));
			relationBuffer = (RelationBuffer) 
				getReferencedVarsExpression(transaction).evaluate(
					transaction,
					valueMap);
		}
		return relationBuffer;
	}

	final String getExpressionText() {
		return text;
	}

	/**
	 * Null means not yet computed.
	 */
	Collection cachedKeyDefs;

	/**
	 * Cached after the first call whatever the transaction. A null result from computeKeyDefs is
	 * not cached and is recomputed on the next call.
	 */
	Collection getKeyDefs(Transaction transaction) {
		final Collection result;
		if (cachedKeyDefs != null) {
			result = cachedKeyDefs;
		} else {
			cachedKeyDefs = result = computeKeyDefs(transaction);
		}
		return result;
	}

	private ExpressionContext headingIndex;

	/**
	 * Requires a non-scalar return type, because the cast throws ClassCastException otherwise. The
	 * index is built from the heading once and reused.
	 */
	final ExpressionContext getHeadingIndex() {
		final ExpressionContext result;
		if (headingIndex != null) {
			result = headingIndex;
		} else {
			headingIndex = result = new HeadingResolver(((NonScalarTypeDeclaration)getReturnTypeDeclaration()).getHeading());
		}
		return result;
	}

	abstract TupleMembershipCheck openCursor(Transaction transaction);

	/**
	 * Scalar results compile directly. Non-scalar results compile over every attribute of the
	 * heading, with an empty condition map that is used alone and the set-based collection policy.
	 * A ServerException here yields a DummyRelationSource.
	 */
	final CompiledExpression compileValue(Transaction transaction) {
		if (getReturnTypeDeclaration().isScalar()) {
			return compileScalar(transaction);
		} else {
			try {
				return
					compileAttributes(
						((NonScalarTypeDeclaration)getReturnTypeDeclaration()).getHeading().getAttributeNameIdentifiers(),
						new ConditionMap(),
						true,
						transaction,
						CollectionFactory.SET_BASED
					);
			} catch (ServerException e) {
				return new DummyRelationSource();
			}
		}
	}

	abstract CompiledExpression compileAttributes(Set attrset, ConditionMap suppliedConditions, boolean useSuppliedConditionsOnly, Transaction transaction, CollectionFactory policy) throws ServerException;

	abstract CompiledExpression compileScalar(Transaction transaction);

	abstract String renderText(Transaction transaction);

	/**
	 * A null from createReturnType is not cached, so it is computed again on the next call.
	 */
	final TypeDeclaration getReturnTypeDeclaration() {
		final TypeDeclaration result;
		if (returnType == null) {
			returnType = result = createReturnType();
		} else {
			result = returnType;
		}
		return result;
	}

	/**
	 * The implementation is looked up by the return type's name string. A null result is not
	 * cached and is looked up again on the next call.
	 */
	final AbstractTypeImplementation_V0105 getReturnTypeImplementation() {
		final AbstractTypeImplementation_V0105 result;
		if (typeImplementation == null) {
			typeImplementation = result = TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(
				NameIdentifier.get(
					getReturnTypeDeclaration().getTypeNameIdentifier().getString()));
		} else {
			result = typeImplementation;
		}
		return result;
	}

	abstract boolean canUseIndex(ExpressionContext index);

	abstract boolean isNonDeterministic();

	abstract boolean canEvaluateWith(Transaction transaction);

	abstract boolean isLiteral();

	abstract void collectReferencedVars(Set addTo);

	/**
	 * Returns the same trimmed text as getExpressionText.
	 */
	@Override
	public String toString() {
		return text;
	}

}
