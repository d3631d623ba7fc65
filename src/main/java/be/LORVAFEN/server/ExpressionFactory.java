package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TypeDeclaration;

import java.util.HashMap;

/**
 * Builds expressions from text. The two overloads differ only in the extra TypeDeclaration
 * argument.
 */
abstract class ExpressionFactory
{
	/**
	 * Creates an expression from its text.
	 */
	abstract BaseExpression createExpression(String aTransientExpressionText, String aCharSubset, NameIdentifier aCharSuperset, ContextChain aSession, HashMap aMessageExpressionsCursor, boolean aParsingForStoredExpression, Transaction anEvaluationContext, boolean trueValueExpected);

	/**
	 * Creates an expression from its text, using the given type declaration.
	 */
	abstract BaseExpression createExpression(String aTransientExpressionText, String aCharSubset, TypeDeclaration cursor, NameIdentifier aCharSuperset, ContextChain aSession, HashMap aMessageExpressionsCursor, boolean aParsingForStoredExpression, Transaction anEvaluationContext, boolean trueValueExpected);
}
