/*
 * Stands for an inserts-style operator applied to one stored relvar, and carries the propagation
 * mode that operator chose. It serves as a membership check through ContainsFilter and as a scan
 * source through ProjectionPlan. Both of these read the transaction's difference for the relvar
 * under that mode. fillMap and bindBuffers record an INSERT change kind for the relvar. The
 * buffer-population, invocation-detail, attribute-resolution and operand-text calls are not
 * supported and throw.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationalOperatorInvocationResultDetails;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * This class does not contain static methods.
 *Invocation of an inserts operator on a stored relvar.
 *
 */
final class RelationalPlaceholder extends RelationalOperation {

    RelationalPlaceholder(
            StoredRelvar relation, RelationalOperator2 operator,
            PropagationMode intent
    ) {
        super(operator, relation);
        baseRelation = relation;
        propagationMode = intent;
    }

    @Override
    void collectAttributes(Set target) {

    }

    @Override
    RelationalOperatorInvocationResultDetails createInvocationDetails(
            LinkedList arguments, LinkedHashSet usingNames, NameIdentifier targetRelvarName,
            HashMap variables, boolean queryOnly,
            Transaction transaction, boolean generated,
            boolean nonexistentImpliesDeterministic
    ) {
        throw new InternalErrorException();
    }

    @Override
    boolean hasLiteralOperands() {
        return true;
    }

    @Override
    boolean hasNonDeterministicExpressions() {
        return false;
    }

    @Override
    void populateBuffers(HashMap buffersMap, boolean queryOnly) {
        throw new DbmsRuntimeException(474L, new String[0]);
    }

    @Override
    void fillBuffers(HashMap uniqueDynamicOperations) {
        throw new DbmsRuntimeException(474L, new String[0]);
    }

    @Override
    void fillMap(Map target) {
        //Look for the base Relvar in the Map
        HashSet settings;
        // The relvar's existing change-kind set is reused if one is present, so every entry for a
        // relvar accumulates in one set. Because it is a HashSet, adding INSERT twice keeps a
        // single entry.
        if (target.containsKey(baseRelation)) {
            //Work with the associated value
            settings = (HashSet) target.get(baseRelation);
        } else {
            //Create entry
            settings = new HashSet();
            target.put(baseRelation, settings);
        }

        //Set flag signaling an inserts operator
        settings.add(ChangeKind.INSERT);
    }

    @Override
    void bindBuffers(HashMap uniqueDynamicOperations) {
        // Delegates to fillMap, so any value the map already holds for this relvar must be a
        // HashSet, or the cast there fails.
        fillMap((Map) uniqueDynamicOperations);
    }

    @Override
    FrequencySample resolveAttribute(NameIdentifier name, Transaction tnx)
            throws NotFoundException {
        throw new NotFoundException();
    }

    @Override
    String getFirstOperandText()
            throws UnknownAttributeException {
        throw new UnknownAttributeException(getOperator().getName());
    }

    @Override
    String getSecondOperandText()
            throws UnknownAttributeException {
        throw new UnknownAttributeException(getOperator().getName());
    }

    @Override
    long estimateCardinality(Transaction tnx) {
        // A fixed estimate of 8, whatever the relvar's contents or the transaction.
        return 8L;
    }

    @Override
    SimpleMembershipCheck buildPlan(Transaction tnx) {
        // The filter here and the cursor below receive the same mode, so membership checks and
        // scans see the same difference.
        return new ContainsFilter(baseRelation, propagationMode);
    }

    @Override
    CompiledExpression createCursor(
            Set attributes, ConditionMap predicate, boolean queryOnly,
            Transaction execution, CollectionFactory collectionFactory
    ) {
        return new ProjectionPlan(
                baseRelation, attributes, predicate, collectionFactory, propagationMode
        );
    }

    @Override
    boolean isSatisfied(Transaction t) {
        return false;
    }

    private StoredRelvar baseRelation;
    private PropagationMode propagationMode;

}
