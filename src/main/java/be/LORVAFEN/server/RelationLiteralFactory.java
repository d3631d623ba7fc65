/*
 * Turns the text inside a RELATION selector into a RelationValueSelector, picking one of two
 * constructor forms: one is given a heading, and the other gets its heading from the tuples.
 * headingAndBody first decides whether the text is split into HEADING and BODY parts.
 * createFromName then uses a parsed HEADING when there is one. createFromTypeDeclaration always
 * takes the expected type's heading, and createFromTypedName just hands its arguments on to it.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds relation selectors: RELATION(HEADING(A(INT)...)BODY(TUPLE(...)...)), or
 * RELATION(TUPLE(...)TUPLE(...)) whose heading comes from its tuples. Where a relation type is
 * expected, the heading is that of the expected type and only the body is read.
 * Stateless singleton; obtain it through getInstance.
 */
final class RelationLiteralFactory extends ExpressionFactory2 {

	private static final String HEADING = "HEADING";
	private static final String BODY = "BODY";

	private static final RelationLiteralFactory INSTANCE = new RelationLiteralFactory();

	static RelationLiteralFactory getInstance() {
		return INSTANCE;
	}

	private RelationLiteralFactory() {
		// purposely left blank
	}

	/**
	 * Splits HEADING(...)BODY(...) into its parts; any other text gives null (a plain tuple
	 * list). Malformed text gives 300.
	 */
	private static Map headingAndBody(String content) {
		final String text = content.trim();
		// The prefix test ignores case, so "heading(A(INT))body(...)" is split, while
		// "TUPLE(...)TUPLE(...)" returns null here and is read as a plain tuple list.
		if (!text.toUpperCase().startsWith(HEADING) && !text.toUpperCase().startsWith(BODY)) {
			return null;
		}
		try {
			final Map parts = BracketParser.createHashMapWithMandatoryValuesFromEscaped(text);
			final Map result = new HashMap();
			// Keys are trimmed and upper-cased so they match the HEADING and BODY constants
			// whatever their case; the values are kept as parsed.
			for (Object o : parts.entrySet()) {
				final Map.Entry entry = (Map.Entry) o;
				result.put(((String) entry.getKey()).trim().toUpperCase(), entry.getValue());
			}
			return result;
		} catch (NoClosingBracketException | InvalidEscapedCharacterException | MissingEscapedCharacterException
				| NoValueCorrespondingToNameException | DuplicateNameException e) {
			// The error shows the content as it was passed in, not the trimmed copy.
			throw new DbmsRuntimeException(300L, new String[] {content}, e);
		}
	}

	private static String bodyOf(Map parts) {
		final String body = (String) parts.get(BODY);
		// A missing BODY part means an empty body, so "HEADING(A(INT))" alone gives a relation
		// with that heading and no tuples.
		return body == null ? "" : body;
	}

	@Override
	BaseExpression createFromName(NameIdentifier typeName, String content, String untrimmedContent, String expressionText,
			NameIdentifier targetRelvarName, ContextChain contextChain, HashMap variables, boolean allowNameEvaluation,
			Transaction transaction, boolean useLetOnly) {
		final Map parts = headingAndBody(content);
		if (parts == null) {
			// The whole content is the tuple list, and the selector derives the heading from those
			// tuples.
			return new RelationValueSelector(content, expressionText, targetRelvarName, contextChain, variables, allowNameEvaluation,
					transaction, useLetOnly);
		}
		if (parts.containsKey(HEADING)) {
			// A HEADING part, if present, wins over any heading the tuples could give.
			final Heading heading = HeadingParser.parseHeading((String) parts.get(HEADING), transaction, false);
			return new RelationValueSelector(heading, bodyOf(parts), expressionText, targetRelvarName, contextChain, variables,
					allowNameEvaluation, transaction, useLetOnly);
		}
		// Only a BODY part was given, so its text goes to the same constructor as a plain tuple
		// list, and the heading comes from its tuples.
		return new RelationValueSelector(bodyOf(parts), expressionText, targetRelvarName, contextChain, variables, allowNameEvaluation,
				transaction, useLetOnly);
	}

	@Override
	BaseExpression createFromTypedName(NameIdentifier typeName, String content, String untrimmedContent,
			String expressionText, TypeDeclaration expectedType, NameIdentifier targetRelvarName, ContextChain contextChain,
			HashMap variables, boolean allowNameEvaluation, Transaction transaction, boolean useLetOnly) {
		// The type name is not consulted; the expected type alone fixes the heading.
		return createFromTypeDeclaration(expectedType, content, untrimmedContent, expressionText, targetRelvarName, contextChain,
				variables, allowNameEvaluation, transaction, useLetOnly);
	}

	/**
	 * The heading is the expected one; a HEADING part, if given, is not read.
	 */
	@Override
	BaseExpression createFromTypeDeclaration(TypeDeclaration expectedType, String content, String untrimmedContent,
			String expressionText, NameIdentifier targetRelvarName, ContextChain contextChain, HashMap variables,
			boolean allowNameEvaluation, Transaction transaction, boolean useLetOnly) {
		final Map parts = headingAndBody(content);
		// Unsplit content is all body, e.g. "TUPLE(A(1))TUPLE(A(2))" is read as two tuples of the
		// expected heading.
		final String body = parts == null ? content : bodyOf(parts);
		// The expected type must be a NonScalarTypeDeclaration, otherwise this cast fails.
		return new RelationValueSelector(((NonScalarTypeDeclaration) expectedType).getHeading(), body, expressionText,
				targetRelvarName, contextChain, variables, allowNameEvaluation, transaction, useLetOnly);
	}

}
