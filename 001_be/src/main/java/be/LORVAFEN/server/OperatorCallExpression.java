/*
 * Parses an operator call's argument text into expressions, finds the operator by a signature
 * built from the argument types, and evaluates the call. create consumes the arguments left to
 * right and recurses into nested calls, then drops a double NOT and rewrites NOT over a binary
 * boolean call into its negated form. A call to a deterministic operator with only constant
 * arguments is evaluated once when built; its argument list is then null, which the
 * argument-walking methods treat as the constant case. Calls that return a relation come back
 * wrapped in a RelationWrapper.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.BinaryBooleanOperatorImplementation;
import be.LORVAFEN.typeimplementations.NOT_BOOLEAN;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.NameValueResult;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoOpeningBracketException;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Call an operator with the given arguments
 */
final class OperatorCallExpression extends Expression {

	private LinkedList arguments;
	private TypedValue constantValue;
	private Operator operator;

	static Expression3 create(
			String originalTrace,
			String operatorName,
			String parameters,
			Transaction tx,
			Scope scope,
			IntersectableHashMap parameterScope,		
			NameResolver dnr,
			boolean sameLevel)
	{
		// Builds signature text such as NAME(kind1;kind2): the resolved operator name, then each
		// argument's type kind joined by semicolons. This text is the key for the operator lookup
		// below.
		String expressionText = dnr.getName(operatorName) + "(";

		String parms = parameters;
		String sep = "";

		LinkedList exps = new LinkedList();

		// Each pass consumes one argument from the front of parms. For "a, f(b, c)", the first
		// pass takes the simple argument "a" because the comma (index 1) comes before the bracket
		// (index 4). The second pass sees the bracket first and reads f as a nested call.
		while (parms.length() > 0) {
			// Look for the first opening bracket
			int bracketIndex = parms.indexOf('(');

			// Look for the first comma
			int commaIndex = parms.indexOf(',');

			// There is no bracket at all, or the bracket appears after a comma
			// (so a comma is the next point at which to look)
			// Note that there can either be no comma, or the comma can appear 
			// after a bracket
			if ((bracketIndex == -1) || ((commaIndex > -1) && (commaIndex < bracketIndex))) {
				// Case 1. A simple argument, ending at the next comma or at the end
				String argument;
				if (commaIndex > -1) {
					// The argument is everything left of the comma
					argument = parms.substring(0, commaIndex).trim();
					parms = parms.substring(commaIndex + 1);
				}
				else {
					// No comma left: this is the last argument
					argument = parms.trim();
					parms = "";
				}
				
				Expression3 exp3 = Expression3.parse(
						argument, 
						tx, 
						scope, 
						parameterScope, 
						dnr, 
						sameLevel);
				
				exps.add(exp3);
				
				// The type kind comes from the parsed argument's scope, so the signature reflects
				// argument types rather than argument text.
				expressionText += sep + exp3.getScope().getTypeKind();
				sep = ";";
			}
			else {
				//Case 2. Comma found after next opening bracket
				String an;
				String av;
				try {
					// Splits off the call name and its bracketed value starting at position 0;
					// getNextParsePos marks where the rest of parms begins.
					NameValueResult res = BracketParser.getNameAndMandatoryValueFromNonEscaped(parms, 0);	
					an = res.getNameValuePair().getName();
					av = res.getNameValuePair().getValue();
	
					parms = parms.substring(res.getNextParsePos()).trim();
				}
				catch (NoOpeningBracketException nob) {
					// No opening bracket found, impossible
					throw new ExecutionException(nob);
				}
				catch (NoClosingBracketException ncb) {
					// Opening bracket found, but no closing bracket
					throw new DbmsException(300L, new String [] { originalTrace });
				}
					
				// After a nested call, only an empty remainder or a comma may follow; anything
				// else, as in "f(x) g", raises DbmsException 252 naming the call.
				if (parms.length() > 0) {
					if (parms.startsWith(",")) {
						parms = parms.substring(1).trim();
					}
					else {
						// Something follows, but not a comma. This isn't right.
						throw new DbmsException(252L, new String [] { an });
					}
				}
				
				// Parse the nested call (may be recursive)
				Expression3 exp3 = Expression3.parseCall(
						an, 
						av.trim(), 
						an + '(' + av + ')', 
						tx, 
						scope, 
						parameterScope, 
						dnr, 
						av, 
						sameLevel);

				exps.add(exp3);
				
				// Add the argument's type to the signature
				expressionText += sep + exp3.getScope().getTypeKind();
				sep = ";";
			}
		}

		expressionText += ")";

		Operator op;
		
		try {
			// With sameLevel the signature is looked up in the transaction; otherwise it passes
			// through dnr again and is looked up engine-wide. Any miss becomes DbmsException 253
			// carrying the signature.
			if (sameLevel) {
				op = tx.findOperator(expressionText);
			}
			else {
				op = ServerEngine.getOperator(
						dnr.getName(expressionText), 
						tx);
			}
		}
		catch (NotFoundException efe2) {
			throw new DbmsException(253L, new String [] {expressionText}, efe2);
		}

		// Check for NOT(NOT(XXX)), which can be removed completely
		if (op.getOperatorImplementation() instanceof NOT_BOOLEAN) {
			Expression3 exp1 = (Expression3) exps.get(0);

			// A constant call has no argument list left, so only a non-constant inner call can be
			// inspected and rewritten.
			if (exp1.isConstant() == false) {
				if (exp1 instanceof OperatorCallExpression) {
					Operator op2 = ((OperatorCallExpression) exp1).getOperator();
					Object b2 = op2.getOperatorImplementation();

					if (b2 instanceof NOT_BOOLEAN) {
						LinkedList pl2 = ((OperatorCallExpression) exp1).arguments;
						Expression3 pr = (Expression3) pl2.get(0);

						// NOT(NOT(x)) returns x itself, dropping both calls.
						return pr;
					}
					else if (op2.isBinaryBoolean()) {
						// NOT of a binary boolean call is rewritten to its negated form
						LinkedList pl2 = ((OperatorCallExpression) exp1).arguments;
						Expression3 pl3 = (Expression3) pl2.get(0);
						Expression3 pr = (Expression3) pl2.get(1);

						BinaryBooleanOperatorImplementation b2b = (BinaryBooleanOperatorImplementation) b2; 
						// The inner operator supplies the negated text from its two operands'
						// expression texts. That text is reparsed through create, so the result
						// goes through the same lookup and folding.
						String newExpression = b2b.getNegated(pl3.getExpressionText(), pr.getExpressionText());

						try {
							NameValueResult res2 = 
								BracketParser.getNameAndMandatoryValueFromNonEscaped(newExpression, 0 );

							return create(
									newExpression,
									res2.getNameValuePair().getName(),
									res2.getNameValuePair().getValue(),
									tx,
									scope,
									parameterScope,
									dnr,
									sameLevel);

						} catch (NoOpeningBracketException ex) {
							// Not parseable: keep the NOT call as it is
						} catch (NoClosingBracketException ex) {
							// Not parseable: keep the NOT call as it is
						}
					}					
				}
			}
		}

		String retName = null;
		AttributeType retType = null;
		try {
			retName = op.getReturnTypeName();
			// An unknown return type raises DbmsException 423 with its name.
			retType = ServerEngine.getType(retName, tx);
		}
		catch (NotFoundException nfe) {
			throw new DbmsException(423L, new String[] {retName}, nfe);
		}

		OperatorCallExpression result = new OperatorCallExpression(op, exps, originalTrace, retType);		
		
		// The comparison ignores case, so both relation and RELATION select the wrapper.
		if (retName.equalsIgnoreCase("RELATION")) {
			return new RelationWrapper(result);				
		}
		else {			
			return (Expression3) result;
		}
	}
	
	private OperatorCallExpression(Operator op, LinkedList arguments, String expressionText, AttributeType scope) {
		super(expressionText, scope);
		
		this.operator = op;
		this.arguments = arguments;
		// Folding requires a deterministic operator and every argument to be constant; a single
		// non-constant argument keeps the call evaluated on each use.
		boolean isConstant = op.isDeterministic();
		
		for (Iterator it = arguments.iterator(); it.hasNext(); ) {
			Expression3 exp = (Expression3) it.next();
			isConstant &= exp.isConstant();
		}
		
		if (isConstant) {
			// Folding runs evaluateJoin with a null transaction and a null value map while
			// arguments is still set, so each constant argument supplies its own value; arguments
			// is cleared only afterwards.
			this.constantValue = this.evaluateJoin(null, null, null);
			this.arguments = null;
		}
	}

	final void collectAttributes(Set columns) {
		if (arguments != null) {
			for (Iterator i = arguments.iterator(); i.hasNext(); ) {
				Expression3 tmp = (Expression3) i.next();

				tmp.collectAttributes(columns);
			}
		}
	}	

	final void bindParameters(Map parameters) {
		if (arguments != null) {
			for (Iterator it = arguments.iterator(); it.hasNext();) {
				Expression3 exp3 = (Expression3) it.next();				
				exp3.bindParameters(parameters);
			}
		}
	}

	final void collectRelvarNames(Set names) {
		// The return type's name is added even for a folded call, before the arguments add theirs.
		names.add(this.getScope().getTypeName());
		
		if (arguments != null) {
			for (Iterator it = arguments.iterator(); it.hasNext();) {
				Expression3 exp3 = (Expression3) it.next();				
				exp3.collectRelvarNames(names);
			}
		}
	}

	final boolean isValid() {
		if (arguments != null) {
			for (Iterator it = arguments.iterator(); it.hasNext();) {
				Expression exp = (Expression) it.next();				
				// Returns true as soon as any one argument is valid; a folded call, or one with no
				// valid argument, gives false.
				if (exp.isValid()) {
					return true;
				}
			}
		
			return false;
		}
		else {
			return false;
		}
	}

	/**
	 * Resolves the arguments in list order, then invokes the operator once; the names map is not
	 * consulted.
	 */
	final TypedValue evaluateJoin(Transaction tx, IntersectableMap values, IntersectableMap names) {
		if (arguments != null) {
			LinkedList newList = new LinkedList();
			
			for (Iterator it = arguments.iterator(); it.hasNext();) {
				Expression3 exp3 = (Expression3) it.next();
				
				newList.add(exp3.resolveValue(tx, values));
			}

			return (TypedValue) operator.invoke(newList, tx);
		}
		else {
			return this.constantValue;
		}
	}

	final void prepareCursor(AttributeSet proj, Transaction tx) throws ConstraintViolationException2 {
		if (arguments != null) {
			// Passes the unresolved argument expressions to the operator together with the
			// projection; folded calls skip this step.
			operator.evaluate(proj, arguments, tx);
		}
	}

	final void collectVariables(PredicateLookup lu, Set v) {
		if (arguments != null) {
			for (Iterator it = arguments.iterator(); it.hasNext();) {
				Expression3 exp3 = (Expression3) it.next();				
				exp3.collectVariables(lu, v);
			}
		}
	}

	final void substituteParameters(HashMap source, boolean modified) {
		// Calls do not support parameter substitution: both substitution methods raise
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	final void substituteAll(HashMap source) {
		throw new UnsupportedOperationException();
	}

	Heading2 getHeading() {
		return operator.getHybridHeading();
	}

	LinkedList getParameters() {
		return operator.getHybridArgumentNames();
	}

	Operator getOperator() {
		return operator;
	}

	int getDegree() {
		return this.getScope().getPhysicalSize(this.getScope().getMaxSize());
	}

	final String getOperatorName() {
		return operator.getHybridNote();
	}

	final boolean referencesVariable(PredicateLookup lu) {
		if (this.arguments != null) {				
			boolean rv = false;
			
			// Stops at the first argument that references a variable.
			for (Iterator it = arguments.iterator(); it.hasNext() && rv == false;) {
				Expression3 exp3 = (Expression3) it.next();
				
				rv = exp3.referencesVariable(lu);
			}
			
			return rv;
		}
		else {
			return false;
		}
	}

	final boolean hasRelationArgument() {
		if (this.arguments != null) {				
			for (Iterator it = arguments.iterator(); it.hasNext();) {
				Expression3 exp3 = (Expression3) it.next();
				
				if (exp3.hasRelationArgument()) {
					return true;
				}
			}
			
			return false;
		}
		else {
			return false;
		}
	}
	
	final boolean isConstant() {

		// The call is constant exactly when a folded value is stored.
		if (this.constantValue != null) {
			return true;
		}
		return false;
	}
	
	final boolean matchRow(Row r, boolean su) {
		// Calls never match a row directly; both match methods answer false.
		return false;
	}

	final boolean matchRowNegated(Row r, boolean su) {
		return false;
	}

	/**
	 * Uses the same evaluation as evaluateJoin: each argument is resolved in order with the given
	 * transaction and values, then the operator is invoked once.
	 */
	public final TypedValue resolveValue(Transaction tx, IntersectableMap values) {
		if (this.arguments != null) {
			LinkedList resolvedArguments = new LinkedList();
			
			for (Iterator iterator = arguments.iterator(); iterator.hasNext(); ) {
				Expression3 exp3 = (Expression3) iterator.next();
				
				resolvedArguments.add(exp3.resolveValue(tx, values));
			}
			
			return (TypedValue) operator.invoke(resolvedArguments, tx);
		}
		else {
			return this.constantValue;
		}
	}
	
	final ValueExpression resolveFor(Transaction tx) {
		// Produces a tree bound to tx. A folded call becomes a ConstantExpression; otherwise each
		// argument is resolved for tx in order, and the results are wrapped with the operator in
		// an ExpressionCall.
		if (this.isConstant()) {
			return new ConstantExpression(this.constantValue);
		}
		else {		
			LinkedList resolvedArguments = new LinkedList();
			for (Iterator iterator = arguments.iterator(); iterator.hasNext(); ) {
				Expression3 exp3 = (Expression3) iterator.next();
				resolvedArguments.addLast(exp3.resolveFor(tx));
			}
			
			return new ExpressionCall(operator, resolvedArguments);
		}
	}
}
