/*
 * Forms the base of a relational operator invocation over a primary operand and, unless the
 * operator takes a single relation, a secondary operand. The text constructor checks the argument
 * count against the operator's bounds and parses the first argument into the primary operand,
 * which must be of type RELATION. For a using-operator it takes the last argument as a bracketed
 * name list, and for an AggregateFactory2 operator it folds any extra operands into nested binary
 * invocations. It then hands everything to the subclass's createInvocationDetails. Most final
 * methods forward to the primary operand and, only for operators that aren't mono-relation, to the
 * secondary one as well.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.KeyDef;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationalOperator;
import be.LORVAFEN.typeimplementations.RelationalOperatorInvocationResultDetails;
import be.LORVAFEN.typeimplementations.TrimStringToNameIdentifierTransformer;
import be.LORVAFEN.typeimplementations.UsingRelationalOperator;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.CollectionTransformer;
import be.LORVAFEN.util.DuplicateException;
import be.LORVAFEN.util.MyLinkedHashSet;
import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.MyString;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

abstract class RelationalOperation {

	private BaseExpression primaryRelation;
	private BaseExpression secondaryRelation;
	private RelationalOperator operator;
	private RelationalOperatorInvocationResultDetails details;
	private ContextChain context;

	static final String OPEN_PAREN = "(";

	/**
	 * Outer brackets are removed and the text is trimmed; an empty result gives an empty set.
	 * Otherwise the text is split on commas, a repeated part raises DuplicateException, and each
	 * part becomes a trimmed NameIdentifier in its original order. For example, "(A, B)" gives {A,
	 * B}.
	 */
	static LinkedHashSet parseNameList(String source) throws DuplicateException {
		// strip brackets and transform to set of attribute names
		source = BracketParser.removeSuperfluousOuterBrackets(source).trim();
		LinkedHashSet result;
		if (source.length() < 1) {
			result = new LinkedHashSet();
		} else {
			String parts[] = source.split(",");
			result = new CollectionTransformer(TrimStringToNameIdentifierTransformer.getInstance()).
				transformToLinkedHashSet(MyLinkedHashSet.validateDistinctAndCreateInOrderSet(parts));
		}
		return result;
	}

	static String toCsv(LinkedHashSet set) {
		return (set.size() < 1) ? "" : MyString.asCSV(set); 
	}
	
	RelationalOperation(RelationalOperator op, LinkedList arguments, NameIdentifier targetRelvarName, ContextChain 
			context, HashMap variables, boolean inScalarExpr, Transaction transaction, boolean applySemantics, boolean permitOuterJoin) {
		operator = op;
		this.context = context;
		// Error 581 carries the arguments, the operator name, the actual count and the minimum and
		// maximum counts.
		if (arguments.size() < op.getMinimumArgumentCount() || arguments.size() > op.getMaximumArgumentCount())
			throw new DbmsRuntimeException(581, new String[] {MyString.asCSV(arguments), op.getName(), Integer.toString(arguments.size()), Integer.toString(op.getMinimumArgumentCount()), 
					Integer.toString(op.getMaximumArgumentCount())});
		// The first argument stays in the list, so the operands passed on below still start with
		// it.
		setPrimaryRelation(BaseExpression.fromText((String) arguments.getFirst(), targetRelvarName, context, variables, inScalarExpr, transaction, applySemantics));
		LinkedHashSet setOfNames;
		if (op instanceof UsingRelationalOperator) {
			// removeLast changes the caller's list, so the using list is gone from the operands
			// that are expanded and passed to createInvocationDetails.
			String source = (String)arguments.removeLast();
			try {
				setOfNames = parseNameList(source);
			} catch (DuplicateException e) {
				// A repeated name raises error 580, which carries the raw list text.
				throw new DbmsRuntimeException(580, new String[]{source}, e); 
			}
		} else {
			setOfNames = new LinkedHashSet();
		}
		LinkedList expandedParts;
		if (op instanceof AggregateFactory2)
				expandedParts = expandNestedOperands(arguments, op, setOfNames);
			else 
				expandedParts = arguments;
		details = createInvocationDetails(expandedParts, setOfNames, targetRelvarName, variables, inScalarExpr, transaction, applySemantics, permitOuterJoin);
	}

	// folds more than two operands into nested binary invocations of the same operator
	static private LinkedList expandNestedOperands(LinkedList parts, RelationalOperator operator, LinkedHashSet setOfNames) {
		// Two operands or fewer come back as the same list. For example, operator OP with operands
		// [r1, r2, r3, r4] gives [r1, "OP(OP(r2,r3),r4)"], and a using-operator with names {A}
		// gives "OP(r2,r3,(A))" for three operands.
		if (parts.size() <= 2)
			return parts;
		String firstOne = ""; 
		String expansion; 
		String partAsString = toCsv(setOfNames); 
		// The loop works on a copy, so the caller's list is left unchanged.
		LinkedList partsCopy = new LinkedList(parts);
		firstOne = (String) partsCopy.removeFirst();
		expansion = (String) partsCopy.removeFirst();
		while (partsCopy.size() > 0)
			expansion = operator.getName() + OPEN_PAREN + expansion + ',' + (String) partsCopy.removeFirst() + 
			(operator instanceof UsingRelationalOperator? ",(" + partAsString + ")" : ""
			) + ")";
		return MyLinkedList.createList(new String [] {firstOne, expansion});
	}

	/**
	 * Here the relvar is the only operand and no arguments are parsed. The details take the
	 * relvar's heading and predicate, plus a single key made of all its attributes.
	 */
	RelationalOperation(RelationalOperator2 invokedOperator, Relvar relvar) {
		operator = invokedOperator;
		setPrimaryRelation(new RelvarReference(relvar));
		details = new OperatorInvocationDetails(relvar.getHeading(), relvar.getPredicate(),
			new LinkedList(Arrays.asList(new KeyDef [] {new KeyDef(relvar.getHeading().getAttributeNameIdentifiers(), false)})));
	}

	final String getPredicate() {
		return details.getPredicate();
	}

	final void propagateSet(Set names) {
		// The subclass collects its own attributes before the operands' referenced variables are
		// added.
		collectAttributes(names);
		gatherSets(names);
	}

	abstract SimpleMembershipCheck buildPlan(Transaction transaction);

	abstract void collectAttributes(Set names);

	final void filterSets(Set names) {
		primaryRelation.collectNames(names);
		// The secondary operand is consulted only when the operator is not mono-relation, so it
		// may stay unset for mono-relation operators; the other forwarding methods below follow
		// the same rule.
		if (!isMonoRelationOperator())
			secondaryRelation.collectNames(names);
	}

	abstract RelationalOperatorInvocationResultDetails createInvocationDetails(LinkedList arguments, LinkedHashSet usingNames, 
		NameIdentifier targetRelvarName, HashMap variables, boolean inScalarExpr, Transaction transaction,
		boolean isPermissibleDollarCanonicalExpression, boolean permitOuterJoin);

	final void excludeSets(Set names) {
		primaryRelation.collectRelVarNames(names);
		if (!isMonoRelationOperator())
			secondaryRelation.collectRelVarNames(names);
	}

	final void applyToMap(Map names) {
		primaryRelation.bindParameters(names);
		if (!isMonoRelationOperator())
			secondaryRelation.bindParameters(names);
	}

	abstract boolean hasLiteralOperands();

	abstract boolean hasNonDeterministicExpressions();

	final void bindResolver(ExpressionContext resolver, Set names) {
		primaryRelation.addToIndex(resolver, names);
		if (!isMonoRelationOperator())
			secondaryRelation.addToIndex(resolver, names);
	}

	abstract void populateBuffers(HashMap buffers, boolean bindAsInsert);

	abstract void fillBuffers(HashMap buffers);

	abstract void fillMap(Map relationValues);

	abstract void bindBuffers(HashMap values);

	final Heading getHeading() {
		return details.getHeading();
	}

	BaseExpression getPrimaryRelation() {
		return primaryRelation;
	}

	final Collection getKeySpecifications() {
		return details.getKeySpecifications();
	}

	/**
	 * Names are split on commas, trimmed and upper-cased. For example, " a, b " gives {A, B},
	 * while "a, A" raises error 520, which carries the duplicate name and the whole source.
	 */
	static final Set parseNameSet(String source) {
		Set result = new HashSet();
		String rest = source.trim();
		int comma; 
		String next;
		while (rest.length() > 0) { // WARNING: source can be an empty string 
			comma = rest.indexOf(',');
			if (comma < 1) { // indexOf returns -1 if not found 
				next = rest.toUpperCase().trim();
				rest = "";
			} else {
				next = rest.substring(0, comma).trim().toUpperCase();
				rest = rest.substring(comma + 1).trim();
			}
			NameIdentifier name = NameIdentifier.get(new String(next));
			if (result.contains(name))
				throw new DbmsRuntimeException(520, new String[] {name.getString(), source});
			result.add(name);
		}
		return result;
	}

	/**
	 * Parses names the same way as parseNameSet, but the result keeps them in first-seen order.
	 */
	static final LinkedHashSet parseOrderedNameSet(String source) {
		LinkedHashSet result = new LinkedHashSet();
		String rest = source.trim();
		int comma; 
		String next;
		while (rest.length() > 0) { // WARNING: source can be an empty string 
			comma = rest.indexOf(',');
			if (comma < 1) { // indexOf returns -1 if not found 
				next = rest.toUpperCase().trim();
				rest = "";
			} else {
				next = rest.substring(0, comma).trim().toUpperCase();
				rest = rest.substring(comma + 1).trim();
			}
			NameIdentifier name = NameIdentifier.get(new String(next));
			if (result.contains(name))
				throw new DbmsRuntimeException(520, new String[] {name.getString(), source});
			result.add(name);
		}
		return result;
	}

	abstract FrequencySample resolveAttribute(NameIdentifier name, Transaction transaction) throws NotFoundException;

	abstract long estimateCardinality(Transaction transaction);

	abstract CompiledExpression createCursor(Set parameterNames, ConditionMap conditionMap, boolean isVar, Transaction transaction, CollectionFactory mode) throws ServerException;
	
	final boolean isAvailable(Transaction transaction) {
		// The invocation counts as available when either operand can be evaluated within the
		// transaction.
		return primaryRelation.canEvaluateWith(transaction) || (isMonoRelationOperator() ? false : secondaryRelation.canEvaluateWith(transaction));
	}

	abstract String getFirstOperandText() throws UnknownAttributeException;

	abstract String getSecondOperandText() throws UnknownAttributeException;

	final boolean isNonDeterministic() {
		// An invocation with non-deterministic expressions of its own counts as non-deterministic
		// even when none of its operands is.
		return primaryRelation.isNonDeterministic() || (isMonoRelationOperator() ? false : secondaryRelation.isNonDeterministic()) || hasNonDeterministicExpressions(); 
	}

	final void gatherSets(Set results) {
		primaryRelation.collectReferencedVars(results);
		if (!isMonoRelationOperator())
			secondaryRelation.collectReferencedVars(results);
	}

	final boolean isLiteral() {
		// All operands must be literal, and then the subclass's hasLiteralOperands decides the
		// result.
		return (getPrimaryRelation().isLiteral() && (isMonoRelationOperator() ? true : getSecondaryRelation().isLiteral()) ? hasLiteralOperands() : false);
	}

	final void setPrimaryRelation(BaseExpression expression) {
		// The type name is compared case-insensitively. Error 561 carries the operator name, the
		// actual type name and the expression text, while setSecondaryRelation applies no such
		// check.
		if (!expression.getReturnTypeDeclaration().getTypeNameIdentifier().getString().equalsIgnoreCase("RELATION")) {
			throw new DbmsRuntimeException(561, new String [] {operator.getName(), 
			expression.getReturnTypeDeclaration().getTypeNameIdentifier().getString(), expression.getExpressionText()});
		}
		this.primaryRelation = expression;
	}

	final boolean isMonoRelationOperator() {
		return operator.isMonoRelationOperator();
	}

	final void setSecondaryRelation(BaseExpression expression) {
		this.secondaryRelation = expression;
	}

	final BaseExpression getSecondaryRelation() {
		return secondaryRelation;
	}

	abstract boolean isSatisfied(Transaction transaction);

	RelationalOperator getOperator() {
		return operator;
	}

	@Override
	public final String toString() {
		// For a mono-relation operator only the primary operand is printed, so an unset secondary
		// is never touched.
		return "Invocation of " + operator.getName() + " " + getPrimaryRelation() + " " + 
		(operator.isMonoRelationOperator() ? "" : getSecondaryRelation().toString()); 
	}

	ContextChain getContext() {
		return context;
	}
	
}
