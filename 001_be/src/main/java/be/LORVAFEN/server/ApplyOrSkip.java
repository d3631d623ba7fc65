/*
 * Two shared instances, SKIP for true and APPLY for false, each pair the flag with a BOOLEAN
 * TypedValue that is built when the class loads. of, parse and fromScalar all return one of them,
 * and negate flips between them, so the private constructor runs only for those two.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;

import java.util.Arrays;

/**
 * SKIP or APPLY, held as a boolean (true for SKIP) and as a BOOLEAN scalar value. A little like a
 * one-bit boolean without a public constructor.
 */

final class ApplyOrSkip {
    private boolean skip;
    private TypedValue value;

    private static final boolean TRUE_VALUE = true;

    private static final boolean FALSE_VALUE = false;

    private static final String[] NAMES = { "SKIP", "APPLY" };

    static final ApplyOrSkip SKIP = new ApplyOrSkip(TRUE_VALUE);

    static final ApplyOrSkip APPLY = new ApplyOrSkip(FALSE_VALUE);

    static ApplyOrSkip of(final boolean aValue) {
        return aValue ? SKIP : APPLY;
    }

    static ApplyOrSkip parse(final String literal) {
        // Matches case-insensitively against NAMES: index 0 gives SKIP, 1 gives APPLY, and -1
        // (unknown text) throws with the literal as the message.
        switch (Arrays.asList(NAMES).indexOf(literal.toUpperCase())) {
        case 0:
            return SKIP;
        case 1:
            return APPLY;
        default:
            throw new IllegalArgumentException(literal);
        }
    }

    static ApplyOrSkip fromScalar(final TypedValue aValue) {
        // The scalar's payload must be a ScalarValueBuffer; its Java boolean then selects one of
        // the shared instances.
        return of(DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) aValue
                .getValue()));
    }

    private ApplyOrSkip(final boolean aValue) {
        skip = aValue;
        value = new TypedValue(ServerEngine.getType("BOOLEAN",
                null), aValue ? DbmsBooleanImplementation.trueValue
                : DbmsBooleanImplementation.falseValue);
    }
    /**
     * Return the one-bit value.
     */

    boolean isSkip() {
        return skip;
    }


    ApplyOrSkip negate() {
        return of(!skip);
    }


    TypedValue toScalar() {
        return value;
    }


    @Override
    public String toString() {
        return skip ? NAMES[0] : NAMES[1];
    }
}
