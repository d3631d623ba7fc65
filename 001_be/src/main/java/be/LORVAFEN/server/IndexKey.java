/*
 * Key for an index record that orders and compares by type id, then record id, then the tuple's
 * own key comparison. Page number, record type and end page only locate the record and take no
 * part in equality, hashing or ordering. updateFrom refreshes those location fields from a PageId.
 */
package be.LORVAFEN.server;

final class IndexKey implements Comparable {

    private int pageNumber;

    private int recordType;

    private long typeId;

    private long recordId;

    private TupleId tuple;

    private int endPage;

    IndexKey(int page, int type, int pageCount, long typeId, long recordId, TupleId columns) {
        pageNumber = page;
        // endPage is the page plus type times page count, so page 3, type 2 and 10 pages give 23.
        endPage = page + (type * pageCount);
        recordType = type;
        this.recordId = recordId;
        this.typeId = typeId;
        tuple = columns;
    }

    IndexKey(int page, int type, RecordType recordType, long recordId, TupleId columns) {
        pageNumber = page;
        endPage = page + (type * recordType.getPageSpace().getPageCount());
        this.recordType = type;
        this.recordId = recordId;
        typeId = recordType.getTableId();
        tuple = columns;
    }

    int getRecordType() {
        return recordType;
    }

    long getRecordId() {
        return recordId;
    }

    long getTypeId() {
        return typeId;
    }

    int getPageNumber() {
        return pageNumber;
    }

    int getEndPage() {
        return endPage;
    }

    TupleId getTuple() {
        return tuple;
    }

    void updateFrom(PageId page) {
        pageNumber = page.getRelativePage();
        recordType = page.getExtentIndex();
        // Only location fields change, so a key keeps its place in any sorted collection.
        endPage = page.getSortKey();
    }

    public int compareWith(IndexKey key) {
        if (typeId < key.typeId) {
            return -1;
        }
        if (typeId > key.typeId) {
            return 1;
        }
        if (recordId < key.recordId) {
            return -1;
        }
        if (recordId > key.recordId) {
            return 1;
        }
        return tuple.compareKeys(key.tuple);
    }

    public boolean equals(Object obj) {
        if (obj instanceof IndexKey) {
            IndexKey otherKey = (IndexKey) obj;
            if ((typeId == otherKey.typeId) && (recordId == otherKey.recordId) && tuple.equals(otherKey.tuple)) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        // Uses the same three fields as equals; the product is truncated to int and masked to be
        // non-negative.
        return 0x7fffffff & (int) (typeId * recordId * tuple.hashCode());
    }

    public String toString() {
        return new StringBuilder().append(" Record ").append(recordId).append(" of type ").append(typeId).append(" for tuple ").append(tuple).append(" on page ").append(pageNumber).toString();
    }

    public int compareTo(Object o) {
        // Any argument that is not an IndexKey fails with ClassCastException.
        return compareWith((IndexKey) o);
    }
}
