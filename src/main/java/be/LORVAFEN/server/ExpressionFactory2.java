/*
 * Abstract factory with three ways to build a BaseExpression from text: from a type declaration,
 * from a type name, or from a type name plus a cast type. All three take the same parsing inputs:
 * trimmed and untrimmed content, the full expression text, the target relvar name, the enclosing
 * context chain, variables, whether names may be evaluated, the transaction, and a let-only flag.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TypeDeclaration;

import java.util.HashMap;

abstract class ExpressionFactory2 {

	abstract BaseExpression createFromTypeDeclaration(
		TypeDeclaration type,
		String a_content, String a_untrimmedContent, String a_expressionText,
		NameIdentifier a_targetRelvarName, ContextChain a_enclosingContext,
		HashMap a_variables, boolean a_allowNameEvaluation,
		Transaction a_evaluationContext, boolean a_useLetOnly);

	abstract BaseExpression createFromName(
		NameIdentifier a_createType,
		String a_content, String a_untrimmedContent, String a_expressionText,
		NameIdentifier a_targetRelvarName, ContextChain a_enclosingContext,
		HashMap a_variables, boolean a_allowNameEvaluation,
		Transaction a_evaluationContext, boolean a_useLetOnly);

	abstract BaseExpression createFromTypedName(
		NameIdentifier a_createType, String a_content, String a_untrimmedContent, String a_expressionText,
		TypeDeclaration a_castType, NameIdentifier a_targetRelvarName,
		ContextChain a_enclosingContext, HashMap a_variables, boolean a_allowNameEvaluation,
		Transaction a_evaluationContext, boolean a_useLetOnly);
}
