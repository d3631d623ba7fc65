/*
 * Carries out a single basic assignment to a relvar. The command's expression text is parsed,
 * checked against the target's heading and evaluated, and the resulting tuples are stored one by
 * one into the target's index space. Tuples that collide with stored ones either abort the
 * assignment with error 421, when isDistinct() holds, or are dropped from the result. What remains
 * is accumulated per relvar in the access-control map passed in, so several assignments sharing
 * one map add their tuples under the same relvar entry.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.ServerAssignmentCommand;
import be.LORVAFEN.client.ServerBasicAssignmentCommand;
import be.LORVAFEN.util.IntersectableHashMap;

import java.util.Iterator;
import java.util.LinkedList;

abstract class AbstractAssignment extends DistinctAwareOperation {

    @Override
    final void performMultipleAssignment(ServerAssignmentCommand command, IntersectableHashMap sbacs, IntersectableHashMap disjunctiveConstraints, Session context) {
        // The command is assumed to be a ServerBasicAssignmentCommand; any other
        // ServerAssignmentCommand fails with ClassCastException.
        String relvarName = ((ServerBasicAssignmentCommand) command).getTargetRelvarName();
        String expressionText = ((ServerBasicAssignmentCommand) command).getRelationExpressionText();
        assign(relvarName, expressionText, sbacs, disjunctiveConstraints, context);
    }

    private void assign(String relvarName, String expressionText, IntersectableHashMap accessControlMap, IntersectableHashMap disjunctiveDependencies, Session context) {
        Relvar relvar = ServerEngine.getRelvar(ServerEngine.nameTranslator.translate(relvarName), context);
        KeyIndex relvarHeading = relvar.getHeading();
        boolean allowDuplicates = relvarHeading.hasKeys();
        Expression3 expression = Expression3.parse(expressionText, context, null, null, new NameResolver(), false);
        // Only an Expression4 has a heading to compare, so other parse results are rejected with
        // error 342 before anything is evaluated.
        if (!(expression instanceof Expression4)) {
            throw new DbmsRuntimeException(342L, new String[] {
                    expressionText});
        }
        KeyIndex expressionHeading = ((Expression4) expression).getHeading();
        if (!relvarHeading.isCompatibleWith(expressionHeading)) {
            throw new DbmsRuntimeException(290L, new Object[] {
                    expressionHeading, relvarHeading, relvar});
        }
        Relation evaluatedValue = (Relation) ((Expression4) expression).prepare(context).evaluate(context, null, null);
        Iterator iterator = evaluatedValue.iterator();
        // Every tuple's heading is checked before any tuple is stored, so a mismatch aborts the
        // assignment without touching the relvar.
        while (iterator.hasNext()) {
            Restriction tuple = (Restriction) iterator.next();
            tuple.checkHeading(relvarHeading);
        }
        if (evaluatedValue.size() > 0) {
            evaluatedValue = applyDisjunctiveConstraints(disjunctiveDependencies, relvar, evaluatedValue);
        }
        if (evaluatedValue.size() > 0) {
            // The entry may be null on the first assignment to this relvar through this map, and
            // filterAssigned receives it as it is.
            AccessControlResult accessControlResult = (AccessControlResult) accessControlMap.get(relvar);
            try {
                evaluatedValue = filterAssigned(accessControlResult, relvar, evaluatedValue, isDistinct());
            } catch (TupleViolationException e) {
                throw new DbmsRuntimeException(421L, new Object[] {
                        e.getTuple(), relvar.getName()});
            }
            if (evaluatedValue.size() > 0) {
                // filtered is reused for each tuple as a one-tuple relation, while map and
                // allMatches persist across iterations and are shared by every joinGroups call.
                Relation filtered = new Relation(relvarHeading);
                IntersectableHashMap map = new IntersectableHashMap();
                LinkedList allMatches = new LinkedList();
                Relation allDuplicates = new Relation(relvarHeading);
                iterator = evaluatedValue.iterator();
                while (iterator.hasNext()) {
                    Restriction tuple = (Restriction) iterator.next();
                    // storeTuple returns the stored tuples it matched; with allowDuplicates set
                    // they are narrowed by joining against the current tuple alone, otherwise all
                    // of them count as duplicates.
                    Relation currentMatches = ((IndexSpace) relvar).storeTuple(context, tuple);
                    if (allowDuplicates) {
                        filtered.clear();
                        filtered.addTupleWithoutHeadingCheck(tuple);
                        currentMatches = Intersector.joinGroups(filtered, currentMatches, relvarHeading, allMatches, map);
                        if (currentMatches.size() > 0) {
                            if (isDistinct()) {
                                throw new DbmsRuntimeException(421L, new Object[] {
                                        currentMatches.iterator().next(), relvar.getName()});
                            }
                            allDuplicates = UnionOperation3.unionTuples(allDuplicates, currentMatches, relvar.getHeading());
                        }
                    } else {
                        if (currentMatches.size() > 0) {
                            if (isDistinct()) {
                                throw new DbmsRuntimeException(421L, new Object[] {
                                        currentMatches.iterator().next(), relvar.getName()});
                            }
                            // ignore duplication but union anyhow
                            allDuplicates.addTuplesWithoutHeadingCheck(currentMatches);
                        }
                    }
                }
                // Colliding tuples are removed from the result so only newly stored ones are
                // recorded; for example, three evaluated tuples of which one equals a collected
                // match leave two.
                if (allDuplicates.size() > 0) {
                    if (allowDuplicates) {
                        evaluatedValue = PeriodCoalesceOperator.subtract(evaluatedValue, allDuplicates, relvarHeading);
                    } else {
                        evaluatedValue = RelationUnion.subtractTuples(evaluatedValue, allDuplicates, relvarHeading);
                    }
                }
                if (evaluatedValue.size() > 0) {
                    // An existing entry gets its subject replaced by the union with the new
                    // tuples; otherwise a new AccessControlResult with a null second argument is
                    // put under the relvar.
                    if (accessControlResult != null) {
                        Relation mergedRelation;
                        if (allowDuplicates) {
                            mergedRelation = UnionOperation3.unionTuples(evaluatedValue, accessControlResult.getSubject(), relvarHeading);
                        } else {
                            mergedRelation = UnionOperation.union(evaluatedValue, accessControlResult.getSubject(), relvarHeading);
                        }
                        accessControlResult.setSubject(mergedRelation);
                    } else {
                        accessControlMap.put((IndexSpace) relvar, new AccessControlResult(evaluatedValue, null));
                    }
                }
            }
        }
    }
}
