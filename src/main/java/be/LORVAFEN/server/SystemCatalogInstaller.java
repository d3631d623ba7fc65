package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.client.NAMES$RELVARNAMES;
import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.IntervalTypeImplementation;
import be.LORVAFEN.typeimplementations.MyPossrepImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.NotFoundException;
import be.LORVAFEN.util.Version;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Concrete subclasses must supply install and getVersion, and, because the class implements
 * Runnable without defining run, they must also supply run. The static helpers below can be called
 * without any instance.
 */
abstract class SystemCatalogInstaller implements Runnable
{
    /**
     * Static, so each of the three CatalogInstallState values is a single slot shared by every
     * installer instance and every thread that touches the class.
     */
    static CatalogInstallState firstInstallState;
    static CatalogInstallState secondInstallState;
    static CatalogInstallState thirdInstallState;

    /**
     * Inserts 22 GENERATEDOPERATOR rows for an interval type T whose base type is B. Eleven
     * operators take (T, T) and return BOOLEAN. CONTAINSPOINT takes (T, B) and returns BOOLEAN.
     * ENDPOINTOF and STARTPOINTOF take (T) and return B. GAPBETWEEN, SPAN, IINTERSECT, IMINUS and
     * IUNION take (T, T) and return T. ISEMPTYINTERVAL, ISLOWERBOUNDED and ISUPPERBOUNDED take (T)
     * and return BOOLEAN. addIntervalType calls it after the type's SYSTEMDEFINEDTYPE row and its
     * EQ and CHOOSE rows are written.
     */
    private static void addIntervalOperators(IntervalTypeImplementation theTypeImplementation, ClientSession theSession)
    {
        // The relvar is looked up once and reused for all 22 inserts. The cast requires the relvar
        // registered under this name to be a StoredRelvar, or a ClassCastException is thrown
        // before any row is written.
        StoredRelvar theGeneratedOperator = (StoredRelvar)ServerEngine.getRelvar(NAMES$RELVARNAMES.GENERATEDOPERATOR_I,theSession);
        {
            // Each operator sits in its own brace block so the same local names can be declared
            // again for the next operator. AFTER comes first: both operands are the interval type
            // and the result is BOOLEAN, so for a type T the signature relation is {(ORDINAL 1,
            // TYPENAME T), (ORDINAL 2, TYPENAME T)}.
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.TYPENAME_I,DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName()));
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            // MyHashMap.createMap builds the two-attribute operand tuple from the ORDINAL and
            // TYPENAME entries. The ORDINAL value, 2 here and 1 below, records which operand
            // position the tuple describes.
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.TYPENAME_I,DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName()));
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            // The two operand tuples make up the nested relation stored as OPERANDSIGNATURE. For
            // every binary operator in this method it holds exactly two tuples, with ordinals 1
            // and 2.
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer));
            // One GENERATEDOPERATOR row needs three keys: OPERATORINVOCATIONNAME, OPERANDSIGNATURE
            // and TYPENAME. In this outer map TYPENAME is the operator's result type, not an
            // operand type.
            Map tupleMap = new HashMap();
            tupleMap.put(NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I,DbmsNameImplementation.getValueBufferWithoutException("AFTER")); // nl
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            // The attribute name TYPENAME appears at two levels, inside each operand tuple for the
            // operand type and here for the result type. The two never clash because they are put
            // into separate maps.
            tupleMap.put(NAMES$ATTRIBUTENAMES.TYPENAME_I,DbmsNameImplementation.getValueBufferWithoutException("BOOLEAN")); // nl
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            // The row is written within the caller's session, the same one passed to every other
            // insert in this method.
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // BEFORE has the same shape as AFTER: two operands of the interval type T and a
            // BOOLEAN result. Only the invocation name differs, giving (BEFORE, {(1, T), (2, T)},
            // BOOLEAN).
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,
                DbmsNameImplementation.getValueBufferWithoutException("BEFORE") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put(NAMES$ATTRIBUTENAMES.TYPENAME_I,DbmsNameImplementation.getValueBufferWithoutException("BOOLEAN")); // nl
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // BEGINS is the third of the eleven (T, T) to BOOLEAN rows. Its operand tuples are
            // built the same way as AFTER's, from the interval type's own name.
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,
                DbmsNameImplementation.getValueBufferWithoutException("BEGINS") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put(NAMES$ATTRIBUTENAMES.TYPENAME_I,DbmsNameImplementation.getValueBufferWithoutException("BOOLEAN")); // nl
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // ENDS is the fourth (T, T) to BOOLEAN row, with an operand signature identical to
            // BEGINS.
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,
                DbmsNameImplementation.getValueBufferWithoutException("ENDS") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put(NAMES$ATTRIBUTENAMES.TYPENAME_I,DbmsNameImplementation.getValueBufferWithoutException("BOOLEAN")); // nl
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // CONTAINS here is the interval-with-interval form, with both operands of type T. The
            // form that tests a single base-type value is registered separately, further down,
            // under the name CONTAINSPOINT.
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,
                DbmsNameImplementation.getValueBufferWithoutException("CONTAINS") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put(NAMES$ATTRIBUTENAMES.TYPENAME_I,DbmsNameImplementation.getValueBufferWithoutException("BOOLEAN")); // nl
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // WITHIN is another (T, T) to BOOLEAN row. Its signature matches CONTAINS, and only
            // the invocation name tells the two apart in the catalog.
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,
                DbmsNameImplementation.getValueBufferWithoutException("WITHIN") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put(NAMES$ATTRIBUTENAMES.TYPENAME_I,DbmsNameImplementation.getValueBufferWithoutException("BOOLEAN")); // nl
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // SPLITS takes two operands of the interval type and returns BOOLEAN, like the rows
            // above.
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,
                DbmsNameImplementation.getValueBufferWithoutException("SPLITS") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put(NAMES$ATTRIBUTENAMES.TYPENAME_I,DbmsNameImplementation.getValueBufferWithoutException("BOOLEAN")); // nl
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // SPLITBY is a (T, T) to BOOLEAN row. Its name differs from SPLITS, so the two are
            // stored as distinct GENERATEDOPERATOR rows even though their signatures and results
            // are equal.
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,
                DbmsNameImplementation.getValueBufferWithoutException("SPLITBY") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put(NAMES$ATTRIBUTENAMES.TYPENAME_I,DbmsNameImplementation.getValueBufferWithoutException("BOOLEAN")); // nl
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // MEETS is a (T, T) to BOOLEAN row built exactly like AFTER.
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,
                DbmsNameImplementation.getValueBufferWithoutException("MEETS") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put(NAMES$ATTRIBUTENAMES.TYPENAME_I,DbmsNameImplementation.getValueBufferWithoutException("BOOLEAN")); // nl
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // MERGES is a (T, T) to BOOLEAN row built exactly like AFTER.
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,
                DbmsNameImplementation.getValueBufferWithoutException("MERGES") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put(NAMES$ATTRIBUTENAMES.TYPENAME_I,DbmsNameImplementation.getValueBufferWithoutException("BOOLEAN")); // nl
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // OVERLAPS is the last of the eleven rows whose two operands are both T and whose
            // result is BOOLEAN.
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,
                DbmsNameImplementation.getValueBufferWithoutException("OVERLAPS") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put(NAMES$ATTRIBUTENAMES.TYPENAME_I,DbmsNameImplementation.getValueBufferWithoutException("BOOLEAN")); // nl
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // CONTAINSPOINT is the only mixed signature in this method. Operand 2 takes its type
            // name from getBaseTypeImplementation while operand 1 is the interval type, so for an
            // interval type T over base type B the row is (CONTAINSPOINT, {(1, T), (2, B)},
            // BOOLEAN).
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getBaseTypeImplementation().getTypeName())
            );
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,
                DbmsNameImplementation.getValueBufferWithoutException("CONTAINSPOINT") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put(NAMES$ATTRIBUTENAMES.TYPENAME_I,DbmsNameImplementation.getValueBufferWithoutException("BOOLEAN")); // nl
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // ENDPOINTOF has a one-operand signature {(1, T)}. Its result TYPENAME is the base
            // type's name, so for T over B the row is (ENDPOINTOF, {(1, T)}, B).
            MyReadOnlyEntry onlyTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry onlyOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer onlyTupleBuffer = new TupleBuffer(MyHashMap.createMap(onlyOrdinalEntry,onlyTypeNameEntry),0);
            // Arrays.asList with a single tuple gives a signature relation with one row, ordinal
            // 1.
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(onlyTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,
                DbmsNameImplementation.getValueBufferWithoutException("ENDPOINTOF") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            // The result type comes from the base type here, unlike the BOOLEAN and T results used
            // elsewhere in this method.
            tupleMap.put
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException
                (
                    theTypeImplementation.getBaseTypeImplementation().getTypeName()
                ) // nl
            );
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // STARTPOINTOF mirrors ENDPOINTOF: the row is (STARTPOINTOF, {(1, T)}, B), where B is
            // the base type's name.
            MyReadOnlyEntry onlyTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry onlyOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer onlyTupleBuffer = new TupleBuffer(MyHashMap.createMap(onlyOrdinalEntry,onlyTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(onlyTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,
                DbmsNameImplementation.getValueBufferWithoutException("STARTPOINTOF") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException
                (
                    theTypeImplementation.getBaseTypeImplementation().getTypeName()
                ) // nl
            );
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // GAPBETWEEN is the first of five (T, T) operators whose result is the interval type
            // itself rather than BOOLEAN, for example (GAPBETWEEN, {(1, T), (2, T)}, T).
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,
                DbmsNameImplementation.getValueBufferWithoutException("GAPBETWEEN") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            // The result TYPENAME is the interval type's own name, the same name used for both
            // operands.
            tupleMap.put
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException
                (
                    theTypeImplementation.getTypeName()
                ) // nl
            );
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // SPAN takes two intervals of type T and returns T, the same shape as GAPBETWEEN.
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,
                DbmsNameImplementation.getValueBufferWithoutException("SPAN") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException
                (
                    theTypeImplementation.getTypeName()
                ) // nl
            );
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // IINTERSECT takes two operands of type T and returns T.
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,
                DbmsNameImplementation.getValueBufferWithoutException("IINTERSECT") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException
                (
                    theTypeImplementation.getTypeName()
                ) // nl
            );
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // IMINUS takes two operands of type T and returns T. Its row differs from IINTERSECT
            // only in the invocation name.
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,
                DbmsNameImplementation.getValueBufferWithoutException("IMINUS") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException
                (
                    theTypeImplementation.getTypeName()
                ) // nl
            );
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // IUNION is the last of the five (T, T) to T rows.
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,
                DbmsNameImplementation.getValueBufferWithoutException("IUNION") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException
                (
                    theTypeImplementation.getTypeName()
                ) // nl
            );
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // ISEMPTYINTERVAL is the first of three one-operand predicates: its signature is {(1,
            // T)} and its result is BOOLEAN.
            MyReadOnlyEntry onlyTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry onlyOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer onlyTupleBuffer = new TupleBuffer(MyHashMap.createMap(onlyOrdinalEntry,onlyTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(onlyTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,
                DbmsNameImplementation.getValueBufferWithoutException("ISEMPTYINTERVAL") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException("BOOLEAN") // nl
            );
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // ISLOWERBOUNDED has the same shape as ISEMPTYINTERVAL, a single operand of type T and
            // a BOOLEAN result.
            MyReadOnlyEntry onlyTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry onlyOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer onlyTupleBuffer = new TupleBuffer(MyHashMap.createMap(onlyOrdinalEntry,onlyTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(onlyTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,
                DbmsNameImplementation.getValueBufferWithoutException("ISLOWERBOUNDED") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException("BOOLEAN") // nl
            );
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // ISUPPERBOUNDED is the 22nd and last row this method inserts, again {(1, T)} with a
            // BOOLEAN result.
            MyReadOnlyEntry onlyTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry onlyOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer onlyTupleBuffer = new TupleBuffer(MyHashMap.createMap(onlyOrdinalEntry,onlyTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(onlyTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,
                DbmsNameImplementation.getValueBufferWithoutException("ISUPPERBOUNDED") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException("BOOLEAN") // nl
            );
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
    }

    /**
     * Puts the generated EQ and CHOOSE operator entries for a type into the database catalog
     * @param typeImplementation The type for which the operator entries must be added
     * @param theSession The transaction in which the "insert" operations will be performed
     */
    private static void addEqualityOperators(AbstractTypeImplementation_V0105 typeImplementation, ClientSession theSession)
    {
        // Both rows below go to GENERATEDOPERATOR within theSession, through the same lookup and
        // cast used by the other operator helpers.
        StoredRelvar theGeneratedOperator = (StoredRelvar)ServerEngine.getRelvar(NAMES$RELVARNAMES.GENERATEDOPERATOR_I,theSession);
        {
            // EQ: two operands of the given type and a BOOLEAN result, so for a type T the row is
            // (EQ, {(1, T), (2, T)}, BOOLEAN).
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry
            (
                // TYPENAME
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(typeImplementation.getTypeName())
            );
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(typeImplementation.getTypeName())
            );
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException("EQ") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put
            (
                //TYPENAME
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException("BOOLEAN") // nl
            );
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // CHOOSE has three operands. Ordinal 1 is BOOLEAN, ordinals 2 and 3 are the type
            // itself, and the result is the type, so for T the row is (CHOOSE, {(1, BOOLEAN), (2,
            // T), (3, T)}, T).
            MyReadOnlyEntry thirdTypeNameEntry = new MyReadOnlyEntry
            (
                // TYPENAME
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(typeImplementation.getTypeName())
            );
            MyReadOnlyEntry thirdOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(3));
            TupleBuffer thirdTupleBuffer = new TupleBuffer(MyHashMap.createMap(thirdOrdinalEntry,thirdTypeNameEntry),0);
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry
            (
                // TYPENAME
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(typeImplementation.getTypeName())
            );
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            // Operand 1 is fixed to the name BOOLEAN rather than taken from the type
            // implementation. It is the only operand in these helpers with a fixed type.
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry
            (
                // TYPENAME
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException("BOOLEAN")
            );
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            // The signature relation has three tuples, and ordinals 1, 2 and 3 each appear exactly
            // once.
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer,thirdTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException("CHOOSE") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put
            (
                //TYPENAME
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException // nl
                (
                    typeImplementation.getTypeName()
                ) // nl
            );
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
    }

    /**
     * Inserts one ATTRIBUTE row that pairs the descriptor's name with its type's name: an
     * attribute X of a type named T gives (ATTRIBUTENAME X, TYPENAME T). Length and non-scalar
     * heading rows for the same attribute are written separately, by addAttributeConstraints.
     */
    static void addAttribute(NamedTypedDescriptor theDescriptor, ClientSession theTransaction)
    {
        // Add an entry for the attribute to the ATTRIBUTE relvar
        StoredRelvar aRelvar = (StoredRelvar)ServerEngine.getRelvar(NAMES$RELVARNAMES.ATTRIBUTE_I,null); // nl
        Map theMap = new HashMap();
        // The attribute name's ValueBuffer comes straight from the NameIdentifier, while the type
        // name is converted from its String form by DbmsNameImplementation.
        NameIdentifier theAttributeNameIdentifier = theDescriptor.getIdentifier();
        AbstractTypeImplementation_V0105 theType = theDescriptor.getTypeImplementation();
        theMap.put
        (
            NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I
        ,   theAttributeNameIdentifier.getValueBuffer()
        );
        // TYPENAME
        theMap.put
        (
            NAMES$ATTRIBUTENAMES.TYPENAME_I
        ,   DbmsNameImplementation.getValueBufferWithoutException(theType.getTypeName())
        );
        TupleBuffer theTuple = new TupleBuffer(theMap,0);
        aRelvar.insert(theTuple,theTransaction);
    }

    /**
     * Adds constraints for an attribute to the database catalog:
     * 
     * - If the attribute is non-scalar, an entry for each relation heading attribute
     *   is inserted into relvar NONSCALARATTRIBUTEATTRIBUTES
     * 
     * - If the attribute has a length, we insert a length constraint entry
     *   in ATTRIBUTELENGTHCONSTRAINT
     * @param theDescriptor Descriptor for the attribute
     * @param theTransaction Transaction within whose scope the catalog inserts must be performed
     */
    static void addAttributeConstraints(NamedTypedDescriptor theDescriptor, ClientSession theTransaction)
    {
        // If the attribute is non-scalar, insert an entry for each heading attribute
        ValueBuffer theAttributeNameValue = theDescriptor.getIdentifier().getValueBuffer();
        // Non-scalar descriptors take this branch. The cast below requires every such descriptor
        // to be a NamedTypedRelation, and any other non-scalar descriptor throws a
        // ClassCastException here.
        if (theDescriptor.isScalar() == false)
        {
            StoredRelvar aNonScalarAttributeRelvar = (StoredRelvar)ServerEngine.getRelvar // nl
            (
                NAMES$RELVARNAMES.NONSCALARATTRIBUTEATTRIBUTES_I
            ,   null // nl
            );
            // One NONSCALARATTRIBUTEATTRIBUTES row is written per attribute of the relation's
            // heading. For attribute R with heading {A, B} the rows are (R, A) and (R, B), and an
            // empty heading writes nothing.
            Iterator iterator = ((NamedTypedRelation)theDescriptor).getHeading().getAttributeNameIdentifiers().iterator();
            while (iterator.hasNext())
            {
                NameIdentifier aName = (NameIdentifier)iterator.next();
                // A new map per heading attribute gives each row its own pair of values.
                // ATTRIBUTENAME is the same ValueBuffer in every row.
                Map theMap = new HashMap();
                theMap.put
                (
                    NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I
                ,   theAttributeNameValue // nl
                );
                theMap.put
                (
                    NAMES$ATTRIBUTENAMES.ATTRIBUTENAMEINHEADING_I
                ,   aName.getValueBuffer() // nl
                );
                TupleBuffer theTuple = new TupleBuffer(theMap,0);
                aNonScalarAttributeRelvar.insert(theTuple,theTransaction);
            }
        }
        // If the attribute has a length, insert a constraint entry in relvar ATTRIBUTELENGTHCONSTRAINT
        if (theDescriptor.getMaximumLength() >= 0)
        {
            // This runs only when getMaximumLength is zero or more, so a negative value means no
            // length row. A length of 0 still writes a row with MAXIMUMLENGTH 0. A non-scalar
            // attribute with a length gets both kinds of rows.
            Map theMap = new HashMap();
            theMap.put
            (
                NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I
            ,   theAttributeNameValue // nl
            );
            // The int is wrapped by DbmsIntImplementation.getValueBuffer, the same conversion used
            // for operand ordinals in the operator helpers.
            theMap.put
            (
                NAMES$ATTRIBUTENAMES.MAXIMUMLENGTH_I
            ,   DbmsIntImplementation.getValueBuffer // nl
                (
                    theDescriptor.getMaximumLength()
                ) // nl
            );
            StoredRelvar aRelvar = (StoredRelvar)ServerEngine.getRelvar // nl
            (
                NAMES$RELVARNAMES.ATTRIBUTELENGTHCONSTRAINT_I
            ,   null // nl
            );
            TupleBuffer theTuple = new TupleBuffer(theMap,0);
            aRelvar.insert(theTuple,theTransaction);
        }
    }

    /**
     * Puts the generated GE, LE, LT, MAX and MIN operator entries for a type into the database catalog
     * @param theTypeImplementation Type implementation for which the operator entries must be added
     * @param theSession Transaction within whose scope all actions must be performed
     */
    static void addOrderingOperators(AbstractTypeImplementation_V0105 theTypeImplementation, ClientSession theSession)
    {
        // All five rows are inserted through this single StoredRelvar reference within theSession.
        StoredRelvar theGeneratedOperator = (StoredRelvar)ServerEngine.getRelvar(NAMES$RELVARNAMES.GENERATEDOPERATOR_I,theSession);
        {
            // GE: two operands of the type and a BOOLEAN result, so for T the row is (GE, {(1, T),
            // (2, T)}, BOOLEAN).
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException("GE") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException("BOOLEAN") // nl
            );
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // LE has the same signature and BOOLEAN result as GE.
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException("LE") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException("BOOLEAN") // nl
            );
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // LT has the same signature and BOOLEAN result as GE and LE.
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException("LT") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException("BOOLEAN") // nl
            );
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // MAX returns the type itself rather than BOOLEAN, so for T the row is (MAX, {(1, T),
            // (2, T)}, T).
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException("MAX") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put
            (
                // TYPENAME
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException // nl
                (
                    theTypeImplementation.getTypeName()
                ) // nl
            );
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
        {
            // MIN mirrors MAX: two operands of type T and a result of type T.
            MyReadOnlyEntry secondTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry secondOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(2));
            TupleBuffer secondTupleBuffer = new TupleBuffer(MyHashMap.createMap(secondOrdinalEntry,secondTypeNameEntry),0);
            MyReadOnlyEntry firstTypeNameEntry = new MyReadOnlyEntry
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeImplementation.getTypeName())
            );
            MyReadOnlyEntry firstOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTupleBuffer = new TupleBuffer(MyHashMap.createMap(firstOrdinalEntry,firstTypeNameEntry),0);
            RelationBuffer operandsBuffer = new RelationBuffer(Arrays.asList(firstTupleBuffer,secondTupleBuffer));
            Map tupleMap = new HashMap();
            tupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException("MIN") // nl
            );
            tupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   operandsBuffer // nl
            );
            tupleMap.put
            (
                // TYPENAME
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException // nl
                (
                    theTypeImplementation.getTypeName()
                ) // nl
            );
            TupleBuffer theTupleBuffer = new TupleBuffer(tupleMap,0);
            theGeneratedOperator.insert(theTupleBuffer,theSession);
        }
    }

    /**
     * Registers an interval type in four steps, in this order. First the INTERVALTYPE row naming
     * the interval type and its base type, then the SYSTEMDEFINEDTYPE row with any possrep rows,
     * then the EQ and CHOOSE rows, and finally the 22 interval operator rows. For an interval type
     * T over base type B the INTERVALTYPE row is (INTERVALTYPENAME T, TYPENAME B).
     */
    static void addIntervalType(IntervalTypeImplementation theTypeImplementation, ClientSession theTransaction)
    {
        // Add an entry in the database catalog for the interval type via relvar INTERVALTYPE
        StoredRelvar theRelvar = (StoredRelvar)ServerEngine.getRelvar(NAMES$RELVARNAMES.INTERVALTYPE_I,null); // nl
        // Build a TupleBuffer for it
        Map theMap = new HashMap();
        // Each value is produced by the type implementation declared for that catalog attribute,
        // from the name's escaped external representation and the attribute's heading, so the
        // stored value has the attribute's declared type.
        NamedTypedDescriptor theNamedTypedDescriptor = ServerEngine.getAttributeDescriptor
        (
            NAMES$ATTRIBUTENAMES.INTERVALTYPENAME_I
        ,   null
        );
        theMap.put
        (
            NAMES$ATTRIBUTENAMES.INTERVALTYPENAME_I
        ,   theNamedTypedDescriptor.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException // nl
            (
                theTypeImplementation.getTypeName() // nl
            ,   theNamedTypedDescriptor.getHeading() // nl
            ) // nl
        );
        // The descriptor variable is reused for the TYPENAME attribute, which receives the base
        // type's name and not the interval type's name.
        theNamedTypedDescriptor = ServerEngine.getAttributeDescriptor
        (
            NAMES$ATTRIBUTENAMES.TYPENAME_I
        ,   null
        );
        theMap.put
        (
            NAMES$ATTRIBUTENAMES.TYPENAME_I
        ,   theNamedTypedDescriptor.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException // nl
            (
                theTypeImplementation.getBaseTypeImplementation().getTypeName() // nl
            ,   theNamedTypedDescriptor.getHeading() // nl
            ) // nl
        );
        // The INTERVALTYPE row is inserted before the other catalog rows for the type are written.
        TupleBuffer theTupleBuffer = new TupleBuffer(theMap,0);
        theRelvar.insert(theTupleBuffer,theTransaction);
        // Add an entry in the database catalog for this type via relvar SYSTEMDEFINEDTYPE
        addSystemDefinedType(theTypeImplementation,theTransaction);
        // Add generated operators that implement the equality comparison
        addEqualityOperators((AbstractTypeImplementation_V0105)theTypeImplementation,theTransaction);
        // The interval operator rows are added last, after the type's SYSTEMDEFINEDTYPE, POSSREP
        // and equality rows.
        addIntervalOperators(theTypeImplementation,theTransaction);
    }

    /**
     * Inserts an entry for a Java backed type in the database catalog ( via relvars JAVABACKEDTYPE and SYSTEMDEFINEDTYPE)
     * @param javaBackedType The type for which a catalog entry has to be inserted
     * @param theTransaction The transaction within whose scope the insert operations have to be performed
     */
    static void addJavaBackedType(AbstractTypeImplementation_V0105 javaBackedType, ClientSession theTransaction)
    {
        // Add an entry in the database catalog for this type via relvar JAVABACKEDTYPE
        StoredRelvar theRelvar = (StoredRelvar)ServerEngine.getRelvar
        (
            NAMES$RELVARNAMES.JAVABACKEDTYPE_I
        ,   theTransaction
        );
        // Build a TupleBuffer for this new tuple of JAVABACKEDTYPE
        Map theMap = new HashMap();
        // The TYPENAME value is built through the catalog descriptor's own type implementation, as
        // addIntervalType and addSystemDefinedType do.
        NamedTypedDescriptor theNamedTypedDescriptor = ServerEngine.getAttributeDescriptor
        (
            NAMES$ATTRIBUTENAMES.TYPENAME_I
        ,   null
        );
        theMap.put
        (
            NAMES$ATTRIBUTENAMES.TYPENAME_I
        ,   theNamedTypedDescriptor.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException // nl
            (
                javaBackedType.getTypeName() // nl
            ,   theNamedTypedDescriptor.getHeading() // nl
            ) // nl
        );
        TupleBuffer theTupleBuffer = new TupleBuffer(theMap,0);
        // After the JAVABACKEDTYPE row come the SYSTEMDEFINEDTYPE row with its possrep rows, and
        // then the EQ and CHOOSE rows. No ordering or interval operator rows are written by this
        // method.
        theRelvar.insert(theTupleBuffer,theTransaction);
        // Add an entry in the database catalog for this type via relvar SYSTEMDEFINEDTYPE
        addSystemDefinedType(javaBackedType,theTransaction);
        // Add generated operators that implement the equality comparison
        addEqualityOperators(javaBackedType,theTransaction);
    }

    /**
     * Puts the catalog entry for a triggered data action in the database catalog
     * @param theTriggeredDataAction The triggered data action for which an entry in the database catalog has to be inserted
     * @param theSession The transaction within whose scope all actions must be performed
     */
    static void addTriggeredDataAction(ConstraintSpec theTriggeredDataAction, ClientSession theSession)
    {
        // The spec's message text is the action's expression text. It is stored in SP_EXPRESSION
        // and is also parsed further down to find the relvars it references.
        String theTriggeredActionText = theTriggeredDataAction.getMessageText();
        // The name is reused as DATAACTIONNAME in the TRIGGEREDDATAACTION row and in every
        // DATAACTIONREFERENCES row.
        NameIdentifier theName = theTriggeredDataAction.getName();
        // Put an entry into TRIGGEREDDATAACTION
        StoredRelvar theTRIGGEREDDATAACTION = (StoredRelvar)ServerEngine.getRelvar
        (
            NAMES$RELVARNAMES.TRIGGEREDDATAACTION_I
        ,   null
        );
        // One map holds the eight TRIGGEREDDATAACTION attributes. It is cleared and reused later
        // for the reference rows.
        Map theMap = new HashMap();
        // The spec's getters map to columns as follows: left value to RELVARNAME, left filter to
        // OPERATIONTYPE, right value to TARGETRELVARNAME, and right filter to
        // TRIGGEREDOPERATIONTYPE.
        theMap.put
        (
            /* TRIGGEREDDATAACTION.RELVARNAME */
            NAMES$ATTRIBUTENAMES.RELVARNAME_I
        ,   theTriggeredDataAction.getLeftValue() // nl
        );
        theMap.put
        (
            /*TRIGGEREDDATAACTION.OPERATIONTYPE */
            NAMES$ATTRIBUTENAMES.OPERATIONTYPE_I
        ,   theTriggeredDataAction.getLeftFilter().getValueBuffer() // nl
        );
        theMap.put
        (
            NAMES$ATTRIBUTENAMES.TARGETRELVARNAME_I
        ,   theTriggeredDataAction.getRightValue() // nl
        );
        theMap.put
        (
            NAMES$ATTRIBUTENAMES.TRIGGEREDOPERATIONTYPE_I
        ,   theTriggeredDataAction.getRightFilter().getValueBuffer() // nl
        );
        // The boolean from isDistinct is converted by DistinctMode.forFlag, and the resulting
        // mode's ValueBuffer is stored.
        theMap.put
        (
            /*TRIGGEREDDATAACTION.ISDISTINCT*/
            NAMES$ATTRIBUTENAMES.ISDISTINCT_I
        ,   DistinctMode.forFlag(theTriggeredDataAction.isDistinct()).getValueBuffer() // nl
        );
        // The spec's isDeferred flag is passed to SkipApplyOption.fromBoolean, and the resulting
        // option's value is stored under BYPASSASSGCONSTRAINTS.
        theMap.put
        (
            /*TRIGGEREDDATAACTION.BYPASSASSGCONSTRAINTS*/
            NAMES$ATTRIBUTENAMES.BYPASSASSGCONSTRAINTS_I
        ,   SkipApplyOption.fromBoolean
            (
                theTriggeredDataAction.isDeferred() // nl
            ).getValueBuffer() // nl
        );
        theMap.put
        (
            /*TRIGGEREDDATAACTION.DATAACTIONNAME*/
            NAMES$ATTRIBUTENAMES.DATAACTIONNAME_I
        ,   theName.getValueBuffer() // nl
        );
        theMap.put
        (
            /*TRIGGEREDDATAACTION.SP_EXPRESSION*/
            NAMES$ATTRIBUTENAMES.SP_EXPRESSION_I
        ,   DbmsStringImplementation.getValueBuffer // nl
            (
                theTriggeredActionText // nl
            ) // nl
        );
        TupleBuffer theTupleBuffer = new TupleBuffer(theMap,0);
        // The TRIGGEREDDATAACTION row is inserted before the text is parsed, so if parsing throws,
        // this row has already been handed to the session.
        theTRIGGEREDDATAACTION.insert(theTupleBuffer,theSession);
        // Put entries into DATAACTIONREFERENCES
        Set theReferencedRelvarNameSet = new HashSet(); // nl
        // The text is parsed with a new ContextChain built on the RelvarNameRegistry for a null
        // context. collectNames then fills the HashSet, so a relvar named several times in the
        // text leads to a single reference row.
        BaseExpression.fromText
        (
            theTriggeredActionText // nl
        ,   null // nl
        ,   new ContextChain(null,RelvarNameRegistry.forContext(null)) // nl
        ,   null // nl
        ,   false
        ,   theSession // nl
        ,   true
        ).collectNames(theReferencedRelvarNameSet);
        StoredRelvar theDATAACTIONREFERENCES = (StoredRelvar)ServerEngine.getRelvar(NAMES$RELVARNAMES.DATAACTIONREFERENCES_I,null);
        // Clearing drops the eight TRIGGEREDDATAACTION attributes, so each reference row carries
        // only DATAACTIONNAME and REFERENCEDRELVARNAME.
        theMap.clear();
        // DATAACTIONNAME
        theMap.put(NAMES$ATTRIBUTENAMES.DATAACTIONNAME_I,theName.getValueBuffer());
        // One DATAACTIONREFERENCES row is written per distinct collected name, and text that names
        // no relvar writes none. For example, text naming R and S gives (name, R) and (name, S).
        Iterator theNameIterator = theReferencedRelvarNameSet.iterator();
        while (theNameIterator.hasNext()) // nl
        {
            // The cast requires collectNames to have added ValueBuffer objects to the set.
            ValueBuffer theRelvarName = (ValueBuffer)theNameIterator.next();
            // Each put replaces the previous pass's REFERENCEDRELVARNAME, while DATAACTIONNAME
            // stays in the map for every pass.
            theMap.put(NAMES$ATTRIBUTENAMES.REFERENCEDRELVARNAME_I,theRelvarName);
            theTupleBuffer = new TupleBuffer(theMap,0);
            theDATAACTIONREFERENCES.insert(theTupleBuffer,theSession);
        }
    }

    /**
     * Writes one POSSREP row for the possrep, then, for each component, one POSSREPCOMPONENT row
     * and one GENERATEDOPERATOR row for that component's THE_ operator. For a type T with possrep
     * P whose components are X of type A and Y of type C, the rows are POSSREP (T, P) and
     * POSSREPCOMPONENT (T, P, X, A) and (T, P, Y, C). The THE_ operators each take (T) and return
     * A and C respectively.
     */
    static void addPossRepComponents(ClientSession theTransaction, PossRepImplementation thePossRep, String theTypeName)
    {
        // Add an entry to POSSREP, populate relvar POSSREPCOMPONENT and put entries into GENERATEDOPERATOR for the possrep component "THE_" operators
        StoredRelvar theGENERATEDOPERATOR = (StoredRelvar)ServerEngine.getRelvar
        (
            NAMES$RELVARNAMES.GENERATEDOPERATOR_I
        ,   null
        );
        // Three catalog relvars are used: POSSREP once, and POSSREPCOMPONENT and GENERATEDOPERATOR
        // once per component.
        StoredRelvar thePOSSREP = (StoredRelvar)ServerEngine.getRelvar // nl
        (
            NAMES$RELVARNAMES.POSSREP_I
        ,   null // nl
        );
        Map theMap = new HashMap();
        // POSSREP
        NamedTypedDescriptor theNamedTypedDescriptor = ServerEngine.getAttributeDescriptor
        (
            NAMES$ATTRIBUTENAMES.TYPENAME_I
        ,   null
        );
        // This descriptor supplies only the heading for the POSSREPNAME value; the conversion
        // itself goes through theNameType below.
        NamedTypedDescriptor anOtherNamedTypedDescriptor = ServerEngine.getAttributeDescriptor
        (
            NAMES$ATTRIBUTENAMES.POSSREPNAME_I
        ,   null
        );
        // Both POSSREP values are converted by the name type's implementation, while their
        // headings come from the TYPENAME and POSSREPNAME descriptors.
        AbstractTypeImplementation_V0105 theNameType = DbmsNameImplementation.getInstance();
        theMap.put
        (
            NAMES$ATTRIBUTENAMES.TYPENAME_I
        ,   theNameType.valueFromEscapedExternalRepresentationWithoutException // nl
            (
                theTypeName // nl
            ,   theNamedTypedDescriptor.getHeading() // nl
            ) // nl
        );
        theMap.put
        (
            NAMES$ATTRIBUTENAMES.POSSREPNAME_I
        ,   theNameType.valueFromEscapedExternalRepresentationWithoutException // nl
            (
                thePossRep.getPossrepName() // nl
            ,   anOtherNamedTypedDescriptor.getHeading() // nl
            ) // nl
        );
        // The POSSREP row is inserted before any component row.
        TupleBuffer theTupleBuffer = new TupleBuffer(theMap,0);
        thePOSSREP.insert(theTupleBuffer,theTransaction);
        // POSSREPCOMPONENT
        StoredRelvar thePOSSREPCOMPONENT = (StoredRelvar)ServerEngine.getRelvar // nl
        (
            NAMES$RELVARNAMES.POSSREPCOMPONENT_I
        ,   null // nl
        );
        // Components are visited in the iteration order of the map from
        // getComponentIdentifierTypeDeclarationsMap, and a possrep with no components writes only
        // the POSSREP row.
        Iterator theIterator = MyPossrepImplementation.getComponentIdentifierTypeDeclarationsMap(thePossRep).entrySet().iterator(); // nl
        while (theIterator.hasNext()) // nl
        {
            Map.Entry theEntry = (Map.Entry)theIterator.next();
            NameIdentifier theComponentNameIdentifier = (NameIdentifier)theEntry.getKey();
            // theMap is not cleared, so TYPENAME and POSSREPNAME from the POSSREP row stay in it.
            // Each POSSREPCOMPONENT row therefore carries those two plus COMPONENTNAME and
            // COMPONENTTYPENAME, and the next component's puts overwrite only the last two.
            theMap.put
            (
                NAMES$ATTRIBUTENAMES.COMPONENTNAME_I
            ,   theComponentNameIdentifier.getValueBuffer() // nl
            );
            // The component type's name is read from the TypeDeclaration. The same ValueBuffer
            // becomes both COMPONENTTYPENAME here and the result TYPENAME of the THE_ operator.
            ValueBuffer theComponentTypeName = // nl
            (
                ((TypeDeclaration)theEntry.getValue()).getTypeNameIdentifier().getValueBuffer() // nl
            );
            theMap.put(NAMES$ATTRIBUTENAMES.COMPONENTTYPENAME_I,theComponentTypeName);
            theTupleBuffer = new TupleBuffer(theMap,0);
            thePOSSREPCOMPONENT.insert(theTupleBuffer,theTransaction);
            // Build an operator "THE_<Possrep component name>" for each component of the possrep
            MyReadOnlyEntry theOperandTypeNameEntry = new MyReadOnlyEntry // nl
            (
                // TYPENAME
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(theTypeName)
            );
            // The THE_ operator has a single operand at ordinal 1, whose type is the type that
            // owns the possrep.
            MyReadOnlyEntry theOrdinalEntry = new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.getValueBuffer(1));
            TupleBuffer firstTypeNameTupleBuffer = new TupleBuffer(MyHashMap.createMap(theOrdinalEntry,theOperandTypeNameEntry),0);
            RelationBuffer theOperandSignatureBuffer = new RelationBuffer
            (
                Arrays.asList
                (
                    firstTypeNameTupleBuffer
                )
            );
            Map operatorTupleMap = new HashMap();
            // String concatenation calls the NameIdentifier's toString, so the operator name is
            // "THE_" followed by that string form of the component identifier.
            operatorTupleMap.put
            (
                // OPERATORINVOCATIONNAME
                NAMES$ATTRIBUTENAMES.OPERATORINVOCATIONNAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException // nl
                (
                    "THE_"+theComponentNameIdentifier // nl
                ) // nl
            );
            operatorTupleMap.put
            (
                // OPERANDSIGNATURE
                NAMES$ATTRIBUTENAMES.OPERANDSIGNATURE_I
            ,   theOperandSignatureBuffer // nl
            );
            // The operator's result type is the component's declared type, so THE_X returns
            // whatever type component X was declared with.
            operatorTupleMap.put // nl
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   theComponentTypeName // nl
            );
            TupleBuffer theOperatorTupleBuffer = new TupleBuffer(operatorTupleMap,0);
            theGENERATEDOPERATOR.insert(theOperatorTupleBuffer,theTransaction);
        }
    }

    /**
     * Builds the same (RELVARNAME, ATTRIBUTENAME) tuple that addRelvarAttribute inserts into
     * RELVARATTRIBUTE and hands it to deleteTuple on that relvar within the given transaction.
     * Here the relvar name is read from the Relvar object, while addRelvarAttribute receives it as
     * a ValueBuffer.
     */
    static void removeRelvarAttribute(Relvar p_Relvar, ValueBuffer p_AttributeName, ClientSession theTransaction)
    {
        Map theMap = new HashMap();
        theMap.put(NAMES$ATTRIBUTENAMES.RELVARNAME_I,p_Relvar.getNameIdentifier().getValueBuffer());
        theMap.put(NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I,p_AttributeName);
        ((StoredRelvar)ServerEngine.getRelvar(NAMES$RELVARNAMES.RELVARATTRIBUTE_I,null)).deleteTuple(new TupleBuffer(theMap,0),theTransaction);
    }

    /**
     * Inserts one RELVARATTRIBUTE row (RELVARNAME, ATTRIBUTENAME) from two ValueBuffers the caller
     * has already built. removeRelvarAttribute builds the same two-attribute shape to delete it.
     */
    static void addRelvarAttribute(ValueBuffer p_RelvarName, ValueBuffer p_AttributeName, ClientSession theTransaction)
    {
        Map theMap = new HashMap();
        theMap.put //    nl
        (
            NAMES$ATTRIBUTENAMES.RELVARNAME_I
        ,   p_RelvarName // nl
        );
        theMap.put
        (
            NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I
        ,   p_AttributeName // nl
        );
        ((StoredRelvar)ServerEngine.getRelvar(NAMES$RELVARNAMES.RELVARATTRIBUTE_I,null)).insert // nl
        (
            new TupleBuffer(theMap,0) // nl
        ,   theTransaction // nl
        );
    }

    /**
     * Puts an entry in the database catalog for a system-defined type
     * @param theTypeImplementation A system-defined type
     * @param theTransaction The transaction within whose scope all actions must be performed
     */
    static void addSystemDefinedType(AbstractTypeImplementation_V0105 theTypeImplementation, ClientSession theTransaction)
    {
        // Put an entry in relvar SYSTEMDEFINEDTYPE
        StoredRelvar aRelvar = (StoredRelvar)ServerEngine.getRelvar
        (
            NAMES$RELVARNAMES.SYSTEMDEFINEDTYPE_I
        ,   null
        );
        // The map gets a single TYPENAME entry for the SYSTEMDEFINEDTYPE row.
        Map theMap = new HashMap();
        // The String name is kept because it is used twice: it is converted for the
        // SYSTEMDEFINEDTYPE row here, and passed unchanged to addPossRepComponents for each
        // possrep.
        String theTypeNameString = theTypeImplementation.getTypeName();
        NamedTypedDescriptor theNamedTypedDescriptor = ServerEngine.getAttributeDescriptor
        (
            NAMES$ATTRIBUTENAMES.TYPENAME_I
        ,   null
        );
        // The conversion uses the TYPENAME descriptor's type implementation and heading, the same
        // route as the JAVABACKEDTYPE and INTERVALTYPE rows.
        theMap.put
        (
            NAMES$ATTRIBUTENAMES.TYPENAME_I
        ,   theNamedTypedDescriptor.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException // nl
            (
                theTypeNameString // nl
            ,   theNamedTypedDescriptor.getHeading() // nl
            ) // nl
        );
        TupleBuffer theTupleBuffer = new TupleBuffer(theMap,0);
        aRelvar.insert(theTupleBuffer,theTransaction);
        // Make sure that for each possrep of the type, possrep component operators "THE_ ... " are added
        Iterator theIterator = theTypeImplementation.getPossrepImplementations().iterator(); // nl
        // addPossRepComponents is called once per possrep of the type, and a type without possreps
        // gets only the SYSTEMDEFINEDTYPE row. A type with two possreps gets two POSSREP rows,
        // each followed by its own component and THE_ rows.
        while (theIterator.hasNext()) // nl
        {
            // The cast requires getPossrepImplementations to yield PossRepImplementation elements.
            PossRepImplementation thePossRep = (PossRepImplementation)theIterator.next();
            addPossRepComponents(theTransaction,thePossRep,theTypeNameString);
        }
    }

    /**
     * Removes the tuples of relvar ATTRIBUTE for an attribute
     * @param p_AttributeName The name of the attribute
     * @param theTransaction The transaction within whose scope all actions must be performed
     */
    static void deleteAttributeTuples(ValueBuffer p_AttributeName, ClientSession theTransaction)
    {
        // Compute tuples of relvar ATTRIBUTE for the attribute
        Map theFilterValues = new HashMap();
        // The filter map is keyed by the literal String "ATTRIBUTENAME", unlike the tuple maps
        // elsewhere in this class, which use NAMES$ATTRIBUTENAMES constants.
        theFilterValues.put("ATTRIBUTENAME",p_AttributeName);
        StoredRelvar aRelvar = (StoredRelvar)ServerEngine.getRelvar(NAMES$RELVARNAMES.ATTRIBUTE_I,null);
        // evaluate runs in the given transaction with the filter, and its result is cast to
        // RelationBuffer. All matching ATTRIBUTE rows are gathered into this buffer before the
        // loop deletes any of them.
        RelationBuffer theRelationBuffer = (RelationBuffer)ServerEngine.attributeLookup.evaluate // nl
        (
            theTransaction // nl
        ,   theFilterValues // nl
        );
        // Remove these tuples one by one
        Iterator theIterator = theRelationBuffer.getTupleBufferCollection().iterator();
        // An empty lookup result leaves the loop at once and deletes nothing.
        while (theIterator.hasNext()) // nl
        {
            // Each found tuple is handed to ATTRIBUTE's deleteTuple one at a time, in the
            // collection's iteration order.
            aRelvar.deleteTuple // nl
            (
                (TupleBuffer)theIterator.next() // nl
            ,   theTransaction // nl
            );
        }
    }

    /**
     * Builds the same INTERVALTYPE tuple that addIntervalType inserts, from the two names given as
     * strings, and passes it to deleteTuple on INTERVALTYPE. This method handles only the
     * INTERVALTYPE tuple. The SYSTEMDEFINEDTYPE and GENERATEDOPERATOR entries written by
     * addIntervalType are outside its reach.
     */
    static void removeIntervalType(String p_IntervalTypeName, String p_BaseTypeName, ClientSession theTransaction)
    {
        // Remove the entry in the database catalog for the interval type via relvar INTERVALTYPE
        StoredRelvar theRelvar = (StoredRelvar)ServerEngine.getRelvar(NAMES$RELVARNAMES.INTERVALTYPE_I,null); // nl
        // Build a TupleBuffer for it
        Map theMap = new HashMap();
        // Both values are built through the catalog descriptors exactly as addIntervalType builds
        // them, so the same two names give the same INTERVALTYPE values. For interval type T over
        // base type B, the caller passes "T" and "B".
        NamedTypedDescriptor theNamedTypedDescriptor = ServerEngine.getAttributeDescriptor
        (
            NAMES$ATTRIBUTENAMES.INTERVALTYPENAME_I
        ,   null
        );
        theMap.put
        (
            NAMES$ATTRIBUTENAMES.INTERVALTYPENAME_I
        ,   theNamedTypedDescriptor.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException // nl
            (
                p_IntervalTypeName // nl
            ,   theNamedTypedDescriptor.getHeading() // nl
            ) // nl
        );
        // The reused descriptor now belongs to TYPENAME, which holds the base type's name,
        // matching the layout written by addIntervalType.
        theNamedTypedDescriptor = ServerEngine.getAttributeDescriptor
        (
            NAMES$ATTRIBUTENAMES.TYPENAME_I
        ,   null
        );
        theMap.put
        (
            NAMES$ATTRIBUTENAMES.TYPENAME_I
        ,   theNamedTypedDescriptor.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException // nl
            (
                p_BaseTypeName // nl
            ,   theNamedTypedDescriptor.getHeading() // nl
            ) // nl
        );
        TupleBuffer theTupleBuffer = new TupleBuffer(theMap,0);
        // Only this one INTERVALTYPE tuple is handed to deleteTuple, within the given transaction.
        theRelvar.deleteTuple(theTupleBuffer,theTransaction);
    }

    /**
     * Picks the installer for a catalog version from its major and minor numbers, and only major 1
     * is handled. 1.0 gives UpgradeToVersion11, 1.1 gives UpgradeToVersion12, and 1.2 gives
     * DatabaseCatalogUpgrader.
     */
    static SystemCatalogInstaller forVersion(Version someVersion) throws NotFoundException
    {
        // Check what to do
        short aMajorVersionNumber = someVersion.getMajorVersion();
        // Both numbers are shorts and are used directly as switch selectors.
        short aMinorVersionNumber = someVersion.getMinorVersion();
        switch (aMajorVersionNumber)
        {
            // Any other minor under major 1, such as 1.3, leaves the inner switch, falls through
            // into the outer default label and its break, and so reaches the throw.
            case 1:
                switch (aMinorVersionNumber)
                {
                    case 0 :
                        return
                        (
                            UpgradeToVersion11.getInstance()
                        );
                    case 1 :
                        return
                        (
                            UpgradeToVersion12.getInstance()
                        );
                    case 2 : 
                        return
                        (
                            DatabaseCatalogUpgrader.getInstance()
                        );
                    default : break;
                }
            // Every major other than 1, such as 2.0, lands here.
            default : break;
        }
        // Thrown for every version that none of the cases above returns for.
        throw new NotFoundException();
    }

    /**
     * Carries out the catalog work of the selected installer, and each concrete subclass supplies
     * it.
     */
    abstract void install();
    /**
     * Reports the Version associated with the concrete subclass.
     */
    abstract Version getVersion();

    /**
     * Looks up the type name in SystemDefinedSpaceCalcHintsProperties. Only when a hint exists
     * does it insert one TYPESPACECALCHINT row (TYPENAME, TYPESIZEHINT), with the hint stored as a
     * string value. A name with no property writes nothing and raises nothing.
     */
    static void addTypeSpaceCalcHint(String p_Name, ClientSession theSession)
    {
        String theCalcHint = SystemDefinedSpaceCalcHintsProperties.getInstance().getProperty(p_Name);
        // A null lookup result skips the whole insert, so calling this for every type name is
        // harmless for names that have no hint.
        if (theCalcHint != null)
        {
            // This relvar is looked up through NameIdentifier.get on its literal name rather than
            // through a NAMES$RELVARNAMES constant.
            StoredRelvar theTypespacecalchint = (StoredRelvar)ServerEngine.getRelvar(NameIdentifier.get("TYPESPACECALCHINT"),null);
            Map theMap = new HashMap();
            theMap.put //    nl
            (
                NAMES$ATTRIBUTENAMES.TYPENAME_I
            ,   DbmsNameImplementation.getValueBufferWithoutException(p_Name) // nl
            );
            // The hint text is stored unchanged via DbmsStringImplementation.getValueBuffer. The
            // type name goes through DbmsNameImplementation, like the type names in the other
            // helpers.
            theMap.put
            (
                NAMES$ATTRIBUTENAMES.TYPESIZEHINT_I
            ,   DbmsStringImplementation.getValueBuffer(theCalcHint) // nl
            );
            theTypespacecalchint.insert(new TupleBuffer(theMap,0),theSession); // nl
        }
    }
}
