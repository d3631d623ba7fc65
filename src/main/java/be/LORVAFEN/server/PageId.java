/*
 * Identifies a page by its storage space, extent mask and absolute page number. The page number
 * relative to the space's minimum page number is computed once, at construction. Ordering and
 * equality compare the storage file's id rather than the storage space object, so ids from
 * different spaces on the same file, with the same page number and mask, are equal.
 * CachedBufferPage uses the extent mask to choose between the main file and an extent file.
 */
package be.LORVAFEN.server;

/** Represents page ids used by the buffer manager
 *
 */
final class PageId implements Comparable {
    private int extentMask;
    private PagedStorageSpace storageSpace;
    private int pageNumber;
    private int relativePageNumber;

    PageId(PagedStorageSpace storageSpace, int extentMask, int pageNumber) {
        this.storageSpace = storageSpace;
        this.pageNumber = pageNumber;
        this.extentMask = extentMask;
        // Example: with a minimum page number of 100, page 105 gets relative number 5. A page
        // below the minimum gets a negative value, which CachedBufferPage.logChange treats as
        // having no storage.
        this.relativePageNumber = pageNumber - storageSpace.getMinPageNumber();
    }

    int getPageNumber() {
        return pageNumber;
    }

    int getRelativePageNumber() {
        return relativePageNumber;
    }

    PagedStorageSpace getStorageSpace() {
        return storageSpace;
    }

    final int getExtentMask() {
        return extentMask;
    }

    /**
     * Orders by file id, then absolute page number, then extent mask; equals uses the same three
     * fields.
     */
    public int comparePages(PageId id) {
        long p1;
        long p2;
        if ((p1 = storageSpace.getStorageFile().getFileId()) < (p2 = id.storageSpace.getStorageFile().getFileId())) {
            return -1;
        }
        if (p1 > p2) {
            return 1;
        }
        if (pageNumber < id.pageNumber) {
            return -1;
        }
        if (pageNumber > id.pageNumber) {
            return 1;
        }
        if (extentMask < id.extentMask) {
            return -1;
        }
        if (extentMask > id.extentMask) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PageId) {
            PageId id = (PageId)obj;
            return extentMask == id.extentMask && pageNumber == id.pageNumber
                    && storageSpace.getStorageFile().getFileId() == id.storageSpace.getStorageFile().getFileId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The extent mask is left out, which still gives equal ids equal hashes, since they share
        // page number and file id.
        return (int)(pageNumber ^ (storageSpace.getStorageFile().getFileId() & 0x7FFFFFFF));
    }

    @Override
    public String toString() {
        // Recomputes the relative number from the space's current minimum instead of using the
        // stored field.
        return "Absolute page " + pageNumber + " (= relative page " + (pageNumber - storageSpace.getMinPageNumber())
                + " in storage space " + storageSpace.getStorageSpaceID() + ") in dbms file "
                + storageSpace.getStorageFile().getFileName().getString();
    }

    @Override
    public int compareTo(Object x) {
        // Throws ClassCastException for anything that is not a PageId.
        return comparePages((PageId)x);
    }
}
