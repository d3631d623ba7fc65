/*
 * Parses a tuple written as attribute name/value pairs and represents it as an expression whose
 * type is TUPLE over a heading. Parsing sorts each attribute's value into one of two maps. A
 * literal is evaluated once into a ValueBuffer, and a dynamic expression is kept for later. Both
 * maps are then held by this expression and, after compileScalar, shared with a TupleEvaluator
 * that merges them at evaluation time. Several traversal methods (name collection, parameter
 * binding, indexing) only forward to the dynamic expressions. An empty interval value found during
 * parsing is reported through EmptyIntervalException, but only after every attribute has been
 * parsed and type-checked.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NmBracketParser;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class TupleExpression extends BaseExpression {

	/**
	 * Attribute NameIdentifier to BaseExpression for each value that is not literal; an empty map
	 * makes the whole tuple literal.
	 */
	private HashMap expressions;
	/**
	 * Attribute NameIdentifier to the ValueBuffer already evaluated for each literal value.
	 */
	private HashMap literalValues;
	/**
	 * Fixed at construction from the dynamic expressions and the construction-time transaction,
	 * then returned by canEvaluateWith.
	 */
	private final boolean dynamic;

	/**
	 * The heading is authoritative: the parsed attribute names must equal its names exactly, and
	 * each value is parsed as that attribute's declared type.
	 */
	static TupleExpression parse(String content, Heading heading, NameIdentifier relVarName,
			ContextChain contextChain, HashMap variables, boolean allowNameEvaluation,
			Transaction transaction, boolean useLetOnly) throws EmptyIntervalException{
		// Per interval-typed attribute, a map of operator implementations by method name, used
		// below to ask whether a literal value is an empty interval.
		MyReadOnlyLinkedHashMap attributeIntervalOperatorImplementations = 
			IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(heading, heading.getAllIntervalTypedAttributeNameIdentifiersList());
		// Single argument list reused for every ISEMPTYINTERVAL call and cleared before each one.
		LinkedList buffers = new LinkedList();
		try {
			Map valueStringsByAttrNameIds = 
				NmBracketParser.createIdentifiersMapFromEscapedString(content, true);

			// Ensure the supplied attribute names are exactly those of the heading
			MyReadOnlySet attrNameIds = heading.getAttributeNameIdentifiers();
			Set valueNameIds = valueStringsByAttrNameIds.keySet();
			// Set equality rejects both missing and extra names; for a heading {A, B}, content
			// that supplies only A, or A, B and C, fails with error 389.
			if (!valueNameIds.equals(attrNameIds))
				throw new DbmsRuntimeException(389L, 
					new Object[] {valueNameIds, attrNameIds, content});
			
			HashMap staticValues = new HashMap();
			HashMap dynamicExpressions = new HashMap();
			Iterator iter = 
				valueStringsByAttrNameIds.entrySet().iterator();
			// Sticky flag that is only ORed into, so the loop still parses and type-checks every
			// attribute before an empty interval is reported.
			boolean anIntervalIsEmpty = false;
			while (iter.hasNext()) {
				Map.Entry mapEntry = (Map.Entry)iter.next();
				NameIdentifier nameId = (NameIdentifier)mapEntry.getKey();
				String valueStr = (String)mapEntry.getValue();
				String trimmedValueStr = valueStr.trim();
				TypeDeclaration typeDecl = heading.getTypeDeclarationWithoutException(nameId);
				NameIdentifier ptNameId = typeDecl.getTypeNameIdentifier();
				String ptName = ptNameId.getString();
				BaseExpression expr = null;
				// First attempt parses the raw value text directly as the attribute's type.
				try {
					expr = BaseExpression.fromTextTyped(
						valueStr,
						typeDecl,
						null,
						contextChain,
						variables,
						allowNameEvaluation,
						transaction,
						useLetOnly);
				} catch (DbmsRuntimeException ex) {
					try {
						// Fallback wraps the trimmed value in a call of the type's name; for a
						// value text 5 on an attribute whose type name is T, it parses T(5).
						expr = BaseExpression.dispatchByType(
							typeDecl,
							trimmedValueStr, 
							valueStr,
							ptName + "(" + trimmedValueStr + ")",
							relVarName,
							contextChain,
							variables,
							allowNameEvaluation,
							transaction,
							useLetOnly
							);
					} catch (DbmsRuntimeException ex2) {
						// When both attempts fail, error 562 carries the class name and message of
						// each failure, so the user sees why both readings were rejected.
						throw new DbmsRuntimeException(562L,
							new String[]{ trimmedValueStr, ptName, nameId.getString(),
								ex.getClass().getSimpleName(), ex.getMessage(),
								ex2.getClass().getSimpleName(), ex2.getMessage() });
					}
				}
				TypeDeclaration exprTD = expr.getReturnTypeDeclaration();
				// Even a successful parse can yield a different type, so the result must still
				// match the attribute's declared type.
				if (!exprTD.matchesExpectedTypeDeclaration(typeDecl))
					throw new DbmsRuntimeException(559L,
						new String[] {
								exprTD.getTypeNameIdentifier().getString(),
								trimmedValueStr,
								nameId.getString(),
								ptName,
								heading.toString()});
				if (expr.isLiteral()) {
					CompiledExpression cExpr = expr.compileValue(transaction);
					// Literal values need no variables, so they are evaluated once here with a
					// null variable map instead of on every tuple evaluation.
					ValueBuffer eValue = cExpr.evaluate(transaction, null);
					boolean attrValueIntervalIsEmpty = false;
					// Are we dealing with an interval typed attribute value?
					if (attributeIntervalOperatorImplementations.containsKey(nameId)) {
						// If so, record whether its value is an empty interval
						Map operatorImplementationsByMethodNames = 
							(Map)attributeIntervalOperatorImplementations.get(nameId);
						OperatorImplementation_V0104 opImpl = 
							(OperatorImplementation_V0104)operatorImplementationsByMethodNames.get("ISEMPTYINTERVAL");
						buffers.clear();
						buffers.add(eValue);
						attrValueIntervalIsEmpty = 
							DbmsBooleanImplementation.getJavaBoolean(opImpl.executeOperator(buffers));
						anIntervalIsEmpty |= attrValueIntervalIsEmpty;
					}
					staticValues.put(nameId, eValue);
				}
				else
					dynamicExpressions.put(nameId, expr);
			}
			// The expression is built before the empty-interval check, so construction runs even
			// when the call then ends in EmptyIntervalException.
			TupleExpression result = new TupleExpression(content, dynamicExpressions, staticValues, heading, transaction);
			if (anIntervalIsEmpty) {
				throw new EmptyIntervalException();
			}
			return result;
		} catch (NoClosingBracketException ex) {
			// Every bracket or escape parsing failure is reported as error 300 with the whole
			// content and the cause attached.
			throw new DbmsRuntimeException(300L, 
				new String[]{content}, ex);
		} catch (InvalidEscapedCharacterException ex) {
			throw new DbmsRuntimeException(300L, 
				new String[]{content}, ex);
		} catch (MissingEscapedCharacterException ex) {
			throw new DbmsRuntimeException(300L, 
				new String[]{content}, ex);
		} catch (NoValueCorrespondingToNameException ex) {
			throw new DbmsRuntimeException(300L, 
				new String[]{content}, ex);
		} catch (DuplicateNameException ex) {
			// A repeated attribute name becomes error 186, carrying the name and a dash
			// placeholder.
			throw new DbmsRuntimeException(186L, 
				new String[]{ex.getName(), "-"});
		}
	}
	
	TupleExpression(
		String text,
		HashMap dynamicExpressions,
		HashMap staticValues,
		Heading heading,
		Transaction transaction) {
		// The return type is a TUPLE non-scalar declaration over the supplied heading, so
		// attribute types come from the heading and not from the values.
		super(text, new NonScalarTypeDeclaration(heading, NameIdentifier.get("TUPLE")));
		expressions = dynamicExpressions;
		literalValues = staticValues;
		// Local accumulator that shadows the field until it is assigned after the loop; it becomes
		// true if any dynamic expression reports it can evaluate with this transaction.
		boolean dynamic = false;
		Iterator iter = dynamicExpressions.values().iterator();
		while (iter.hasNext()) {
			BaseExpression expr = (BaseExpression)iter.next();
			dynamic |= expr.canEvaluateWith(transaction);
		}
		this.dynamic = dynamic;
	}

	@Override
	void applyTo(ConditionMap cm, Transaction transaction) {
	}

	@Override
	void collectNames(final Set names) {
		Iterator iter = expressions.values().iterator();
		while (iter.hasNext()) {
			BaseExpression expr = (BaseExpression)iter.next();
			expr.collectNames(names);
		}
	}

	@Override
	void bindParameters(final Map parameters) {
		Iterator iter = expressions.values().iterator();
		while (iter.hasNext()) {
			BaseExpression expr = (BaseExpression)iter.next();
			expr.bindParameters(parameters);
		}
	}

	@Override
	void collectRelVarNames(final Set names) {
		// Adds the type name of every attribute's type implementation, literal attributes
		// included, before adding the names gathered from the dynamic expressions.
		Heading th = ((NonScalarTypeDeclaration)getReturnTypeDeclaration()).getHeading();
		Collection attrDecls = th.getTypeDeclarations();
		TypeImplementationsManager tiMgr = TypeImplementationsManager.getInstance();
		Iterator iter = attrDecls.iterator();
		while (iter.hasNext()) {
			TypeDeclaration declForAttr = (TypeDeclaration)iter.next();
			NameIdentifier typeRegName = declForAttr.getTypeNameIdentifier();
			// Rebuilds a NameIdentifier from the type name's string and looks up its type
			// implementation through the shared manager.
			names.add(tiMgr.getTypeImplementationWithoutException(NameIdentifier.get(typeRegName.getString())).getTypeName());
		}
		iter = expressions.values().iterator();
		while (iter.hasNext()) {
			BaseExpression expr = (BaseExpression)iter.next();
			expr.collectRelVarNames(names);
		}
	}

	@Override
	Collection computeKeyDefs(Transaction transaction) {
		return null;
	}

	@Override
	TypeDeclaration createReturnType() {
		throw new UnsupportedOperationException();
	}

	@Override
	ValueBuffer evaluate(Transaction transaction, Map varValues) {
		// Compiles afresh on every call, so repeated evaluation repeats the compileValue work of
		// each dynamic expression.
		return compileValue(transaction).evaluate(transaction, varValues);
	}

	@Override
	void addToIndex(ExpressionContext context, final Set references) {
		Iterator iter = expressions.values().iterator();
		while (iter.hasNext()) {
			BaseExpression expr = (BaseExpression)iter.next();
			expr.addToIndex(context, references);
		}
	}

	@Override
	void setRelVarAccess(
		HashMap attrNamesUsed,
		boolean isNested) {
		throw new UnsupportedOperationException();
	}

	@Override
	void resolveVariables(HashMap ctxs) {
		throw new UnsupportedOperationException();
	}

	@Override
	void prepareRelVars(HashMap acquiredSnapshots) {
	}

	@Override
	protected void collectReferencedVars(Set refVars) {
	}

	@Override
	FrequencySample lookupRelation(NameIdentifier relVarName, Transaction transaction) {
		return null;
	}

	/**
	 * Returns the internal map itself, so changes made by a caller alter this expression's dynamic
	 * attributes.
	 */
	final HashMap getExpressions() {
		return expressions;
	}

	@Override
	String renderDbms() {
		return null;
	}

	@Override
	String renderDbmsAlt() {
		return null;
	}

	@Override
	long count(Transaction transaction) {
		return 0;
	}

	@Override
	TupleMembershipCheck openCursor(Transaction transaction) {
		return null;
	}

	@Override
	CompiledExpression compileAttributes(Set requiredColnames,
		ConditionMap suppliedConditions,
		boolean useSuppliedConditionsOnly,
		Transaction transaction,
		CollectionFactory clrvFact) {
		// The requested columns, supplied conditions and their flag are not used; a tuple always
		// compiles to the whole tuple.
		return compileScalar(transaction);
	}

	@Override
	CompiledExpression compileScalar(Transaction transaction) {
		// Each dynamic expression is compiled once here, while the literal map is handed over as
		// is; TupleEvaluator copies it on every evaluation.
		CompiledExpression cExpr = null;
		Map cExprs = new HashMap();
		Iterator iter = expressions.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry expr = (Map.Entry)iter.next();
			cExpr = ((BaseExpression)expr.getValue()).compileValue(transaction);
			cExprs.put(expr.getKey(),cExpr);
		}
		return new TupleEvaluator(literalValues, cExprs);
	}

	@Override
	String renderText(Transaction transaction) {
		return null;
	}

	@Override
	boolean canUseIndex(ExpressionContext ctx) {
		// True if at least one dynamic expression can use the index; the non-short-circuit OR
		// still asks every expression.
		boolean result = false;
		Iterator iter = expressions.values().iterator();
		while (iter.hasNext()) {
			BaseExpression expr = (BaseExpression)iter.next();
			result = result | expr.canUseIndex(ctx);
		}
		return result;
	}

	@Override
	boolean isNonDeterministic() {
		// A tuple is non-deterministic as soon as any dynamic attribute expression is; literal
		// values never contribute.
		boolean result = false;
		Iterator iter = expressions.values().iterator();
		while (iter.hasNext()) {
			BaseExpression expr = (BaseExpression)iter.next();
			result = result | expr.isNonDeterministic();
		}
		return result;
	}

	@Override
	boolean isLiteral() {
		// Literal only when no attribute needed a dynamic expression, meaning every value was
		// already evaluated during parsing.
		if (expressions.size() == 0)
			return true;
		else
			return false;
	}
	
	@Override
	boolean canEvaluateWith(Transaction transaction) {
		return this.dynamic;
	}
}
