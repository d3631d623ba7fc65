/*
 * Holds a set of server tuples under a heading and adds heading-driven work: a key check through
 * addOK, grouping by attribute names, and a fixed-point merge over key attributes. The merge first
 * repeatedly combines pairs through NaturalJoinOperator.combineTuples and coalesces the pieces
 * with PeriodCoalesceOperator. It then repeatedly folds pairs that differ in exactly one key
 * attribute into one tuple. Both phases keep the result, input, changed and processed relations in
 * step and stop when a pass produces no new tuples.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.AbstractRelation;
import be.LORVAFEN.client.Heading;
import be.LORVAFEN.client.Tuple;
import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

final class Relation extends AbstractRelation implements Table {
    /**
     * Returns the one key attribute whose values differ between the tuples, but only if the
     * operator mapped to it in offsets, applied to the two values, yields true; it returns null
     * when no key value differs, when two or more differ, or when that operator yields false. E.g.
     * keys {A, B}, tuple1 {A=1, B=5} and tuple2 {A=1, B=6}: only B differs, so B is returned if
     * the B operator accepts (5, 6).
     */
    private static String findSingleDifferingAttribute(Tuple2 tuple1, Tuple2 tuple2, Set keyNames, IntersectableHashMap offsets) {
        LinkedList args = new LinkedList();
        String differingAttributeName = null;
        Iterator it = keyNames.iterator();
        while (it.hasNext()) {
            String keyAttributeName = (String) it.next();
            TypedValue keyValue1 = tuple1.attributeValue(keyAttributeName);
            TypedValue keyValue2 = tuple2.attributeValue(keyAttributeName);
            if (!keyValue1.equals(keyValue2)) {
                // A second differing key makes the pair unmergeable.
                if (differingAttributeName != null) {
                    return null;
                }
                Operator operator = (Operator) offsets.get(keyAttributeName);
                // The argument list is reused, so it is cleared before each call.
                args.clear();
                args.addLast(keyValue1);
                args.addLast(keyValue2);
                if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) operator.invoke(args, null).getValue())) {
                    differingAttributeName = keyAttributeName;
                } else {
                    return null;
                }
            }
        }
        return differingAttributeName;
    }

    Relation(Heading heading) {
        // Tuples are held in a HashSet, so duplicates collapse by equals.
        super(heading, new HashSet());
    }

    /**
     * Runs two fixed-point phases into a new relation and leaves this relation unchanged; this
     * relation itself is returned when the heading has no precision map.
     */
    Relation computeTransitiveClosure() {
        LinkedList args = new LinkedList();
        Heading2 heading = (Heading2) getHeading();
        // offsets maps key attributes to the operator that combines two values; baseOffsets maps
        // them to the operator that decides whether two values may be merged.
        IntersectableHashMap offsets = heading.getPrecisions();
        IntersectableHashMap baseOffsets = heading.getOffsets();
        // bounds and derivedOffsets are used only as arguments to combineTuples in the first
        // phase.
        IntersectableHashMap bounds = heading.getRanges();
        IntersectableHashMap derivedOffsets = heading.getWidths();
        Set keyNames = heading.getKeyNames();
        if (offsets == null) {
            return this;
        }
        // result accumulates the answer, input holds candidates for pairing, and changed holds the
        // tuples produced by the previous pass; all three start as copies of this relation.
        Relation result = new Relation(heading);
        result.addTuplesWithoutHeadingCheck(this);
        Relation input = new Relation(heading);
        input.addTuplesWithoutHeadingCheck(this);
        Relation changed = new Relation(heading);
        changed.addTuplesWithoutHeadingCheck(this);
        Relation changedPlusOne = new Relation(heading);
        Relation processed = new Relation(heading);
        // The combining phase runs only when more than one attribute has a combining operator.
        if (offsets.size() > 1) {
            do {
                // Each pass hands a fresh memo table to combineTuples.
                IntersectableHashMap memoTable = new IntersectableHashMap();
                Iterator it = changed.iterator();
                while (it.hasNext()) {
                    Tuple2 next = (Tuple2) it.next();
                    // Removing the tuple from input first keeps it from being paired with itself.
                    input.removeTuple(next);
                    // A tuple already consumed as a partner in this pass is not used again as the
                    // left side.
                    if (!processed.containsTuple(next)) {
                        boolean foundMatch = false;
                        Iterator it2 = input.iterator();
                        while (it2.hasNext() && !foundMatch) {
                            Tuple2 second = (Tuple2) it2.next();
                            try {
                                // combineTuples throws ServerException4 when the pair cannot be
                                // combined, and the empty catch then moves on to the next
                                // candidate.
                                Tuple2 newTuple = NaturalJoinOperator.combineTuples(next, second, heading, keyNames, bounds, derivedOffsets, args, memoTable);
                                foundMatch = true;
                                Relation p1a = new Relation(heading);
                                p1a.addTupleWithoutHeadingCheck(next);
                                Relation p1b = new Relation(heading);
                                p1b.addTupleWithoutHeadingCheck(newTuple);
                                // Each original tuple is coalesced with the combined tuple, and
                                // the coalesced pieces replace both originals in result.
                                Relation p2 = PeriodCoalesceOperator.coalescePeriods(p1a, p1b, heading);
                                p1a.clear();
                                p1a.addTupleWithoutHeadingCheck(second);
                                Relation p2p = PeriodCoalesceOperator.coalescePeriods(p1a, p1b, heading);
                                changedPlusOne.addTuplesWithoutHeadingCheck(p2);
                                changedPlusOne.addTuplesWithoutHeadingCheck(p2p);
                                changedPlusOne.addTupleWithoutHeadingCheck(newTuple);
                                processed.addTupleWithoutHeadingCheck(second);
                                // The partner is removed through the iterator being walked and is
                                // marked processed, so it is paired at most once per pass.
                                it2.remove();
                                result.removeTuple(next);
                                result.removeTuple(second);
                                result.addTuplesWithoutHeadingCheck(p2);
                                result.addTuplesWithoutHeadingCheck(p2p);
                                result.addTupleWithoutHeadingCheck(newTuple);
                            } catch (ServerException4 sadxe) {
                            }
                        }
                    }
                }
                // The next pass scans only the tuples produced in this pass against everything now
                // in result; the loop ends when a pass combines nothing.
                changed = changedPlusOne;
                input.clear();
                input.addTuplesWithoutHeadingCheck(result);
                changedPlusOne = new Relation(heading);
                processed.clear();
            } while (changed.size() > 0);
        }
        // The merge phase starts with every tuple of result marked as changed.
        changed.addTuplesWithoutHeadingCheck(result);
        input.clear();
        input.addTuplesWithoutHeadingCheck(result);
        Relation changedPlusOne2 = new Relation(heading);
        Relation processed2 = new Relation(heading);
        do {
            Iterator it3 = changed.iterator();
            while (it3.hasNext()) {
                Tuple2 next2 = (Tuple2) it3.next();
                input.removeTuple(next2);
                if (!processed2.containsTuple(next2)) {
                    Iterator it4 = input.iterator();
                    boolean foundMatch2 = false;
                    Tuple2 mergedEntry = null;
                    while (it4.hasNext()) {
                        Tuple2 second2 = (Tuple2) it4.next();
                        String differingAttributeName = null;
                        if (!foundMatch2) {
                            // Only the first mergeable partner of the current tuple is merged in
                            // this branch.
                            differingAttributeName = findSingleDifferingAttribute(next2, second2, keyNames, baseOffsets);
                            if (differingAttributeName != null) {
                                TypedValue one2 = next2.attributeValue(differingAttributeName);
                                TypedValue v2 = second2.attributeValue(differingAttributeName);
                                // The combining operator folds the two differing values into one,
                                // and the merged tuple copies every other attribute from the
                                // current tuple; e.g. {A=1, B=5} and {A=1, B=6} become {A=1,
                                // B=op(5, 6)}.
                                Operator operator = (Operator) offsets.get(differingAttributeName);
                                args.clear();
                                args.addLast(one2);
                                args.addLast(v2);
                                TypedValue combinedValue = operator.invoke(args, null);
                                IntersectableHashMap mergedMap = new IntersectableHashMap(next2.getValues());
                                mergedMap.put(differingAttributeName, combinedValue);
                                mergedEntry = new Tuple2(mergedMap, heading);
                                foundMatch2 = true;
                                // The merged tuple replaces both inputs in result and is queued
                                // for the next pass, so it can merge again.
                                changedPlusOne2.addTupleWithoutHeadingCheck(mergedEntry);
                                processed2.addTupleWithoutHeadingCheck(second2);
                                result.removeTuple(next2);
                                result.removeTuple(second2);
                                result.addTupleWithoutHeadingCheck(mergedEntry);
                                it4.remove();
                            } else {
                                differingAttributeName = null;
                            }
                        } else {
                            String differingAttributeName2 = findSingleDifferingAttribute(next2, second2, keyNames, baseOffsets);
                            if (differingAttributeName2 != null && differingAttributeName2.equalsIgnoreCase(differingAttributeName)) {
                                result.removeTuple(mergedEntry);
                                TypedValue one3 = mergedEntry.attributeValue(differingAttributeName);
                                TypedValue v22 = second2.attributeValue(differingAttributeName);
                                Operator operator2 = (Operator) offsets.get(differingAttributeName);
                                args.clear();
                                args.addLast(one3);
                                args.addLast(v22);
                                TypedValue combinedValue2 = operator2.invoke(args, null);
                                IntersectableHashMap mergedMap2 = new IntersectableHashMap(mergedEntry.getValues());
                                mergedMap2.put(differingAttributeName, combinedValue2);
                                mergedEntry = new Tuple2(mergedMap2, heading);
                                changedPlusOne2.addTupleWithoutHeadingCheck(mergedEntry);
                                processed2.addTupleWithoutHeadingCheck(second2);
                                result.removeTuple(second2);
                                result.addTupleWithoutHeadingCheck(mergedEntry);
                                it4.remove();
                            }
                        }
                    }
                }
            }
            // Passes repeat until one produces no merged tuple.
            changed = changedPlusOne2;
            input.clear();
            input.addTuplesWithoutHeadingCheck(result);
            changedPlusOne2 = new Relation(heading);
            processed2.clear();
        } while (changed.size() > 0);
        return result;
    }

    @Override // be.LORVAFEN.client.AbstractRelation, be.LORVAFEN.client.AbstractContainer
    public boolean addOK(Tuple tuple) {
        Heading2 heading = (Heading2) getHeading();
        if (!heading.hasKeys()) {
            return true;
        }
        boolean ok = true;
        Iterator it = heading.getKeyNames().iterator();
        LinkedList temp = new LinkedList();
        while (it.hasNext() && ok) {
            String attrName = (String) it.next();
            temp.clear();
            // The argument list is reused and holds just the one value for each call.
            temp.addLast(((Tuple2) tuple).attributeValue(attrName));
            ok = !DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) ((OperatorDescriptor) ((Attribute) heading.get(attrName)).getType()).getTestOperator().invoke(temp, null).getValue());
        }
        return ok;
    }

    @Override // be.LORVAFEN.client.AbstractContainer
    public RelationFactory getContainerFactory() {
        return RelationFactory.ORDERED_FACTORY;
    }

    @Override // be.LORVAFEN.server.Table
    public IntersectableMap restrictTo(Set indexAttributeNames) {
        return TupleGrouping.groupByAttributes(this, indexAttributeNames);
    }
}
