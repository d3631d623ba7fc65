/*
 * Holds one index entry as a private copy of its key bytes, linked to the index that defines its
 * layout and to the IndexKey it belongs to. The page range and entry type are read through that
 * IndexKey. The map view of the entry is built lazily by the index and cached. getValueString
 * decodes each index attribute from its slice of the bytes.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.MyByteBuffer;

import java.nio.ByteBuffer;
import java.util.Iterator;

final class IndexEntry {
    private IntersectableMap sortedMap;
    private ByteBuffer contents;
    private Index index;
    private IndexKey indexSpace;

    /**
     * Copies bytes 0 to limit of the caller's buffer, so later changes to that buffer do not
     * affect the entry. The rewind does reset the caller's position.
     */
    IndexEntry(IndexKey indexSpace, ByteBuffer buffer, Index index) {
        this.contents = ByteBuffer.allocate(buffer.limit());
        this.contents.put((ByteBuffer) buffer.rewind());
        this.indexSpace = indexSpace;
        this.index = index;
    }

    /**
     * Built on first use by Index.mapFromTuple and reused afterwards, so it reflects the contents
     * at the time of the first call.
     */
    IntersectableMap getMap() {
        if (this.sortedMap == null) {
            this.sortedMap = this.index.mapFromTuple(this);
        }
        return this.sortedMap;
    }

    /**
     * A read-only view, so callers cannot change the stored key bytes through it.
     */
    ByteBuffer getContents() {
        return this.contents.asReadOnlyBuffer();
    }

    final Index getIndex() {
        return this.index;
    }

    IndexKey getIndexSpace() {
        return this.indexSpace;
    }

    int getFirstPage() {
        return this.indexSpace.getPageNumber();
    }

    int getLastPage() {
        return this.indexSpace.getEndPage();
    }

    /**
     * Each attribute is read from getPosition, arity bytes long, and formatted by its type. The
     * results are joined with no separator. This moves the position of the shared contents buffer.
     */
    String getValueString() {
        String retVal = "";
        Iterator it = this.index.getEntries().iterator();
        while (it.hasNext()) {
            IndexAttribute ia = (IndexAttribute) it.next();
            AttributeType type = ia.getHeading().getType();
            retVal = new StringBuilder().append(retVal).append(type.formatBufferValue(new ScalarValueBuffer((ByteBuffer) ((ByteBuffer) this.contents.position(ia.getPosition())).slice().limit(ia.getArity())))).toString();
        }
        return retVal;
    }

    RecordId getIndexEntryType() {
        return this.indexSpace.getTuple();
    }

    /**
     * Compares the raw bytes of the two entries and ignores the index and the IndexKey.
     */
    boolean equalsContents(IndexEntry ie) {
        return MyByteBuffer.equalBytes(this.contents, ie.contents);
    }

    @Override // java.lang.Object
    public String toString() {
        return new StringBuilder().append("Index entry for ").append(this.indexSpace).append(" index entry contents ").append(MyByteBuffer.toHex(this.contents)).toString();
    }
}
