/*
 * In-memory and on-buffer directory of storage spaces. The buffer starts with a 16-byte header of
 * four ints: pageId, freeOffset, capacity and entryCount. After it come 20-byte entries of five
 * ints: space id, the level count shifted left 8 bits combined with the type in the low 8 bits,
 * pageCount, pageCountValue and recordCount. The loading constructor rebuilds each space through
 * SpaceType.ofId. addPage keeps the map and the buffer in step. Iteration visits spaces in
 * ascending id order.
 */
package be.LORVAFEN.server;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

final class PageDirectory implements Iterable {
    private static final int ENTRY_SIZE = 20;
    private static final int HEADER_SIZE = 16;
    private ByteBuffer byteBuffer;
    private TreeMap pagesById = new TreeMap();
    private PageHeader header;

    PageDirectory(StorageFile sf, ByteBuffer buffer, Transaction trans) {
        this.byteBuffer = buffer;
        this.byteBuffer.rewind();
        int pageId = this.byteBuffer.getInt();
        int freeOffset = this.byteBuffer.getInt();
        int capacity = this.byteBuffer.getInt();
        int entryCount = this.byteBuffer.getInt();
        this.header = new PageHeader(pageId, freeOffset, capacity, entryCount);
        for (int i = 1; i <= this.header.entryCount; i++) {
            int pageId2 = this.byteBuffer.getInt();
            // Only the low 8 bits hold the type; the level count stored above them is dropped
            // here.
            int spaceTypeId = this.byteBuffer.getInt() & 255;
            // The extents count is not stored in the entry and is asked from the storage file
            // instead.
            int extentsCount = sf.getExtentsCount(pageId2, trans);
            int pageCount = this.byteBuffer.getInt();
            int pageCountValue = this.byteBuffer.getInt();
            int recordCount = this.byteBuffer.getInt();
            this.pagesById.put(new Integer(pageId2), SpaceType.ofId(spaceTypeId).createSpace(sf, pageId2, pageCount, pageCountValue, recordCount, extentsCount, trans));
        }
    }

    PageDirectory(int size) {
        this.byteBuffer = ByteBuffer.allocate(size);
        this.header = new PageHeader(size);
        this.byteBuffer.rewind();
        this.byteBuffer.putInt(this.header.pageId);
        this.byteBuffer.putInt(this.header.freeOffset);
        this.byteBuffer.putInt(this.header.capacity);
        this.byteBuffer.putInt(this.header.entryCount);
    }

    /**
     * The entry slot is 16 + 20 × (map size − 1) after the put, so the third page lands at offset
     * 56. The entry count is written at absolute offset 12.
     */
    void addPage(IndexedStorageSpace page) {
        this.pagesById.put(new Integer(page.getStorageSpaceID()), page);
        this.header.entryCount++;
        this.byteBuffer.position(0);
        this.byteBuffer.putInt(12, this.header.entryCount);
        this.byteBuffer.position(16 + (20 * (this.pagesById.size() - 1)));
        this.byteBuffer.putInt(page.getStorageSpaceID());
        // Packs the level count above the type; for example, level 2 with type 3 gives 515.
        this.byteBuffer.putInt((page.getLevelCount() << 8) | (page.getStorageFormat().getType() & 255));
        this.byteBuffer.putInt(page.getPageCount());
        this.byteBuffer.putInt(page.getPageCountValue());
        this.byteBuffer.putInt(page.getRecordCount());
    }

    void flushPages() {
        for (IndexedStorageSpace page : (Collection<IndexedStorageSpace>) this.pagesById.values()) {
            page.closeIndexes();
        }
    }

    ByteBuffer getByteBuffer() {
        return this.byteBuffer;
    }

    /**
     * Maximum recordCount over all spaces, or Integer.MIN_VALUE when the directory is empty.
     */
    int getMaxLastId() {
        int lastDefinedId;
        synchronized (this.pagesById) {
            lastDefinedId = Integer.MIN_VALUE;
            for (IndexedStorageSpace sp : (Collection<IndexedStorageSpace>) this.pagesById.values()) {
                if (sp.getRecordCount() > lastDefinedId) {
                    lastDefinedId = sp.getRecordCount();
                }
            }
        }
        return lastDefinedId;
    }

    /**
     * Minimum pageCountValue over all spaces, or Integer.MAX_VALUE when the directory is empty.
     */
    int getMinFirstId() {
        int lastDefinedId;
        synchronized (this.pagesById) {
            lastDefinedId = Integer.MAX_VALUE;
            for (IndexedStorageSpace sp : (Collection<IndexedStorageSpace>) this.pagesById.values()) {
                if (sp.getPageCountValue() < lastDefinedId) {
                    lastDefinedId = sp.getPageCountValue();
                }
            }
        }
        return lastDefinedId;
    }

    IndexedStorageSpace getPage(int pageId) {
        return (IndexedStorageSpace) this.pagesById.get(new Integer(pageId));
    }

    PageHeader getHeader() {
        return this.header;
    }

    /**
     * Full when the entry count equals the capacity from the header.
     */
    boolean isFull() {
        if (getHeader().entryCount == getHeader().capacity) {
            return true;
        }
        return false;
    }

    /**
     * Updates the header's freeOffset field and writes the value at byte offset 4.
     */
    void setRootPageNumber(int newRootPageNumber) {
        this.header.freeOffset = newRootPageNumber;
        this.byteBuffer.putInt(4, newRootPageNumber);
    }

    @Override // java.lang.Iterable
    public Iterator iterator() {
        return this.pagesById.values().iterator();
    }
}
