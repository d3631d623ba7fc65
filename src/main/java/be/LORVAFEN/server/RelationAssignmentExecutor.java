/*
 * Works out the relvar definition that a basic relation assignment produces, with subclasses
 * choosing strictness through isDistinct. The assignment text is parsed as a relation expression
 * typed by the target relvar's heading and evaluated with any previous definition bound to the
 * relvar's name. The resulting tuples are then pruned of overlaps with the previous definition and
 * with tuples already in the relvar, using interval-aware operators when the heading has
 * intervals. The remaining tuples are merged into the previous post-condition or wrapped in a new
 * definition, and a map from the relvar name to that definition is returned unless the definition
 * is consistent.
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

abstract class RelationAssignmentExecutor extends DistinctOperator {
  @Override
  final Map buildAssignmentMap(final ServerAssignmentCommand serverAssignmentCommand, final RelvarDefinition previousDefinition, final ClientSession transaction) {
    final ServerBasicAssignmentCommand basicAssignment = (ServerBasicAssignmentCommand) serverAssignmentCommand;
    String expressionStr = basicAssignment.getRelationExpressionText();
    NameIdentifier relvarNameIdentifier = NameIdentifier.get(basicAssignment.getTargetRelvarName());
    StoredRelvar relvar = (StoredRelvar) ServerEngine.getRelvar(relvarNameIdentifier, transaction);
    Heading relvarHeading = relvar.getHeading();
    boolean relationHasIntervals = relvarHeading.hasIntervals();
    MyReadOnlySet nonIntervalAttributes = relvarHeading.getAllNonIntervalTypedAttributeNameIdentifiers();
    MyReadOnlyLinkedHashMap attributeIntervalOperatorImplementationsMap = IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(relvarHeading, relvarHeading.getAllIntervalTypedAttributeNameIdentifiersList());
    MyReadOnlyMap attributeIntervalTypeImplementationsMap = IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(relvarHeading, relvarHeading.getAllIntervalTypedAttributeNameIdentifiersList());
    TypeDeclaration expressionType = TypeDeclaration.getTypeDeclaration(relvarHeading, TYPENAMES.RELATION_I);
    // Only a RelvarExpression result is handled; any other kind of expression ends in error 342 at
    // the bottom, carrying the expression text.
    BaseExpression valueExpression = BaseExpression.fromTextTyped(expressionStr, expressionType, relvarNameIdentifier, new ContextChain(null, RelvarNameRegistry.forContext(transaction)), null, false, transaction, true);
    Collection assignmentTuples = null;
    if (valueExpression instanceof RelvarExpression) {
      java.util.Map previousBindings = null;
      // Binding the previous definition under the relvar's own name lets references to the relvar
      // inside the expression resolve to it, and the finally block clears the bindings even if
      // evaluation throws.
      if (previousDefinition != null) {
        previousBindings = MyHashMap.createMap(new MyReadOnlyEntry(relvarNameIdentifier, previousDefinition));
        transaction.setBindings(previousBindings);
      }
      try {
        RelationBuffer assignmentRelation = (RelationBuffer) valueExpression.compileValue(transaction).evaluate(transaction, null);
        assignmentTuples = assignmentRelation.getTupleBufferSet();
      }
      finally {
        transaction.setBindings((java.util.Map) null);
      }
      // Each pruning step runs only while tuples remain; an empty set skips the later steps but
      // still leads to a definition below.
      if (assignmentTuples.size() > 0) {
        assignmentTuples = removeOverlaps(previousDefinition, assignmentTuples, ChangeKind.INSERT, relvarHeading);
      }
      if (assignmentTuples.size() > 0) {
        try {
          // A conversion failure during the strict overlap check becomes error 421, carrying its
          // message and the relvar name.
          assignmentTuples = removeOverlapsOrFail(previousDefinition, assignmentTuples, isDistinct(), ChangeKind.INSERT, relvarHeading);
        }
        catch (final TupleConversionException tupleException) {
          throw new DbmsRuntimeException(421L, new String[] { tupleException.getMessage(), relvar.getName() });
        }
      }
      if (assignmentTuples.size() > 0) {
        Set existingTuples = new java.util.HashSet();
        LinkedList createdRanges = new LinkedList();
        Collection overlappingTuples = new HashSet();
        for (Iterator assignmentTupleIter = assignmentTuples.iterator(); assignmentTupleIter.hasNext();) {
          TupleBuffer nextTuple = (TupleBuffer) assignmentTupleIter.next();
          Set matchedExistingTuples = relvar.findMatchingEntries(transaction, nextTuple);
          // With intervals, the one-element set holds just this tuple so the intersection is taken
          // against its own matches; createdRanges is shared across all tuples of the loop.
          if (relationHasIntervals) {
            existingTuples.clear();
            existingTuples.add(nextTuple);
            Set relationWithIntersection = INTERSECTUSING_RELATION_RELATION.computeRangeIntersectionForSamePartitionRelationsAndPack(existingTuples, matchedExistingTuples, attributeIntervalOperatorImplementationsMap, createdRanges, attributeIntervalTypeImplementationsMap);
            // Any overlap fails the assignment with error 421 when isDistinct() is true; otherwise
            // the overlapping ranges are unioned into overlappingTuples.
            if (relationWithIntersection.size() > 0) {
              if (isDistinct()) {
                throw new DbmsRuntimeException(421L, new Object[] { relationWithIntersection.iterator().next(), relvar.getName() });
              }
              overlappingTuples = UNIONUSING_RELATION_RELATION.computeRangeUnionAndPack(overlappingTuples, relationWithIntersection, attributeIntervalOperatorImplementationsMap, attributeIntervalTypeImplementationsMap, nonIntervalAttributes, createdRanges);
            }
            continue;
          }
          else {
            // Without intervals a match is a whole existing tuple: a distinct assignment fails on
            // the first one, any other collects all matches for removal.
            if (matchedExistingTuples.size() > 0) {
              if (isDistinct()) {
                throw new DbmsRuntimeException(421L, new Object[] { matchedExistingTuples.iterator().next(), relvar.getName() });
              }
              overlappingTuples.addAll(matchedExistingTuples);
            }
          }
        }
        // Subtracting the collected overlaps removes from the assignment what the relvar already
        // holds, by range difference when the heading has intervals and plain difference
        // otherwise.
        if (overlappingTuples.size() > 0) {
          if (relationHasIntervals) {
            assignmentTuples = MINUSUSING_RELATION_RELATION.computeRangeDifferenceAndPack(assignmentTuples, overlappingTuples, nonIntervalAttributes, attributeIntervalOperatorImplementationsMap, attributeIntervalTypeImplementationsMap);
          }
          else {
            assignmentTuples = MINUS_RELATION_RELATION.computePlainDifference(assignmentTuples, overlappingTuples);
          }
        }
      }
      RelvarDefinition newDefinition;
      // An existing post-condition is updated in place by union and the previous definition object
      // is reused; without one, a new definition keeps the previous pre-condition; with no
      // previous definition the pre-condition is null.
      if (previousDefinition != null) {
        final AccessGrant previousConstrainer = previousDefinition.getPostCondition();
        if (previousConstrainer != null) {
          Collection newConstraint;
          if (relationHasIntervals) {
            newConstraint = UNIONUSING_RELATION_RELATION.computeRangeUnionAndPack(assignmentTuples, previousConstrainer.getSubject(), attributeIntervalOperatorImplementationsMap, attributeIntervalTypeImplementationsMap, nonIntervalAttributes);
          }
          else {
            newConstraint = UNION_RELATION_RELATION.computePlainUnion(assignmentTuples, previousConstrainer.getSubject());
          }
          previousConstrainer.setSubject(newConstraint);
          newDefinition = previousDefinition;
        }
        else {
          newDefinition = new RelvarDefinition(relvar.getNameIdentifier(), relvarHeading, previousDefinition.getPreCondition(), new AccessGrant(relvarHeading, assignmentTuples, null));
        }
      }
      else {
        newDefinition = new RelvarDefinition(relvar.getNameIdentifier(), relvarHeading, null, new AccessGrant(relvarHeading, assignmentTuples, null));
      }
      // A consistent definition yields an empty map, so nothing is assigned; otherwise the single
      // entry maps the relvar's name to the new definition.
      if (newDefinition.isConsistent()) {
        return new HashMap();
      }
      return MyHashMap.createMap(new MyReadOnlyEntry(relvar.getNameIdentifier(), newDefinition));
    }
    throw new DbmsRuntimeException(342L, new String[] { expressionStr });
  }
}
