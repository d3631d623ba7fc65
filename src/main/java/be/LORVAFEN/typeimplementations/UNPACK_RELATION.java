package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.MyHashSet;
import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.NotFoundException;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * UNPACK expands each tuple of a relation into one tuple per unit interval of
 * the named interval-typed attributes. For intervals without an end point the
 * expansion continues until the ordinal's next operator fails.
 *
 */
public final class UNPACK_RELATION implements OperatorImplementation_V0105 {

    /**
     * The operator takes one argument, the relation to unpack.
     */
    private static final String[] argumentTypeNames = {"RELATION"}; //$NON-NLS-1$
    private NonScalarTypeDeclaration returnTypeDeclaration;
    private MyReadOnlyLinkedHashMap intervalOperatorImplementations;
    private MyReadOnlyMap intervalTypeImplementations;

    /**
     * Computes the result of UNPACK on rb. Each tuple in rb is expanded to a
     * set of tuples, one tuple for each scalar in the Cartesian product of all
     * intervals in the tuple.
     *
     */
    public static Set computeUnpack(Collection rb, MyReadOnlyLinkedHashMap intervalOperatorImplementations, MyReadOnlyMap intervalTypeImplementations) {
        // The result is a set, so equal tuples produced from different input tuples are kept once.
        // Overlapping intervals therefore yield each shared unit interval only once.
        Set result = new HashSet();

        for(Object o : rb) {
            TupleBuffer tb = (TupleBuffer)o;
            for(Object o2 : unpackTuple(tb, intervalTypeImplementations, intervalOperatorImplementations)) {
                // Each expanded map becomes a new tuple buffer.
                tb = new TupleBuffer((MyReadOnlyMap)o2, 0);
                result.add(tb);
            }
        }
        return result;
    }

    /**
     * Same as {@link #computeUnpack(Collection, MyReadOnlyLinkedHashMap, MyReadOnlyMap)},
     * but with native Relation buffer arguments.
     */
    public static RelationBuffer computeUnpack(RelationBuffer rb, MyReadOnlyLinkedHashMap intervalOperatorImplementations, MyReadOnlyMap intervalTypeImplementations) {
        return new RelationBuffer(computeUnpack(rb.getTupleBufferCollection(), intervalOperatorImplementations, intervalTypeImplementations));
    }

    /**
     * Computes the unpacked values for tb. Each dimension of the interval in tb
     * corresponds with one Map of attribute names and ValueBuffers.
     *
     * @param tb The TupleBuffer whose interval values to unpack.
     * @param intervalOperatorImplementationsMap An Map containing interval
     * implementations per attribute name.
     * @param intervalTypeImplementationsMap An Map containing type
     * implementations per attribute name.
     * @return A Set of Maps, one per unpacked dimension.
     */
    public static Set unpackTuple(TupleBuffer tb, MyReadOnlyMap intervalTypeImplementationsMap, MyReadOnlyLinkedHashMap intervalOperatorImplementationsMap)
    {
        // The expansion starts from a one-element set holding the tuple's map. Each interval
        // attribute then multiplies that set: attributes with 3 and 2 unit intervals give 6 maps.
        // With no interval attributes, the tuple is returned unchanged.
        Set aivs = MyHashSet.createSet(new MyReadOnlyMap[] {tb.getAttributeIdentifierValueMap()});
        for(Map.Entry e : (Set<Map.Entry>)intervalOperatorImplementationsMap.entrySet())
        {
            aivs = expandIntervals(aivs,intervalTypeImplementationsMap,(NameIdentifier)e.getKey(),(Map)e.getValue());
        }
        return aivs;
    }

    /**
     * Expands the interval values for attribute a in the maps of aivs according
     * to the interval type implementations and io. For infinite intervals the
     * positive dimension will be expanded until an exception occurs.
     *
     */
    static Set expandIntervals(Set aivs, MyReadOnlyMap intervalTypeImplementationsMap, NameIdentifier a, Map io) {
        // New maps are created for the result, and the maps in aivs are never modified.
        Set result = new HashSet();
        IntervalTypeImplementation iti = (IntervalTypeImplementation)intervalTypeImplementationsMap.get(a);
        AbstractTypeImplementation_V0105 bti = iti.getBaseTypeImplementation();
        OperatorImplementation_V0104 startPointOfOperatorImplementation = (OperatorImplementation_V0104)io.get("STARTPOINTOF"); //$NON-NLS-1$
        OperatorImplementation_V0104 endPointOfOperatorImplementation = (OperatorImplementation_V0104)io.get("ENDPOINTOF"); //$NON-NLS-1$
        OperatorImplementation_V0104 nextOperatorOperatorImplementation = null;
        try {
            // validateExpressionDetails has already rejected non-ordinal base types, so a failure
            // here is treated as an internal error.
            nextOperatorOperatorImplementation = bti.getOrdinalOperatorImplementations().getNextOperatorOperatorImplementation();
        }
        catch(TypeIsNotOrdinalException tino) {
            // should never occur for a valid interval type implementation
            throw new InternalErrorException(tino);
        }
        OperatorImplementation_V0104 equalityOperatorImplementation = bti.getEqualityOperatorImplementation();

        for(Object o : aivs) {
            MyReadOnlyMap attributeValueMap = (MyReadOnlyMap)o;
            // the attribute value is an interval: only interval valued attributes are in the operator map
            ValueBuffer intervalValue = ((ValueBuffer)attributeValueMap.get(a));

            // turn into an LinkedList with size 1, then use as attribute arguments
            LinkedList argList = MyLinkedList.createList(new ValueBuffer[] {intervalValue});

            // When ENDPOINTOF throws IllegalArgumentException, the interval has no end point and
            // is treated as infinite.
            ValueBuffer startPoint = startPointOfOperatorImplementation.executeOperator(argList);
            ValueBuffer endPoint = null;
            try {
                 endPoint = endPointOfOperatorImplementation.executeOperator(argList);
            }
            catch(IllegalArgumentException iae) {
                 endPoint = null;
            }

            ValueBuffer currentValue = startPoint;
            boolean infiniteInterval = endPoint == null;
            boolean endNotReachedYet = true;
            
            // check in-loop whether we have reached the last value.
            LinkedList argListEq = MyLinkedList.createList(new ValueBuffer[] {currentValue, endPoint});
            // using first of argListEq, call execute on nextOperatorOperatorImplementation until currentValue == endPoint
            
            LinkedList argListNext = MyLinkedList.createList(new ValueBuffer[] {currentValue});
            // This is a do-while loop, so every input map yields at least one unit interval. With
            // start 1 and end point 3, the loop emits the intervals 1..2 and 2..3. It stops once
            // the next value equals 3.
            do {
                // advance to the next point and emit the unit interval in a copy of the tuple's map
                argListNext.set(0, currentValue);
                ValueBuffer unitInterval;
                
                try {
                    ValueBuffer nextValue = nextOperatorOperatorImplementation.executeOperator(argListNext);
                    unitInterval = iti.getFullyBoundedIntervalValue(currentValue,nextValue);
                    currentValue = nextValue;
                    if(!infiniteInterval) {
                        argListEq.set(0,currentValue);
                        endNotReachedYet = DbmsBooleanImplementation.getNegatedJavaBoolean(equalityOperatorImplementation.executeOperator(argListEq));
                    }
                }
                catch(IllegalArgumentException iae) {
                    unitInterval = iti.getPositiveInfiniteIntervalValue(currentValue);
                    endNotReachedYet = false;
                }
                // Each unit interval goes into its own copy of the map, so all other attribute
                // values are carried over.
                HashMap newMap = new HashMap(attributeValueMap);
                newMap.put(a, unitInterval);
                result.add(new MyReadOnlyMap(newMap));
            }
            while(endNotReachedYet);
        }
        return result;
    }

    /**
     * Verifies whether the given n and r are compatible with the relation implementation and returns a
     * {@link UNPACKInvocationResultDetails}.
     *
     * @throws AttributeNotIntervalTypedException if an attribute specified in n is not declared interval typed in h.
     * @throws NonExistingAttributeException if n contains an attribute that does not exist in h.
     * @throws TypeIsNotOrdinalException if the type of one of the intervals that is specified revealed that it is not an ordinal type.
     *
     */
    public static UNPACKInvocationResultDetails validateExpressionDetails(Heading h, Set n, String r) throws AttributeNotIntervalTypedException, NonExistingAttributeException, TypeIsNotOrdinalException {
        // The default key spans every attribute of the heading.
        KeyDef kd = new KeyDef(h.getAttributeNameIdentifiers(),false);
        Set keyDefs = MyHashSet.createSet(new KeyDef[] {kd});
        return validateExpressionDetails(h,n,r,keyDefs);
    }

    /**
     * A NotFoundException, whether from the heading or the type manager, is reported as a
     * non-existing attribute.
     */
    public static UNPACKInvocationResultDetails validateExpressionDetails(Heading h, Set n, String r, Collection keyDefs) throws AttributeNotIntervalTypedException, NonExistingAttributeException, TypeIsNotOrdinalException {
        for(NameIdentifier aName : (Set<NameIdentifier>)n) {
            try {
                TypeDeclaration attrtd = h.getTypeDeclaration(aName);
                if(attrtd.isIntervalTyped() == false) {
                    throw new AttributeNotIntervalTypedException(aName.getString());
                }

                IntervalTypeImplementation iti = (IntervalTypeImplementation)TypeImplementationsManager.getInstance().getTypeImplementation(attrtd.getTypeNameIdentifier());
                AbstractTypeImplementation_V0105 bti = iti.getBaseTypeImplementation();
                // This call is made only so that TypeIsNotOrdinalException is raised; its result
                // is not used.
                bti.getOrdinalOperatorImplementations();
            }
            catch(NotFoundException nfe) {
                throw new NonExistingAttributeException(aName.getString());
            }
        }
        return new UNPACKInvocationResultDetails(h,r,keyDefs);
    }

    public UNPACK_RELATION(Heading h, MyReadOnlyLinkedHashMap intervalOperatorImplementationsMap, MyReadOnlyMap intervalTypeImplementationsMap)
    {
        this.returnTypeDeclaration = new NonScalarTypeDeclaration(h,TYPENAMES.RELATION_I);
        this.intervalOperatorImplementations = intervalOperatorImplementationsMap;
        this.intervalTypeImplementations = intervalTypeImplementationsMap;
    }

    public ValueBuffer executeOperator(LinkedList arguments) {
        RelationBuffer rb = (RelationBuffer)arguments.getFirst();
        // The tuple set of the argument is unpacked into a new buffer, and the argument is left as
        // it is.
        return new RelationBuffer(computeUnpack(rb.getTupleBufferSet(), intervalOperatorImplementations, intervalTypeImplementations), true);
    }

    public String[] getArgumentTypeNames() {
        return argumentTypeNames;
    }

    public TypeDeclaration getReturnTypeDeclaration() {
        return returnTypeDeclaration;
    }

    public String getReturnTypeName() {
        return "RELATION"; //$NON-NLS-1$
    }

    public String getSignature() {
        return this.getClass().getSimpleName();
    }

    public boolean isDeterministic() {
        return true;
    }

    /**
     * This operator cannot be externalized: both read and write throw.
     */
    public void readExternal(ObjectInput in) {
        throw new UnsupportedOperationException();
    }

    public void writeExternal(ObjectOutput out) {
        throw new UnsupportedOperationException();
    }
}
