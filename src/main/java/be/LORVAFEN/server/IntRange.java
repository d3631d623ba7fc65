package be.LORVAFEN.server;

/**
 * An IntRange allows creation of a series of consecutive integer values.
 */
final class IntRange {
    private int start;
    private int remaining;

    /**
     * Create an IntRange.
     * @param start the last value of the range
     * @param count the size of the sequence
     */
    IntRange(int start, int count) {
        this.start = start;
        this.remaining = count;
    }

    /**
     * Gets the next value in this range. 
     * @return one larger than the previous value
     */
    int nextOffset() {
        // Pre-decrement: with start 10 and count 3, successive calls return 8, 9, 10. Calls beyond
        // count keep climbing past start.
        return start - --remaining;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Shows the values not yet handed out, e.g. "[8-10]" before any call with start 10 and
        // count 3.
        return new StringBuilder(String.valueOf('[')).append(Integer.toString(start + 1 - remaining)).append('-').append(Integer.toString(start)).append(']').toString();
    }
}
