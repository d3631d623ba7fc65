/*
 * Executes a relvar assignment held as a map from relvar name to RelvarDefinition, where the
 * pre-condition grant carries the rows to delete and the post-condition grant the rows to insert.
 * execute gets that map from the concrete subclass and runs two rounds, one per
 * ConstraintCheckTime. In each round, propagateConstraints fires the inclusion constraints on the
 * current deltas through applyDeltasForKind and applyDeltaToRelvar, and folds the deltas they
 * yield back into the same map until none are left. The session then opens a tentative state with
 * the map, and runConstraintChecks evaluates the assignment constraints. The propagation steps
 * change the shared map in place, and the session's pending deltas are cleared when execution
 * ends, even after a failure. Headings with interval-typed attributes use the range-aware
 * relational operators; other headings use the plain set operators.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.ServerAssignmentCommand;
import be.LORVAFEN.client.ServerCommand;
import be.LORVAFEN.typeimplementations.DbmsTupleImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.INTERSECTUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.INTERSECT_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.MINUSUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.MINUS_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.UNIONUSING_RELATION_RELATION;
import be.LORVAFEN.typeimplementations.UNION_RELATION_RELATION;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.MyMap;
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

/**
 * Common base class for assignment command handlers.
 * Contains the method to execute an assignment and generic methods for constraint checks.
 * An assignment is represented by a Map with
 * a relvar name as a key and a RelvarDefinition as value.
 */
abstract class AbstractAssignmentExecutor extends CommandHandler {
  /** the max. no. of iterations to compute the propagated deltas */
  private static final int MAX_FIXPOINT_ITERATIONS = 256;


    /**
   * Runs the constraints registered for the deleted and inserted parts of the updated relvars
   * that are due at the given check time, each constraint at most once.
   * @param deltaMap the deltaMap (relvars with their respective updates)
   * @param context the client session
   * @param checkTime the temporal moment the constraints are evaluated
   */
  private static final void runConstraintChecks(Map deltaMap, ClientSession context, ConstraintCheckTime checkTime) throws ErrorNumberException {
    /* first the deletes, then the inserts */
    Set checkedConstraints = new HashSet();
    // Each entry pairs a relvar name with its RelvarDefinition. checkedConstraints is shared
    // across all entries, so a constraint registered on several updated relvars, or on both the
    // delete and insert side of one relvar, runs at most once per call.
    for (Iterator it = deltaMap.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry entry = (Map.Entry)it.next();
      NameIdentifier relvarName = (NameIdentifier)(entry.getKey());
      // The relvar is resolved through the session; the cast means a key naming a non-stored
      // relvar fails here with a ClassCastException.
      StoredRelvar target = (StoredRelvar)ServerEngine.getRelvar(relvarName, context);
      RelvarDefinition definition = (RelvarDefinition)(entry.getValue());
      /*
      *** NOTE:
      Both pre & post conditions are checked, because an assignment can have both.
       */
      if (definition.getPreCondition() != null && !definition.getPreCondition().isEmptyAccess()) {
        // A non-empty pre-condition means rows leave the relvar, so the constraints registered for
        // DELETE on this target are the ones to evaluate.
        Set constraints = ServerEngine.getConstraints(target, ChangeKind.DELETE, context);
        // The set comes from the engine, so it is iterated while holding its monitor, which
        // serialises this loop with any code that locks the same set while changing it.
        synchronized (constraints) {
          for (Iterator it1 = constraints.iterator(); it1.hasNext(); ) {
            AssignmentConstraint constraint = (AssignmentConstraint)it1.next();
            // Only constraints due at the current check time run. A constraint skipped here
            // because of its time is not marked, so it can still run in the other phase of
            // execute.
            if (constraint.getCheckTime() == checkTime && !checkedConstraints.contains(constraint)) {
              // check signals a violation by throwing, which leaves the loop before the constraint
              // is recorded and propagates out of execute.
              constraint.check(context);
              checkedConstraints.add(constraint);
            }
          }
        }
      }
      // For one relvar, inserts are checked after deletes, so a constraint registered for both
      // kinds is counted on the delete pass and skipped here.
      if (definition.getPostCondition() != null && !definition.getPostCondition().isEmptyAccess()) {
        // An insert into a relvar with no access paths is rejected with error 216, naming the
        // relvar, before any insert constraint runs.
        if (target.getAccessPathSet().size() < 1) {
          throw new DbmsRuntimeException(216L, new String[] { target.getName() });
        }
        // INSERT constraints are looked up separately for the same target; a constraint already
        // run for this relvar's delete side or for an earlier relvar is skipped.
        Set constraints = ServerEngine.getConstraints(target, ChangeKind.INSERT, context);
          synchronized (constraints) {
            for (Iterator it1 = constraints.iterator(); it1.hasNext(); ) {
              AssignmentConstraint constraint = (AssignmentConstraint)it1.next();
              if (constraint.getCheckTime() == checkTime && !checkedConstraints.contains(constraint)) {
                constraint.check(context);
                checkedConstraints.add(constraint);
              }
            }
          }
        }
    }
  }


  /**
   * Propagates the deltas through the inclusion constraints and merges the propagated
   * deltas into the initial delta map, until no more deltas are propagated
   * or MAX_FIXPOINT_ITERATIONS iterations have been done.
   * @param initialDeltaMap the deltas of the assignment
   */
  private static final void propagateConstraints(Map initialDeltaMap, final ClientSession context, ConstraintCheckTime currentCheckTime) {
    // currentDeltaMap holds only the deltas produced by the latest round, while initialDeltaMap
    // accumulates everything and is the map execute later hands to the session.
    Map currentDeltaMap = initialDeltaMap;
    /* first split in the insert part and the delete part */
    Map unionHeadingResultMap = collectInsertDeltas(initialDeltaMap);
    // Both collectors skip null definitions and empty grants, so a relvar whose update is empty on
    // one side starts with no source on that side.
    Map intersectHeadingResultMap = collectDeleteDeltas(initialDeltaMap);

    // Fresh maps serve as the sources of the first round; each later round replaces them with the
    // deltas it has just propagated.
    Map unionHeadingSourceMap = new HashMap(unionHeadingResultMap);
    Map intersectionHeadingSourceMap = new HashMap(intersectHeadingResultMap);

    // Counts completed rounds, so at most MAX_FIXPOINT_ITERATIONS rounds run. For example, if
    // round 256 still produces deltas, ++fpCounter reaches 256, the loop stops and the check after
    // it throws.
    int fpCounter = 0; // initialize fixpoint counter
    do {
      // xMinPlusMap receives the inserts and xMinusMap the deletes propagated in this round, each
      // keyed by relvar name with an AccessGrant as value.
      Map xMinPlusMap = new HashMap();
      Map xMinusMap = new HashMap();
      Map unionHeadingResultPlusMap = new HashMap();

      // applyDeltaToRelvar looks up these two maps by ChangeKind and reads the map of the opposite
      // kind for every change, so both must be present before any constraint is applied.
      unionHeadingResultPlusMap.put(ChangeKind.INSERT, xMinPlusMap);
      unionHeadingResultPlusMap.put(ChangeKind.DELETE, xMinusMap);

      /* make the deltas of this iteration known to the session */
      context.setPendingDeltas(currentDeltaMap);

      // Deletes are applied before inserts. Each call can cancel rows in the other kind's result
      // map, so this order decides which side's propagated rows are trimmed first.
      applyDeltasForKind(context, ChangeKind.DELETE, intersectionHeadingSourceMap,
          unionHeadingResultPlusMap, currentCheckTime);
      // Inserts work on the same result maps, so a propagated delete recorded just above can be
      // cancelled by a propagated insert of the same rows.
      applyDeltasForKind(context, ChangeKind.INSERT, unionHeadingSourceMap,
          unionHeadingResultPlusMap, currentCheckTime);

      /* merge the propagated inserts into the post conditions */
      for (Iterator it = xMinPlusMap.entrySet().iterator(); it.hasNext(); ) {
        // Propagated inserts are merged into the accumulated map: a missing post-condition side is
        // taken over, and an existing one is unioned with the new rows.
        Map.Entry entry = (Map.Entry)it.next();
        NameIdentifier relvarName = (NameIdentifier)(entry.getKey());
        // The heading is fetched through a NameIdentifier obtained from the name's value buffer
        // and resolved in the session, because the merge operators need the relvar's interval and
        // non-interval attributes.
        Heading relvarHeading = ServerEngine.getRelvar(NameIdentifier.get(relvarName.getValueBuffer()), context).getHeading();
        AccessGrant propagatedGrant = (AccessGrant)(entry.getValue());
        Collection propagatedInsertBypassing = propagatedGrant.getBypassing();
        Collection propagatedInsertSubject = propagatedGrant.getSubject();
        // There are three cases. If the relvar has a post-condition, it is widened. If it has a
        // definition without one, the definition is replaced and keeps its pre-condition. If the
        // relvar is absent, a definition with no pre-condition is added.
        if (initialDeltaMap.containsKey(relvarName)) {
          RelvarDefinition currentUpdate = (RelvarDefinition)(initialDeltaMap.get(relvarName));
          AccessGrant currentPostCond = currentUpdate.getPostCondition();
          if (currentPostCond != null) {
            Collection currentInsertBypassing = currentPostCond.getBypassing();
            Collection currentInsertSubject = currentPostCond.getSubject();
            LinkedList relvarIntervalAttrNamesList = relvarHeading.getAllIntervalTypedAttributeNameIdentifiersList();
            MyReadOnlySet relvarNonIntervalAttrNames = relvarHeading.getAllNonIntervalTypedAttributeNameIdentifiers();
            boolean relvarHasIntervals = relvarHeading.hasIntervals();

            // The interval maps are computed once per relvar and shared by both unions below; they
            // only matter when the heading has intervals.
            MyReadOnlyLinkedHashMap relvarAttrNameIntervalOperatorImplMap =
                    IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(
                            relvarHeading, relvarIntervalAttrNamesList);
            MyReadOnlyMap relvarAttrNameIntervalTypeImplMap =
                    IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(
                            relvarHeading, relvarIntervalAttrNamesList);
            // A null side on the current grant is replaced by the propagated side as it is, even
            // when that side is also null.
            if (currentInsertBypassing == null) {
              currentPostCond.setBypassing(propagatedInsertBypassing);
            } else {
              // A null propagated side leaves the current rows unchanged. Otherwise the two are
              // unioned, with the range union that also packs the result when the heading has
              // interval attributes.
              if (propagatedInsertBypassing != null) {
                Collection restrictedPropagatedInsertBypassing;
                if (relvarHasIntervals) {
                  restrictedPropagatedInsertBypassing = UNIONUSING_RELATION_RELATION.computeRangeUnionAndPack(
                          currentInsertBypassing, propagatedInsertBypassing,
                          relvarAttrNameIntervalOperatorImplMap, relvarAttrNameIntervalTypeImplMap,
                          relvarNonIntervalAttrNames);
                } else {
                  restrictedPropagatedInsertBypassing =
                          UNION_RELATION_RELATION.computePlainUnion(currentInsertBypassing, propagatedInsertBypassing);
                }
                // The merged collection replaces the bypassing rows on the same grant object that
                // initialDeltaMap holds.
                currentPostCond.setBypassing(restrictedPropagatedInsertBypassing);
              } // else currentUpdate.getPostCondition().getBypassing() remains unchanged
            }
            // The subject side is merged by the same rules as the bypassing side above.
            if (currentInsertSubject == null) {
              currentPostCond.setSubject(propagatedInsertSubject);
            } else {
              if (propagatedInsertSubject != null) {
                Collection restrictedPropagatedInsertSubject;
                if (relvarHasIntervals) {
                  restrictedPropagatedInsertSubject = UNIONUSING_RELATION_RELATION.computeRangeUnionAndPack(
                          currentInsertSubject, propagatedInsertSubject,
                          relvarAttrNameIntervalOperatorImplMap, relvarAttrNameIntervalTypeImplMap,
                          relvarNonIntervalAttrNames);
                } else {
                  restrictedPropagatedInsertSubject =
                          UNION_RELATION_RELATION.computePlainUnion(currentInsertSubject, propagatedInsertSubject);
                }
                  currentPostCond.setSubject(restrictedPropagatedInsertSubject);
              } // else currentUpdate.getPostCondition().getSubject() remains unchanged
            }
          } else {
            // The new definition keeps the existing pre-condition and uses the propagated grant
            // object itself as its post-condition, so that object is shared with xMinPlusMap,
            // which becomes the next round's insert source.
            initialDeltaMap.put(relvarName,
                new RelvarDefinition(relvarName, relvarHeading, currentUpdate.getPreCondition(), propagatedGrant));
          }
        } else {
          // A relvar reached only through propagation gets a definition holding just the
          // propagated inserts.
          initialDeltaMap.put(relvarName, new RelvarDefinition(relvarName, relvarHeading, null, propagatedGrant));
        }
      }

      /* merge the propagated deletes into the pre conditions */
      for (Iterator it = xMinusMap.entrySet().iterator(); it.hasNext(); ) {
        // Propagated deletes are merged into the pre-conditions by the same three cases and union
        // rules as the inserts above.
        Map.Entry entry = (Map.Entry)it.next();
        NameIdentifier relvarName = (NameIdentifier)(entry.getKey());
        Heading relvarHeading = ServerEngine.getRelvar(NameIdentifier.get(relvarName.getValueBuffer()), context).getHeading();
        AccessGrant propagatedGrant = (AccessGrant)(entry.getValue());
        Collection propagatedDeleteBypassing = propagatedGrant.getBypassing();
        Collection propagatedDeleteSubject = propagatedGrant.getSubject();
        if (initialDeltaMap.containsKey(relvarName)) {
          RelvarDefinition currentUpdate = (RelvarDefinition)(initialDeltaMap.get(relvarName));
          AccessGrant currentPreCond = currentUpdate.getPreCondition();
          if (currentPreCond != null) {
            Collection currentDeleteBypassing = currentPreCond.getBypassing();
            Collection currentDeleteSubject = currentPreCond.getSubject();
            LinkedList relvarIntervalAttrNamesList = relvarHeading.getAllIntervalTypedAttributeNameIdentifiersList();
            MyReadOnlySet relvarNonIntervalAttrNames = relvarHeading.getAllNonIntervalTypedAttributeNameIdentifiers();
            boolean relvarHasIntervals = relvarHeading.hasIntervals();

            MyReadOnlyLinkedHashMap relvarAttrNameIntervalOperatorImplMap =
                    IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(
                            relvarHeading, relvarIntervalAttrNamesList);
            MyReadOnlyMap relvarAttrNameIntervalTypeImplMap =
                    IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(
                            relvarHeading, relvarIntervalAttrNamesList);

            // A null current side takes over the propagated rows; otherwise a non-null propagated
            // side is unioned in, range-aware when the heading has intervals.
            if (currentDeleteBypassing == null) {
              currentPreCond.setBypassing(propagatedDeleteBypassing);
            } else {
              if (propagatedDeleteBypassing != null) {
                Collection restrictedPropagatedDeleteBypassing;
                if (relvarHasIntervals) {
                  restrictedPropagatedDeleteBypassing = UNIONUSING_RELATION_RELATION.computeRangeUnionAndPack(
                          currentDeleteBypassing, propagatedDeleteBypassing,
                          relvarAttrNameIntervalOperatorImplMap, relvarAttrNameIntervalTypeImplMap,
                          relvarNonIntervalAttrNames);
                } else {
                  restrictedPropagatedDeleteBypassing =
                          UNION_RELATION_RELATION.computePlainUnion(currentDeleteBypassing, propagatedDeleteBypassing);
                }
                currentPreCond.setBypassing(restrictedPropagatedDeleteBypassing);
              } // else currentUpdate.getPreCondition().getBypassing() remains unchanged
            }
            if (currentDeleteSubject == null) {
              currentPreCond.setSubject(propagatedDeleteSubject);
            } else {
              if (propagatedDeleteSubject != null) {
                Collection restrictedPropagatedDeleteSubject;
                if (relvarHasIntervals) {
                  restrictedPropagatedDeleteSubject = UNIONUSING_RELATION_RELATION.computeRangeUnionAndPack(
                          currentDeleteSubject, propagatedDeleteSubject,
                          relvarAttrNameIntervalOperatorImplMap, relvarAttrNameIntervalTypeImplMap,
                          relvarNonIntervalAttrNames);
                } else {
                  restrictedPropagatedDeleteSubject =
                          UNION_RELATION_RELATION.computePlainUnion(currentDeleteSubject, propagatedDeleteSubject);
                }
                currentPreCond.setSubject(restrictedPropagatedDeleteSubject);
              } // else currentUpdate.getPreCondition().getSubject() remains unchanged
            }
          } else {
            // Keeps the existing post-condition and installs the propagated grant as the
            // pre-condition.
            initialDeltaMap.put(relvarName,
                new RelvarDefinition(relvarName, relvarHeading, propagatedGrant, currentUpdate.getPostCondition()));
          }
        } else {
          // A relvar reached only through propagation gets a definition holding just the
          // propagated deletes.
          initialDeltaMap.put(relvarName, new RelvarDefinition(relvarName, relvarHeading, propagatedGrant, null));
        }
      }
      /* prepare next iteration: the propagated deltas are the sources of the next one */
      intersectionHeadingSourceMap = xMinusMap;
      // The deltas just propagated become the only sources of the next round, so each round reacts
      // only to what the previous round newly produced.
      unionHeadingSourceMap = xMinPlusMap;
      // mergeDeltaMaps leaves out relvars whose combined definition reports itself consistent, so
      // an empty result marks the fixpoint and ends the loop.
      currentDeltaMap = mergeDeltaMaps(xMinusMap, xMinPlusMap);

      /* fixpoint test */
    } while ((currentDeltaMap.size() > 0) && (++fpCounter < MAX_FIXPOINT_ITERATIONS)); // at fixpoint no deltas remain

    // Deltas left over here mean the round limit stopped the loop; this is reported as error 539
    // with no arguments.
    if (currentDeltaMap.size() > 0) {
      throw new DbmsRuntimeException(539L, new String[0]); // fixpoint iteration count exceeded
    }
  }


  /**
   * Collects, per relvar name, the pre-condition grant of each definition that has a non-empty
   * one. Null definitions and null or empty grants are left out, so an assignment that only
   * inserts yields an empty map.
   */
  private static Map collectDeleteDeltas(Map deltaMap) {
    Map deletesByRelvar = new HashMap();
    for (Iterator it = deltaMap.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry entry = (Map.Entry)it.next();
      RelvarDefinition update = (RelvarDefinition)(entry.getValue());
      if (update != null) {
        AccessGrant leftUpdate = update.getPreCondition();
        if (leftUpdate != null && !leftUpdate.isEmptyAccess()) {
          deletesByRelvar.put((NameIdentifier)(entry.getKey()), leftUpdate);
        }
      }
    }
    return deletesByRelvar;
  }

  /**
   * Mirrors collectDeleteDeltas for the post-condition, that is, the insert side.
   */
  private static Map collectInsertDeltas(Map deltaMap) {
    Map insertsByRelvar = new HashMap();
    for (Iterator it = deltaMap.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry entry = (Map.Entry)it.next();
      RelvarDefinition update = (RelvarDefinition)(entry.getValue());
      if (update != null) {
        AccessGrant rightUpdate = update.getPostCondition();
        if (rightUpdate != null && !rightUpdate.isEmptyAccess()) {
          insertsByRelvar.put((NameIdentifier)(entry.getKey()), rightUpdate);
        }
      }
    }
    return insertsByRelvar;
  }

  /**
   * Builds one RelvarDefinition per relvar, using A's grant as the pre-condition and B's as the
   * post-condition, and keeps only those whose isConsistent is false. For example, with A = {r1:
   * g1} and B = {r1: g2, r2: g3}, r1 gets (g1, g2) and r2 gets (null, g3).
   */
  private static Map mergeDeltaMaps(Map deltasA, Map deltasB) {
    Map result = new HashMap();
    for (Iterator it = deltasA.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry entry = (Map.Entry)it.next();
      NameIdentifier relvarName = (NameIdentifier)(entry.getKey());
      // The heading comes from A's grant, and B's grant for the same name is null when only A has
      // that relvar.
      RelvarDefinition updateA = new RelvarDefinition(relvarName, ((AccessGrant)(entry.getValue())).getHeading(), (AccessGrant)(entry.getValue()), (AccessGrant)deltasB.get(relvarName));
      if (!updateA.isConsistent()) {
        result.put(relvarName, updateA);
      }
    }
    // MyMap.minus removes the names already handled from B, so each relvar ends up in at most one
    // definition.
    for (Iterator it = MyMap.minus(deltasB, deltasA.keySet()).entrySet().iterator(); it.hasNext(); ) {
      Map.Entry entry = (Map.Entry)it.next();
      NameIdentifier relvarName = (NameIdentifier)(entry.getKey());
      // Relvars present only in B get a definition with no pre-condition.
      RelvarDefinition updateB = new RelvarDefinition(relvarName, ((AccessGrant)(entry.getValue())).getHeading(), null, (AccessGrant)(entry.getValue()));
      if (!updateB.isConsistent()) {
        result.put(relvarName, updateB);
      }
    }

    return result;
  }

  /**
   * Checks the inclusion constraints of the given kind on the relvars in deltaMap that are due
   * at checkTime, and collects the deltas they propagate in resultMap.
   */
  private static void applyDeltasForKind(ClientSession context, ChangeKind kind, Map deltaMap, Map resultMap, ConstraintCheckTime checkTime) {
    // For each source relvar of this kind, the engine's constraint index is looked up by the
    // relvar's resolved name, and the constraints filed under kind are processed in two passes.
    for (Iterator it = deltaMap.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry entry = (Map.Entry)it.next();
      NameIdentifier relvarName = (NameIdentifier)(entry.getKey());
      Map constraintIndex = ServerEngine.getConstraintIndex(ServerEngine.getRelvar(relvarName, context).getNameIdentifier());
      // A relvar with no constraints for this kind propagates nothing.
      if (constraintIndex.containsKey(kind)) {
        LinkedList constraints = (LinkedList)constraintIndex.get(kind);
        // In the first pass, every due constraint is checked before any propagation, so a
        // violation aborts before resultMap changes for this relvar.
        for (Iterator referenceIt = constraints.iterator(); referenceIt.hasNext(); ) {
          InclusionConstraint constraint = (InclusionConstraint)referenceIt.next();
          if (checkTime == constraint.getCheckTime()) {
            constraint.check(context);
          }
        }
        // In the second pass, the relvar expression of each due constraint is evaluated in the
        // session and its tuples are pushed into the constraint's right-hand relvar under its
        // right filter.
        for (Iterator referenceIt = constraints.iterator(); referenceIt.hasNext(); ) {
          InclusionConstraint constraint = (InclusionConstraint)referenceIt.next();
          if (checkTime == constraint.getCheckTime()) {
            try {
              // The right-hand relvar is where the delta lands, and the right filter decides
              // whether the rows count as inserts or deletes there.
              StoredRelvar impacted = (StoredRelvar)ServerEngine.getRelvar(constraint.getRightRelvarName(), context);

              // The cast means the constraint's expression must evaluate to a RelationBuffer in
              // this context.
              RelationBuffer deltaImpactee = (RelationBuffer) constraint.getRelvar().evaluate(context, null);
              // Each tuple buffer of the evaluated relation is one candidate change for the
              // right-hand relvar.
              Set changes = deltaImpactee.getTupleBufferSet();
              applyDeltaToRelvar(constraint, impacted, constraint.getRightFilter(), changes, resultMap, context);
            } catch (ServerException e) {
              throw new RuntimeException(e);
            }
          }
        }
      }
    }
  }


  /**
   * Cancels the changes against the deltas of the opposite kind for the relvar,
   * checks the remaining changes against the current contents of the relvar
   * and merges them into the deltas of the given kind.
   */
  private static void applyDeltaToRelvar(InclusionConstraint constraint, StoredRelvar relvar, ChangeKind booleanFilter, Set changes, Map deltasMap, Transaction context) {
    // The relvar's heading drives every set operation below: headings with intervals use the
    // range-aware operators with these maps, and other headings use the plain ones.
    NameIdentifier relvarName = relvar.getNameIdentifier();
    Heading relvarHeading = relvar.getHeading();
    LinkedList relvarIntervalAttrNamesList = relvarHeading.getAllIntervalTypedAttributeNameIdentifiersList();
    MyReadOnlyLinkedHashMap relvarAttrNameIntervalOperatorImplMap =
            IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(
                    relvarHeading, relvarIntervalAttrNamesList);
    MyReadOnlyMap relvarAttrNameIntervalTypeImplMap =
            IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(
                    relvarHeading, relvarIntervalAttrNamesList);

    boolean relvarHasIntervals = relvarHeading.hasIntervals();
    MyReadOnlySet relvarNonIntervalAttrNames = relvarHeading.getAllNonIntervalTypedAttributeNameIdentifiers();


        // Step one cancels the changes against the opposite kind's pending delta for the same
        // relvar. For example, pending deletes {a, b} and incoming inserts {b, c} leave deletes
        // {a} and changes {c}.
        if (changes.size() > 0) {
          // check (and record) impact on the other filter of the delta
          Map otherFilterResultMap = (Map)deltasMap.get(booleanFilter.opposite());
          if (otherFilterResultMap.containsKey(relvarName)) {
            AccessGrant correspondingEntry = null;
            correspondingEntry = (AccessGrant)otherFilterResultMap.get(relvarName);
            Collection otherBypassing = correspondingEntry.getBypassing();
            Collection otherSubject = correspondingEntry.getSubject();
            Set orphanOtherBypassing = null;
            Set orphanOtherSubject = null;
            // The order matters. orphanOtherBypassing is taken from the full changes first, and
            // only then are the changes reduced by the original otherBypassing, so common rows
            // drop from both sides.
            if (otherBypassing != null && otherBypassing.size() > 0) {
              if (relvarHasIntervals) {
                orphanOtherBypassing = MINUSUSING_RELATION_RELATION.computeRangeDifferenceAndPack(otherBypassing, changes, relvarNonIntervalAttrNames, relvarAttrNameIntervalOperatorImplMap, relvarAttrNameIntervalTypeImplMap);
                changes = MINUSUSING_RELATION_RELATION.computeRangeDifferenceAndPack(changes, otherBypassing, relvarNonIntervalAttrNames, relvarAttrNameIntervalOperatorImplMap, relvarAttrNameIntervalTypeImplMap);
              } else {
                orphanOtherBypassing = MINUS_RELATION_RELATION.computePlainDifference(otherBypassing, changes);
                changes = MINUS_RELATION_RELATION.computePlainDifference(changes, otherBypassing);
              }
              // The opposite entry keeps only its rows that were not cancelled, and the same grant
              // object stays in its result map.
              correspondingEntry.setBypassing(orphanOtherBypassing);
            }
            // The subject side is only consulted if rows remain after cancelling against the
            // bypassing side.
            if (changes.size() > 0) {
              if (otherSubject != null && otherSubject.size() > 0) {
                if (relvarHasIntervals) {
                  orphanOtherSubject = MINUSUSING_RELATION_RELATION.computeRangeDifferenceAndPack(otherSubject,
                          changes, relvarNonIntervalAttrNames, relvarAttrNameIntervalOperatorImplMap, relvarAttrNameIntervalTypeImplMap);
                  changes = MINUSUSING_RELATION_RELATION.computeRangeDifferenceAndPack(changes, otherSubject, relvarNonIntervalAttrNames, relvarAttrNameIntervalOperatorImplMap, relvarAttrNameIntervalTypeImplMap);
                } else {
                  orphanOtherSubject = MINUS_RELATION_RELATION.computePlainDifference(otherSubject, changes);
                  changes = MINUS_RELATION_RELATION.computePlainDifference(changes, otherSubject);
                }
                correspondingEntry.setSubject(orphanOtherSubject);
              }
            }
            // An opposite-kind entry emptied by cancellation is removed so it no longer counts as
            // a delta for this relvar.
            if (correspondingEntry.isEmptyAccess()) {
              otherFilterResultMap.remove(relvarName);
            }
          }
        }

        // Step two records the rows that survived cancellation under this kind, after testing each
        // one against the relvar's stored entries.
        if (changes.size() > 0) {
          // check (and record) impact on the same filter of the delta
          Map sameFilterResultMap = (Map)deltasMap.get(booleanFilter);

          Collection filterToUpdate = null;
          // When the relvar already has a delta of this kind, the surviving rows are validated and
          // then unioned into the cascade or non-cascade side of that entry.
          if (sameFilterResultMap.containsKey(relvarName)) {
            // need to update sameFilterImpact
            AccessGrant correspondingEntry = (AccessGrant)sameFilterResultMap.get(relvarName);
            // A distinct constraint rejects a change that overlaps rows already recorded in the
            // entry, or one that contradicts the relvar's contents. Any such case throws error 544
            // with the offending row, the relvar, the constraint and the kind.
            if (constraint.isDistinct()) {

              Collection expectedImpact = correspondingEntry.getUnion();

              {
                Collection possibleInconsistencies;
                if (relvarHasIntervals) {
                  possibleInconsistencies = INTERSECTUSING_RELATION_RELATION.computeRangeIntersectionAndPack(
                          changes, expectedImpact, relvarNonIntervalAttrNames, relvarAttrNameIntervalOperatorImplMap,
                          relvarAttrNameIntervalTypeImplMap);
                } else {
                  possibleInconsistencies = INTERSECT_RELATION_RELATION.computePlainIntersection(changes, expectedImpact);
                }
                // Any overlap with the rows already recorded leads to rejection, so a distinct
                // constraint never adds the same row to an entry twice.
                if (possibleInconsistencies.size() > 0) {
                  // reject change
                  Object externalizedFirst = possibleInconsistencies.iterator().next();
                  throw new DbmsRuntimeException(544, // constraint violation
                          new Object[]{
                            externalizedFirst,
                            relvar.getName(),
                            constraint.getName(),
                            booleanFilter.toString()});
                }
              }
              // materialized is passed to every range intersection in this loop, while inserted
              // holds one tuple at a time so that each change is tested on its own.
              LinkedList materialized = new LinkedList();
              Set inserted = new HashSet();
              for (Iterator it = changes.iterator(); it.hasNext(); ) {
                TupleBuffer tupleBuffer = (TupleBuffer)it.next();
                // Each change is compared only with the stored entries that match it.
                Set matchingEntries = relvar.findMatchingEntries(context, tupleBuffer);
                if (relvarHasIntervals) {
                  inserted.clear();
                  inserted.add(tupleBuffer);
                  // With intervals, an insert fails on any range overlap with a matching entry,
                  // and a delete fails when part of its ranges is not covered by matching entries.
                  if (booleanFilter.equals(ChangeKind.INSERT)) {
                    Set diff = INTERSECTUSING_RELATION_RELATION.computeRangeIntersectionForSamePartitionRelationsAndPack(
                            inserted, matchingEntries, relvarAttrNameIntervalOperatorImplMap,
                            materialized, relvarAttrNameIntervalTypeImplMap);
                    if (diff.size() > 0) {
                      // reject change
                      Object externalizedFirst = diff.iterator().next();
                      throw new DbmsRuntimeException(544, // constraint violation
                              new Object[]{
                                externalizedFirst,
                                relvar.getName(),
                                constraint.getName(),
                                booleanFilter.toString()});
                    }
                  } else { // delete
                    Collection negdiff = MINUSUSING_RELATION_RELATION.computeRangeDifferenceOnSamePartitionRelationsAndPack(inserted, matchingEntries, relvarAttrNameIntervalOperatorImplMap, relvarAttrNameIntervalTypeImplMap);
                    if (negdiff.size() > 0) {
                      // reject change
                      Object externalizedFirst = negdiff.iterator().next();
                      throw new DbmsRuntimeException(544, // constraint violation
                              new Object[]{
                                externalizedFirst,
                                relvar.getName(),
                                constraint.getName(),
                                booleanFilter.toString()});
                    }
                  }
                } else {
                  // Without intervals, an insert fails if any entry matches, and a delete fails
                  // unless exactly one entry matches; for example, zero or two matches both throw.
                  if (booleanFilter.equals(ChangeKind.INSERT)) {
                    if (matchingEntries.size() > 0) {
                      // reject change
                      Object externalizedFirst = matchingEntries.iterator().next();
                      throw new DbmsRuntimeException(544, // constraint violation
                              new Object[]{
                                externalizedFirst,
                                relvar.getName(),
                                constraint.getName(),
                                booleanFilter.toString()});
                    }
                  } else { // delete
                    if (matchingEntries.size() != 1) {
                      // reject change
                      Object externalizedFirst = DbmsTupleImplementation.getInstance().valueToExternalRepresentationVerbose(tupleBuffer, relvarHeading);
                      throw new DbmsRuntimeException(544, // constraint violation
                              new Object[]{
                                externalizedFirst,
                                relvar.getName(),
                                constraint.getName(),
                                booleanFilter.toString()});
                    }
                  }
                }
              }
            } else { // no distinct
              // Without distinct, rows that contradict the relvar are dropped instead of rejected:
              // inserts keep only the part not already stored, and deletes keep only the part
              // actually stored.
              Set consistent = new HashSet();
              Set tempSet = new HashSet();
              for (Iterator it = changes.iterator(); it.hasNext(); ) {
                TupleBuffer tupleBuffer = (TupleBuffer)it.next();
                Set matchingEntries = relvar.findMatchingEntries(context, tupleBuffer);
                tempSet.clear();
                tempSet.add(tupleBuffer);
                if (booleanFilter.equals(ChangeKind.INSERT)) {
                  if (relvarHasIntervals) {
                    consistent.addAll(MINUSUSING_RELATION_RELATION.computeRangeDifferenceOnSamePartitionRelationsAndPack(tempSet, matchingEntries, relvarAttrNameIntervalOperatorImplMap, relvarAttrNameIntervalTypeImplMap));
                  } else {
                    consistent.addAll(MINUS_RELATION_RELATION.computePlainDifference(tempSet, matchingEntries));
                  }
                } else { // delete
                  if (relvarHasIntervals) {
                    consistent.addAll(INTERSECTUSING_RELATION_RELATION.computeRangeIntersectionAndPack(tempSet, matchingEntries, relvarNonIntervalAttrNames, relvarAttrNameIntervalOperatorImplMap, relvarAttrNameIntervalTypeImplMap));
                  } else {
                    consistent.addAll(INTERSECT_RELATION_RELATION.computePlainIntersection(tempSet, matchingEntries));
                  }
                }
              }
              // Only the filtered rows go on to the merge below.
              changes = consistent;
            }
            Collection smallerRelationToAdd = null;
            // A cascade constraint accumulates into the entry's bypassing side and any other
            // constraint into its subject side; the same choice is made again when storing the
            // result.
            if (constraint.isCascade()) {
              filterToUpdate = correspondingEntry.getBypassing();
            } else {
              filterToUpdate = correspondingEntry.getSubject();
            }
            // An empty or null target side is simply replaced by the changes; otherwise the union
            // merges them in, range-aware with intervals.
            if (filterToUpdate != null && filterToUpdate.size() > 0) {
              Collection largerRelationToAdd = filterToUpdate;
              if (relvarHasIntervals) {
                smallerRelationToAdd = UNIONUSING_RELATION_RELATION.computeRangeUnionAndPack(largerRelationToAdd, changes, relvarAttrNameIntervalOperatorImplMap, relvarAttrNameIntervalTypeImplMap, relvarHeading.getAllNonIntervalTypedAttributeNameIdentifiers());
              } else {
                smallerRelationToAdd = UNION_RELATION_RELATION.computePlainUnion(largerRelationToAdd, changes);
              }
            } else {
              smallerRelationToAdd = changes; // just add all
            }
            if (constraint.isCascade()) {
              correspondingEntry.setBypassing(smallerRelationToAdd);
            } else {
              correspondingEntry.setSubject(smallerRelationToAdd);
            }
          } else
          { // generate a new entry
            // No entry of this kind exists yet, so the same per-tuple validation runs without the
            // overlap test against recorded rows.
            if (constraint.isDistinct()) {
              LinkedList materialized = new LinkedList();
              Set inserted = new HashSet();
              for (Iterator it = changes.iterator(); it.hasNext(); ) {
                TupleBuffer tupleBuffer = (TupleBuffer)it.next();
                Set matchingEntries = relvar.findMatchingEntries(context, tupleBuffer);
                if (relvarHasIntervals) {
                  inserted.clear();
                  inserted.add(tupleBuffer);
                  if (booleanFilter.equals(ChangeKind.INSERT)) {
                    Set diff = INTERSECTUSING_RELATION_RELATION.computeRangeIntersectionForSamePartitionRelationsAndPack(
                            inserted, matchingEntries, relvarAttrNameIntervalOperatorImplMap, materialized,
                            relvarAttrNameIntervalTypeImplMap);
                    if (diff.size() > 0) {
                      // reject change
                      Object externalizedFirst = diff.iterator().next();
                      throw new DbmsRuntimeException(544, // constraint violation
                              new Object[]{
                                externalizedFirst,
                                relvar.getName(),
                                constraint.getName(),
                                booleanFilter.toString()});
                    }
                  } else { // delete
                    Collection negdiff = MINUSUSING_RELATION_RELATION.computeRangeDifferenceOnSamePartitionRelationsAndPack(inserted, matchingEntries, relvarAttrNameIntervalOperatorImplMap, relvarAttrNameIntervalTypeImplMap);
                    if (negdiff.size() > 0) {
                      // reject change
                      Object externalizedFirst = negdiff.iterator().next();
                      throw new DbmsRuntimeException(544, // constraint violation
                              new Object[]{
                                externalizedFirst,
                                relvar.getName(),
                                constraint.getName(),
                                booleanFilter.toString()});
                    }
                  }
                } else {
                  if (booleanFilter.equals(ChangeKind.INSERT)) {
                    // In this branch, an insert violation reports the inserted tuple in external
                    // form rather than a matching entry.
                    if (matchingEntries.size() > 0) {
                      // reject change
                      Object externalizedFirst = DbmsTupleImplementation.getInstance().valueToExternalRepresentationVerbose(tupleBuffer, relvarHeading);
                      throw new DbmsRuntimeException(544, // constraint violation
                              new Object[]{
                                externalizedFirst,
                                relvar.getName(),
                                constraint.getName(),
                                booleanFilter.toString()});
                    }
                  } else { // delete
                    if (matchingEntries.size() != 1) {
                      // reject change
                      Object externalizedFirst = DbmsTupleImplementation.getInstance().valueToExternalRepresentationVerbose(tupleBuffer, relvarHeading);
                      throw new DbmsRuntimeException(544, // constraint violation
                              new Object[]{
                                externalizedFirst,
                                relvar.getName(),
                                constraint.getName(),
                                booleanFilter.toString()});
                    }
                  }
                }
              }
            } else { // no distinct
              // Same filtering as for an existing entry: inserts drop the parts already stored,
              // and deletes keep only the stored parts.
              Set deltaImpact = new HashSet();
              Set tempSet = new HashSet();
              for (Iterator it = changes.iterator(); it.hasNext(); ) {
                TupleBuffer tupleBuffer = (TupleBuffer)it.next();
                Set matchingEntries = relvar.findMatchingEntries(context, tupleBuffer);
                tempSet.clear();
                tempSet.add(tupleBuffer);
                if (booleanFilter.equals(ChangeKind.INSERT)) {
                  if (relvarHasIntervals) {
                    deltaImpact.addAll(MINUSUSING_RELATION_RELATION.computeRangeDifferenceOnSamePartitionRelationsAndPack(tempSet, matchingEntries, relvarAttrNameIntervalOperatorImplMap, relvarAttrNameIntervalTypeImplMap));
                  } else {
                    deltaImpact.addAll(MINUS_RELATION_RELATION.computePlainDifference(tempSet, matchingEntries));
                  }
                } else { // delete
                  if (relvarHasIntervals) {
                    deltaImpact.addAll(INTERSECTUSING_RELATION_RELATION.computeRangeIntersectionAndPack(tempSet, matchingEntries, relvarNonIntervalAttrNames, relvarAttrNameIntervalOperatorImplMap, relvarAttrNameIntervalTypeImplMap));
                  } else {
                    deltaImpact.addAll(INTERSECT_RELATION_RELATION.computePlainIntersection(tempSet, matchingEntries));
                  }
                }
              }
              changes = deltaImpact;
            }
            // Cascade and non-cascade constraints pass the changes in different argument positions
            // of the new grant, with null in the other.
            if (constraint.isCascade()) {
              sameFilterResultMap.put(relvarName, new AccessGrant(relvarHeading, null, changes));
            } else {
              sameFilterResultMap.put(relvarName, new AccessGrant(relvarHeading, changes, null));
            }

          }
        }

  }


  // provided by the concrete assignment handlers
  abstract Map buildAssignmentMap(ServerAssignmentCommand command, RelvarDefinition definition, ClientSession context);

  /**
   * Runs the whole assignment. Only internal transactions are accepted, and the context is then
   * used as a ClientSession. The subclass's delta map goes through propagation, a tentative state
   * and constraint checks once per check time, then the elapsed milliseconds are recorded and null
   * is returned.
   */
  @Override
  final Relation execute(ServerCommand serverCommand, Transaction context) throws ErrorNumberException {
    // Wall-clock start for the timing recorded at the end.
    long startTime = System.currentTimeMillis();
    if (!context.isInternal()) {
      // Error 510 with no arguments rejects a non-internal transaction before any delta map is
      // built.
      throw new DbmsRuntimeException(510L, new String[0]);
    }
    ClientSession session = (ClientSession)context;

    // The subclass receives a null definition and builds the map from the command; both
    // propagation rounds then change this map in place.
    Map deltaMap = buildAssignmentMap((ServerAssignmentCommand) serverCommand, null, session);

    try {
      // Propagation runs before beginTentative, so the map handed to the session already contains
      // the propagated deltas.
      propagateConstraints(deltaMap, session, ConstraintCheckTime.PRE_TENTATIVESTUFF);
      session.beginTentative(deltaMap);
      runConstraintChecks(deltaMap, session, ConstraintCheckTime.PRE_TENTATIVESTUFF);
      // The pre-phase tentative state is flushed and the command logged before the post-phase
      // round, which starts from the same map as already extended by the first round.
      session.flushTentative();
      session.logCommand(serverCommand);
      // Because deltaMap is reused, deltas propagated in the first round act as sources again for
      // constraints due at POST_TENTATIVESTUFF.
      propagateConstraints(deltaMap, session, ConstraintCheckTime.POST_TENTATIVESTUFF);
      session.beginTentative(deltaMap);
      runConstraintChecks(deltaMap, session, ConstraintCheckTime.POST_TENTATIVESTUFF);
      session.endTentative();
    } finally {
      // This runs on success and on any exception, so pending deltas are always cleared from the
      // session when execute leaves.
      session.setPendingDeltas((Map)null); // clear pending deltas
    }

    long recentTime = System.currentTimeMillis();
    // Timing is recorded only when execution completes, because an exception skips these lines.
    ServerEngine.recordTiming(recentTime - startTime, serverCommand);
    return null;
  }
}
