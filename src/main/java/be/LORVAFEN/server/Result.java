/*
 * Three shared labelled outcomes, compared by identity: compatible, implied trivially and implies
 * trivially. The private constructor keeps these the only instances.
 */
package be.LORVAFEN.server;

final class Result  {
    private static String COMPATIBLE_TEXT = "Compatible";
    private static final String IMPLIED_TRIVIALLY_TEXT = "Implied trivially";
    private static final String IMPLIES_TRIVIALLY_TEXT = "Implies trivially";
    static final Result COMPATIBLE = new Result(COMPATIBLE_TEXT);
    static final Result IMPLIED_TRIVIALLY = new Result(IMPLIED_TRIVIALLY_TEXT);
    static final Result IMPLIES_TRIVIALLY = new Result(IMPLIES_TRIVIALLY_TEXT);
    private String label;

    private Result(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Gives the outcome seen from the other side: IMPLIED_TRIVIALLY and IMPLIES_TRIVIALLY swap,
     * matched by their label text.
     */
    Result inverse() {
        if (label.equals(IMPLIED_TRIVIALLY_TEXT))
            return IMPLIES_TRIVIALLY;
        else if (label.equals(IMPLIES_TRIVIALLY_TEXT))
            return IMPLIED_TRIVIALLY;
        else
            // compatible is symmetric:
            return COMPATIBLE;
    }
}
