/*
 * Produces the projected and filtered tuples of the difference that a transaction holds for one
 * relvar under a propagation mode. The constructor fixes the relvar, the wanted attributes, the
 * predicate, the result collection factory and the mode. evaluateToTuples hands these, together
 * with the transaction and bindings, to RelationalOperator2.projectTuples, and count reports a
 * cost of zero.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;

import java.util.Map;
import java.util.Set;

/**
 * This class does not contain static methods.
 *Implementation of the projection plan.
 *
 */
class ProjectionPlan extends TupleCollectionExpression {

    ProjectionPlan(
            Relvar source, Set attributes, ConditionMap predicate,
            CollectionFactory collectionFactory, PropagationMode intention
    ) {
        //Copy the attribute set as an array of names
        relation = source;
        // The set is copied into a new array once here, so later changes to the set do not alter
        // the plan.
        this.attributes = (NameIdentifier[]) attributes.toArray(
                new NameIdentifier[0]
        );

        //Set the fields
        this.predicate = predicate;
        resultCollector = collectionFactory;
        propagationMode = intention;
    }

    @Override
    public TupleCollectionBuffer evaluateToTuples(
            Transaction temporary, Map bindings
    ) {
        return RelationalOperator2.projectTuples(
                temporary.fetchDifference(relation, propagationMode),
                relation.getHeading(), attributes, predicate, resultCollector,
                temporary, bindings
        );
    }

    @Override
    public long count(Transaction temporary) {
        return 0L;
    }

    private Relvar relation;
    private ConditionMap predicate;
    private NameIdentifier[] attributes;
    private CollectionFactory resultCollector;
    private PropagationMode propagationMode;

}
