package be.LORVAFEN.typeimplementations;

/**
 * <p>
 * An operator generator argument given as plain text, such as the attribute
 * list of GROUP or the using list of INTERSECTUSING.
 */

public final class NonScalarOperatorGeneratorTextArgument
extends OperatorGeneratorArgument {

    private final String text;

    /**
     * <p>
     * @param text the argument text as written
     */
    public NonScalarOperatorGeneratorTextArgument(String text) {
        this.text = text;
    }

    /**
     * <p>
     * @return the argument text as written
     */
    public String getText() {
        return text;
    }

    public String toString() {
        // Returns the text unchanged, so a null text gives null here, not the string "null".
        return text;
    }
}
