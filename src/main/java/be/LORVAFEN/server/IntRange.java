package be.LORVAFEN.server;

/**
 * An IntRange allows creation of a series of consecutive integer values.
 */
final class IntRange {
    private int last;
    private int remaining;

    /**
     * Create an IntRange.
     * @param last the last value of the range
     * @param count the size of the sequence
     */
    IntRange(int last, int count) {
        this.last = last;
        this.remaining = count;
    }

    /**
     * Gets the next value in this range. 
     * @return one larger than the previous value
     */
    int nextOffset() {
        // Pre-decrement: with last 10 and count 3, successive calls return 8, 9, 10. Calls beyond
        // count keep climbing past last.
        return last - --remaining;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Shows the values not yet handed out, e.g. "[8-10]" before any call with last 10 and
        // count 3.
        return new StringBuilder(String.valueOf('[')).append(Integer.toString(last + 1 - remaining)).append('-').append(Integer.toString(last)).append(']').toString();
    }
}
