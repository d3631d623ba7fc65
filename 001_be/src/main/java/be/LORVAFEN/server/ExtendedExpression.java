/*
 * Implements an extension of a nested relational expression. buildFromSpec parses a spec of new
 * attribute names and their expressions once, and fills the expressions map, the flags and the
 * result heading that every later method reads. Binding and restriction are passed down to the
 * nested expression, with prepared extension expressions added on top. The forward and reverse
 * methods emit textual EXTEND rewrites, and the shape of that text depends on whether any
 * extension refers to the nested view. The volatility check runs before either rewrite is built.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoOpeningBracketException;
import be.LORVAFEN.util.MyString;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class ExtendedExpression extends Expression {
	private boolean isDeterministic;
	private boolean needsSemijoin;
	private boolean hasVolatile;
	/**
	 * Maps each new attribute name to its parsed expression. It is null until buildFromSpec runs,
	 * so every other method depends on that call having happened first.
	 */
	private IntersectableHashMap expressions;
	private Heading2 resultHeading;
	/**
	 * Holds the trimmed spec with redundant outer brackets removed, pasted verbatim into the
	 * generated EXTEND texts.
	 */
	private String extensionSpec;

	ExtendedExpression(String aName, String anExpr, Transaction transaction,
			Scope nameSpace, IntersectableHashMap bindings, StringInterner interner,
			boolean dropUnknownAttributeErrors) {
		super(aName, anExpr, transaction, TypeRegistry.getInstance(),
				nameSpace, bindings, interner, dropUnknownAttributeErrors);
	}

	/**
	 * Throws ViolationException naming the first volatile extension expression found. The catch
	 * passes that exception, and any other throwable, on unchanged through sneakyThrow.
	 */
	private void checkNoErrors() {
		try {
			for (Iterator i = expressions.values().iterator(); i.hasNext();) {
				Expression3 expression3 = (Expression3) i.next();
				if (expression3.isVolatile()) {
					throw new ViolationException(expression3.getExpressionText());
				}
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	void collectAttributes(Set in) {
		collectOwnAttributes(in);
		for (Iterator strIt = expressions.values().iterator(); strIt.hasNext();) {
			Expression3 expression3 = (Expression3) strIt.next();
			expression3.addReferencedAttributes(in);
		}
	}

	/**
	 * Parses the spec into name and expression pairs, rejects names already in the nested heading,
	 * and builds the result heading as the nested attributes plus one per extension. Bracket and
	 * escape errors become error 300 with the spec. A name repeated inside the spec becomes error
	 * 186 with that name and the owner's name.
	 */
	@Override
	PredicateInfo buildFromSpec(String aSpec, Transaction transaction,
			IntersectableHashMap bindings, StringInterner interner,
			boolean dropUnknownAttributeErrors) {
		expressions = new IntersectableHashMap();
		RelationOperator nestedExpression = getNestedExpression();
		Heading2 sourceHeading = nestedExpression.getHeading();
		String spec = aSpec.trim();
		spec = BracketParser.removeSuperfluousOuterBrackets(spec);
		extensionSpec = spec;
		HashMap exMap;
		try {
			exMap = BracketParser.createMapWithMandatoryValuesFromEscaped(spec);
		} catch (NoClosingBracketException e) {
			throw new DbmsRuntimeException(300, new String[]{spec}, e);
		} catch (InvalidEscapedCharacterException e) {
			throw new DbmsRuntimeException(300, new String[]{spec}, e);
		} catch (MissingEscapedCharacterException e) {
			throw new DbmsRuntimeException(300, new String[]{spec}, e);
		} catch (DuplicateNameException e) {
			throw new DbmsRuntimeException(186, new String[]{e.getName(), getOwner().getName()});
		} catch (NoOpeningBracketException e) {
			throw new DbmsRuntimeException(300, new String[]{spec}, e);
		}
		// The flags are reset before accumulating. hasVolatile and needsSemijoin become true if
		// any extension sets them, and isDeterministic stays true only if all extensions are
		// deterministic.
		hasVolatile = false;
		needsSemijoin = false;
		isDeterministic = true;
		for (Iterator i = exMap.entrySet().iterator(); i.hasNext();) {
			Map.Entry exPair = (Map.Entry) i.next();
			String attrName = interner.getName((String) exPair.getKey());
			// If getAttribute succeeds, the name clashes with a nested attribute and error 186 is
			// thrown. Only NotFoundException leads on to building the expression.
			try {
				sourceHeading.getAttribute(attrName);
				throw new DbmsRuntimeException(186, new String[]{attrName, getOwner().getName()});
			} catch (NotFoundException e2) {
				String anExpr = ((String) exPair.getValue()).trim();
				// Each expression is resolved in a scope layered over the nested view, so it can
				// refer to nested attributes.
				Expression3 expr = Expression3.create(
						anExpr, transaction,
						new Scope(getScope(), nestedExpression.getView()), bindings,
						interner, dropUnknownAttributeErrors);
				expressions.put(attrName, expr);
				hasVolatile = hasVolatile | expr.isVolatile();
				needsSemijoin |= expr.dependsOn(nestedExpression.getView());
				isDeterministic &= expr.isDeterministic();
			}
		}
		Set newAttrs = new HashSet();
		for (Iterator i = sourceHeading.values().iterator(); i.hasNext();) {
			newAttrs.add((Attribute) i.next());
		}
		for (Iterator i = expressions.entrySet().iterator(); i.hasNext();) {
			Map.Entry mapEntry = (Map.Entry) i.next();
			TypedValue id = ServerEngine.names
					.define((String) mapEntry.getKey());
			Expression3 e = (Expression3) mapEntry.getValue();
			AbstractDataType type = e.getType();
			// A scalar result becomes a Component with the type's default. Any other type is
			// treated as a relation-valued expression and becomes a ComputedAttribute built from
			// its heading, predicate and attribute list.
			if (type.isScalar()) {
				Component attr = new Component(id,type,type.getDefault());
				newAttrs.add(attr);
			} else {
				RelationOperator e2 = (RelationOperator) e;
				ComputedAttribute attr = new ComputedAttribute(id,
						e2.getHeading(), e2.getPredicate(), e2.getAttributeList());
				newAttrs.add(attr);
			}
		}
		resultHeading = new Heading2(newAttrs);
		return new PredicateInfo(resultHeading, nestedExpression.getPredicate(),
				nestedExpression.getAttributeList());
	}

	/**
	 * Valid only when every extension expression is deterministic; an empty spec leaves this true.
	 */
	@Override
	boolean isValid() {
		return isDeterministic;
	}

	@Override
	boolean hasSemijoinPart() {
		// Reports whether the rewrites semijoin against the nested view.
		return needsSemijoin;
	}

	/**
	 * With view-dependent extensions, the bindings are pushed through the nested expression in
	 * both directions. Otherwise only the reverse direction is passed down.
	 */
	@Override
	void applyBindingsReversed(HashMap bindings) {
		if (needsSemijoin) {
			getNestedExpression().applyBindings(bindings, true);
		}
		getNestedExpression().applyBindingsReversed(bindings);
	}

	/**
	 * Mirrors applyBindingsReversed, but the nested expression is always asked to remove
	 * duplicates, whatever removeDups says.
	 */
	@Override
	void applyBindings(HashMap bindings, boolean removeDups) {
		if (needsSemijoin) {
			getNestedExpression().applyBindingsReversed(bindings);
		}
		getNestedExpression().applyBindings(bindings, true);
	}

	@Override
	void collectBindings(Map out) {
		collectOwnBindings(out);
		for (Iterator i = expressions.values().iterator(); i.hasNext();) {
			Expression3 expr = (Expression3) i.next();
			expr.addBindings(out);
		}
	}

	@Override
	void applyDefaults(HashMap defaults) {
		getNestedExpression().applyDefaults(defaults);
	}

	/**
	 * Attributes produced by this extension have no operand underneath, so they report
	 * NotFoundException. Every other name is looked up in the nested expression.
	 */
	@Override
	Relation2 getOperand(String attrName) throws NotFoundException {
		if (expressions.containsKey(attrName)) {
			throw new NotFoundException();
		}
		return getNestedExpression().getOperand(attrName);
	}

	/**
	 * Without view-dependent extensions the text is EXTEND(S,spec), where S is the schema name.
	 * Otherwise, take nested text N, source R and L for the CSV list of nested attribute names.
	 * The result is then
	 * MINUS(EXTEND(SEMIJOIN(N,PROJECT(UNION(R,S),(L))),spec),EXTEND(UNION(MINUS(N,S),R),spec)).
	 */
	@Override
	String getForwardExpression() {
		checkNoErrors();
		RelationOperator nestedOp = getNestedExpression();
		String schemaName = nestedOp.getSchemaName();
		if (needsSemijoin) {
			String attrString = MyString.asCSV(nestedOp.getHeading().getAttributeNames());
			String sourceName = nestedOp.getSourceName();
			String semi = "SEMIJOIN(" + nestedOp.getExpressionText() + ","
					+ "PROJECT(UNION(" + sourceName + "," + schemaName + "),("
					+ attrString + ")))";
			String firstPart = "EXTEND(" + semi + "," + extensionSpec + ")";
			String secondPart = "EXTEND(UNION(MINUS("
					+ nestedOp.getExpressionText() + "," + schemaName + ")," + sourceName
					+ ")," + extensionSpec + ")";
			return "MINUS(" + firstPart + "," + secondPart + ")";
		}
		return "EXTEND(" + schemaName + "," + extensionSpec + ")";
	}

	/**
	 * Swaps roles with the forward text. The plain case extends the source name. The
	 * view-dependent case uses JOIN where the forward text uses SEMIJOIN and puts the UNION/MINUS
	 * part first, giving MINUS(EXTEND(UNION(MINUS(J,S),R),spec),EXTEND(J,spec)), where J is the
	 * JOIN text.
	 */
	@Override
	String getReverseExpression() {
		checkNoErrors();
		RelationOperator e = getNestedExpression();
		String sourceName = getNestedExpression().getSourceName();
		if (needsSemijoin) {
			String attrString = MyString.asCSV(e.getHeading().getAttributeNames());
			String schemaName = e.getSchemaName();
			String join = "JOIN(" + e.getExpressionText() + ","
					+ "PROJECT(UNION(" + sourceName + "," + schemaName + "),("
					+ attrString + ")))";
			String firstPart = "EXTEND(UNION(MINUS(" + join + ","
					+ schemaName + ")," + sourceName + ")," + extensionSpec + ")";
			String secondPart = "EXTEND(" + join + "," + extensionSpec + ")";
			return "MINUS(" + firstPart + "," + secondPart + ")";
		}
		return "EXTEND(" + sourceName + "," + extensionSpec + ")";
	}

	@Override
	long getRank() {
		// Extension adds no rows, so the rank is the nested row count.
		return getNestedExpression().getRowCount();
	}

	/**
	 * Prepares each extension expression for the transaction and hands them, keyed by attribute
	 * name, to a RestrictingFilter over the nested selection and view.
	 */
	@Override
	Filter bind(Transaction transaction) {
		IntersectableHashMap tupleBuilder = new IntersectableHashMap();
		for (Iterator i = expressions.entrySet().iterator(); i.hasNext();) {
			Map.Entry exPair = (Map.Entry) i.next();
			String attrName = (String) exPair.getKey();
			Expression3 expr = (Expression3) exPair.getValue();
			tupleBuilder.put(attrName, expr.prepare(transaction));
		}
		return new RestrictingFilter(tupleBuilder, resultHeading,
				getNestedExpression().buildSelection(transaction), getNestedExpression()
				.getView());
	}

	/**
	 * Takes extensions X and Y with attrsRequired {A, X}, where A is a nested attribute. Only X is
	 * prepared, and the nested expression is restricted to A plus whatever X reads from the view.
	 * The result is then wrapped in a RenamedRelation. If no extension is required, the nested
	 * operator is returned directly.
	 */
	@Override
	Operator2 restrictTo(Set attrsRequired, AttributeSet importantAttributes,
			boolean dropDuplicates, Transaction transaction,
			RelationFactory resolver) throws ConstraintViolationException2 {
		RelationOperator nestedExpression = getNestedExpression();
		// Extension names are removed from the important attributes because the nested expression
		// cannot supply them.
		AttributeSet myAttributes = importantAttributes.minus(expressions.keySet());
		IntersectableHashMap requiredExs = (IntersectableHashMap) expressions.intersect(attrsRequired);
		IntersectableHashMap evalExs = new IntersectableHashMap();
		for (Iterator i = requiredExs.entrySet().iterator(); i.hasNext();) {
			Map.Entry exPair = (Map.Entry) i.next();
			Expression3 e = (Expression3) exPair.getValue();
			evalExs.put(exPair.getKey(), e.prepare(transaction));
		}
		Set neededAttributes = new HashSet();
		for (Iterator i = requiredExs.values().iterator(); i.hasNext();) {
			Expression3 e = (Expression3) i.next();
			e.collectNeededAttributes(nestedExpression.getView(), neededAttributes);
		}
		neededAttributes.addAll(((Heading2) nestedExpression.getHeading()
				.intersect(attrsRequired)).keySet());
		Operator2 op = nestedExpression.restrictTo(
				neededAttributes, myAttributes, dropDuplicates, transaction, resolver);
		if (evalExs.size() > 0) {
			return new RenamedRelation(op, evalExs, resultHeading, resolver,
					attrsRequired, getNestedExpression().getView());
		}
		return op;
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets T be inferred as an unchecked type at the call site, so the
		// original throwable escapes unchanged. The RuntimeException return type only lets callers
		// write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
