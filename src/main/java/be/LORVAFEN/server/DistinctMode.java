/*
 * Two-valued distinct/nondistinct flag. The constructor is private, so DISTINCT and NONDISTINCT
 * are the only instances, and each one carries the matching DBMS boolean value buffer.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.Arrays;

final class DistinctMode {
    private final static boolean TRUE_VALUE = true;
    private final static boolean FALSE_VALUE = false;

    private final static String[] NAMES = {"DISTINCT", "NONDISTINCT"};
    final static DistinctMode DISTINCT = new DistinctMode(TRUE_VALUE);
    final static DistinctMode NONDISTINCT = new DistinctMode(FALSE_VALUE);

    private boolean distinct;
    private ValueBuffer valueBuffer;

    final static DistinctMode forFlag(boolean distinctFlag) {
        return distinctFlag ? DISTINCT : NONDISTINCT;
    }

    /**
     * Matching is case-insensitive. For example, "nondistinct" upper-cases to index 1 and yields
     * NONDISTINCT. Any other text gives index -1 and an IllegalArgumentException carrying the
     * input, and null fails on toUpperCase.
     */
    final static DistinctMode parse(String distinctStr) {
        switch (Arrays.asList(NAMES).indexOf(distinctStr.toUpperCase())) {
            case 0:
                return DISTINCT;
            case 1:
                return NONDISTINCT;
            default:
                throw new IllegalArgumentException(distinctStr);
        }
    }

    private DistinctMode(boolean distinct) {
        this.distinct = distinct;
        this.valueBuffer = distinct ? DbmsBooleanImplementation.trueValue : DbmsBooleanImplementation.falseValue;
    }

    boolean isDistinct() {
        return this.distinct;
    }

    ValueBuffer getValueBuffer() {
        return this.valueBuffer;
    }

    @Override
    public String toString() {
        // Returns the same names that parse accepts, so the text round-trips.
        return this.distinct ? NAMES[0] : NAMES[1];
    }
}
