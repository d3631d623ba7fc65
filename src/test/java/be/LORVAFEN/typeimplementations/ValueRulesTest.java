/*
 * Checks the value classes directly: case-insensitive name identifiers, and scalar buffers
 * compared by the bytes they hold. Tuples and relations are written to bytes and read back through
 * a Heading. Further checks cover relation text round trips, tuple equality under set and bag
 * semantics, a user-defined possrep, and interval operators on intervals without BEGIN. Tuples are
 * built from maps by tuple and inner, and their headings by heading and innerHeading. The headings
 * are needed only where bytes or text are read back into a tuple or relation.
 */
package be.LORVAFEN.typeimplementations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import be.LORVAFEN.util.NotFoundException;

import org.junit.jupiter.api.Test;

/**
 * Rules of the value classes: name identifiers, and tuples and relations written to bytes and
 * read back through their headings.
 */
class ValueRulesTest {

    /**
     * Interned identifiers shared by heading and tuple, so that the map keys in both name the same
     * attributes.
     */
    private static final NameIdentifier A = NameIdentifier.get("A");
    private static final NameIdentifier N = NameIdentifier.get("N");
    private static final NameIdentifier R = NameIdentifier.get("R");
    private static final NameIdentifier INTINTERVAL = NameIdentifier.get("INTINTERVAL");

    /** Heading {C:INT}, the heading of the nested relation. */
    private static Heading innerHeading() {
        // A HashMap for the heading, so attribute order comes from no insertion order.
        Map m = new HashMap();
        m.put(NameIdentifier.get("C"), TypeDeclaration.INT);
        return new Heading(m, false);
    }

    /** Heading {A:INT, N:NAME, R:RELATION{C:INT}}. */
    private static Heading heading() {
        Map m = new HashMap();
        m.put(A, TypeDeclaration.INT);
        m.put(N, TypeDeclaration.NAME);
        // R's type is a relation type built from the inner heading, which lets the nested
        // relation's bytes be read back.
        m.put(R, TypeDeclaration.getTypeDeclaration(innerHeading(), TYPENAMES.RELATION_I));
        return new Heading(m, false);
    }

    private static TupleBuffer inner(int c) {
        Map m = new HashMap();
        // Lower-case c still names attribute C of innerHeading, because NameIdentifier.get folds
        // case (see nameIdentifiersIgnoreCaseButNotSpaces).
        m.put(NameIdentifier.get("c"), DbmsIntImplementation.getValueBuffer(c));
        return new TupleBuffer(m, 0);
    }

    private static TupleBuffer tuple(int a, String n, TupleBuffer... innerTuples) {
        // A LinkedHashMap in reverse attribute order: the order of the map must not matter.
        Map m = new LinkedHashMap();
        // With no inner tuples, for example tuple(13, "y"), R holds an empty relation.
        m.put(R, new RelationBuffer(Arrays.asList(innerTuples)));
        // Builds a NAME value without the checked exception path. The tests pass only simple names
        // such as x, y and n.
        m.put(N, DbmsNameImplementation.getValueBufferWithoutException(n));
        m.put(A, DbmsIntImplementation.getValueBuffer(a));
        return new TupleBuffer(m, 0);
    }

    private static ValueBuffer interval(String text) throws Exception {
        return TypeImplementationsManager.getInstance().getTypeImplementation(INTINTERVAL).valueFromEscapedExternalRepresentation(text, null);
    }

    /**
     * Finds the interval operator by name for as many INTINTERVAL arguments as are given, then
     * applies it to those values in order.
     */
    private static ValueBuffer intervalOperator(NameIdentifier operator, ValueBuffer... values) throws Exception {
        LinkedList types = new LinkedList();
        for (int i = 0; i < values.length; i++)
            types.add(INTINTERVAL);
        return OperatorImplementationsManager.getInstance().getOperatorImplementation(operator, types).executeOperator(new LinkedList(Arrays.asList(values)));
    }

    @Test
    void nameIdentifiersIgnoreCaseButNotSpaces() {
        // Differently cased names give the very same instance, not just equal ones.
        assertSame(NameIdentifier.get("Relvar_1"), NameIdentifier.get("RELVAR_1"));
        // The stored text is the upper-case form.
        assertEquals("RELVAR_1", NameIdentifier.get("relvar_1").getString());
        // Spaces are not trimmed here, so " A" is a different identifier from A.
        assertNotEquals(NameIdentifier.get(" A"), A);
        // Trimming is the transformer's job: " a " becomes A.
        assertEquals(A, TrimStringToNameIdentifierTransformer.getInstance().transform(" a "));
        // A NAME value and its identifier convert both ways, and reading the value twice gives
        // the same text.
        ValueBuffer name = DbmsNameImplementation.getValueBufferWithoutException("my_db.1");
        // An identifier got from a NAME value is the same instance as one got from its upper-cased
        // text.
        assertSame(NameIdentifier.get("MY_DB.1"), NameIdentifier.get(name));
        // The NAME buffer of the identifier equals the NAME value built from my_db.1, although the
        // texts differ in case.
        assertEquals(name, NameIdentifier.get("My_Db.1").getValueBuffer());
        assertEquals(NameIdentifier.get(name), NameIdentifier.get(name));
        // Lists keep entry order; duplicates differing only in case are dropped.
        assertEquals(Arrays.asList(N, A, R),
            Arrays.asList(MyNameIdentifier.getNameIdentifiersInEntryOrderWithoutDuplicates(" n, a,,N , r", ',').toArray()));
        // The CSV uses the identifier text joined by a bare comma.
        assertEquals("A,N", NameIdentifier.asCSV(Arrays.asList(A, N)));
    }

    @Test
    void scalarBuffersHoldTheBytesUpToTheLimit() {
        // A buffer filled by puts and a slice of a larger buffer hold the same INT 7.
        ByteBuffer filled = ByteBuffer.allocate(4).putInt(7);
        // The INT 1 fills bytes 0 to 3 and the INT 7 fills bytes 4 to 7.
        ByteBuffer larger = ByteBuffer.allocate(8).putInt(1).putInt(7);
        larger.position(4);
        // The slice after position 4 holds only the four bytes of 7.
        ScalarValueBuffer fromSlice = new ScalarValueBuffer(larger.slice());
        // Equality and hash go by the bytes held, not by the backing array or its offset, so the
        // slice matches a buffer filled by putInt.
        assertEquals(new ScalarValueBuffer(filled), fromSlice);
        assertEquals(DbmsIntImplementation.getValueBuffer(7).hashCode(), fromSlice.hashCode());
        assertEquals(7, DbmsIntImplementation.getJavaInt(fromSlice));
        // Reading moves only the reader's view.
        fromSlice.getByteBuffer().getInt();
        // After a getInt on the returned buffer, a fresh getByteBuffer still has all 4 bytes
        // remaining.
        assertEquals(4, fromSlice.getByteBuffer().remaining());
    }

    @Test
    void tuplesAndRelationsReadBackFromTheirBytes() {
        Heading heading = heading();
        TupleBuffer t = tuple(12, "x", inner(1), inner(2));
        // Reading back needs the heading, since the bytes alone give the decoder no attribute
        // names or types.
        TupleBuffer read = new TupleBuffer(heading, t.getByteBuffer());
        assertEquals(t, read);
        // Both inner tuples survive the nested relation's round trip.
        assertEquals(2, ((RelationBuffer) read.valueBuffer(R)).getTupleBufferSet().size());
        // The attribute is looked up by a lower-case string and still found as A.
        assertEquals(12, DbmsIntImplementation.getJavaInt(read.valueBuffer("a")));

        // The third tuple equals t, because its inner tuples are the same set in another order.
        // The relation therefore holds 2 tuples, not 3.
        RelationBuffer relation = new RelationBuffer(Arrays.asList(t, tuple(13, "y"), tuple(12, "x", inner(2), inner(1))));
        // A relation is decoded through the relation type declaration of the tuple heading, not
        // through a heading alone.
        RelationBuffer relationRead = (RelationBuffer) TypeDeclaration.getTypeDeclaration(heading, TYPENAMES.RELATION_I)
            .getValueBuffer(relation.getByteBuffer());
        assertEquals(relation, relationRead);
        assertEquals(2, relationRead.getTupleBufferSet().size());

        // Bytes that end inside a value are refused.
        ByteBuffer cut = (ByteBuffer) t.getByteBuffer().limit(t.getByteBuffer().limit() - 1);
        // The tuple's bytes with the last byte cut off end inside a value and are refused.
        assertThrows(IllegalArgumentException.class, () -> new TupleBuffer(heading, cut));
    }

    @Test
    void relationsReadBackFromTheirText() throws Exception {
        RelationBuffer relation = new RelationBuffer(Arrays.asList(inner(1), inner(2)));
        DbmsRelationImplementation relationType = DbmsRelationImplementation.getInstance();
        // Text written with innerHeading parses back, with the same heading, to an equal relation.
        assertEquals(relation, relationType.valueFromExternalRepresentation(relationType.valueToExternalRepresentation(relation, innerHeading()), innerHeading()));
    }

    @Test
    void scaledNumbersPrintTheirLeadingZero() {
        // -0.05 prints as -0.05, with its zero before the point.
        assertEquals("-0.05", DbmsScalednumberImplementation.getInstance()
            .valueToExternalRepresentation(DbmsScalednumberImplementation.getValueBuffer(new java.math.BigDecimal("-0.05")), null));
    }

    @Test
    void equalTuplesAreDuplicatesWhateverTheirMaps() {
        TupleBuffer t1 = tuple(5, "n", inner(1), inner(2));
        // This differs from t1 in the case of its name and in the order and repetition of inner
        // tuples. The nested relation is a set, so the extra inner(2) counts once.
        TupleBuffer t2 = tuple(5, "N", inner(2), inner(1), inner(2));
        assertEquals(t1, t2);
        assertEquals(t1.hashCode(), t2.hashCode());
        // Dropping inner(2) changes the value of R, so the tuples differ.
        assertNotEquals(t1, tuple(5, "n", inner(1)));
        // The relation keeps one of two equal tuples.
        assertEquals(1, new RelationBuffer(Arrays.asList(t1, t2)).getTupleBufferSet().size());
        // A bag keeps the duplicate and is equal to the same tuples in another order.
        assertEquals(new TupleBagBuffer(Arrays.asList(t1, t2, tuple(6, "n")), false),
            new TupleBagBuffer(Arrays.asList(tuple(6, "n"), t2, t1), false));
        // A bag with the tuple twice differs from one with it once, so bags count duplicates.
        assertNotEquals(new TupleBagBuffer(Arrays.asList(t1, t2), false),
            new TupleBagBuffer(Arrays.asList(t1), false));
    }

    @Test
    void physicalPossrepRefusesAMissingComponent() throws Exception {
        // LinkedHashMap keeps X before Y as the possrep's component order.
        LinkedHashMap components = new LinkedHashMap();
        components.put(NameIdentifier.get("X"), TypeDeclaration.INT);
        components.put(NameIdentifier.get("Y"), TypeDeclaration.INT);
        UDTPhysicalPossrepImplementation point = new UDTPhysicalPossrepImplementation("POINT", "POINT", components);
        // Text naming both components parses.
        point.valueFromExternalRepresentation("X(1)Y(2)", null);
        // Text without Y is refused as an invalid value.
        assertThrows(InvalidValueException.class, () -> point.valueFromExternalRepresentation("X(1)", null));
    }

    @Test
    void intervalsWithoutBeginGiveEmptyResultsAndErrors() throws Exception {
        // With no BEGIN the interval is everything below 5, that is (-inf,5).
        ValueBuffer belowFive = interval("END(5)");
        // (-inf,5) merges with [3,9), so the gap between them is empty; (-inf,5) minus (-inf,9) is empty too.
        assertTrue(DbmsBooleanImplementation.getJavaBoolean(intervalOperator(OPERATORNAMES.ISEMPTYINTERVAL_I,
            intervalOperator(OPERATORNAMES.GAPBETWEEN_I, belowFive, interval("BEGIN(3)END(9)")))));
        assertTrue(DbmsBooleanImplementation.getJavaBoolean(intervalOperator(OPERATORNAMES.ISEMPTYINTERVAL_I,
            intervalOperator(OPERATORNAMES.IMINUS_I, belowFive, interval("END(9)")))));
        // It has no start point; STARTPOINTOF of a type that is no interval type does not exist.
        assertThrows(IllegalArgumentException.class, () -> intervalOperator(OPERATORNAMES.STARTPOINTOF_I, belowFive));
        // An INT argument matches no STARTPOINTOF implementation, so the lookup itself throws
        // NotFoundException before anything runs.
        assertThrows(NotFoundException.class, () -> OperatorImplementationsManager.getInstance()
            .getOperatorImplementation(OPERATORNAMES.STARTPOINTOF_I, Arrays.asList(NameIdentifier.get("INT"))));
    }
}
