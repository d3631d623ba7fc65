/*
 * Two-valued flag saying whether something is DISTINCT or NONDISTINCT, held as two shared
 * instances because the constructor is private, so identity comparison works. Each instance also
 * carries the matching BOOLEAN TypedValue, and can be obtained from a Java boolean, a keyword or a
 * BOOLEAN value.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;

import java.util.Arrays;

final class DistinctFlag {
    private static final boolean TRUE_FLAG = true;
    private static final boolean FALSE_FLAG = false;
    /**
     * Order matters: parse and toString rely on DISTINCT at index 0 and NONDISTINCT at index 1.
     */
    private static final String[] NAMES = {"DISTINCT", "NONDISTINCT"};
    static final DistinctFlag DISTINCT = new DistinctFlag(true);
    static final DistinctFlag NONDISTINCT = new DistinctFlag(false);
    private boolean distinct;
    private TypedValue value;

    static DistinctFlag of(boolean found) {
        return found ? DISTINCT : NONDISTINCT;
    }

    static DistinctFlag parse(String keyword) {
        // Matching ignores case, e.g. "distinct" finds index 0; a keyword not in NAMES gives -1
        // and an IllegalArgumentException naming it.
        switch (Arrays.asList(NAMES).indexOf(keyword.toUpperCase())) {
            case 0:
                return DISTINCT;
            case 1:
                return NONDISTINCT;
            default:
                throw new IllegalArgumentException(keyword);
        }
    }

    static DistinctFlag fromValue(TypedValue value2) {
        return of(DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) value2.getValue()));
    }

    private DistinctFlag(boolean b) {
        this.distinct = b;
        this.value = new TypedValue(ServerEngine.findType("BOOLEAN", null), b ? DbmsBooleanImplementation.trueValue : DbmsBooleanImplementation.falseValue);
    }

    boolean isDistinct() {
        return this.distinct;
    }

    DistinctFlag negate() {
        return of(!this.distinct);
    }

    TypedValue getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return this.distinct ? NAMES[0] : NAMES[1];
    }
}
