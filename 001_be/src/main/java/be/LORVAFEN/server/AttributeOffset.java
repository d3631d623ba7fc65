/*
 * Pairs an attribute with its offset. The constructor requires a non-null record type and
 * attribute and throws a NullPointerException naming both otherwise, but it stores only the offset
 * and the attribute.
 */
package be.LORVAFEN.server;

final class AttributeOffset {
    private Attribute attribute;
    private int offset;

    AttributeOffset(RecordType recordType, int offset2, Attribute attr) {
        if (recordType == null || attr == null) {
            throw new NullPointerException(new StringBuilder().append("RecordType ").append(recordType).append(" Attribute ").append(attr).toString());
        }
        this.offset = offset2;
        this.attribute = attr;
    }

    Attribute getAttribute() {
        return this.attribute;
    }

    int getOffset() {
        return this.offset;
    }
}
