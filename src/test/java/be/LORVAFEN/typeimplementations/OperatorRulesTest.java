/*
 * Checks integer and long overflow, date parsing and stepping, and INTINTERVAL values and their
 * operators by calling the operator and type classes directly. Most operators are built by class
 * and given a LinkedList of ValueBuffer arguments. Interval operators are instead looked up by
 * name and argument types through run. Interval values go in and out as text through interval and
 * text, so each interval assertion compares either two buffers or their external representation.
 */
package be.LORVAFEN.typeimplementations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;

/**
 * Rules of the scalar operators and type implementations the query language rests on: numeric
 * overflow, dates, and interval values with their operators.
 */
class OperatorRulesTest {

    /**
     * Type name used both to look up the interval type implementation and as the type of every
     * argument when resolving an interval operator by name.
     */
    private static final NameIdentifier INTINTERVAL = NameIdentifier.get("INTINTERVAL");

    private static LinkedList args(ValueBuffer... values) {
        // Operators take their arguments as a list in call order, so the order of values here is
        // the order of the operands.
        return new LinkedList(Arrays.asList(values));
    }

    /**
     * Resolves an interval operator by name and a type list with one INTINTERVAL entry per value.
     * Unary and binary calls therefore find different implementations under the same name, and the
     * call fails if no implementation has that name and argument count.
     */
    private static ValueBuffer run(NameIdentifier operator, ValueBuffer... values) throws Exception {
        LinkedList types = new LinkedList();
        for (int i = 0; i < values.length; i++)
            types.add(INTINTERVAL);
        // The list of types selects the implementation, and the same values, wrapped by args, are
        // then passed to it.
        return OperatorImplementationsManager.getInstance().getOperatorImplementation(operator, types).executeOperator(args(values));
    }

    private static ValueBuffer interval(String text) throws Exception {
        // Parses interval text such as BEGIN(3)END(7) or the FROMTO form into a buffer, and throws
        // InvalidValueException for text the type refuses.
        return TypeImplementationsManager.getInstance().getTypeImplementation(INTINTERVAL).valueFromEscapedExternalRepresentation(text, null);
    }

    private static String text(ValueBuffer interval) throws Exception {
        // Prints through the default possrep, which is why results read back as BEGIN/END text
        // even when they were parsed from FROMTO.
        return TypeImplementationsManager.getInstance().getTypeImplementation(INTINTERVAL).getDefaultPossrepImplementation()
            .valueToExternalRepresentation(interval, null);
    }

    @Test
    void integerArithmeticRefusesOverflow() {
        ValueBuffer max = DbmsIntImplementation.getValueBuffer(Integer.MAX_VALUE);
        ValueBuffer one = DbmsIntImplementation.getValueBuffer(1);
        assertThrows(IllegalArgumentException.class, () -> new PLUS_INT_INT().executeOperator(args(max, one)));
        // The least and greatest int sum to -1, which fits in an int, so only the sum that passes
        // the greatest int is refused.
        assertEquals(-1, DbmsIntImplementation.getJavaInt(new PLUS_INT_INT().executeOperator(args(DbmsIntImplementation.getValueBuffer(Integer.MIN_VALUE), max))));
        // ABS of the least int has no int result.
        assertThrows(NumericOverflowException.class, () -> new ABS_INT().executeOperator(args(DbmsIntImplementation.getValueBuffer(Integer.MIN_VALUE))));
        // -5 gives 5, showing that only the least int lacks an absolute value.
        assertEquals(5, DbmsIntImplementation.getJavaInt(new ABS_INT().executeOperator(args(DbmsIntImplementation.getValueBuffer(-5)))));
        // NEXT of the greatest int has none either.
        assertThrows(IllegalArgumentException.class, () -> new NEXTINT_INT().executeOperator(args(max)));
        // CEIL of the least int to a multiple of 3 is the next multiple above it.
        assertEquals(-2147483646, DbmsIntImplementation.getJavaInt(new CEIL_INT_INT().executeOperator(args(DbmsIntImplementation.getValueBuffer(Integer.MIN_VALUE), DbmsIntImplementation.getValueBuffer(3)))));
        // A LONG sum below the least long is refused; the least long itself is a valid sum.
        ValueBuffer minusOne = DbmsLongImplementation.getValueBuffer(-1L);
        // -1 + (-9223372036854775808) would be one below the least long.
        assertThrows(IllegalArgumentException.class, () -> new PLUS_LONG_LONG().executeOperator(args(minusOne, DbmsLongImplementation.getValueBuffer(Long.MIN_VALUE))));
        // -1 + (-9223372036854775807) is exactly Long.MIN_VALUE.
        assertEquals(Long.MIN_VALUE, DbmsLongImplementation.getJavaLong(new PLUS_LONG_LONG().executeOperator(args(minusOne, DbmsLongImplementation.getValueBuffer(-Long.MAX_VALUE)))));
    }

    @Test
    void datesFollowTheCalendar() throws Exception {
        DbmsDateImplementation date = DbmsDateImplementation.getInstance();
        // 2024 is a leap year, so its 29 February parses and prints back unchanged.
        ValueBuffer leapDay = date.valueFromExternalRepresentation("2024-02-29", null);
        assertEquals("2024-02-29", date.valueToExternalRepresentation(leapDay, null));
        // 2023 has no 29 February.
        assertThrows(InvalidValueException.class, () -> date.valueFromExternalRepresentation("2023-02-29", null));
        // The month must have two digits; 2-29 is refused even though the date exists.
        assertThrows(InvalidValueException.class, () -> date.valueFromExternalRepresentation("2024-2-29", null));
        // NEXT and PRIOR cross month ends; GT orders dates across years.
        ValueBuffer march1 = new NEXTDATE_DATE().executeOperator(args(leapDay));
        assertEquals("2024-03-01", date.valueToExternalRepresentation(march1, null));
        // PRIOR of 1 March gives a buffer equal to the one parsed from 2024-02-29, so stepping
        // forward and back is an exact round trip.
        assertEquals(leapDay, new PRIORDATE_DATE().executeOperator(args(march1)));
        // 2025-01-01 is greater than 2024-12-31, so comparison goes by year before month and day.
        assertTrue(DbmsBooleanImplementation.getJavaBoolean(new GT_DATE_DATE().executeOperator(args(
            date.valueFromExternalRepresentation("2025-01-01", null), date.valueFromExternalRepresentation("2024-12-31", null)))));
    }

    @Test
    void intervalsParseAndCompareTheirBounds() throws Exception {
        ValueBuffer threeToSeven = interval("BEGIN(3)END(7)");
        assertEquals("BEGIN(3)END(7)", text(threeToSeven));
        // END is excluded: FROM(3)TO(6) is the same value, read through the FROMTO possrep.
        assertEquals(threeToSeven, interval("FROMTO(FROM(3)TO(6))"));
        // A begin after the end is refused, not swapped.
        assertThrows(InvalidValueException.class, () -> interval("BEGIN(7)END(3)"));
        // UNTIL is not a component of the interval text, so the text is refused.
        assertThrows(InvalidValueException.class, () -> interval("BEGIN(3)UNTIL(7)"));

        // With no END the interval is [6, unbounded), and it prints with BEGIN alone.
        ValueBuffer fromSix = interval("BEGIN(6)");
        assertEquals("BEGIN(6)", text(fromSix));
        // [3,7) intersected with [6,...) is [6,7).
        assertEquals("BEGIN(6)END(7)", text(run(OPERATORNAMES.IINTERSECT_I, threeToSeven, fromSix)));
        // [3,7) united with [6,...) reaches from 3 with no end.
        assertEquals("BEGIN(3)", text(run(OPERATORNAMES.IUNION_I, threeToSeven, fromSix)));
        // [3,7) and [7,...) meet without overlapping; their intersection is empty.
        ValueBuffer fromSeven = interval("BEGIN(7)");
        assertFalse(DbmsBooleanImplementation.getJavaBoolean(run(OPERATORNAMES.OVERLAPS_I, threeToSeven, fromSeven)));
        assertTrue(DbmsBooleanImplementation.getJavaBoolean(run(OPERATORNAMES.ISEMPTYINTERVAL_I, run(OPERATORNAMES.IINTERSECT_I, threeToSeven, fromSeven))));
        assertTrue(DbmsBooleanImplementation.getJavaBoolean(run(OPERATORNAMES.MERGES_I, threeToSeven, fromSeven)));
        // An interval without END has no length.
        assertEquals(4, DbmsIntImplementation.getJavaInt(new LENGTH_INTINTERVAL().executeOperator(args(threeToSeven))));
        assertThrows(IllegalArgumentException.class, () -> new LENGTH_INTINTERVAL().executeOperator(args(fromSix)));
    }
}
