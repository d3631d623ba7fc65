package be.LORVAFEN.typeimplementations;

/**
 * Signals that the name of a relation-valued attribute made by GROUP is also the name of an attribute of the relation that is not grouped.
 */
public final class GroupAttributeOverlapException extends RelationalAlgebraException {

    /**
     * The serial version is fixed. Changing it stops previously serialized instances from being
     * read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The message names the new relation-valued attribute.
     */
    public GroupAttributeOverlapException(String groupAttributeName) {
        super(groupAttributeName);
    }
}
