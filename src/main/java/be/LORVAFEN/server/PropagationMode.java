package be.LORVAFEN.server;

/**
 * One of the modes SKIP, APPLY or BOTH.
 */
final class PropagationMode {
    /**
     * Indexed by numeric code minus one, so codes 1, 2, 3 map to SKIP, APPLY, BOTH. Keep the codes
     * and this array in step.
     */
    private static final String[] NAMES = new String[] { "SKIP", "APPLY", "BOTH" };

    private static final int SKIP_CODE = 1;

    private static final int APPLY_CODE = 2;

    private static final int BOTH_CODE = 3;

    static final PropagationMode APPLY = new PropagationMode(APPLY_CODE);

    static final PropagationMode BOTH = new PropagationMode(BOTH_CODE);

    static final PropagationMode SKIP = new PropagationMode(SKIP_CODE);

    private int numericValue;

    /**
     * Create with a numeric value.
     * @param val the numeric value
     */
    private PropagationMode(int val) {
        this.numericValue = val;
    }

    int getNumeric() {
        return numericValue;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return NAMES[numericValue - 1];
    }
}
