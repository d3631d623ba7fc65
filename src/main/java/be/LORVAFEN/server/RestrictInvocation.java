/*
 * Plans, estimates and renders the restriction of one primary relation by a boolean predicate.
 * createInvocationDetails parses the predicate, rejects a non-boolean one, and tries to derive a
 * ConditionMap key plan from it; if that fails, the exception is stored for createCursor to throw
 * later. resolveAttribute and estimateCardinality combine the key plan's positive names with the
 * primary relation's keys and statistics to estimate how much survives. The operand-text methods
 * build query text for the restriction, and buildPlan and createCursor compile it into a
 * TupleFilter or a TupleProjector. predicate and keyPlan are assigned only in
 * createInvocationDetails, so it must run before the other methods.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.KeyDef;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.RESTRICTInvocationResultDetails;
import be.LORVAFEN.typeimplementations.RelationalOperatorInvocationResultDetails;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * 
 * RelationalOperatorInvocation for the RESTRICT(r,b) operator.
 * 
 */
final class RestrictInvocation extends RelationalOperation {

    // Constructors.
    RestrictInvocation(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context,
            HashMap variables, boolean hasRec, Transaction transaction, 
            boolean createStorage) {
        // Hands the RestrictOperation singleton to the superclass as the operator, along with the
        // caller's arguments.
        super(RestrictOperation.getInstance(), arguments, targetRelvarName, context, variables, hasRec,
                transaction, createStorage, false);
    }
    
    @Override
    void collectAttributes(Set set) {
        excludeSets(set);
        // The relvar names the predicate refers to are added after excludeSets has worked on the
        // same set.
        this.predicate.collectRelVarNames(set);
    }
    
    @Override
    RelationalOperatorInvocationResultDetails createInvocationDetails(LinkedList arguments, LinkedHashSet
            usingNames, NameIdentifier targetRelvarName, HashMap
            variables, boolean replace, Transaction transaction, boolean allowVariables, boolean hide) {
        // Restriction keeps the primary relation's heading and keys, so both are reused for the
        // result details below.
        final BaseExpression primary = getPrimaryRelation();
        // The predicate text is the second element of arguments, and it also goes into the rendered
        // dump.
        final String predicateText = (String) arguments.get(1);
        final String
            dump =
            primary.renderText(transaction)+Messages.getString("RESTRICTInvocation.PredicateConjuctive")
                   +predicateText
                   +"'";
        // The predicate is parsed in a ContextChain built from this invocation's context and the
        // primary relation's heading index.
        final BaseExpression candidate =
            BaseExpression.fromText(predicateText,
                targetRelvarName, new ContextChain(this.getContext(), primary.getHeadingIndex()), variables, replace, transaction,
                allowVariables);
        // Verify that the restriction predicate is of boolean type.
        if ( candidate.getReturnTypeImplementation().getTypeName().equalsIgnoreCase("BOOLEAN") ) {
            // The predicate is stored before the key plan is built, so it is still set when
            // applyTo fails.
            this.predicate = candidate;
            // A failed key plan does not fail the invocation: keyPlan becomes null and the
            // exception is kept, which makes both estimates report zero and createCursor throw it.
            try {
                this.keyPlan = new ConditionMap();
                this.predicate.applyTo(this.keyPlan,transaction);
            } catch ( ServerException exceptionLookupImpossible ) {
                this.keyPlan = null;
                this.failure = exceptionLookupImpossible;
            }
            return new RESTRICTInvocationResultDetails(
                ((NonScalarTypeDeclaration) (primary
                    .getReturnTypeDeclaration())).getHeading(), dump, primary
                    .getKeyDefs(transaction));
        }
        // Reached only for a non-boolean predicate; the parsed expression travels in the
        // exception's arguments.
        throw new DbmsRuntimeException(
            250L,
            new Object[]{candidate});
    }
    
    @Override
    boolean hasLiteralOperands() { return predicate.isLiteral(); }
    
    @Override
    boolean hasNonDeterministicExpressions() { return predicate.isNonDeterministic(); }
    
    /**
     * populateBuffers, fillBuffers and bindBuffers each forward the map only to the primary
     * relation; the predicate is not visited.
     */
    @Override
    void populateBuffers(HashMap hset, boolean isRootTransaction) {
        BaseExpression primary = getPrimaryRelation();
        primary.setRelVarAccess(hset, true);
    }
    
    @Override
    void fillBuffers(HashMap hset) {
        BaseExpression primary = getPrimaryRelation();
        primary.resolveVariables(hset);
    }
    
    @Override
    void fillMap(Map map) { applyToMap(map); }
    
    @Override
    void bindBuffers(HashMap hset) {
        BaseExpression primary = getPrimaryRelation();
        primary.prepareRelVars(hset);
    }
    
    /**
     * Estimates the statistics of attributeName after restriction. Without a key plan it returns
     * an all-zero sample. If the positive names cover every attribute of some key of the primary
     * relation, it returns one value with frequency 1. Otherwise it starts from the primary
     * relation's sample for attributeName and narrows it once per positive name.
     */
    @Override
    FrequencySample resolveAttribute(NameIdentifier attributeName, Transaction txn) throws NotFoundException {
        if ( keyPlan == null ) {
            return new FrequencySample(0L,0.0,0.0);
        }
        final Set names = keyPlan.getPositiveNames();
        final Iterator keys = getPrimaryRelation().getKeyDefs(txn).iterator();
        while ( keys.hasNext() ) {
            final KeyDef key = (KeyDef) keys.next();
            // A restriction covering a whole key leaves at most one tuple.
            if ( names.containsAll(key.getAttributeNameIdentifiers()) ) {
                return
                    new FrequencySample(1L, 1.0, 0.0
                        );
            }
        }
        double frequencyEstimate, standardDeviationEstimate;
        // A NotFoundException here, for attributeName itself, reaches the caller, unlike the
        // per-name lookups below.
        FrequencySample f = getPrimaryRelation().lookupRelation(attributeName, txn);
        long valueCount = f.getValueCount();
        frequencyEstimate = f.getFrequency();
        standardDeviationEstimate = f.getStandardDeviation();
        // The try wraps the loop body, so a name whose lookup throws NotFoundException is skipped
        // and the loop goes on with the next one.
        for ( Iterator it = names.iterator(); it.hasNext(); ) try {
            final NameIdentifier restrictedName = (NameIdentifier) it.next();
            final FrequencySample
                restrictedSample =
                getPrimaryRelation().
                lookupRelation(restrictedName, txn);
            // If attributeName itself appears in names, a single distinct value remains.
            if ( restrictedName.equals(attributeName) ) {
                // Only valueCount changes here; the frequency and standard deviation keep their
                // current values.
                valueCount = 1L;
            } else {
                // This works out to frequency = max(1, f / t). For example, f = 100 and t = 10
                // gives quotient 10 and frequency 10. f = 5 and t = 10 gives quotient 5 and
                // frequency 1. The standard deviation is divided by the same quotient.
                final double
                    quotient =
                    frequencyEstimate / Math.max(1.0, frequencyEstimate / restrictedSample.getValueCount()
                        );
                frequencyEstimate /= quotient;
                standardDeviationEstimate /= quotient;
            }
        } catch ( NotFoundException e ) {}
        // With no positive names, this is the primary relation's sample for attributeName,
        // unchanged.
        return
            new FrequencySample(valueCount,frequencyEstimate,standardDeviationEstimate);
    }
    
    /**
     * Renders the restriction over the primary relation's renderDbms form. When the predicate can
     * use the heading index, it returns the MINUS of two restrictions instead of a single
     * RESTRICT: the restricted semi-join, minus the restriction of that semi-join without lhs,
     * unioned with the renderDbmsAlt form.
     */
    @Override
    String getFirstOperandText() throws UnknownAttributeException {
        // A non-deterministic predicate gives no operand text, so the exception carries the predicate
        // text.
        if ( predicate.isNonDeterministic() ) {
            throw new UnknownAttributeException(predicate.getExpressionText());
        }
        final BaseExpression primary = getPrimaryRelation();
        // requiresProjection is recomputed on every call, and each operand-text method overwrites
        // it.
        this.requiresProjection = this.predicate.canUseIndex(primary.getHeadingIndex());
        final String
            lhs =
            primary.renderDbms(),
            rhs = predicate.getExpressionText();
        if (requiresProjection) {
        	String commaIfNecessary = "";
        	String nonIntervalAttributes = "";
        	Iterator i
            = ( (NonScalarTypeDeclaration)(primary.getReturnTypeDeclaration()) )
              .getHeading()
              .getEntriesWithIdentifier().iterator();
            while ( i.hasNext() ) {
              Map.Entry e = (Map.Entry) i.next();
              if (! ((TypeDeclaration) e.getValue()).isIntervalTyped()) {
              nonIntervalAttributes = nonIntervalAttributes + commaIfNecessary + e.getKey();
              commaIfNecessary = ",";
            }}
            final String rhsAlt = primary.renderDbmsAlt();

            final String projIndex
            = "PROJECT(" + "UNION(" + lhs + "," + rhsAlt + "),("+nonIntervalAttributes+"))";
            final String semiJoin = "JOIN(" + projIndex + "," + primary.getExpressionText() +")";
            final String semiJoinFilter
            = "RESTRICT(" + semiJoin + "," +rhs+ ")";

            final String rhs2
            = "RESTRICT(UNION(MINUS("+semiJoin+","+lhs+"),"+rhsAlt+"),"+rhs+")";
            return "MINUS(" + semiJoinFilter + "," + rhs2 + ")";
        }
        else {
        	return "RESTRICT(" +lhs+ "," +rhs+ ")";
        }

    }
    
    /**
     * Mirrors getFirstOperandText with renderDbmsAlt as lhs and renderDbms as the other rendering,
     * and with the operands of the outer MINUS reversed.
     */
    @Override
    String getSecondOperandText() throws UnknownAttributeException {
        if ( predicate.isNonDeterministic() ) {
            throw new UnknownAttributeException(predicate.getExpressionText());
        }
        final BaseExpression primary = getPrimaryRelation();
        this.requiresProjection = this.predicate.canUseIndex(primary.getHeadingIndex());
        final String lhs = primary.renderDbmsAlt();
        final String rhs = predicate.getExpressionText();
        if (requiresProjection) {
           String commaIfNecessary = "";
          String nonIntervalAttributes = "";
          Iterator i
          = ( (NonScalarTypeDeclaration)(primary.getReturnTypeDeclaration()) )
            .getHeading()
            .getEntriesWithIdentifier().iterator();
          while ( i.hasNext() ) 
          {
            Map.Entry e = (Map.Entry) i.next();
          if (! ((TypeDeclaration) e.getValue()).isIntervalTyped()) {
          nonIntervalAttributes = nonIntervalAttributes + commaIfNecessary + e.getKey();
          commaIfNecessary = ",";
        }}

        final String rhsAlt = primary.renderDbms();

        final String projIndex
        = "PROJECT(" + "UNION(" + rhsAlt + "," +lhs +  "),("+nonIntervalAttributes+"))";
        final String semiJoin = "JOIN(" + projIndex + "," + primary.getExpressionText() +")";
        final String semiJoinFilter
        = "RESTRICT(" + semiJoin + "," +rhs+ ")";

        final String rhs2
        = "RESTRICT(UNION(MINUS("+semiJoin+","+rhsAlt+"),"+lhs+"),"+rhs+")";
        return "MINUS("+rhs2+"," + semiJoinFilter + ")";
   }
    else {
    	return "RESTRICT(" +lhs+ "," +rhs+ ")";
    }
    }
    
    /**
     * Returns 0 without a key plan and 1 when the positive names cover a whole key of the primary
     * relation; otherwise it scales the primary relation's row count down by each positive name.
     */
    @Override
    long estimateCardinality(Transaction txn) {
        if ( keyPlan == null ) {
            return 0L;
        }
        Set names = keyPlan.getPositiveNames();
        for (Iterator iterator = getPrimaryRelation().getKeyDefs(txn).iterator();
            iterator.hasNext();)
        {
            KeyDef kd = (KeyDef) iterator.next();
            if ( names.containsAll(kd.getAttributeNameIdentifiers()) ) {
                return 1L;
            }
        }
        // Each constrained name divides the row count by that name's value count, never going below
        // 1. The loop stops once the count reaches 1. For example, 1000 rows with value counts 10
        // and 20 gives 100 and then 5.
        long l = getPrimaryRelation().count(txn);
        for (Iterator names_i = names.iterator();
            names_i.hasNext() && l > 1L;)
        {
            NameIdentifier name = (NameIdentifier) names_i.next();
            // A name whose statistics cannot be found leaves the count unchanged.
            try {
                l =
                    Math.max(
                        1L,
                        l
                              /getPrimaryRelation().lookupRelation(name, txn).getValueCount()
                    );
            } catch ( NotFoundException nfex ) {}
        }
        return l;
    }
    
    /**
     * The TupleFilter binds each tuple to the primary relation's heading index and evaluates the
     * compiled predicate before it asks the cursor about membership.
     */
    @Override
    SimpleMembershipCheck buildPlan(Transaction txn) {
        return
            new TupleFilter(
                predicate.compileValue(txn),getPrimaryRelation().openCursor(txn),
                getPrimaryRelation().
                getHeadingIndex());
    }
    
    /**
     * Compiles the primary relation for the requested attributes plus those the predicate reads,
     * with keyPlan merged into coll, then wraps the result in a TupleProjector that filters by the
     * predicate and keeps only the attributes in restriction.
     */
    @Override
    CompiledExpression createCursor(Set restriction, ConditionMap coll, boolean
        recursive, Transaction txn, CollectionFactory evaluator) throws ServerException {
        if ( keyPlan == null ) {
            throw failure;
        }
        // Modify restriction to include also all the attributes referred to by the predicate.
        final BaseExpression primary = getPrimaryRelation();
        // A fresh set keeps the caller's restriction unchanged, and that restriction still decides
        // which attributes TupleProjector retains.
        final Set neededAttributes = new HashSet(); neededAttributes.addAll(restriction);
        this.predicate.addToIndex(primary.getHeadingIndex(),neededAttributes);
        return
            new TupleProjector(
                primary,
                primary.compileAttributes(
                    neededAttributes,keyPlan.union(coll,txn),recursive,txn, evaluator),
                predicate.compileValue(txn),
                evaluator,
                restriction);
    }
    
    @Override
    boolean isSatisfied(Transaction txn) {
        // Returns false only when the invocation is unavailable and the predicate also cannot be
        // evaluated with txn; either check passing is enough.
        if ( !this.isAvailable(txn) && !predicate.canEvaluateWith(txn) ) {
            return false;
        }
        return true;
    }
    
    /**
     * Conditions derived from the predicate; null when deriving them failed.
     */
    private ConditionMap keyPlan;
    private BaseExpression predicate;
    /**
     * Set as a side effect of the operand-text methods from predicate.canUseIndex, and it chooses
     * between the plain RESTRICT text and the longer form.
     */
    private boolean requiresProjection;
    
    // Failure met while building keyPlan, thrown later by createCursor().
    private ServerException failure;
}
