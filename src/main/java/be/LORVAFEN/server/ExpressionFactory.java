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
	abstract BaseExpression createExpression(String argumentsText, String expressionText, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean allowNameEvaluation, Transaction transaction, boolean useLetOnly);

	/**
	 * Creates an expression from its text, using the given type declaration.
	 */
	abstract BaseExpression createExpression(String argumentsText, String expressionText, TypeDeclaration type, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean allowNameEvaluation, Transaction transaction, boolean useLetOnly);
}
