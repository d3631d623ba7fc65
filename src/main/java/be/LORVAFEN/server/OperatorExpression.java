/*
 * Parses the text of an operator call into an expression tree, picks an operator implementation by
 * argument types, and evaluates the call. Parsing splits the argument text into plain and
 * nested-call arguments, builds each one, and narrows any candidate signatures by their types. It
 * then looks up the implementation, retrying with shared root types, rewrites negations, and wraps
 * RELATION results. The constructor folds a deterministic operator over literal operands into a
 * constant and drops the operands, after which the tree walks do nothing. Comparisons and boolean
 * operators are turned into conditions in a ConditionMap, and compilation yields a constant or a
 * DeferredOperatorExpression.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AND_BOOLEAN_BOOLEAN;
import be.LORVAFEN.typeimplementations.AggregationOperatorImplementation;
import be.LORVAFEN.typeimplementations.BinaryBooleanOperatorImplementation;
import be.LORVAFEN.typeimplementations.MyOperatorImplementation;
import be.LORVAFEN.typeimplementations.NOT_BOOLEAN;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NoIdentityElementException;
import be.LORVAFEN.typeimplementations.OR_BOOLEAN_BOOLEAN;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.OperatorImplementationsManager;
import be.LORVAFEN.typeimplementations.StringToNameIdentifierTransformer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.CollectionTransformer;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.NameValueResult;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class OperatorExpression extends BaseExpression {

    /**
     * Implementation chosen at parse time from the argument types; it stays set even after the
     * call is folded.
     */
    private OperatorImplementation_V0104 operatorImpl;
    /**
     * Operand expressions in call order, or null once the call has been folded into literalValue.
     */
    private LinkedList operands;
    /**
     * Folded constant; isLiteral returns true only while this is non-null.
     */
    private ValueBuffer literalValue;

    /**
     * varName holds the text inside the call's brackets, and implPackageName names the operator to
     * look up. matchTypes may hold candidate signatures as map entries whose keys are lists of
     * type names. The result is the parsed call, a rewritten negation, or a wrapper around a
     * relation-valued call.
     */
    static BaseExpression parseExpression(
            NameIdentifier implPackageName,
            String varName,
            String varExpr,
            LinkedList matchTypes,
            NameIdentifier typeSpecification,
            ContextChain context,
            HashMap relvarsTbd,
            boolean useTransactionIsolation,
            Transaction optEvalContext,
            boolean agentCall)   {

        // Candidates that don't fit are removed below, so a copy is worked on and the caller's
        // list is left as it was.
        LinkedList matchTypes2 = matchTypes == null ? null : new LinkedList(matchTypes);
        String inside = varName;
        // Stays 1 while every argument's type name equals the first argument's root type name and
        // turns 0 at the first mismatch. A 0 disables both the root-type retry and the two-type
        // signature rule below.
        int argNdx = 1;
        LinkedList args = new LinkedList();
        LinkedList argTypes = new LinkedList();
        // j is the zero-based position of the argument being parsed; it starts at -1 because it is
        // incremented first in each pass.
        int j = -1;
        while (inside.length() > 0) {
            BaseExpression arg;
            j++;
            String argName;
            String argValue;
            int l = inside.indexOf('(');
            int cumma = inside.indexOf(',');
            // An argument is plain text when there is no bracket, or when a comma comes before the
            // first bracket: for "a, f(b)" the first pass takes "a" and leaves " f(b)".
            if (l == -1 || (cumma > -1 && cumma < l)) {
                if (cumma > -1) {
                    argValue = inside.substring(0, cumma).trim();
                    inside = inside.substring(cumma + 1);
                } else {
                    argValue = inside.trim();
                    inside = "";
                }
                // When exactly one candidate signature remains, the argument is parsed against
                // that signature's declared type for position j, but only if that type is scalar.
                // Otherwise, or when the signature is shorter than j + 1, the argument is parsed
                // untyped.
                if (matchTypes2 != null && matchTypes2.size() == 1) {
                    Map.Entry arg0 = (Map.Entry)matchTypes2.iterator().next();
                    LinkedList sig = (LinkedList)arg0.getKey();
                    if (sig.size() > j) {
                        String tdName = ((NameIdentifier)sig.get(j)).getString();
                        if (TypeDeclaration.isScalarType(tdName)) {
                            arg = BaseExpression.fromTextTyped(argValue, TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get(tdName)), typeSpecification, context, relvarsTbd, useTransactionIsolation, optEvalContext, agentCall);
                        } else {
                            arg = BaseExpression.fromText(argValue, typeSpecification, context, relvarsTbd, useTransactionIsolation, optEvalContext, agentCall);
                        }
                    } else {
                        arg = BaseExpression.fromText(argValue, typeSpecification, context, relvarsTbd, useTransactionIsolation, optEvalContext, agentCall);
                    }
                } else {
                    arg = BaseExpression.fromText(argValue, typeSpecification, context, relvarsTbd, useTransactionIsolation, optEvalContext, agentCall);
                }
            } else {
                try {
                    // Otherwise the argument is a nested call; the parser returns its name, the
                    // text between its brackets, and the position after the closing bracket, from
                    // which parsing continues.
                    NameValueResult arg1 = BracketParser.getNameAndMandatoryValueFromEscaped(inside, 0);
                    MyReadOnlyEntry nameAndValue = arg1.getNameValuePair();
                    argName = (String)nameAndValue.getKey();
                    argValue = (String)nameAndValue.getValue();
                    inside = inside.substring(arg1.getNextParsePos()).trim();
                }
                catch(NoValueCorrespondingToNameException e) {
                    throw new InternalErrorException(e);
                }
                catch(NoClosingBracketException e) {
                    // Bracket and escape errors inside a nested call are reported against the
                    // whole expression text.
                    throw new DbmsRuntimeException(300, new String[]{varExpr});
                }
                catch(InvalidEscapedCharacterException e) {
                    throw new DbmsRuntimeException(300, new String[]{varExpr});
                }
                catch(MissingEscapedCharacterException e) {
                    throw new DbmsRuntimeException(300, new String[]{varExpr});
                }
                if (inside.length() > 0) {
                    // After a nested call only a comma or the end of the text may follow; anything
                    // else is reported with the nested call's name.
                    if (!inside.startsWith(",")) throw new DbmsRuntimeException(252, new String[]{argName});
                    inside = inside.substring(1).trim();
                }
                // The same single-candidate rule as above chooses between typed and untyped
                // parsing, with the rebuilt "name(value)" text passed as the argument's expression
                // text.
                if (matchTypes2 != null && matchTypes2.size() == 1) {
                    Map.Entry arg0 = (Map.Entry)matchTypes2.iterator().next();
                    LinkedList sig = (LinkedList)arg0.getKey();
                    if (sig.size() > j) {
                        String tdName = ((NameIdentifier)sig.get(j)).getString();
                        if (TypeDeclaration.isScalarType(tdName)) {
                            arg = BaseExpression.fromFunctionNameTyped(argName, argValue.trim(), argValue, argName + "(" + argValue + ")", TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get(tdName)), typeSpecification, context, relvarsTbd, useTransactionIsolation, optEvalContext, agentCall);
                        } else {
                            arg = BaseExpression.fromFunctionName(argName, argValue.trim(), argValue, argName + "(" + argValue + ")", typeSpecification, context, relvarsTbd, useTransactionIsolation, optEvalContext, agentCall);
                        }
                    } else {
                        arg = BaseExpression.fromFunctionName(argName, argValue.trim(), argValue, argName + "(" + argValue + ")", typeSpecification, context, relvarsTbd, useTransactionIsolation, optEvalContext, agentCall);
                    }
                } else {
                    arg = BaseExpression.fromFunctionName(argName, argValue.trim(), argValue, argName + "(" + argValue + ")", typeSpecification, context, relvarsTbd, useTransactionIsolation, optEvalContext, agentCall);
                }
            }
            args.add(arg);
            // The root type names of the arguments, in order, are the key for the implementation
            // lookup below.
            argTypes.addLast(arg.getReturnTypeImplementation().getRootTypeName());
            if (args.size() > 0) {
                // The first argument is compared with its own root type, so argNdx can only drop
                // from the second argument on.
                if (!arg.getReturnTypeImplementation().getTypeName().equalsIgnoreCase(((BaseExpression)args.getFirst()).getReturnTypeImplementation().getRootTypeName())) {
                    argNdx = 0;
                }
            }
            // Without candidate signatures no narrowing is done.
            if (matchTypes2 == null || matchTypes2.size() <= 0) continue;
            Iterator iter = matchTypes2.iterator();
            while (iter.hasNext()) {
                Map.Entry tuple = (Map.Entry)iter.next();
                LinkedList sig = (LinkedList)tuple.getKey();
                TypeDeclaration argTD = arg.getReturnTypeDeclaration();
                // A signature with no type at position j survives only if it has exactly two types
                // and all arguments so far share one root type. This argument must also match the
                // signature's first type. That keeps a binary signature alive for a call with
                // three or more operands of one type.
                if (sig.size() <= j) {
                    if (argNdx == 0 || sig.size() != 2) {
                        iter.remove();
                        continue;
                    }
                    String argTypeName2 = ((NameIdentifier)sig.getFirst()).getString();
                    NameIdentifier argTIN2 = NameIdentifier.get(argTypeName2);
                    if ((argTD.isScalar() && TypeDeclaration.isScalarType(argTypeName2) && argTD.matchesExpectedTypeDeclaration(TypeDeclaration.getTypeDeclaration(null, argTIN2))) || (!argTD.isScalar() && argTD.getTypeNameIdentifier().getString().equalsIgnoreCase(argTypeName2))) continue;
                    iter.remove();
                    continue;
                }
                String tdName = ((NameIdentifier)sig.get(j)).getString();
                // A scalar argument must match the declared scalar type, and a non-scalar argument
                // must carry the same type name ignoring case; otherwise the signature is dropped.
                if (argTD.isScalar() && TypeDeclaration.isScalarType(tdName) && argTD.matchesExpectedTypeDeclaration(TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get(tdName))) || (!argTD.isScalar() && argTD.getTypeNameIdentifier().getString().equalsIgnoreCase(tdName))) continue;
                iter.remove();
            }
        }
        NameIdentifier implPackageName2 = implPackageName;
        LinkedList argTypeNames = new CollectionTransformer(StringToNameIdentifierTransformer.getInstance()).transformToList(argTypes);
        OperatorImplementation_V0104 operator;
        try {
            // Agent calls with a transaction resolve the operator through that transaction by type
            // name strings. All others go through the global manager with the names turned into
            // identifiers.
            if (agentCall && optEvalContext != null) {
                operator = optEvalContext.getOperator(implPackageName, argTypes);
            } else {
                operator = OperatorImplementationsManager.getInstance().getOperatorImplementation(implPackageName2, argTypeNames);
            }
        }
        catch(NotFoundException nfe) {
            // No retry is possible when the arguments differ in root type or there are none, so
            // the failing lookup is reported by its full implementing class name.
            if (argNdx == 0 || args.size() <= 0) {
                throw new DbmsRuntimeException(253, new String[]{OperatorImplementationsManager.getFullImplementingClassName(implPackageName2, argTypeNames)}, nfe);
            }
            // All arguments share one root type: retry with the root type for both operands
            String roottype = ((BaseExpression)args.getFirst()).getReturnTypeImplementation().getRootTypeName();
            // The retry always asks for a two-argument signature of the shared root type; with an
            // aggregation operator, evaluate then applies it pairwise to any number of operands.
            List rootTypeNames = Arrays.asList(roottype, roottype);
            try {
                if (agentCall && optEvalContext != null) {
                    operator = optEvalContext.getOperator(implPackageName, rootTypeNames);
                } else {
                    operator = OperatorImplementationsManager.getInstance().getOperatorImplementation(implPackageName2, new CollectionTransformer(StringToNameIdentifierTransformer.getInstance()).transformToList(rootTypeNames));
                }
            }
            catch(NotFoundException nfe2) {
                // The error names the root-type lookup that failed, but chains the exception from
                // the first lookup.
                throw new DbmsRuntimeException(253, new String[]{OperatorImplementationsManager.getFullImplementingClassName(implPackageName2, new CollectionTransformer(StringToNameIdentifierTransformer.getInstance()).transformToList(rootTypeNames))}, nfe);
            }
        }
        // Simplify double negation and negated binary boolean operators
        if (operator instanceof NOT_BOOLEAN) {
            BaseExpression sub = (BaseExpression)args.get(0);
            // Only an unfolded nested operator call can be rewritten; literals and other
            // expressions keep the plain negation.
            if (!sub.isLiteral() && sub instanceof OperatorExpression) {
                OperatorImplementation_V0104 subOper = ((OperatorExpression)sub).getOperatorImplementation2();
                if (subOper instanceof NOT_BOOLEAN) {
                    // NOT(NOT(x)) becomes x itself, with no new node.
                    return (BaseExpression)((OperatorExpression)sub).operands.get(0);
                }
                if (subOper instanceof BinaryBooleanOperatorImplementation) {
                    LinkedList subOpers = ((OperatorExpression)sub).operands;
                    // For a negated binary boolean call, the operator builds the text of the
                    // equivalent call from the two operand texts. That text is split into name and
                    // bracket content and parsed again without candidate signatures.
                    String subCallText = ((BinaryBooleanOperatorImplementation)subOper).getNegated(((BaseExpression)subOpers.get(0)).getExpressionText(), ((BaseExpression)subOpers.get(1)).getExpressionText());
                    try {
                        MyReadOnlyEntry arg = BracketParser.getNameAndMandatoryValueFromNonEscaped(subCallText, 0).getNameValuePair();
                        return OperatorExpression.parseExpression(NameIdentifier.get((String)arg.getKey()), (String)arg.getValue(), subCallText, null, typeSpecification, context, relvarsTbd, useTransactionIsolation, optEvalContext, agentCall);
                    }
                    catch(NoValueCorrespondingToNameException | NoClosingBracketException e) {
                        // keep the plain negation
                    }
                }
            }
        }
        // The return type must be known, to the transaction for agent calls or to the type manager
        // otherwise, before the call is built; an unknown type raises a DbmsRuntimeException
        // naming it.
        NameIdentifier returnTypeName = MyOperatorImplementation.getReturnTypeName(operator);
        try {
            if (agentCall && optEvalContext != null) {
                optEvalContext.findType(returnTypeName);
            } else {
                TypeImplementationsManager.getInstance().getTypeImplementation(returnTypeName);
            }
            // Building the node may already fold it into a constant, since the constructor
            // evaluates deterministic calls over literals.
            OperatorExpression result = new OperatorExpression(operator, args, varExpr, MyOperatorImplementation.getReturnTypeDeclaration(operator));
            // Calls returning RELATION are handed back inside an ExpressionWrapper; every other
            // return type comes back as the bare call.
            if (!returnTypeName.getString().equalsIgnoreCase("RELATION")) {
                return result;
            }
            return new ExpressionWrapper(result);
        }
        catch(NotFoundException nfe) {
            throw new DbmsRuntimeException(423, new String[]{returnTypeName.getString()}, nfe);
        }
    }

    /**
     * Parses like parseExpression and then requires the result's declared type to match matchType.
     * Otherwise it raises a DbmsRuntimeException carrying the actual type, the expression text and
     * the expected type.
     */
    static BaseExpression createTypedExpression(
            NameIdentifier implPackageName,
            String varName, 
            String varExpr,
            TypeDeclaration matchType,
            LinkedList matchTypes,
            NameIdentifier typeSpecification,
            ContextChain context,
            HashMap relvarsTbd,
            boolean useTransactionIsolation,
            Transaction optEvalContext,
            boolean agentCall)   {

            BaseExpression result = OperatorExpression.parseExpression(implPackageName, varName, varExpr, matchTypes, typeSpecification, context, relvarsTbd, useTransactionIsolation, optEvalContext, agentCall);
            if (result.getReturnTypeDeclaration().matchesExpectedTypeDeclaration(matchType)) {
                return result;
            }
            throw new DbmsRuntimeException(564, new String[]{result.getReturnTypeDeclaration().toString(), result.getExpressionText(), matchType.toString()});
    }

    OperatorExpression(OperatorImplementation_V0104 operatorImpl, LinkedList operands, String expressionText, TypeDeclaration returnType) {
        super(expressionText, returnType);
        this.operatorImpl = operatorImpl;
        this.operands = operands;
        // The call is constant only if the operator is deterministic and every operand is already
        // a literal; with no operands the operator's own flag decides alone.
        boolean deterministic = operatorImpl.isDeterministic();
        Iterator iter = operands.iterator();
        while (iter.hasNext()) {
            deterministic &= ((BaseExpression)iter.next()).isLiteral();
        }
        // A deterministic operator on literal operands is folded into a constant
        if (deterministic) {
            // literalValue must be computed before operands is nulled, because evaluate still
            // reads the operands here. It runs with the engine's evaluation context and no
            // bindings. Afterwards the call behaves as a leaf in every walk that checks operands.
            literalValue = evaluate(ServerEngine.getEvaluationContext(), null);
            this.operands = null;
        }
    }

    @Override
    void collectNames(Set _result) {
        // A folded call has no operands left, so it contributes no names.
        if (this.operands != null) {
            Iterator iter = this.operands.iterator();
            while (iter.hasNext()) {
                BaseExpression current = (BaseExpression)iter.next();
                current.collectNames(_result);
            }
        }
    }

   @Override
    protected void collectReferencedVars(Set _targetSet) {
    }

    @Override
    void bindParameters(final Map boundParameters) {
        // Parameters are only pushed down to the operands; a folded call has nothing left to bind.
        if (this.operands != null) {
            Iterator iter = this.operands.iterator();
            while (iter.hasNext()) {
                BaseExpression current = (BaseExpression)iter.next();
                current.bindParameters(boundParameters);
            }
        }
    }

    @Override
    void collectRelVarNames(final Set _result) {
        // The return type's name is added even for folded calls, before any operand adds its own
        // names.
        _result.add(this.getReturnTypeImplementation().getTypeName());
        if (this.operands != null) {
            Iterator iter = this.operands.iterator();
            while (iter.hasNext()) {
                BaseExpression current = (BaseExpression)iter.next();
                current.collectRelVarNames(_result);
            }
        }
    }

    @Override
    TypeDeclaration createReturnType() {
        NameIdentifier returnTypeName = MyOperatorImplementation.getReturnTypeName(this.operatorImpl);
        return TypeDeclaration.getTypeDeclaration(null, returnTypeName);
    }

    @Override
    void applyTo(
            ConditionMap _result,
            Transaction optEvalContext) throws ServerException {

        // Only an unfolded call can yield conditions, since the operands are needed to see which
        // side is an attribute.
        if (this.operands != null) OperatorExpression.collectConstraints(this.operatorImpl, _result, this.operands, optEvalContext);
    }

    @Override
    void resolveVariables(final HashMap relvars)   {
    }

    @Override
    void addToIndex(final ExpressionContext targetRelVar, final Set fieldNames) {
        if (this.operands != null) {
            Iterator iter = this.operands.iterator();
            while (iter.hasNext()) {
                BaseExpression current = (BaseExpression)iter.next();
                current.addToIndex(targetRelVar, fieldNames);
            }
        }
    }

    @Override
    boolean isNonDeterministic() {
        // A folded call counts as deterministic. Otherwise the call is non-deterministic if its
        // operator is or any operand is.
        if (this.operands != null) {
            if (!this.operatorImpl.isDeterministic()) return true;
            Iterator iter = this.operands.iterator();
            while (iter.hasNext()) {
                BaseExpression current = (BaseExpression)iter.next();
                if (current.isNonDeterministic()) return true;
            }
            return false;
        }
        return false;
    }

    @Override
    boolean isLiteral() {
        if (literalValue != null) return true;
        return false;
    }

    @Override
    void setRelVarAccess(
            final HashMap relvars,
            boolean usesIsoLevel) {
    }

    @Override
    void prepareRelVars(final HashMap relvars)   {
    }

    @Override
    Collection computeKeyDefs(Transaction optEvalContext) {
        // Only hybrid operators supply key definitions; any other operator gives an empty
        // collection.
        return getHybridItems();
    }

    @Override
    FrequencySample lookupRelation(
            NameIdentifier relVarName,
            Transaction optEvalContext) throws NotFoundException {

        // An operator call is not a relation, so every lookup fails.
        throw new NotFoundException();
    }

    @Override
    String renderText(Transaction optEvalContext) {
        // The text is the hybrid operator's implementation name, or empty for any other operator.
        return getHybridText();
    }

    @Override
    String renderDbms() {
        return "";
    }

    @Override
    String renderDbmsAlt() {
        return "";
    }

    @Override
    long count(Transaction optEvalContext) {
        return 0L;
    }

    @Override
    boolean canUseIndex(ExpressionContext relvar) {
        if (this.operands != null) {
            // Stops at the first operand that can use an index for the relvar; later operands are
            // not asked.
            boolean result = false;
            Iterator iter = this.operands.iterator();
            while (iter.hasNext() && !result) {
                BaseExpression current = (BaseExpression)iter.next();
                result = current.canUseIndex(relvar);
            }
            return result;
        }
        return false;
    }

    LinkedList getHybridItems() {
        if (this.operatorImpl instanceof HybridOperatorImplementation) {
            return ((HybridOperatorImplementation)this.operatorImpl).getComponents();
        }
        return new LinkedList();
    }

    @Override
    boolean canEvaluateWith(Transaction tentativeContext) {
        // Whether the call can run under a tentative transaction is decided only by the signature
        // text containing that marker.
        return this.operatorImpl.getSignature().contains("EXPRESSIONINFOTENTATIVE");
    }

    String getHybridText() {
        if (this.operatorImpl instanceof HybridOperatorImplementation) {
            return ((HybridOperatorImplementation)this.operatorImpl).getImplementationName();
        }
        return "";
    }

    OperatorImplementation_V0104 getOperatorImplementation2() {
        return this.operatorImpl;
    }

    @Override
    TupleMembershipCheck openCursor(Transaction optEvalContext) {
        return null;
    }

    @Override
    public ValueBuffer evaluate(
            Transaction optEvalContext,
            Map bindings)    {

        // A folded call returns the stored constant without touching the operator or the bindings.
        if (this.operands != null) {
            Iterator iter;
            LinkedList args;
            // Aggregations reduce pairwise from the left: operands a, b, c give op(op(a, b), c).
            // Zero operands give the identity element or a DbmsRuntimeException with the
            // signature, and one operand gives its own value.
            if (this.operatorImpl instanceof AggregationOperatorImplementation) {
                ValueBuffer first;
                switch (this.operands.size()) {
                    case 0: {
                        AggregationOperatorImplementation reduceOper = (AggregationOperatorImplementation)this.operatorImpl;
                        try {
                            return reduceOper.getIdentityElement();
                        }
                        catch (NoIdentityElementException e) {
                            throw new DbmsRuntimeException(309, new String[]{reduceOper.getSignature()});
                        }
                    }
                    case 1: {
                        return ((BaseExpression)this.operands.iterator().next()).evaluate(optEvalContext, bindings);
                    }
                }
                args = new LinkedList();
                first = null;
                iter = this.operands.iterator();
                while (iter.hasNext()) {
                    BaseExpression opl = (BaseExpression)iter.next();
                    // Each operand is evaluated exactly once, in order; the first value seeds the
                    // running result.
                    ValueBuffer second = opl.evaluate(optEvalContext, bindings);
                    if (first == null) {
                        first = second;
                        continue;
                    }
                    // The argument list is reused for each step, so it is cleared before it holds
                    // the running result and the next value.
                    args.clear();
                    args.addLast(first);
                    args.addLast(second);
                    first = this.operatorImpl.executeOperator(args);
                }
                return first;
            }
            args = new LinkedList();
            iter = this.operands.iterator();
            while (iter.hasNext()) {
                BaseExpression current = (BaseExpression)iter.next();
                ValueBuffer value = current.evaluate(optEvalContext, bindings);
                args.add(value);
            }
            // Server-internal operators also receive the transaction; all other operators see only
            // the argument values.
            if (this.operatorImpl instanceof OperatorImplementationServerInternal) {
                return ((OperatorImplementationServerInternal)this.operatorImpl).executeWithContext(args, optEvalContext);
            }
            return this.operatorImpl.executeOperator(args);
        }
        return this.literalValue;
    }

    /**
     * Derives search conditions from the shape of the call and adds them to _result. A call
     * matching none of the cases adds nothing. The operands list must hold at least two entries
     * for the comparison and OR cases and one for NOT.
     */
    static void collectConstraints(
            OperatorImplementation_V0104 operatorImplementation,
            ConditionMap _result,
            LinkedList operands,
            Transaction optEvalContext) throws ServerException {

        String[] argTypeNames = operatorImplementation.getArgumentTypeNames();
        String actualName = operatorImplementation.getSignature().toUpperCase();
        // An equality between two arguments of the same type yields an EqualityComparison when one
        // side is an attribute and the other a variable reference or literal. If both sides
        // qualify, the right-hand attribute wins because it is checked last.
        if (actualName.startsWith("EQ_") && argTypeNames.length == 2 && argTypeNames[0].equalsIgnoreCase(argTypeNames[1])) {
            Constraint cond;
            BaseExpression first = (BaseExpression)operands.get(0);
            BaseExpression second = (BaseExpression)operands.get(1);
            AttributeExpression fld = null;
            BaseExpression other = null;
            if (first instanceof AttributeExpression && (second instanceof VariableReference || second.isLiteral())) {
                fld = (AttributeExpression)first;
                other = second;
            }
            if (second instanceof AttributeExpression && (first instanceof VariableReference || first.isLiteral())) {
                fld = (AttributeExpression)second;
                other = first;
            }
            if (fld != null) {
                EqualityComparison cond2 = new EqualityComparison(fld, other);
                cond = cond2;
                _result.addCondition(cond, optEvalContext);
            }
        } else if (actualName.startsWith("GT_") && argTypeNames.length == 2 && argTypeNames[0].equalsIgnoreCase(argTypeNames[1])) {
            Constraint c = null;
            AttributeExpression fld = null;
            BaseExpression other = null;
            BaseExpression first = (BaseExpression)operands.get(0);
            BaseExpression second = (BaseExpression)operands.get(1);
            // For greater-than over one type, an attribute on the left gives a LessThanComparison
            // and an attribute on the right an AttributeComparison. Each pairs the attribute with
            // the other operand, and the right-hand case wins when both apply.
            if (first instanceof AttributeExpression && (second instanceof VariableReference || second.isLiteral())) {
                fld = (AttributeExpression)first;
                other = second;
                c = new LessThanComparison(fld, other);
            }
            if (second instanceof AttributeExpression && (first instanceof VariableReference || first.isLiteral())) {
                fld = (AttributeExpression)second;
                other = first;
                c = new AttributeComparison(fld, other);
            }
            if (c != null) {
                _result.addCondition(c, optEvalContext);
            }
        } else if (operatorImplementation instanceof AND_BOOLEAN_BOOLEAN) {
            // For AND, every operand adds its conditions straight into the same result map.
            Iterator<BaseExpression> iter = operands.iterator();
            while (iter.hasNext()) {
                BaseExpression current = iter.next();
                current.applyTo(_result, optEvalContext);
            }
        } else if (operatorImplementation instanceof OR_BOOLEAN_BOOLEAN) {
            try {
                ConditionMap res2;
                ConditionMap list1;
                NameIdentifier idr;
                LinkedList constraints;
                // Each side of the OR collects into its own map, so the two can be compared before
                // anything reaches the result.
                ConditionMap res = new ConditionMap();
                BaseExpression l = (BaseExpression)operands.get(0);
                l.applyTo(res, optEvalContext);
                try {
                    res2 = new ConditionMap();
                    BaseExpression r = (BaseExpression)operands.get(1);
                    r.applyTo(res2, optEvalContext);
                    // Only conditions present on both sides of the OR hold for the whole
                    list1 = res.intersect(res2.getConditions().keySet());
                    Iterator<Map.Entry> iter2 = list1.getConditions().entrySet().iterator();
                    while (iter2.hasNext()) {
                        Map.Entry entry = iter2.next();
                        idr = (NameIdentifier)entry.getKey();
                        constraints = (LinkedList)entry.getValue();
                        LinkedList otherConstraints = (LinkedList)res2.getConditions().get(idr);
                        Iterator<Constraint> iter3 = constraints.iterator();
                        while (iter3.hasNext()) {
                            Constraint constraint = iter3.next();
                            Iterator<Constraint> iter4 = otherConstraints.iterator();
                            while (iter4.hasNext()) {
                                Constraint otherConstraint = iter4.next();
                                // Conditions pair up only for the same key and the same constraint
                                // class. One is kept when both sides are literals with equal
                                // values, or when both refer to the same variable name.
                                if (!constraint.getClass().equals(otherConstraint.getClass())) continue;
                                BaseExpression l2 = constraint.toExpression();
                                BaseExpression r2 = otherConstraint.toExpression();
                                if (l2.isLiteral() && r2.isLiteral()) {
                                    ValueBuffer val1 = l2.evaluate(null, null);
                                    ValueBuffer val2 = r2.evaluate(null, null);
                                    if (val1.equals(val2)) {
                                        _result.addCondition(constraint, optEvalContext);
                                    }
                                }
                                if (l2 instanceof VariableReference && r2 instanceof VariableReference && ((VariableReference)l2).getName().equals(((VariableReference)r2).getName())) {
                                    _result.addCondition(constraint, optEvalContext);
                                }
                            }
                        }
                    }
                }
                catch (ServerException e) {
                    // If the right side cannot supply conditions, the left side's conditions are
                    // added to the result directly.
                    l.applyTo(_result, optEvalContext);
                }
            }
            catch (ServerException ex) {
                // If the left side cannot supply conditions, the right side's conditions are added
                // instead.
                BaseExpression l2 = (BaseExpression)operands.get(1);
                l2.applyTo(_result, optEvalContext);
            }
        } else if (operatorImplementation instanceof NOT_BOOLEAN) {
            // For NOT, the operand's conditions are gathered apart, and the complement computed by
            // the map is added to the result.
            ConditionMap res = new ConditionMap();
            BaseExpression l = (BaseExpression)operands.get(0);
            l.applyTo(res, optEvalContext);
            ConditionMap constraints = res.complementConditions(optEvalContext);
            _result.addAll(constraints, optEvalContext);
        }
    }

    @Override
    CompiledExpression compileAttributes(final Set names, ConditionMap suppliedConditions, boolean useSuppliedConditionsOnly, Transaction evalContext, CollectionFactory evaluator) {
        // Attribute compilation ignores the names and supplied conditions and compiles the call
        // exactly as a scalar.
        return compileScalar(evalContext);
    }

    @Override
    CompiledExpression compileScalar(Transaction evalContext) {
        // A folded call compiles to a constant source; otherwise each operand is compiled in order
        // and the operator call is left to run at evaluation time.
        if (isLiteral()) return new ConstantValueSource(literalValue);
        
        LinkedList compiledOperands = new LinkedList();
        for (Object operand : operands) {
            BaseExpression expr = (BaseExpression) operand;
            CompiledExpression compiledExpr = expr.compileValue(evalContext);
            compiledOperands.addLast(compiledExpr);
        }
        
        return new DeferredOperatorExpression(operatorImpl, compiledOperands);
    }
}
