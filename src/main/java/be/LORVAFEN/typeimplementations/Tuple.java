package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyReadOnlyMap;

/**
 * Tuple value as handed to clients: a {@link TupleBuffer} with its
 * {@link Heading}, so that its attribute values can be read as text, as
 * relations or as tuples.
 *
 * @see Relation
 */
public class Tuple {

    /**
     * Marks the attribute names in a proposition text: each
     * "&sect;NAME&sect;" is replaced by the value of attribute NAME.
     */
    private static final char ATTRIBUTEMARK = '\u00a7';

    /**
     * Fills in a proposition text (e.g. a constraint message or relvar
     * predicate) for a tuple: each attribute name enclosed in section marks
     * ("&sect;A&sect;") is replaced by the external representation of the
     * tuple's value of that attribute. Enclosed names that are not
     * attributes of the heading, and an unpaired mark, are kept as written.
     * For example "&sect;A&sect; is no customer" gives "12 is no customer".
     */
    public static String getPropositionText(String text, TupleBuffer tupleBuffer, Heading heading) {
        // The extra 32 chars are headroom for values longer than their names; this is only a
        // capacity hint.
        StringBuilder result = new StringBuilder(text.length() + 32);
        int position = 0;
        int start;
        while ((start = text.indexOf(ATTRIBUTEMARK, position)) >= 0) {
            // The closing mark is searched after the opening one.
            int end = text.indexOf(ATTRIBUTEMARK, start + 1);
            // With an unpaired mark, the rest of the text is copied as written below.
            if (end < 0)
                break;
            result.append(text, position, start);
            // The name is trimmed, so "§ A §" also names attribute A.
            NameIdentifier attributeNameIdentifier = NameIdentifier.get(text.substring(start + 1, end).trim());
            if (heading.containsAttribute(attributeNameIdentifier)) {
                result.append(valueText(tupleBuffer, heading, attributeNameIdentifier));
                // Skip past the closing mark.
                position = end + 1;
            } else {
                // Not an attribute: the first mark is kept and the second may open a name.
                result.append(ATTRIBUTEMARK);
                // Example, with only attribute A = 12: "5 § off §A§" gives "5 § off 12". The " off
                // " name fails. Restarting just after its first mark lets the closing mark of §A§
                // open the real name.
                position = start + 1;
            }
        }
        // Copies the text after the last replacement, including any unpaired mark.
        return result.append(text.substring(position)).toString();
    }

    /**
     * The external representation of an attribute value, as printed by the
     * attribute type's default possrep.
     */
    private static String valueText(TupleBuffer tupleBuffer, Heading heading, NameIdentifier attributeNameIdentifier) {
        TypeDeclaration typeDeclaration = heading.getTypeDeclarationWithoutException(attributeNameIdentifier);
        return TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(
            typeDeclaration.getTypeNameIdentifier()).getDefaultPossrepImplementation().valueToExternalRepresentation(
                tupleBuffer.valueBuffer(attributeNameIdentifier),
                heading.getHeading(attributeNameIdentifier));
    }

    private final Heading heading;
    private final TupleBuffer tupleBuffer;

    public Tuple(Heading heading, TupleBuffer tupleBuffer) {
        this.heading = heading;
        this.tupleBuffer = tupleBuffer;
    }

    /**
     * Tuples are equal when their values are; the headings are not compared.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Tuple && tupleBuffer.equals(((Tuple) o).tupleBuffer);
    }

    public final Heading getHeading() {
        return heading;
    }

    public final TupleBuffer getTupleBuffer() {
        return tupleBuffer;
    }

    @Override
    public int hashCode() {
        // Based on the values only, as equals is.
        return tupleBuffer.hashCode();
    }

    /**
     * Returns the read-only map from the attribute name identifiers to their
     * values.
     */
    public final MyReadOnlyMap identifierValueMap() {
        return tupleBuffer.getAttributeIdentifierValueMap();
    }

    /**
     * Returns the value of a relation-valued attribute as a relation.
     */
    public final Relation rvaValue(NameIdentifier attributeNameIdentifier) {
        // ClassCastException if the attribute is not relation-valued.
        return new Relation(heading.getHeading(attributeNameIdentifier), (RelationBuffer) tupleBuffer.valueBuffer(attributeNameIdentifier));
    }

    /**
     * Returns the value of a tuple-valued attribute as a tuple.
     */
    public final Tuple tvaValue(NameIdentifier attributeNameIdentifier) {
        // ClassCastException if the attribute is not tuple-valued.
        return new Tuple(heading.getHeading(attributeNameIdentifier), (TupleBuffer) tupleBuffer.valueBuffer(attributeNameIdentifier));
    }

    /**
     * Prints the tuple in the form TUPLE(A(INT(1))B(STRING(x))).
     */
    @Override
    public String toString() {
        return DbmsTupleImplementation.getInstance().valueToExternalRepresentationVerbose(tupleBuffer, heading);
    }

    /**
     * Returns the value of an attribute.
     */
    public final ValueBuffer valueBuffer(NameIdentifier attributeNameIdentifier) {
        return tupleBuffer.valueBuffer(attributeNameIdentifier);
    }

    /**
     * Deprecated: Use {@link #valueBuffer(NameIdentifier)}.
     */
    @Deprecated
    public final ValueBuffer valueBuffer(String attributeName) {
        return tupleBuffer.valueBuffer(attributeName);
    }

    /**
     * Returns the external representation of the value of an attribute, as
     * printed by the default possrep of its type; e.g. 12 for an INT.
     */
    public final String valueText(NameIdentifier attributeNameIdentifier) {
        return valueText(tupleBuffer, heading, attributeNameIdentifier);
    }
}
