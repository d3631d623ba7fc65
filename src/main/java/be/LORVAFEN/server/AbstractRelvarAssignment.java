/*
 * Builds the relvar definition that results from assigning a relational expression to a stored
 * relvar. buildAssignmentMap parses the command's expression against the target's heading and
 * evaluates it, binding realDefinition under the relvar's name when one is given. It then drops
 * overlaps with removeOverlaps and removeOverlapsOrFail and keeps only the tuples, or interval
 * parts of tuples, that already match entries of the stored relvar. The surviving tuples widen the
 * subject of an existing precondition, or become the subject of a new AccessGrant. A map is
 * returned only when the resulting definition is not consistent.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.ServerAssignmentCommand;
import be.LORVAFEN.client.ServerBasicAssignmentCommand;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.INTERSECTUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.MINUSUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.MINUS_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TYPENAMES;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.UNIONUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.UNION_RELATION_RELATION;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.MyReadOnlySet;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Abstract ancestor class for assignments using relational expressions as assignment values.
 */
abstract class AbstractRelvarAssignment extends DistinctOperator {
    /**
     * Evaluates the command's relation expression against the target relvar and builds the resulting relvar definition.
     * @param cmd a ServerBasicAssignmentCommand
     * @param realDefinition a definition of the target relvar to use instead of the stored one, or null
     * @param tx
     * @return an empty map if the resulting definition is consistent, else a map from the relvar's name to the definition
     */
    @Override
    final Map buildAssignmentMap(ServerAssignmentCommand cmd, RelvarDefinition realDefinition, ClientSession tx) {
        // The command must be a ServerBasicAssignmentCommand; any other kind fails here with a
        // ClassCastException.
        ServerBasicAssignmentCommand basicCmd = (ServerBasicAssignmentCommand)cmd;
        String relationValueText = basicCmd.getRelationExpressionText();

        NameIdentifier targetRelvarNameID = NameIdentifier.get(basicCmd.getTargetRelvarName());
        StoredRelvar targetRelvar = (StoredRelvar)ServerEngine.getRelvar(targetRelvarNameID, tx);

        Heading heading = targetRelvar.getHeading();
        // The interval metadata is computed once from the target's heading: the set of
        // non-interval attributes, the list of interval attributes, and the per-attribute operator
        // and type implementation maps. Every range intersection, difference and union below
        // reuses it.
        boolean relvarHasIntervals = heading.hasIntervals();
        MyReadOnlySet nonIntervalAttNameIDSet = heading.getAllNonIntervalTypedAttributeNameIdentifiers();
        LinkedList attNameIDListWithIV = heading.getAllIntervalTypedAttributeNameIdentifiersList();
        MyReadOnlyLinkedHashMap ivOpImplMap = IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(heading,
                attNameIDListWithIV);
        MyReadOnlyMap ivTypeImplMap = IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(heading, attNameIDListWithIV);

        // The expression is typed as a relation with exactly the target's heading, so its tuples
        // can be compared with stored entries.
        TypeDeclaration declaration = TypeDeclaration.getTypeDeclaration(heading, TYPENAMES.RELATION_I);
        ContextChain relationValueContext = new ContextChain(null, RelvarNameRegistry.forContext(tx));
        BaseExpression be = BaseExpression.fromTextTyped(relationValueText, declaration, targetRelvarNameID, relationValueContext,
                    null, false, tx, true);
        // Anything other than a RelvarExpression is rejected with error 342, quoting the
        // expression text.
        if ( !(be instanceof RelvarExpression) )
            throw new DbmsRuntimeException(342L, new String[] {relationValueText});

        // Let the expression see realDefinition as the value of the target relvar
        if (realDefinition != null)
            tx.setBindings( MyHashMap.createMap(new MyReadOnlyEntry(targetRelvarNameID, realDefinition)) );

        Collection<TupleBuffer> allTuplesToAdd;
        try {
            RelationBuffer relationToAdd =
                    (RelationBuffer)be.compileValue(tx).evaluate(tx, null);

            allTuplesToAdd = relationToAdd.getTupleBufferSet();
        }
        finally {
            // Runs in a finally block so the temporary binding of realDefinition is cleared even
            // when evaluation throws, and cannot leak into later evaluations in the same session.
            tx.setBindings( (Map)null );
        }

        if (allTuplesToAdd.size() > 0)
            allTuplesToAdd = this.removeOverlaps(realDefinition, allTuplesToAdd, ChangeKind.DELETE, heading);

        if (allTuplesToAdd.size() > 0) {
            try {
                // A conversion failure becomes error 291, whose argument is the exception message:
                // the external form of the offending tuple.
                allTuplesToAdd = this.removeOverlapsOrFail(realDefinition, allTuplesToAdd, isDistinct(), ChangeKind.DELETE, heading);
            }
            catch (TupleConversionException e) {
                throw new DbmsRuntimeException(291L, new Object[] {e.getMessage()}, e);
            }
        }

        // Collect the tuples (or parts of them) that are not present in the relvar
        if (allTuplesToAdd.size() > 0) {
            // These are scratch collections reused for every tuple. tempSet holds just the current
            // tuple, so the range operators can treat it as a one-tuple relation.
            Set tempSet = new HashSet();
            LinkedList tempList = new LinkedList();
            Collection setWithoutAllOverlaps = new HashSet();

            for (TupleBuffer tupleToAdd : allTuplesToAdd) {

                // findMatchingEntries returns the stored tuples that match tupleToAdd; an empty
                // result means the tuple is not present.
                Set<TupleBuffer> overlaps = targetRelvar.findMatchingEntries(tx, tupleToAdd);

                if (relvarHasIntervals) {
                    tempSet.clear();
                    tempSet.add(tupleToAdd);
                    // Subtract from tupleToAdd all the parts that are already in overlaps
                    Collection overlapsAsMyUTuple = INTERSECTUSING_RELATION_RELATION.computeRangeIntersectionForSamePartitionRelationsAndPack
                            (tempSet, overlaps, ivOpImplMap, tempList, ivTypeImplMap);
                    // Whatever is left here is the part of tupleToAdd not covered by stored
                    // entries. For example, if a tuple spans 1 to 10 and the stored entries cover
                    // 1 to 5, the part 6 to 10 remains.
                    Collection overlapless = MINUSUSING_RELATION_RELATION.computeRangeDifferenceOnSamePartitionRelationsAndPack
                            (tempSet, overlapsAsMyUTuple, ivOpImplMap, ivTypeImplMap);
                    if (overlapless.size() > 0) {
                        // In distinct mode, the first uncovered part aborts the assignment with
                        // error 291.
                        if (isDistinct())
                            throw new DbmsRuntimeException(291L, new Object[] {overlapless.iterator().next()});
                        // In nondistinct mode, uncovered parts are accumulated and packed, so they
                        // can be subtracted in one step after the loop.
                        setWithoutAllOverlaps = UNIONUSING_RELATION_RELATION.computeRangeUnionAndPack
                            (setWithoutAllOverlaps, overlapless, ivOpImplMap, ivTypeImplMap, nonIntervalAttNameIDSet, tempList);
                    }
                }
                else {
                    // Not present: fails a distinct assignment, else it is remembered
                    if (overlaps.size() == 0) {
                        if (isDistinct())
                            throw new DbmsRuntimeException(291L, new Object[] {tupleToAdd});
                        setWithoutAllOverlaps.add(tupleToAdd);
                    }
                }
            }

            // Remove the tuples that are not present
            if (setWithoutAllOverlaps.size() > 0) {
                // Subtracting the accumulated leftovers leaves only the tuples, or interval parts,
                // that are present in the relvar.
                if (relvarHasIntervals)
                    allTuplesToAdd = MINUSUSING_RELATION_RELATION.computeRangeDifferenceAndPack(allTuplesToAdd, setWithoutAllOverlaps,
                                nonIntervalAttNameIDSet, ivOpImplMap, ivTypeImplMap);
                else
                    allTuplesToAdd = MINUS_RELATION_RELATION.computePlainDifference(allTuplesToAdd, setWithoutAllOverlaps);
            }

        }

        RelvarDefinition relDef;
        if (realDefinition != null) {
            AccessGrant preCondition = realDefinition.getPreCondition();
            if (preCondition != null) {
                Collection<TupleBuffer> widenedSubject;
                if (relvarHasIntervals)
                    widenedSubject = UNIONUSING_RELATION_RELATION.computeRangeUnionAndPack(allTuplesToAdd, preCondition.getSubject(),
                                ivOpImplMap, ivTypeImplMap, nonIntervalAttNameIDSet);
                else
                    widenedSubject = UNION_RELATION_RELATION.computePlainUnion(allTuplesToAdd, preCondition.getSubject());
                // The existing precondition object is widened in place, and realDefinition itself
                // is returned as the result.
                preCondition.setSubject(widenedSubject);
                relDef = realDefinition;
            }
            else
                relDef = new RelvarDefinition(targetRelvar.getNameIdentifier(), heading,
                                new AccessGrant(heading, allTuplesToAdd, null), realDefinition.getPostCondition());
        }
        else {
            // With no supplied definition, the grant covers only the collected tuples and there is
            // no postcondition.
            relDef = new RelvarDefinition(targetRelvar.getNameIdentifier(), heading, new AccessGrant(heading, allTuplesToAdd, null), null);
        }

        // An empty map means nothing has to be recorded for the target relvar.
        if (relDef.isConsistent())
            return new HashMap();
        else
            return MyHashMap.createMap(new MyReadOnlyEntry(targetRelvar.getNameIdentifier(), relDef));
    }
}
