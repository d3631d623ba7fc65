/*
 * A relvar whose body is an expression rather than stored data. The constructor takes the name,
 * text, heading and key definitions from the expression; when the expression is literal, it is
 * evaluated once and the value is kept. With a kept value, the four preparation hooks (relvar
 * access, variables, parameters, relvar preparation) skip the expression. Size estimates,
 * descriptions, compilation, attribute collection and lookups are passed straight to the
 * expression.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A relation variable that is a real expression, not a relvar name defined earlier. It corresponds
 * to an Expression plus a heading and a list of keys.
 */
final class LiteralExpression extends Relvar {
	private BaseExpression expression;

	private ValueBuffer literalValue;

	/* Create a relvar corresponding to a single expression */
	LiteralExpression(ScalarValueBuffer a_name, BaseExpression anExpression, List aKeySet, Transaction a_context) {
		// The heading cast requires the expression's return type to be nonscalar; a scalar
		// expression throws ClassCastException here.
		super(
			NameIdentifier.get(a_name),
			anExpression.renderText(a_context),
			((NonScalarTypeDeclaration)anExpression.getReturnTypeDeclaration()).getHeading(),
			aKeySet,
			new LinkedList(anExpression.getKeyDefs(a_context)));
		expression = anExpression;
		if (expression.isLiteral()) {
			// Evaluated at construction with no bindings, so a literal needs none.
			literalValue = expression.evaluate(a_context, null);
		}
	}

	@Override
	final void setRelVarAccess(HashMap a_map) {
		// A kept literal value needs no relvar access, so the expression is not walked.
		if (literalValue == null)
			expression.setRelVarAccess(a_map, true);
	}

	@Override
	final void resolveVariables(HashMap a_map) {
		if (literalValue == null)
			expression.resolveVariables(a_map);
	}

	@Override
	final void bindParameters(Map a_list) {
		if (literalValue == null)
			expression.bindParameters(a_list);
	}

	@Override
	final void prepareRelVars(HashMap a_map) {
		if (literalValue == null)
			expression.prepareRelVars(a_map);
	}

	@Override
	final long estimatedSize(Transaction a_context) {
		// The estimate is the expression's count, which may cost an evaluation.
		return expression.count(a_context);
	}

	@Override
	final String describe() throws UnknownAttributeException {
		return expression.renderDbms();
	}

	@Override
	final String describeFull() throws UnknownAttributeException {
		return expression.renderDbmsAlt();
	}

	@Override
	final CompiledExpression compileAttributes(
		Set a_requiredAttributes, ConditionMap a_suppliedConditions,
		boolean a_useSuppliedConditionsOnly, Transaction a_context, CollectionFactory a_collectionFactory) throws ServerException {
		return expression.compileAttributes(a_requiredAttributes, a_suppliedConditions, a_useSuppliedConditionsOnly, a_context, a_collectionFactory);
	}

	final BaseExpression getExpression() {
		return expression;
	}

	/**
	 * Does nothing for an expression.
	 */
	@Override
	final void prepare(Transaction a_context) {
	}

	@Override
	final boolean checkEmpty() {
		// Always reports non-empty without evaluating the expression.
		return false;
	}

	@Override
	boolean isLiteral() {
		// Being literal is decided only by whether a value was kept at construction.
		if (literalValue != null)
			return true;
		else
			return false;
	}

	@Override
	void collectAttributes(Set set) {
		expression.collectRelVarNames(set);
	}

	@Override
	public final FrequencySample findAttribute(NameIdentifier a_name, Transaction a_context)
		throws NotFoundException {
		return expression.lookupRelation(a_name, a_context);
	}
}
