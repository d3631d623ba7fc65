package be.LORVAFEN.server;

/**
 * Keys in a Red-Black Tree are Black or Red. This is an enum class for their values.
 */

final class Color2 {
    /** The one-based integer stored in this element. */
    private int value;
    private static final int BLACK_VALUE = 2;
    private static final int RED_VALUE = 1;
    private static final String[] NAMES = { "RED", "BLACK" };
    static final Color2 BLACK = new Color2(BLACK_VALUE);

    static final Color2 RED = new Color2(RED_VALUE);

    /**
     * NAMES and VALUES are indexed by value - 1, so RED (1) must come first. VALUES must be
     * declared after both constants or it would hold nulls.
     */
    private static final Color2[] VALUES = { RED, BLACK };
    static Color2 fromValue(final int aValue) {
        // Only 1 and 2 are accepted. Anything else raises error 184.
        if (aValue < RED_VALUE || aValue > BLACK_VALUE)
            throw new DbmsRuntimeException(184L,
                    new String[] { Integer.toString(aValue) });
        return VALUES[aValue - 1];
    }

    /**
     * Constructor for an element.
     * @param value int
     */
    private Color2(final int value) {
        this.value = value;
    }
    /**
     * Return the tag value of this.
     */
    int getValue() {
        return value;
    }
    /**
     * Compare the argument for equality with this.
     */
    @Override
    public boolean equals(final Object arg) {
        if (arg instanceof Color2)
            if (value == ((Color2) arg).value)
                return true;
            else
                return false;
        else
            return false;
    }
    /**
     * Return a hash code conforming with equals.
     */
    @Override
    public int hashCode() {
        return value;
    }
    /**
     * Return the name of the color.
     */
    @Override
    public String toString() {
        return NAMES[value - 1];
    }
}
