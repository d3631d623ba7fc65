/*
 * Keeps a key-ordered set of record tuples in one fixed-size page and links pages into a binary
 * tree through left-child, right-child and parent page numbers plus a two-valued colour, all held
 * in a 24-byte header. parseBuffer decodes the header and entries into an in-memory TreeSet
 * ordered by the index's key ordering, and loadPageBuffer encodes them back. applyChanges and
 * releaseBuffer drop that set, and ensureLoaded rebuilds it on the next access. Every mutator
 * calls snapshotBuffer before changing a field and setNeedsRefresh(true) after it. Inserting into
 * a full page moves half its records to a new page hung into the tree and then recolours or
 * rotates; removing the last record unlinks a page and rebalances. Lookups walk the tree by
 * comparing against each page's first and last record.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.MyByteBuffer;
import be.LORVAFEN.util.MyFixedLengthFormatter;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.NotFoundException;

import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class ClusteredRecordPage extends CachedBufferPage {
    /**
     * Bytes per stored entry ahead of its value: four longs (relvar storage id, tuple id, record
     * id, type id) and one int length, 4*8 + 4 = 36.
     */
    static final int ENTRY_HEADER_SIZE = 36;
    /**
     * Six header ints (magic, entry count, left child, right child, colour, parent), 6*4 = 24, in
     * the order both parseBuffer and loadPageBuffer use.
     */
    static final int PAGE_HEADER_SIZE = 24;
    /**
     * Written as the first header int; parseBuffer rejects a page whose first int is not
     * compatible with it.
     */
    static final int MAGIC = 2893299;
    /**
     * Stays null until parseBuffer reads a positive colour value or setColour is called;
     * loadPageBuffer needs it set.
     */
    private NodeColor colour;
    /**
     * Byte offset just past the last entry, header included; for one entry with a 10-byte value it
     * is 24 + 36 + 10 = 70.
     */
    private int usedBytes;
    /**
     * Child and parent links are relative page numbers in the owning BTreeIndex, with -1 meaning
     * no such page.
     */
    private int leftChild = -1;
    private int parent = -1;
    /**
     * Decoded entries in key order; null means the buffer has not been parsed since the last
     * release.
     */
    private TreeSet records;
    private int rightChild = -1;

    /**
     * Reads the entry-count int at byte offset 4, leaving the buffer position at 8; a count of 0
     * means the page holds no records.
     */
    static boolean isEmpty(ByteBuffer byteBuffer) {
        if (byteBuffer.position(4).getInt() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds a page over a copied buffer (see createChildPage) and parses it, except for a
     * ClusteredRecordPageLink instance.
     */
    private ClusteredRecordPage(PagedStorageSpace pagedStorageSpace, ByteBuffer byteBuffer, PageId pageId, Transaction transaction) {
        super(pagedStorageSpace, byteBuffer, pageId);
        if (!(this instanceof ClusteredRecordPageLink)) {
            parseBuffer(transaction);
        }
    }

    /**
     * Loads the page by id through the index, then decodes it at once so records is ready.
     */
    ClusteredRecordPage(BTreeIndex bTreeIndex, PageId pageId, Transaction transaction) {
        super(bTreeIndex, pageId);
        parseBuffer(transaction);
    }

    /**
     * Writes a fresh header for an in-memory page: zero entries, no children, no parent and colour
     * RED; the fields themselves are not parsed from it.
     */
    ClusteredRecordPage(int pageSize, int magic) {
        super(pageSize);
        ByteBuffer byteBuffer = getPageBuffer(null);
        byteBuffer.rewind();
        byteBuffer.putInt(magic);
        byteBuffer.putInt(0);
        byteBuffer.putInt(leftChild);
        byteBuffer.putInt(rightChild);
        byteBuffer.putInt(NodeColor.RED.getIntValue());
        byteBuffer.putInt(parent);
    }

    /**
     * A missing child counts as not BLACK, so a leaf always returns true.
     */
    private final boolean hasNoBlackChild(Transaction transaction) {
        if (leftChild != -1 && ((BTreeIndex) getStorageSpace()).getPage(leftChild, transaction, transaction.getLockMode()).colour == NodeColor.BLACK) {
            return false;
        }
        if (rightChild != -1 && ((BTreeIndex) getStorageSpace()).getPage(rightChild, transaction, transaction.getLockMode()).colour == NodeColor.BLACK) {
            return false;
        }
        return true;
    }

    /**
     * Synchronized so two threads touching an unloaded page do not both build the record set.
     */
    private synchronized void ensureLoaded(Transaction transaction) {
        if (records == null) {
            parseBuffer(transaction);
        }
    }

    /**
     * Follows left links down to the page holding the smallest keys of this subtree.
     */
    private final ClusteredRecordPage findLeftmost(Transaction transaction) {
        if (leftChild == -1) {
            return this;
        }
        return ((BTreeIndex) getStorageSpace()).getPage(leftChild, transaction, transaction.getLockMode()).findLeftmost(transaction);
    }

    /**
     * Walks upward from a child: the first ancestor reached from its left side is the next page in
     * key order; reaching the root from the right throws NotFoundException.
     */
    private final ClusteredRecordPage findSuccessorAbove(int childPageNumber, Transaction transaction) throws NotFoundException {
        if (childPageNumber == leftChild) {
            return this;
        }
        if (parent < 0) {
            throw new NotFoundException();
        }
        return ((BTreeIndex) getStorageSpace()).getPage(parent, transaction, transaction.getLockMode()).findSuccessorAbove(getRelativePageNumber(), transaction);
    }

    /**
     * Returns null at the root; otherwise the parent's other child, which may also be null.
     */
    private final ClusteredRecordPage getSibling(Transaction transaction, BTreeIndex bTreeIndex) {
        if (parent < 0) {
            return null;
        }
        return bTreeIndex.getPage(parent, transaction, transaction.getLockMode()).getOtherChild(getRelativePageNumber(), transaction);
    }

    /**
     * Throws error 179 when pageNumber is neither child, which means the parent and child links
     * disagree.
     */
    private final ClusteredRecordPage getOtherChild(int pageNumber, Transaction transaction) {
        if (pageNumber == leftChild) {
            if (rightChild < 0) {
                return null;
            }
            return ((BTreeIndex) getStorageSpace()).getPage(rightChild, transaction, transaction.getLockMode());
        } else if (pageNumber == rightChild) {
            if (leftChild < 0) {
                return null;
            }
            return ((BTreeIndex) getStorageSpace()).getPage(leftChild, transaction, transaction.getLockMode());
        } else {
            throw new DbmsRuntimeException(179L,
                    new String[]{Integer.toString(pageNumber), Integer.toString(getRelativePageNumber()), Integer.toString(getStorageSpace().getStorageSpaceID()), getStorageSpace().getStorageFile().getFileName().getString()});
        }
    }

    /**
     * Called on a page just attached under its parent. At the root it only sets RED; under a RED
     * parent nothing changes. Under a BLACK parent whose sibling is also BLACK, both turn RED, the
     * grandparent turns BLACK and the check repeats from the grandparent; otherwise a rotation is
     * done through rotateAfterInsert.
     */
    private void rebalanceAfterInsert(Transaction transaction) {
        if (parent == -1) {
            setColour(NodeColor.RED, transaction);
        } else {
            BTreeIndex bTreeIndex = (BTreeIndex) getStorageSpace();
            ClusteredRecordPage parentPage = bTreeIndex.getPage(parent, transaction, transaction.getLockMode());
            if (parentPage.colour.equals(NodeColor.BLACK)) {
                parentPage.makeWritable(transaction);
                ClusteredRecordPage parentSibling = parentPage.getSibling(transaction, bTreeIndex);
                if (parentSibling != null && parentSibling.colour.equals(NodeColor.BLACK)) {
                    parentSibling.makeWritable(transaction);
                    parentSibling.setColour(NodeColor.RED, transaction);
                    parentPage.setColour(NodeColor.RED, transaction);
                    // A non-null parent sibling implies the parent has a parent, so this lookup
                    // always finds a page.
                    ClusteredRecordPage grandparent = bTreeIndex.getPage(parentPage.parent, transaction, LockMode.EXCLUSIVE_MODE);
                    grandparent.setColour(NodeColor.BLACK, transaction);
                    grandparent.rebalanceAfterInsert(transaction);
                } else {
                    parentPage.rotateAfterInsert(this, transaction);
                }
            }
        }
    }

    /**
     * Runs on the parent with the child just attached. When child and parent lean the same way,
     * the grandparent rotates toward the parent and the two swap colours; when they lean opposite
     * ways, this page rotates first so the child moves up, then the check restarts from this page,
     * which is now below it.
     */
    private void rotateAfterInsert(ClusteredRecordPage clusteredRecordPage, Transaction transaction) {
        // parentPage is the grandparent of clusteredRecordPage, fetched exclusively because
        // rotations rewrite its links.
        ClusteredRecordPage parentPage = ((BTreeIndex) getStorageSpace()).getPage(parent, transaction, LockMode.EXCLUSIVE_MODE);
        if (clusteredRecordPage.getRelativePageNumber() == rightChild) {
            if (parentPage.isRightChild(getRelativePageNumber())) {
                parentPage.rotateLeft(transaction, this);
                setColour(NodeColor.RED, transaction);
                parentPage.setColour(NodeColor.BLACK, transaction);
                return;
            }
            rotateLeft(transaction, clusteredRecordPage);
            rebalanceAfterInsert(transaction);
        } else if (clusteredRecordPage.getRelativePageNumber() != leftChild) {
            throw new DbmsRuntimeException(181L,
                    new String[]{Integer.toString(clusteredRecordPage.getRelativePageNumber()), Integer.toString(getRelativePageNumber()), Integer.toString(getStorageSpace().getStorageSpaceID()), getStorageSpace().getStorageFile().getFileName().getString()});
        } else if ((parentPage.isRightChild(getRelativePageNumber()) ? false : true)) {
            parentPage.rotateRight(transaction, this);
            setColour(NodeColor.RED, transaction);
            parentPage.setColour(NodeColor.BLACK, transaction);
        } else {
            rotateRight(transaction, clusteredRecordPage);
            rebalanceAfterInsert(transaction);
        }
    }

    /**
     * A missing left child counts as not BLACK.
     */
    private boolean isLeftChildNotBlack(Transaction transaction) {
        if (leftChild == -1 || ((BTreeIndex) getStorageSpace()).getPage(leftChild, transaction, transaction.getLockMode()).colour != NodeColor.BLACK) {
            return true;
        }
        return false;
    }

    /**
     * A missing right child counts as not BLACK.
     */
    private boolean isRightChildNotBlack(Transaction transaction) {
        if (rightChild == -1 || ((BTreeIndex) getStorageSpace()).getPage(rightChild, transaction, transaction.getLockMode()).colour != NodeColor.BLACK) {
            return true;
        }
        return false;
    }

    private boolean isRightChild(int pageNumber) {
        if (pageNumber == rightChild) {
            return true;
        }
        return false;
    }

    /**
     * Throws error 183 if oldChildNumber is not one of the children, so link mismatches surface
     * instead of being ignored.
     */
    private void replaceChild(int oldChildNumber, int newChildNumber, Transaction transaction) {
        if (leftChild == oldChildNumber) {
            setLeftChild(newChildNumber, transaction);
        } else if (rightChild == oldChildNumber) {
            setRightChild(newChildNumber, transaction);
        } else {
            throw new DbmsRuntimeException(183L,
                    new String[]{Integer.toString(oldChildNumber), Integer.toString(getRelativePageNumber()), Integer.toString(getStorageSpace().getStorageSpaceID()), getStorageSpace().getStorageFile().getFileName().getString()});
        }
    }

    private void updateParentLink(int newParentNumber, Transaction transaction) {
        setParent(newParentNumber, transaction);
    }

    /**
     * Left rotation with this page as the top and clusteredRecordPage as its right child moving
     * up. The pivot's left subtree becomes this page's right subtree, this page becomes the
     * pivot's left child, and the pivot takes over this page's old parent link.
     */
    private void rotateLeft(Transaction transaction, ClusteredRecordPage clusteredRecordPage) {
        // Saved first because setParent below overwrites parent.
        int oldParent = parent;
        setRightChild(clusteredRecordPage.leftChild, transaction);
        // Only a positive page number is re-parented; -1, meaning no moved subtree, skips this.
        if (rightChild > 0) {
            ((BTreeIndex) getStorageSpace()).getPage(rightChild, transaction, LockMode.EXCLUSIVE_MODE).setParent(getRelativePageNumber(), transaction);
        }
        setParent(clusteredRecordPage.getRelativePageNumber(), transaction);
        clusteredRecordPage.setLeftChild(getRelativePageNumber(), transaction);
        clusteredRecordPage.setParent(oldParent, transaction);
        // With no old parent the pivot becomes the tree root, so the root number held on page 0,
        // opened as a RootPage, is switched from this page to the pivot.
        if (oldParent < 0) {
            ((RootPage) ((BTreeIndex) getStorageSpace()).createPageAccess(new IntKey(0), 0, transaction, LockMode.EXCLUSIVE_MODE)).setRootNumberChecked(getRelativePageNumber(), clusteredRecordPage.getRelativePageNumber(), transaction);
        } else {
            ((BTreeIndex) getStorageSpace()).getPage(oldParent, transaction, LockMode.EXCLUSIVE_MODE).replaceChild(getRelativePageNumber(), clusteredRecordPage.getRelativePageNumber(), transaction);
        }
    }

    /**
     * Mirror of rotateLeft: the left child clusteredRecordPage moves up, its right subtree becomes
     * this page's left subtree and this page becomes its right child.
     */
    private void rotateRight(Transaction transaction, ClusteredRecordPage clusteredRecordPage) {
        int oldParent = parent;
        setLeftChild(clusteredRecordPage.rightChild, transaction);
        if (leftChild > 0) {
            ((BTreeIndex) getStorageSpace()).getPage(leftChild, transaction, LockMode.EXCLUSIVE_MODE).setParent(getRelativePageNumber(), transaction);
        }
        setParent(clusteredRecordPage.getRelativePageNumber(), transaction);
        clusteredRecordPage.setRightChild(getRelativePageNumber(), transaction);
        clusteredRecordPage.setParent(oldParent, transaction);
        if (oldParent < 0) {
            ((RootPage) ((BTreeIndex) getStorageSpace()).createPageAccess(new IntKey(0), 0, transaction, LockMode.EXCLUSIVE_MODE)).setRootNumberChecked(getRelativePageNumber(), clusteredRecordPage.getRelativePageNumber(), transaction);
        } else {
            ((BTreeIndex) getStorageSpace()).getPage(oldParent, transaction, LockMode.EXCLUSIVE_MODE).replaceChild(getRelativePageNumber(), clusteredRecordPage.getRelativePageNumber(), transaction);
        }
    }

    /**
     * Same snapshot-then-change-then-mark pattern as setColour and setParent, so the encoded
     * buffer is rebuilt from the fields.
     */
    private void setLeftChild(int i, Transaction transaction) {
        snapshotBuffer(transaction);
        leftChild = i;
        setNeedsRefresh(true);
    }

    private void setRightChild(int i, Transaction transaction) {
        snapshotBuffer(transaction);
        rightChild = i;
        setNeedsRefresh(true);
    }

    /**
     * Adds the value as a new entry when it fits, otherwise splits the page and retries. It fits
     * only when free bytes strictly exceed the entry size: pageSize 4096, usedBytes 4000 and a
     * 50-byte value give 96 > 86, so usedBytes becomes 4086. A record equal under the key ordering
     * is rejected with InternalErrorException.
     */
    final IndexedRecordTuple insertRecord(ClientSession transaction, ValueBlob valueBlob, boolean writeExternal) {
        ClusteredRecordPage newPage;
        snapshotBuffer(transaction);
        ensureLoaded(transaction);
        // Entry value length in bytes; the stored entry costs this plus ENTRY_HEADER_SIZE.
        int limit = valueBlob.getPrimaryBuffer(transaction).limit();
        IndexedRecordTuple indexedRecordTuple = new IndexedRecordTuple(valueBlob, getPageId(), transaction);
        if (getPageSize() - usedBytes > limit + ENTRY_HEADER_SIZE) {
            if (records.contains(indexedRecordTuple)) {
                throw new InternalErrorException();
            }
            usedBytes += ENTRY_HEADER_SIZE + limit;
            records.add(indexedRecordTuple);
            setNeedsRefresh(true);
            // External contents are written only when writeExternal is set, and the file is
            // registered with the transaction.
            if (valueBlob.isExternal() && writeExternal) {
                FileAttributeValueContainer container = ServerEngine.getAttributeValueContainer(valueBlob.getFilePath(), transaction);
                container.insert(valueBlob.getTailBuffer(transaction), transaction);
                transaction.addRollbackable(container);
            }
        } else {
            // Page is full: move the upper half of the records to a new page and retry
            newPage = ((BTreeIndex) getStorageSpace()).takeFreePage(transaction);
            newPage.setColour(NodeColor.BLACK, transaction);
            // Keeps the smaller half rounded up and moves the largest keys; with 5 records size is
            // 3 and the 2 last records move.
            int size = (records.size() + 1) / 2;
            int moveCount = records.size() - size;
            while (moveCount-- > 0) {
                IndexedRecordTuple movedRecord = (IndexedRecordTuple) records.last();
                // writeExternal is false because moved records already have their external
                // contents stored.
                newPage.insertRecord(transaction, movedRecord, false);
                records.remove(movedRecord);
                usedBytes -= ENTRY_HEADER_SIZE + movedRecord.getPrimaryBuffer(transaction).limit();
                setNeedsRefresh(true);
            }
            // The new page is linked at the next position in key order: as right child when there
            // is none, otherwise as left child of the leftmost page in the right subtree, which
            // has no left child.
            if (rightChild < 0) {
                setRightChild(newPage.getRelativePageNumber(), transaction);
                newPage.setParent(getRelativePageNumber(), transaction);
                // Recolouring is needed only when the page the new one hangs under is BLACK.
                if (colour == NodeColor.BLACK) {
                    newPage.rebalanceAfterInsert(transaction);
                }
            } else {
                ClusteredRecordPage leftmost = ((BTreeIndex) getStorageSpace()).getPage(rightChild, transaction, transaction.getLockMode()).findLeftmost(transaction);
                leftmost.makeWritable(transaction);
                leftmost.setLeftChild(newPage.getRelativePageNumber(), transaction);
                newPage.setParent(leftmost.getRelativePageNumber(), transaction);
                if (leftmost.colour == NodeColor.BLACK) {
                    newPage.rebalanceAfterInsert(transaction);
                }
            }
            // After the split, a tuple ordered above this page's new last record goes to the new
            // page; otherwise the insert is retried here, where there is now room.
            if (((BTreeIndex) getStorageSpace()).getKeyOrdering().compareTuples(indexedRecordTuple, (ValueBlob) records.last()) == 1) {
                return newPage.insertRecord(transaction, valueBlob, writeExternal);
            }
            return insertRecord(transaction, valueBlob, writeExternal);
        }
        return indexedRecordTuple;
    }

    /**
     * Returns record keys of the given type in key order, without building tuples.
     */
    @Override
    final Collection selectRecordIds(long typeId, Transaction transaction) {
        Iterator it;
        ensureLoaded(transaction);
        LinkedList linkedList = new LinkedList();
        it = records.iterator();
        while (it.hasNext()) {
            ValueBlob record = (ValueBlob) it.next();
            if (record.getId().getTypeId() == typeId) {
                linkedList.addLast(record.getId());
            }
        }
        return linkedList;
    }

    /**
     * Returns the tuples of one type in key order as a separate list, so callers may change the
     * page while iterating it.
     */
    final LinkedList getRecordsOfType(long typeId, Transaction transaction) {
        Iterator it;
        ensureLoaded(transaction);
        LinkedList linkedList = new LinkedList();
        it = records.iterator();
        while (it.hasNext()) {
            IndexedRecordTuple indexedRecordTuple = (IndexedRecordTuple) it.next();
            if (indexedRecordTuple.getId().getTypeId() == typeId) {
                linkedList.addLast(indexedRecordTuple);
            }
        }
        return linkedList;
    }

    /**
     * A tuple matches when its type id equals typeId and its attribute map restricted to the keys
     * of linkedHashMap equals that map, i.e. every given attribute has the given value.
     */
    @Override
    final LinkedList scanRecords(long typeId, LinkedHashMap linkedHashMap, KeyValueExtractor extractor, Transaction transaction) {
        Iterator it;
        ensureLoaded(transaction);
        LinkedList linkedList = new LinkedList();
        it = records.iterator();
        while (it.hasNext()) {
            IndexedRecordTuple indexedRecordTuple = (IndexedRecordTuple) it.next();
            if (indexedRecordTuple.getId().getTypeId() == typeId && MyMap.intersect(indexedRecordTuple.getCachedMap(transaction), linkedHashMap.keySet()).equals(linkedHashMap)) {
                linkedList.addLast(indexedRecordTuple);
            }
        }
        return linkedList;
    }

    /**
     * Drops the decoded set so the next access re-parses it from the page buffer.
     */
    @Override
    final void applyChanges() {
        records = null;
    }

    /**
     * Restores colours after a page leaves the tree, run from the page now in that position. A
     * BLACK page is turned RED and the walk stops; a RED root stops unchanged. Otherwise the case
     * depends on which side of its parent this page is on, with the two branches mirroring each
     * other.
     */
    final void rebalanceAfterDeletion(Transaction transaction, BTreeIndex bTreeIndex) {
        if (parent == -1 || colour == NodeColor.BLACK) {
            if (colour == NodeColor.BLACK) {
                makeWritable(transaction);
                setColour(NodeColor.RED, transaction);
                return;
            }
            return;
        }
        ClusteredRecordPage parentPage = bTreeIndex.getPage(parent, transaction, transaction.getLockMode());
        // This page is the left child; the sibling is taken to exist here.
        if (!parentPage.isRightChild(getRelativePageNumber())) {
            ClusteredRecordPage sibling = getSibling(transaction, bTreeIndex);
            // A BLACK sibling is recoloured RED, the parent BLACK, and the parent rotates left,
            // giving this page a new sibling from the rotated subtree.
            if (sibling.colour == NodeColor.BLACK) {
                sibling.makeWritable(transaction);
                parentPage.makeWritable(transaction);
                sibling.setColour(NodeColor.RED, transaction);
                parentPage.setColour(NodeColor.BLACK, transaction);
                parentPage.rotateLeft(transaction, sibling);
                sibling = getSibling(transaction, bTreeIndex);
            }
            if (sibling.colour == NodeColor.RED) {
                sibling.makeWritable(transaction);
                // With no BLACK child on the sibling, the sibling turns BLACK and the problem
                // moves up to the parent.
                if (sibling.hasNoBlackChild(transaction)) {
                    sibling.setColour(NodeColor.BLACK, transaction);
                    parentPage.rebalanceAfterDeletion(transaction, bTreeIndex);
                } else {
                    // Here at least one sibling child is BLACK and the far (right) one is not, so
                    // the near (left) child is BLACK and exists; rotating it up puts a BLACK... no
                    // wait
                    if (sibling.isRightChildNotBlack(transaction)) {
                        // The near child is fetched exclusively since it is recoloured and rotated
                        // above the sibling, which then becomes the page rotated in below.
                        ClusteredRecordPage nearChild = bTreeIndex.getPage(sibling.leftChild, transaction, LockMode.EXCLUSIVE_MODE);
                        nearChild.setColour(NodeColor.RED, transaction);
                        sibling.setColour(NodeColor.BLACK, transaction);
                        sibling.rotateRight(transaction, nearChild);
                        sibling = nearChild;
                    }
                    // The sibling takes the parent's colour, the parent and the sibling's right
                    // child turn RED, and the parent rotates left so the sibling takes its place.
                    sibling.setColour(parentPage.colour, transaction);
                    parentPage.makeWritable(transaction);
                    parentPage.setColour(NodeColor.RED, transaction);
                    bTreeIndex.getPage(sibling.rightChild, transaction, LockMode.EXCLUSIVE_MODE).setColour(NodeColor.RED, transaction);
                    parentPage.rotateLeft(transaction, sibling);
                    // Finishes by running the same check on the current root, read from the
                    // RootPage on page 0, which turns a BLACK root RED.
                    bTreeIndex.getPage(((RootPage) bTreeIndex.createPageAccess(new IntKey(0), 0, transaction, transaction.getLockMode())).getRootNumber(), transaction, transaction.getLockMode()).rebalanceAfterDeletion(transaction, bTreeIndex);
                }
            }
        } else {
            // Mirror of the left-child branch with left and right swapped.
            ClusteredRecordPage sibling = getSibling(transaction, bTreeIndex);
            if (sibling.colour == NodeColor.BLACK) {
                sibling.makeWritable(transaction);
                parentPage.makeWritable(transaction);
                sibling.setColour(NodeColor.RED, transaction);
                parentPage.setColour(NodeColor.BLACK, transaction);
                parentPage.rotateRight(transaction, sibling);
                sibling = getSibling(transaction, bTreeIndex);
            }
            if (sibling.colour == NodeColor.RED) {
                sibling.makeWritable(transaction);
                if (sibling.hasNoBlackChild(transaction)) {
                    sibling.setColour(NodeColor.BLACK, transaction);
                    parentPage.rebalanceAfterDeletion(transaction, bTreeIndex);
                } else {
                    // The near child here is the right one; it must exist and be BLACK when the
                    // far (left) child is not BLACK.
                    if (sibling.isLeftChildNotBlack(transaction)) {
                        ClusteredRecordPage nearChild = bTreeIndex.getPage(sibling.rightChild, transaction, LockMode.EXCLUSIVE_MODE);
                        nearChild.setColour(NodeColor.RED, transaction);
                        sibling.setColour(NodeColor.BLACK, transaction);
                        sibling.rotateLeft(transaction, nearChild);
                        sibling = nearChild;
                    }
                    // The sibling takes the parent's colour, the parent and the sibling's left
                    // child turn RED, and the parent rotates right.
                    sibling.setColour(parentPage.colour, transaction);
                    parentPage.makeWritable(transaction);
                    parentPage.setColour(NodeColor.RED, transaction);
                    bTreeIndex.getPage(sibling.leftChild, transaction, LockMode.EXCLUSIVE_MODE).setColour(NodeColor.RED, transaction);
                    parentPage.rotateRight(transaction, sibling);
                    bTreeIndex.getPage(((RootPage) bTreeIndex.createPageAccess(new IntKey(0), 0, transaction, transaction.getLockMode())).getRootNumber(), transaction, transaction.getLockMode()).rebalanceAfterDeletion(transaction, bTreeIndex);
                }
            }
        }
    }

    /**
     * Makes a page of pageSize bytes with this page's magic and copies the first usedBytes bytes
     * from the start of this buffer, header included, so the copy holds the same entries.
     */
    final ClusteredRecordPage copyToPage(int pageSize, Transaction transaction) {
        ByteBuffer pageBuffer = getPageBuffer(transaction);
        ClusteredRecordPage clusteredRecordPage = new ClusteredRecordPage(pageSize, pageBuffer.getInt());
        clusteredRecordPage.getPageBuffer(transaction).put(pageBuffer.rewind().slice().limit(usedBytes));
        return clusteredRecordPage;
    }

    /**
     * The list is built before removing, so removal does not disturb the iteration; each removal
     * may unlink this page once it is empty.
     */
    final void removeRecordsOfType(long typeId, ClientSession transaction) {
        Iterator it = getRecordsOfType(typeId, transaction).iterator();
        while (it.hasNext()) {
            removeRecord(transaction, (IndexedRecordTuple) it.next(), true);
        }
    }

    /**
     * Like applyChanges, only forgets the decoded records; the next access re-parses.
     */
    @Override
    final void releaseBuffer() {
        records = null;
    }

    /**
     * Prints only in verbose mode and only for a non-empty page: the tree links and colour, then
     * each record's ids, hex value and the relvar's command form of it, printing the error message
     * instead when the relvar lookup fails.
     */
    @Override
    final void dump(boolean verbose, PrintStream printStream, Transaction transaction) {
        ensureLoaded(transaction);
        if (verbose && records.size() > 0) {
            printStream.println("ClusteredRecordPage relative number " + MyFixedLengthFormatter.prependZeroes(5, Integer.toString(getRelativePageNumber())) + " entrycount " + MyFixedLengthFormatter.prependZeroes(5, Integer.toString(records.size())));
            printStream.println("Left child " + MyFixedLengthFormatter.prependZeroes(5, Integer.toString(leftChild)) + " Right child " + MyFixedLengthFormatter.prependZeroes(5, Integer.toString(rightChild)) + " Parent " + MyFixedLengthFormatter.prependZeroes(5, Integer.toString(parent)) + " Colour " + colour);
            Iterator it2 = records.iterator();
            while (it2.hasNext()) {
                ValueBlob valueBlob = (ValueBlob) it2.next();
                long relvarId = valueBlob.getLocation().getRelvarId();
                long tupleId = valueBlob.getLocation().getTupleId();
                long recordId = valueBlob.getId().getRecordId();
                printStream.println("RelvarID " + MyFixedLengthFormatter.prependZeroes(19, Long.toString(relvarId)) + " TupleID " + MyFixedLengthFormatter.prependZeroes(19, Long.toString(tupleId)) + " record ID " + MyFixedLengthFormatter.prependZeroes(19, Long.toString(recordId)) + " hex entry " + MyByteBuffer.toHex(valueBlob.getBuffer(transaction)));
                try {
                    printStream.println("        " + ((StoredRelvar) ServerEngine.getRelvar(relvarId, transaction)).toCommandString(valueBlob, transaction));
                } catch (DbmsRuntimeException e) {
                    printStream.println("        " + e.getMessage());
                }
            }
        }
    }

    /**
     * Finds the page where the value belongs by comparing it with the first and last record. A
     * value inside this page's range, equal to its first record or into an empty page stays here;
     * a larger one descends right and a smaller one left. A smaller value with no left child
     * throws WaitResultException, which a caller reached through its right link catches and
     * answers with itself.
     */
    final ClusteredRecordPage findLeafForRecord(ValueBlob valueBlob, Transaction transaction) throws WaitResultException {
        ensureLoaded(transaction);
        TupleOrdering keyOrdering = ((BTreeIndex) getStorageSpace()).getKeyOrdering();
        if (records.size() < 1) {
            return this;
        }
        switch (keyOrdering.compareTuples((ValueBlob) records.first(), valueBlob)) {
            case -1:
                if (keyOrdering.compareTuples((ValueBlob) records.last(), valueBlob) > 0) {
                    return this;
                }
                if (rightChild < 0) {
                    return this;
                }
                // Example: this page spans 10..20 and the value is 25; the right child spans
                // 30..40 with no left child, so it throws and this page is returned.
                try {
                    return ((BTreeIndex) getStorageSpace()).getPage(rightChild, transaction, transaction.getLockMode()).findLeafForRecord(valueBlob, transaction);
                } catch (WaitResultException e) {
                    return this;
                }
            case 0:
                return this;
            default:
                if (leftChild < 0) {
                    throw new WaitResultException(this);
                }
                BTreeIndex bTreeIndex = (BTreeIndex) getStorageSpace();
                return bTreeIndex.getPage(leftChild, transaction, transaction.getLockMode()).findLeafForRecord(valueBlob, transaction);
        }
    }

    /**
     * Finds the page holding keys whose first i attributes match map, preferring the leftmost such
     * page. The page must hold at least one record, since its first and last records are read.
     * Equal to the last record and greater than the first means this page; equal to both means the
     * run may continue on the left.
     */
    final ClusteredRecordPage findLeafForKey(Map map, Transaction transaction, int i) throws SessionAbortException {
        ensureLoaded(transaction);
        TupleOrdering keyOrdering = ((BTreeIndex) getStorageSpace()).getKeyOrdering();
        switch (keyOrdering.compareFirstAttributes(map, ((IndexedRecordTuple) records.last()).getCachedMap(transaction), i)) {
            case 0:
                switch (keyOrdering.compareFirstAttributes(((IndexedRecordTuple) records.first()).getCachedMap(transaction), map, i)) {
                    case -1:
                        return this;
                    case 0:
                        if (leftChild < 0) {
                            return this;
                        }
                        try {
                            return ((BTreeIndex) getStorageSpace()).getPage(leftChild, transaction, transaction.getLockMode()).findLeafForKey(map, transaction, i);
                        } catch (SessionAbortException e) {
                            return this;
                        }
                    default:
                        // Error 178: the first record compares above a key that equals the last
                        // record, so the page's records are out of order.
                        throw new DbmsRuntimeException(178L, new String[]{toString()});
                }
            case 1:
                // A key beyond every key in the tree with no right page throws
                // SessionAbortException, which a parent that came down its left link answers with
                // itself.
                if (rightChild < 0) {
                    throw new SessionAbortException();
                }
                return ((BTreeIndex) getStorageSpace()).getPage(rightChild, transaction, transaction.getLockMode()).findLeafForKey(map, transaction, i);
            default:
                if (leftChild < 0) {
                    return this;
                }
                ClusteredRecordPage page = ((BTreeIndex) getStorageSpace()).getPage(leftChild, transaction, transaction.getLockMode());
                try {
                    return page.findLeafForKey(map, transaction, i);
                } catch (SessionAbortException e2) {
                    return this;
                }
        }
    }

    /**
     * Builds a page of the same id over a copy of this page's buffer and parses it.
     */
    @Override
    CachedBufferPage createChildPage(Transaction transaction) {
        return new ClusteredRecordPage(getStorageSpace(), copyBuffer(transaction), getPageId(), transaction);
    }

    /**
     * Encodes the fields and every record into a new page-size buffer in the layout parseBuffer
     * reads; entries follow TreeSet order and each is 36 header bytes plus its value.
     */
    @Override
    ByteBuffer loadPageBuffer(Transaction transaction) {
        Iterator it;
        ByteBuffer allocate = ByteBuffer.allocate(getPageSize());
        allocate.rewind();
        allocate.putInt(MAGIC);
        allocate.putInt(records.size());
        allocate.putInt(leftChild);
        allocate.putInt(rightChild);
        allocate.putInt(colour.getIntValue());
        allocate.putInt(parent);
        it = records.iterator();
        while (it.hasNext()) {
            IndexedRecordTuple indexedRecordTuple = (IndexedRecordTuple) it.next();
            RecordKey id = indexedRecordTuple.getId();
            allocate.putLong(indexedRecordTuple.getStorage().getRelvar().getStorageId());
            allocate.putLong(indexedRecordTuple.getLocation().getTupleId());
            allocate.putLong(id.getRecordId());
            allocate.putLong(id.getTypeId());
            ByteBuffer primaryBuffer = indexedRecordTuple.getPrimaryBuffer(transaction);
            int limit = primaryBuffer.limit();
            // The sign bit of the length marks an externally stored value
            if (indexedRecordTuple.isExternal()) {
                // Adding Integer.MIN_VALUE sets the sign bit, e.g. 100 becomes -2147483548;
                // parseBuffer subtracts it back to 100 and flags the entry external.
                limit += Integer.MIN_VALUE;
            }
            allocate.putInt(limit);
            allocate.put(primaryBuffer.rewind());
        }
        return allocate;
    }

    /**
     * Loads the set if needed, then returns its size.
     */
    final int getRecordCount(Transaction transaction) {
        ensureLoaded(transaction);
        return records.size();
    }

    /**
     * Returns the next page in key order: the leftmost page of the right subtree, or else the
     * first ancestor holding this page in its left subtree. The last page in order throws
     * LockConflictException, and lockMode applies only to the first page fetched.
     */
    final ClusteredRecordPage getNextPage(Transaction transaction, LockMode lockMode) throws LockConflictException {
        if (rightChild != -1) {
            return ((BTreeIndex) getStorageSpace()).getPage(rightChild, transaction, lockMode).findLeftmost(transaction);
        }
        if (parent != -1) {
            try {
                return ((BTreeIndex) getStorageSpace()).getPage(parent, transaction, lockMode).findSuccessorAbove(getRelativePageNumber(), transaction);
            } catch (NotFoundException e) {
                throw new LockConflictException();
            }
        } else {
            throw new LockConflictException();
        }
    }

    /**
     * Rebuilds records and the link fields from the page buffer after checking the magic (error
     * 180 on mismatch). Each entry is read at a tracked position, and its value becomes a slice of
     * the page buffer limited to its length.
     */
    @Override
    final void parseBuffer(Transaction transaction) {
        records = new TreeSet(((BTreeIndex) getStorageSpace()).getKeyOrdering());
        ByteBuffer byteBuffer = getPageBuffer(transaction).rewind();
        int magic = byteBuffer.getInt();
        if (!isCompatible(magic, MAGIC)) {
            throw new DbmsRuntimeException(180L,
                    new String[]{Integer.toString(getRelativePageNumber()), Integer.toString(getStorageSpace().getStorageSpaceID()), getStorageSpace().getStorageFile().getFileName().getString(), CachedBufferPage.formatAddress(magic), CachedBufferPage.formatAddress(MAGIC)});
        }
        int entryCount = byteBuffer.getInt();
        leftChild = byteBuffer.getInt();
        rightChild = byteBuffer.getInt();
        int colourValue = byteBuffer.getInt();
        // A colour of 0 or less leaves colour unchanged.
        if (colourValue > 0) {
            colour = NodeColor.fromIntValue(colourValue);
        }
        parent = byteBuffer.getInt();
        int remaining = entryCount;
        int position = byteBuffer.position();
        while (remaining-- > 0) {
            // Resets the position because slice() does not advance the buffer, so the next entry
            // starts 36 + length bytes further on.
            byteBuffer.position(position);
            long relvarId = byteBuffer.getLong();
            long tupleId = byteBuffer.getLong();
            long recordId = byteBuffer.getLong();
            long typeId = byteBuffer.getLong();
            int length = byteBuffer.getInt();
            boolean external = false;
            // The sign bit of the length marks an externally stored value
            if (length < 0) {
                length -= Integer.MIN_VALUE;
                external = true;
            }
            ByteBuffer valueBuffer = byteBuffer.slice().limit(length);
            position += ENTRY_HEADER_SIZE + length;
            PagedRelvarStore relationVariable;
            try {
                // A failed relvar lookup is raised as InternalErrorException, since a stored entry
                // names a relvar that cannot be resolved.
                relationVariable = ((StoredRelvar) ServerEngine.getRelvar(relvarId, transaction)).findAccessPathById(typeId);
            } catch (DbmsRuntimeException | ShutdownException e) {
                throw new InternalErrorException(e);
            }
            records.add(new IndexedRecordTuple(relationVariable, new RecordKey(typeId, recordId, new RelvarTupleId(relvarId, tupleId)), valueBuffer, external, getPageId()));
        }
        // usedBytes ends as the offset just past the last entry, equal to PAGE_HEADER_SIZE on an
        // empty page.
        usedBytes = position;
    }

    @Override
    boolean isCacheable() {
        return true;
    }

    /**
     * Deletes one record, handles its external contents, and when unlinkIfEmpty is true and the
     * page empties, takes a page out of the tree. A record that is not stored throws error 164.
     */
    final void removeRecord(ClientSession transaction, IndexedRecordTuple indexedRecordTuple, boolean unlinkIfEmpty) {
        snapshotBuffer(transaction);
        ensureLoaded(transaction);
        RecordKey id = indexedRecordTuple.getId();
        if (!records.contains(indexedRecordTuple)) {
            throw new DbmsRuntimeException(164L, new Object[]{Integer.toString(getRelativePageNumber()), id});
        }
        // Takes the instance stored in the set, equal under the ordering, so the size and external
        // flag come from the stored entry.
        IndexedRecordTuple storedRecord = (IndexedRecordTuple) records.tailSet(indexedRecordTuple).iterator().next();
        records.remove(storedRecord);
        setNeedsRefresh(true);
        usedBytes -= storedRecord.getPrimaryBuffer(transaction).limit() + ENTRY_HEADER_SIZE;
        boolean isExternal = storedRecord.isExternal();
        // Both tuples must agree on being external; a mismatch either way throws
        // InternalErrorException. External contents are deleted and the container registered with
        // the transaction.
        if (indexedRecordTuple.isExternal()) {
            if (!isExternal) {
                throw new InternalErrorException();
            }
            FileAttributeValueContainer container = ServerEngine.getAttributeValueContainer(storedRecord.getFilePath(), transaction);
            container.delete(transaction);
            transaction.addRollbackable(container);
        } else if (isExternal) {
            throw new InternalErrorException();
        }
        if (records.size() < 1 && unlinkIfEmpty) {
            ClusteredRecordPage unlinkedPage;
            // With two children this page stays in the tree: it takes all records of its next page
            // in key order, which has no left child, and that page is unlinked instead.
            if (leftChild != -1 && rightChild != -1) {
                try {
                    unlinkedPage = getNextPage(transaction, transaction.getLockMode());
                } catch (LockConflictException e) {
                    throw new InternalErrorException(e);
                }
                unlinkedPage.ensureLoaded(transaction);
                records.addAll(unlinkedPage.records);
                // The next page's header is already counted in this page's usedBytes, so it is
                // subtracted once; empty here at 24 plus a successor at 124 gives 124.
                usedBytes += unlinkedPage.usedBytes - PAGE_HEADER_SIZE;
                setNeedsRefresh(true);
            } else {
                unlinkedPage = this;
            }
            unlinkedPage.makeWritable(transaction);
            unlinkedPage.records.clear();
            unlinkedPage.setNeedsRefresh(true);
            ClusteredRecordPage childPage = null;
            // The unlinked page has at most one child, which moves up into its position.
            if (unlinkedPage.leftChild != -1) {
                childPage = ((BTreeIndex) unlinkedPage.getStorageSpace()).getPage(unlinkedPage.leftChild, transaction, LockMode.EXCLUSIVE_MODE);
            } else if (unlinkedPage.rightChild != -1) {
                childPage = ((BTreeIndex) unlinkedPage.getStorageSpace()).getPage(unlinkedPage.rightChild, transaction, LockMode.EXCLUSIVE_MODE);
            }
            ClusteredRecordPage parentPage = null;
            if (unlinkedPage.parent != -1) {
                parentPage = ((BTreeIndex) unlinkedPage.getStorageSpace()).getPage(unlinkedPage.parent, transaction, LockMode.EXCLUSIVE_MODE);
                if (childPage != null) {
                    parentPage.replaceChild(unlinkedPage.getRelativePageNumber(), childPage.getRelativePageNumber(), transaction);
                    childPage.updateParentLink(parentPage.getRelativePageNumber(), transaction);
                } else {
                    parentPage.replaceChild(unlinkedPage.getRelativePageNumber(), -1, transaction);
                }
            } else {
                // With no parent the unlinked page was the root, so the root number becomes the
                // child, or -1 when the tree is left empty.
                RootPage rootPage = (RootPage) ((BTreeIndex) unlinkedPage.getStorageSpace()).createPageAccess(new IntKey(0), 0, transaction, LockMode.EXCLUSIVE_MODE);
                if (childPage != null) {
                    rootPage.writeRootNumber(childPage.getRelativePageNumber(), transaction);
                    childPage.updateParentLink(-1, transaction);
                } else {
                    rootPage.writeRootNumber(-1, transaction);
                }
            }
            // Removing a RED page needs colours restored from the page now in its place; when none
            // moved up, a ClusteredRecordPageLink with the parent's number fills that position for
            // rebalanceAfterDeletion. A BLACK unlinked page is only recoloured RED.
            if (unlinkedPage.colour == NodeColor.RED) {
                if (childPage != null) {
                    childPage.rebalanceAfterDeletion(transaction, (BTreeIndex) unlinkedPage.getStorageSpace());
                } else {
                    new ClusteredRecordPageLink(this, parentPage, transaction, unlinkedPage.getPageBuffer(transaction).capacity()).rebalanceAfterDeletion(transaction, (BTreeIndex) unlinkedPage.getStorageSpace());
                }
            } else {
                unlinkedPage.setColour(NodeColor.RED, transaction);
            }
        }
    }

    final void replaceRecord(ClientSession transaction, IndexedRecordTuple indexedRecordTuple, ValueBlob valueBlob) {
        // Removes with unlinkIfEmpty false so the page stays linked even if it empties before the
        // insert.
        removeRecord(transaction, indexedRecordTuple, false);
        // May split the page or place the new value on another page, and writes external contents
        // since writeExternal is true.
        insertRecord(transaction, valueBlob, true);
    }

    /**
     * Snapshots the page before changing colour and marks it so the buffer is re-encoded.
     */
    final void setColour(NodeColor nodeColor, Transaction transaction) {
        snapshotBuffer(transaction);
        colour = nodeColor;
        setNeedsRefresh(true);
    }

    /**
     * Same snapshot-then-mark pattern for the parent link; -1 detaches from any parent.
     */
    final void setParent(int i, Transaction transaction) {
        snapshotBuffer(transaction);
        parent = i;
        setNeedsRefresh(true);
    }

    /**
     * Checks only the last record: true when its attributes restricted to the given keys equal the
     * given map. The page must not be empty.
     */
    final boolean coversKeys(LinkedHashMap linkedHashMap, Transaction transaction) {
        return MyMap.intersect(((IndexedRecordTuple) records.last()).getCachedMap(transaction), linkedHashMap.keySet()).equals(linkedHashMap);
    }

    /**
     * Leaves the page as a detached RED node with no parent or children; each setter snapshots and
     * marks the page.
     */
    final void reset(Transaction transaction) {
        setColour(NodeColor.RED, transaction);
        setParent(-1, transaction);
        setLeftChild(-1, transaction);
        setRightChild(-1, transaction);
    }

    /**
     * Feeds each record of the store's type, in key order, to the collector with the same set.
     */
    @Override
    final void collectMatches(DistributionCollector distributionCollector, PagedRelvarStore relationVariable, Set set, Transaction transaction) {
        Iterator it;
        ensureLoaded(transaction);
        it = getRecordsOfType(relationVariable.getTypeId(), transaction).iterator();
        while (it.hasNext()) {
            distributionCollector.accumulate((IndexedRecordTuple) it.next(), set, transaction);
        }
    }

    /**
     * Same list as getRecordsOfType, in key order.
     */
    @Override
    Collection findRecords(long typeId, Transaction transaction) {
        return getRecordsOfType(typeId, transaction);
    }

}
