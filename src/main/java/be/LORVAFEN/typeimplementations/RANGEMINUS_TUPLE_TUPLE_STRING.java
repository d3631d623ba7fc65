/*
 * Subtracts one tuple's interval attributes from another's, giving the parts of the first tuple
 * that the second does not cover as a collection of tuples. Each entry of the interval-operator
 * map names an interval attribute and supplies that attribute's operators by name, such as
 * IINTERSECT, IMINUS, ISEMPTYINTERVAL or SPLITBY. The methods run these operators through one
 * argument list, which is cleared and refilled before every call. Attributes are handled one after
 * another: the remainder on each attribute is emitted, and only the part that overlaps on it is
 * carried on, so pieces cut on later attributes lie within the overlap found on earlier ones.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public abstract class RANGEMINUS_TUPLE_TUPLE_STRING {
    /**
     * Works with two sets that the caller supplies: tuplePileForComputing holds the pieces still
     * to be cut, and tuplePileForReturn is cleared first and then receives the result. When the
     * two tuples fail to intersect on some attribute, the method returns false and the original
     * tuple is the only result. Otherwise it returns true, with the pieces of tuple that lie
     * outside other in the result. Pieces that lie inside other on every attribute stay in
     * tuplePileForComputing and are not returned. argumentValues is scratch space and is
     * overwritten.
     */
    @Deprecated
    public static boolean computeDifference(TupleBuffer tuple, TupleBuffer other, Map interval_operators, Map intervalTypes, LinkedList argumentValues, Set tuplePileForComputing, Set tuplePileForReturn) {
        boolean differenceExists = true;

        tuplePileForReturn.clear();

        // Because the test below inverts ISEMPTYINTERVAL, this flag stays true only while every
        // intersection checked so far is non-empty. The loop stops at the first attribute where
        // the tuples do not meet, and the flag then ends false. An empty operator map leaves the
        // flag true.
        boolean emptyTupleIntersection = true; // can be interpreted as a "for continuing" boolean
        for(Iterator itInterVals = interval_operators.entrySet().iterator(); itInterVals.hasNext() && emptyTupleIntersection;){
            OperatorImplementation_V0104 rangeIntersectOp = null;
            OperatorImplementation_V0104 isEmptyIntervalOp = null;

            Map.Entry entry = (Map.Entry) itInterVals.next();
            String f = (String)entry.getKey();
            Map operators = (Map)entry.getValue();

            rangeIntersectOp = (OperatorImplementation_V0104) operators.get("IINTERSECT");
            isEmptyIntervalOp = (OperatorImplementation_V0104)operators.get("ISEMPTYINTERVAL");
            argumentValues.clear();
            argumentValues.addLast(tuple.valueBuffer(f));
            argumentValues.addLast(other.valueBuffer(f));
            ValueBuffer intersect = rangeIntersectOp.executeOperator(argumentValues);

            argumentValues.clear();
            argumentValues.addLast(intersect);
            emptyTupleIntersection = DbmsBooleanImplementation.getJavaBoolean(isEmptyIntervalOp.executeOperator(argumentValues))?false:true;
        }
        if(emptyTupleIntersection){
            tuplePileForComputing.clear();
            // Before the first attribute, the whole tuple is the only piece to cut.
            tuplePileForComputing.add(tuple);

            for(Iterator itInterVals = interval_operators.entrySet().iterator(); itInterVals.hasNext();){
                OperatorImplementation_V0104 rangeMinusOp = null;
                OperatorImplementation_V0104 rangeIntersectOp = null;
                OperatorImplementation_V0104 isEmptyIntervalOp = null;
                Map.Entry entry = (Map.Entry) itInterVals.next();
                String f = (String)entry.getKey();
                Map operators = (Map)entry.getValue();
                IntervalTypeImplementation intervalTypeImplementation = (IntervalTypeImplementation)intervalTypes.get(f);
                rangeIntersectOp = (OperatorImplementation_V0104) operators.get("IINTERSECT");
                isEmptyIntervalOp = (OperatorImplementation_V0104)operators.get("ISEMPTYINTERVAL");
                rangeMinusOp = (OperatorImplementation_V0104) operators.get("IMINUS");

                // Overlap pieces for the next attribute are gathered here, apart from the working
                // set, so the while loop below does not cut them again on this attribute.
                Set toAdd = new HashSet();
                while(tuplePileForComputing.size() > 0){
                    // Any piece may be taken. The finally block removes it once it is processed,
                    // even when an exception escapes, so the set shrinks every round and the loop
                    // ends.
                    TupleBuffer currentTuple = (TupleBuffer)tuplePileForComputing.iterator().next();

                    ValueBuffer pieceInterval = currentTuple.valueBuffer(f);
                    ValueBuffer otherInterval = other.valueBuffer(f);

                    argumentValues.clear();
                    argumentValues.addLast(pieceInterval);
                    argumentValues.addLast(otherInterval);
                    try{
                        ValueBuffer result = rangeMinusOp.executeOperator(argumentValues);
                        // Byte equality with the input means IMINUS removed nothing on f, so this
                        // piece has no overlapping part to carry on.
                        boolean intervalValRemained = result.getByteBuffer().equals(pieceInterval.getByteBuffer());

                        argumentValues.clear();
                        argumentValues.addLast(result);
                        boolean resultIsEmpty = DbmsBooleanImplementation.getJavaBoolean(isEmptyIntervalOp.executeOperator(argumentValues));
                        if(!resultIsEmpty){
                            TupleBuffer tupleToAdd;
                            // An untouched piece is emitted as the same tuple object; a shortened
                            // piece becomes a copy with only f replaced.
                            if(intervalValRemained){
                                tupleToAdd = currentTuple;
                            } else{
                                Map tupleMap = new HashMap();
                                tupleMap.putAll(currentTuple.getAttributeValueMap());
                                tupleMap.put(f, result);
                                tupleToAdd = new TupleBuffer(tupleMap);
                            }
                            tuplePileForReturn.add(tupleToAdd);
                        }

                        // Only a piece that lost something on f overlaps other. Its overlap, cut
                        // to the IINTERSECT value on f, waits in toAdd to be cut on the next
                        // attribute.
                        if(!intervalValRemained){
                            argumentValues.clear();
                            argumentValues.addLast(pieceInterval);
                            argumentValues.addLast(otherInterval);
                            ValueBuffer intersect = rangeIntersectOp.executeOperator(argumentValues);

                            Map tupleMap = new HashMap();
                            tupleMap.putAll(currentTuple.getAttributeValueMap());
                            tupleMap.put(f, intersect);
                            TupleBuffer overlappingTuple = new TupleBuffer(tupleMap);

                            toAdd.add(overlappingTuple);
                        }

                    } catch(IntervalSplitException e){
                        // the other value lies inside the current one: keep the overlapping part and split off the parts before and after it
                        Map tupleMap = new HashMap();
                        tupleMap.putAll(currentTuple.getAttributeValueMap());
                        tupleMap.put(f, otherInterval);
                        TupleBuffer overlappingTuple = new TupleBuffer(tupleMap);

                        toAdd.add(overlappingTuple);

                        // Example: a piece with BEGIN 1 and END 10 on f, and other with BEGIN 4
                        // and END 6. The overlap keeps 4 to 6 and goes to toAdd, while the pieces
                        // 1 to 4 and 6 to 10 are returned.
                        Map beforeMap = new HashMap();
                        beforeMap.putAll(currentTuple.getAttributeValueMap());
                        Map newRemainingIntervalVals = new HashMap();
                        newRemainingIntervalVals.put("BEGIN", intervalTypeImplementation.getComponentValue("BEGIN", pieceInterval));
                        newRemainingIntervalVals.put("END", intervalTypeImplementation.getComponentValue("BEGIN", otherInterval));
                        beforeMap.put(f, intervalTypeImplementation.valueFromComponentValues(newRemainingIntervalVals));
                        TupleBuffer tupleBegin = new TupleBuffer(beforeMap);
                        tuplePileForReturn.add(tupleBegin);

                        Map afterMap = new HashMap();
                        afterMap.putAll(currentTuple.getAttributeValueMap());
                        newRemainingIntervalVals.clear();
                        newRemainingIntervalVals.put("BEGIN", intervalTypeImplementation.getComponentValue("END", otherInterval));
                        // When the piece has no END because its interval is infinite, the END key
                        // is left out and the after-piece is built from BEGIN alone.
                        try{
                            newRemainingIntervalVals.put("END", intervalTypeImplementation.getComponentValue("END", pieceInterval));
                        } catch(InfiniteIntervalsHaveNoBoundsException e2){}
                        afterMap.put(f, intervalTypeImplementation.valueFromComponentValues(newRemainingIntervalVals));
                        TupleBuffer tupleEnd = new TupleBuffer(afterMap);
                        tuplePileForReturn.add(tupleEnd);

                    } finally {
                        tuplePileForComputing.remove(currentTuple);
                    }

                }

                // The overlaps become the only pieces to cut on the next attribute. After the last
                // attribute, they remain here as the part of tuple that other covers.
                tuplePileForComputing.addAll(toAdd);
            }

        } else{
            differenceExists = false;
            // When the tuples do not overlap, tuple minus other is tuple itself.
            tuplePileForReturn.add(tuple);
        }

        return differenceExists;
    }

    /**
     * Same as the overload below, with a fresh list as scratch space for operator arguments.
     */
    public static Collection computeDifferenceForSamePartitionTuples(TupleBuffer tuple, TupleBuffer other, MyReadOnlyLinkedHashMap interval_operators, Map intervalTypes){
        return computeDifferenceForSamePartitionTuples(tuple, other, interval_operators, intervalTypes, new LinkedList());
    }
    /**
     * Takes the first tuple that RANGEINTERSECT_TUPLE_TUPLE_STRING returns as the intersection and
     * returns the pieces of tuple outside it; if there is no intersection, it returns tuple alone.
     * For each attribute, currentTuple holds tuple already narrowed to the intersection on the
     * earlier attributes, and every piece is cut from it. The new tuples are built with the
     * identifier-keyed attribute map.
     */
    public static Collection computeDifferenceForSamePartitionTuples(TupleBuffer tuple, TupleBuffer other, MyReadOnlyLinkedHashMap interval_operators, Map intervalTypes, LinkedList argumentValues) {
        Collection resultTuples = new LinkedList();

        Collection tupleIntersects = RANGEINTERSECT_TUPLE_TUPLE_STRING.computeRangeIntersectionForSamePartitionTuples(tuple, other, interval_operators, argumentValues);

        if(tupleIntersects.size() != 0){
            TupleBuffer currentTuple = tuple;
            TupleBuffer intersectTuple = (TupleBuffer)tupleIntersects.iterator().next();
            for(Iterator itInterVals = interval_operators.entrySet().iterator(); itInterVals.hasNext();){
                Map.Entry entry = (Map.Entry) itInterVals.next();
                NameIdentifier f = (NameIdentifier)entry.getKey();
                Map operators = (Map)entry.getValue();
                IntervalTypeImplementation intervalTypeImplementation = (IntervalTypeImplementation)intervalTypes.get(f);


                ValueBuffer currentIntervalVal = currentTuple.valueBuffer(f);
                ValueBuffer intersectIntervalVal = intersectTuple.valueBuffer(f);


                argumentValues.clear();
                argumentValues.addLast(currentIntervalVal);
                argumentValues.addLast(intersectIntervalVal);
                // SPLITBY, applied to the current and intersecting values, decides whether f is
                // cut into a piece before and a piece after the intersection; otherwise a single
                // IMINUS remainder is used.
                boolean intersectionValEqualsOne = DbmsBooleanImplementation.getJavaBoolean(((OperatorImplementation_V0104) operators.get("SPLITBY")).executeOperator(argumentValues));
                // With SPLITBY true, a current value with BEGIN 1 and END 10 and an intersection
                // with BEGIN 3 and END 5 give pieces 1 to 3 and 5 to 10 on f, with the other
                // attributes copied.
                if(intersectionValEqualsOne){
                    // the difference is represented by two tuples : one for the begin-split, and one for the end-split

                    Map tupleMap = new HashMap(currentTuple.getAttributeIdentifierValueMap());
                    Map newRemainingIntervalVals = new HashMap();
                    newRemainingIntervalVals.put("BEGIN", intervalTypeImplementation.getComponentValue("BEGIN", currentIntervalVal));
                    newRemainingIntervalVals.put("END", intervalTypeImplementation.getComponentValue("BEGIN", intersectIntervalVal));
                    tupleMap.put(f, intervalTypeImplementation.valueFromComponentValues(newRemainingIntervalVals));
                    resultTuples.add(new TupleBuffer(true, tupleMap));

                    tupleMap = new HashMap(currentTuple.getAttributeIdentifierValueMap());
                    newRemainingIntervalVals.clear();
                    newRemainingIntervalVals.put("BEGIN", intervalTypeImplementation.getComponentValue("END", intersectIntervalVal));
                    // An unbounded current value leaves END out of the after-piece.
                    try{
                        newRemainingIntervalVals.put("END", intervalTypeImplementation.getComponentValue("END", currentIntervalVal));
                    } catch(InfiniteIntervalsHaveNoBoundsException e2){}
                    tupleMap.put(f, intervalTypeImplementation.valueFromComponentValues(newRemainingIntervalVals));
                    resultTuples.add(new TupleBuffer(true, tupleMap));

                } else{
                    // IMINUS reuses the argument list that still holds the current and
                    // intersecting values from the SPLITBY call.
                    ValueBuffer resultIntervalVal = ((OperatorImplementation_V0104) operators.get("IMINUS")).executeOperator(argumentValues);

                    argumentValues.clear();
                    argumentValues.addLast(resultIntervalVal);
                    boolean resultEmpty = DbmsBooleanImplementation.getJavaBoolean(((OperatorImplementation_V0104) operators.get("ISEMPTYINTERVAL")).executeOperator(argumentValues));
                    // An empty remainder means the intersection covers the current value on f, so
                    // no piece is emitted.
                    if(!resultEmpty){
                        Map tupleMap = new HashMap(currentTuple.getAttributeIdentifierValueMap());
                        tupleMap.put(f, resultIntervalVal);
                        TupleBuffer tupleToAdd = new TupleBuffer(true, tupleMap);
                        resultTuples.add(tupleToAdd);
                    }
                }

                // Narrows the current tuple to the intersection on f before the next attribute, so
                // pieces cut later keep the intersection value on f and stay apart from those
                // emitted for f.
                Map tupleMap = new HashMap(currentTuple.getAttributeIdentifierValueMap());
                tupleMap.put(f, intersectIntervalVal);
                currentTuple = new TupleBuffer(true, tupleMap);
            }
        } else {
            // When the tuples do not intersect, the difference is tuple unchanged.
            resultTuples.add(tuple);
        }


        return resultTuples;
    }

    /**
     * Together with abstract, keeps the class a holder of static methods only, which can be
     * neither instantiated nor subclassed from outside.
     */
    private RANGEMINUS_TUPLE_TUPLE_STRING() {}
}
