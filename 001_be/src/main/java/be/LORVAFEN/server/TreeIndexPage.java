package be.LORVAFEN.server;

import be.LORVAFEN.util.FixedLengthFormatter;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.MyByteBuffer;
import be.LORVAFEN.util.NotFoundException;

import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * An object of class <tt>TreeIndexPage</tt> is a page representing a node in a
 * red-black tree.
 * 
 */

class TreeIndexPage extends TupleSelector {

	/*
	 * Structure of a tree index page:
	 * 
	 * - page header (consisting of the page type field, the entry count
	 * field, the two child links, the colour and the parent link)
	 * 
	 * - a sequence of index entries (entry key followed by tuple ID, record ID
	 * and position number).
	 */

	/**
	 * Defines the fixed size of a TreeIndexPage header.
	 */

	final static int HEADER_SIZE = 24; // in bytes

	/**
	 * Defines the fixed size of every entry in a TreeIndexPage, not counting
	 * the variable length entry key.
	 */

	final static int ENTRY_FIXED_SIZE = 20; // in bytes

	/**
	 * Refers to the colour of this node in the corresponding red-black tree.
	 */

	private Color2 colour;

	/**
	 * Refers to the left child of this node in the corresponding tree.
	 */

	private int leftChild = -1;

	/**
	 * Refers to the parent of this node in the corresponding tree.
	 */

	private int parent = -1;

	/**
	 * Refers to the right child of this node in the corresponding tree.
	 */

	private int rightChild = -1;

	/**
	 * Refers to the number of entries in this page.
	 */

	private int entryCount = 0;

	/**
	 * Creates an object corresponding to a newly allocated tree index page.
	 * 
	 * @param capacity
	 *            the capacity (that is: size in bytes) of the page.
	 * @param ptype
	 *            the type of the page.
	 */

	TreeIndexPage(int capacity, int ptype) {

		super(capacity);
		// Call to superclass constructor makes that the page buffer gets
		// initialized.
		// This needs to be done before accessing the buffer
		ByteBuffer buf = getBuffer();
		// Header layout, in this order: page type at offset 0, entry count at 4, left child at 8,
		// right child at 12, colour at 16, parent at 20, 24 bytes in all. The setters write at
		// these same offsets. A new page is black, empty and unlinked, with -1 meaning no page.
		buf.rewind();
		buf.putInt(ptype);
		buf.putInt(entryCount);
		buf.putInt(leftChild);
		buf.putInt(rightChild);
		buf.putInt(Color2.BLACK.getValue());
		buf.putInt(parent);
	}

	/**
	 * Alternative constructor for use on an existing page.
	 * 
	 * @param pageSpace
	 *            the page space owning the page for which the current object is
	 *            being constructed.
	 * @param buf
	 *            the byte buffer holding the contents of the page.
	 * @param pid
	 *            the unique identifier of the page for which the current object
	 *            is being constructed.
	 */

	TreeIndexPage(ExtentSpace pageSpace, ByteBuffer buf, PageId pid) {

		super(pageSpace, buf, pid);

		// The fields are filled from the header already in buf. An invalid page type throws error
		// 180.
		load(null);
	}

	/**
	 * Tells whether this page has no children whose colour is red.
	 * 
	 * @param ta
	 *            an object representing the transaction that wishes to perform
	 *            the check.
	 * 
	 * @return a boolean value: <tt>true</tt> if this page has no children whose
	 *         colour is red.
	 */

	private final boolean hasNoRedChildren(Transaction ta) {

		// A missing child (-1) counts as black.
		if (leftChild != -1)
			if (((ExtentSpace) getPageSpace()).pageAt(leftChild, ta, LockMode.SHARED).colour == Color2.RED)
				return false;

		if (rightChild != -1)
			if (((ExtentSpace) getPageSpace()).pageAt(rightChild, ta, LockMode.SHARED).colour == Color2.RED)
				return false;

		return true;
	}

	// -------------------- private methods --------------------------------

	/**
	 * Removes this node from the tree. If this node has two children, its
	 * contents are first replaced by those of its successor, and the successor
	 * is removed instead.
	 * 
	 * @param ta
	 *            an object representing the transaction that wishes to perform
	 *            the operation.
	 * 
	 */

	private final void absorbChild(Transaction ta) {

		TreeIndexPage successor;
		if (leftChild == -1 || rightChild == -1) // at least one child is
													// 'nil'
		{
			successor = this;
		} else {
			try {
				// With both children present, the successor is the leftmost node of the right sub
				// tree. It therefore has no left child, which meets detachFromTree's rule of at
				// most one child.
				successor = findSuccessor(ta, LockMode.SHARED);
			} catch (SessionException ge) {
				// A right child exists here, so findSuccessor takes its first branch and does not
				// throw.
				throw new RuntimeException(); // Impossible
			}

			// Let us overwrite our own page contents with those of the
			// successor.

			ByteBuffer myBuf = getBuffer();
			myBuf.rewind();
			myBuf.put((ByteBuffer) successor.getBuffer().rewind());

			// The copied header holds the successor's tree links and colour,
			// so write this page's own links and colour back, then reload the
			// fields from the page.

			setLeftChild(leftChild, ta);

			setRightChild(rightChild, ta);

			setParent(parent, ta);

			setColour(colour, ta);

			// load must come after the four setters. Until then the fields still hold this page's
			// own links and colour, and those are what the setters write back over the copied
			// header. Loading first would pick up the successor's links; loading now takes the
			// successor's entry count and entries.
			load(ta);
		}

		// The page that now has at most one child is taken out of the tree.

		successor.detachFromTree(ta);
	}

	/**
	 * Finds the position (entry number within the page) where the specified
	 * index entry shall have to be inserted in the index page.
	 * 
	 * @param startRange
	 *            the number of the first position of the range where the search
	 *            has to keep place.
	 * 
	 * @param endRange
	 *            the number of the last position of the range where the search
	 *            has to keep place.
	 * 
	 * @param buf
	 *            the byte buffer holding the contents of the index page for
	 *            which this search is going to take place.
	 * 
	 * @param entrySize
	 *            the (fixed) size of an entry in the subject page.
	 * 
	 * @param keySize
	 *            the length (that is: byte count) of the entry key, excluding
	 *            the fixed part at the end of every entry.
	 * 
	 * @param tid
	 *            the index entry having to be inserted.
	 * 
	 * @return the position at which the entry is to be inserted.
	 */

	private int findInsertPosition(int startRange, int endRange, ByteBuffer buf, int entrySize, int keySize, Tuple2 tid) {

		ByteBuffer tuple = tid.getContents();

		KeyedIndex index = (KeyedIndex) tid.getIndex();

		// Binary search over the entries from startRange up to, but not including, endRange,
		// narrowing until one entry is left. Example: 0 to 5 probes entry 2 first.
		if (endRange - startRange > 1) {

			int centerEntry = (endRange + startRange) / 2;
			long aTupleId;

			aTupleId = ((ByteBuffer) buf.position(HEADER_SIZE + centerEntry * entrySize + keySize)).getLong();

			// A result of 1 means the centre entry sorts after the new one, so the search
			// continues in the lower half.
			if (index.compareKeys((ByteBuffer) ((ByteBuffer) buf.position(HEADER_SIZE + centerEntry * entrySize)).slice().limit(keySize), aTupleId, tuple, tid.getIndexEntryType().getTupleId(), false, Integer.MAX_VALUE) == 1) {

				return findInsertPosition(startRange, centerEntry, buf, entrySize, keySize, tid);

			} else {

				return findInsertPosition(centerEntry, endRange, buf, entrySize, keySize, tid);
			}

		} else {

			long aTupleId;

			aTupleId = ((ByteBuffer) buf.position(HEADER_SIZE + startRange * entrySize + keySize)).getLong();

			// The new entry and the remaining entry are compared in the opposite order to the one
			// above. The new entry goes after the remaining entry only if it compares greater; on
			// equal it goes before it. The result can be endRange when the last entry is passed.
			if (index.compareKeys(tuple, tid.getIndexEntryType().getTupleId(), (ByteBuffer) ((ByteBuffer) buf.position(HEADER_SIZE + startRange * entrySize)).slice().limit(keySize), aTupleId, false, Integer.MAX_VALUE) == 1)

				return startRange + 1;

			else

				return startRange;

		}
	}

	/**
	 * Reads an entry from the specified byte buffer at the specified entry
	 * location.
	 * 
	 * @param buf
	 *            a byte buffer containing an entry to fetch.
	 * @param idx
	 *            an object containing all relevant information about the index
	 *            occupying the page.
	 * @param entryIndex
	 *            the intra-page index (0, 1, ...) identifying the entry to be
	 *            fetched from this page.
	 * @return an object representing the entry.
	 */

	private Tuple2 readEntry(ByteBuffer buf, Index idx, int entryIndex) {

		long relvarId = idx.getRelvarId();

		RecordType recType = idx.getOwner();

		int extentSize = recType.getPageSpace().getPageCount();

		int entrySize = idx.getRecordSize();

		// Determine an index page entry in the buffer (the entry key)

		buf.position(HEADER_SIZE + entryIndex * (ENTRY_FIXED_SIZE + entrySize));

		ByteBuffer entry = (ByteBuffer) buf.slice().limit(entrySize);

		buf.position(HEADER_SIZE + (entryIndex) * (ENTRY_FIXED_SIZE + entrySize) + entrySize);

		long tupleId = buf.getLong();

		long rid = buf.getLong();

		int posnr = buf.getInt();

		// The position number combines extension and page: extension = posnr / page count, and
		// page = the remainder. Example: with 100 pages, posnr 253 gives extension 2, page 53.
		int relNo = posnr / extentSize;

		return new Tuple2(new IndexKey(posnr - (relNo * extentSize), relNo, recType, rid, new RelvarTupleId(relvarId, tupleId)), entry, idx);
	}

	/**
	 * Returns the left-most node in the tree rooted at this node.
	 * 
	 * @param ta
	 *            an object representing the transaction that wishes to perform
	 *            the retrieval.
	 * @return an object of type <tt>TreeIndexPage</tt> representing the left
	 *         most node beneath this page.
	 */

	private TreeIndexPage findLeftmostNode(Transaction ta) {

		if (leftChild == -1) // no left child
			return this;

		return ((ExtentSpace) getPageSpace()).pageAt(leftChild, ta, LockMode.SHARED).findLeftmostNode(ta);
	}

	/**
	 * Returns the nearest node, starting at this node and going up, that has
	 * the page identified by <tt>c</tt> in its left sub tree.
	 * 
	 * @param c
	 *            the page number of a child of this node.
	 * @param ta
	 *            an object representing the transaction that wishes to perform
	 *            the operation.
	 * @return an object of type <tt>TreeIndexPage</tt> representing the found
	 *         node.
	 * @throws NotFoundException
	 *             if the root is reached without finding such a node.
	 */

	private TreeIndexPage getSibling(int c, Transaction ta) throws NotFoundException {

		// Walks up until it reaches a node that holds the previous node as its left child; that
		// node follows the starting page in order. If the root is reached first, the start was the
		// rightmost node, and NotFoundException is thrown.
		if (c == leftChild)
			return this;

		if (parent < 0)

			// the current instance is the root, so no such node exists

			throw new NotFoundException();

		else

			return ((ExtentSpace) getPageSpace()).pageAt(parent, ta, LockMode.SHARED).getSibling(getPageNumber(), ta);
	}

	/**
	 * Returns the sibling of this node, that is: the other child of this
	 * node's parent.
	 * 
	 * @param ta
	 *            an object representing the transaction that wishes to perform
	 *            the operation.
	 * @param pageSpace
	 *            the page space holding the pages of the tree.
	 * @return an object of type <tt>TreeIndexPage</tt> referring to the
	 *         sibling, or <tt>null</tt> if this node has no parent or no
	 *         sibling.
	 */

	private TreeIndexPage getSiblingNode(Transaction ta, ExtentSpace pageSpace) {

		if (parent < 0)
			return null;
		else

			return pageSpace.pageAt(parent, ta, LockMode.SHARED).getOtherChild(getPageNumber(), ta);
	}

	/**
	 * Returns the child of this node other than the one identified by
	 * <tt>c</tt>.
	 * 
	 * @param c
	 *            the page number of one of the children of this node.
	 * @param ta
	 *            an object representing the transaction that wishes to perform
	 *            the operation.
	 * @return an object of type <tt>TreeIndexPage</tt> referring to the other
	 *         child, or <tt>null</tt> if there is no other child.
	 */

	private TreeIndexPage getOtherChild(int c, Transaction ta) {

		if (c == leftChild)
			if (rightChild < 0)
				return null;
			else
				return ((ExtentSpace) getPageSpace()).pageAt(rightChild, ta, LockMode.SHARED);
		else if (c == rightChild) {

			if (leftChild < 0)
				return null;
			else
				return ((ExtentSpace) getPageSpace()).pageAt(leftChild, ta, LockMode.SHARED);

		}

		// c must be one of the two children; otherwise error 179 is thrown.
		throw new DbmsRuntimeException(179L, new String[] { Integer.toString(c), Integer.toString(getPageNumber()), Integer.toString(getPageSpace().getStorageSpaceID()), getPageSpace().getStorageDefinition().getName() });
	}

	/**
	 * Restores the balance of the tree when a red violation has occurred
	 * between this node and its parent.
	 * 
	 * @param ta
	 *            an object representing the transaction that wishes to perform
	 *            the rebalancing operation.
	 */

	private void restoreBalance(Transaction ta) {

		TreeIndexPage parentPage, uncle;

		// Reaching the root ends the fix, and the root is coloured black.
		if (parent == -1) {
			// we have reached the root
			setColour(Color2.BLACK, ta);
		} else {
			// at least one previous level, so we have a parent
			ExtentSpace pageSpace = (ExtentSpace) getPageSpace();

			parentPage = pageSpace.pageAt(parent, ta, LockMode.SHARED);

			// Only a red parent breaks the colour rule; with a black parent nothing is done.
			if (parentPage.colour.equals(Color2.RED)) {

				parentPage.commit(ta);

				// the current child's colour is red, just as its parent's

				uncle = parentPage.getSiblingNode(ta, pageSpace);

				// A missing uncle counts as black. With a red uncle, parent and uncle turn black
				// and the grandparent turns red. The fix then repeats from the grandparent, two
				// levels up.
				if (uncle != null && uncle.colour.equals(Color2.RED)) {

					// the uncle is red

					uncle.commit(ta);

					// a case 1 situation

					uncle.setColour(Color2.BLACK, ta);

					parentPage.setColour(Color2.BLACK, ta);

					// grandparent

					parentPage = pageSpace.pageAt(parentPage.parent, ta, LockMode.EXCLUSIVE);

					parentPage.setColour(Color2.RED, ta);

					// further fixing up

					parentPage.restoreBalance(ta);

				} else {

					// no uncle or black uncle

					parentPage.rebalanceWithSibling(this, ta);
				}
			}
		}
	}

	private void rebalanceWithSibling(TreeIndexPage that, Transaction ta) {

		TreeIndexPage tmp = ((ExtentSpace) getPageSpace()).pageAt(parent, ta, LockMode.EXCLUSIVE);

		// This is called on the red parent of the red node 'that'; tmp is the grandparent. When
		// 'that' and this page lie on the same side, one rotation at the grandparent plus
		// recolouring ends the fix. Otherwise 'that' is first rotated above this page, and the fix
		// resumes from this page, now its child.
		if (that.getPageNumber() == rightChild) { /* that is right child */

			if (tmp.isRightChild(getPageNumber())) { /* this page is right child */

				tmp.rotateRight(ta, this);

				this.setColour(Color2.BLACK, ta);

				tmp.setColour(Color2.RED, ta);

			}

			else { /* this page is left child */

				this.rotateRight(ta, that);

				this.restoreBalance(ta);

			}

		} else if (that.getPageNumber() == leftChild) { /* that is left child */

			if (!tmp.isRightChild(getPageNumber())) { /* this page is left child */

				tmp.rotateLeft(ta, this);

				this.setColour(Color2.BLACK, ta);

				tmp.setColour(Color2.RED, ta);

			} else { /* this page is right child */

				this.rotateLeft(ta, that);

				this.restoreBalance(ta);

			}

		} else {

			// 'that' must be one of this page's children; otherwise error 181 is thrown.
			throw new DbmsRuntimeException(181L, new String[] { Integer.toString(that.getPageNumber()), Integer.toString(getPageNumber()), Integer.toString(getPageSpace().getStorageSpaceID()), getPageSpace().getStorageDefinition().getName() });
		}
	}

	/**
	 * Determines whether the left child of this node in the corresponding tree
	 * is not red.
	 * 
	 * @param ta
	 *            an object representing the transaction that wishes to perform
	 *            the operation.
	 * @return a flag that indicates whether the left child of the current
	 *         object is red (returns <tt>false</tt> in that case).
	 */

	private boolean leftChildNotRed(Transaction ta) {

		if (leftChild == -1) // a missing child is 'nil' and hence 'black'

			return true;

		else if (((ExtentSpace) getPageSpace()).pageAt(leftChild, ta, LockMode.SHARED).colour == Color2.RED)

			return false;

		else

			return true;
	}

	/**
	 * Determines whether the right child of this node in the corresponding
	 * tree is not red.
	 * 
	 * @param ta
	 *            an object representing the transaction that wishes to perform
	 *            the operation.
	 * 
	 * @return a boolean value that indicates whether the right child of the
	 *         current object is red (returns <tt>false</tt> in that case).
	 */

	private boolean rightChildNotRed(Transaction ta) {

		if (rightChild == -1) // a missing child is 'nil' and hence 'black'

			return true;

		else if (((ExtentSpace) getPageSpace()).pageAt(rightChild, ta, LockMode.SHARED).colour == Color2.RED)

			return false;

		else

			return true;
	}

	/**
	 * Tells whether a given child entry of this node is its right child.
	 * 
	 * @param c
	 *            an integer value representing a page number of the alleged
	 *            descendant.
	 * 
	 * @return a boolean value that indicates whether <tt>c</tt> is associated
	 *         with the current object as the right child.
	 */

	private boolean isRightChild(int c) {

		if (c == rightChild)

			return true;

		else

			return false;
	}

	/**
	 * Replaces an existing child of this page with a specified second child.
	 * 
	 * @param c
	 *            first child, an integer value representing a relative page
	 *            number.
	 * 
	 * @param nChild
	 *            the new child (an integer specifying a relative page number)
	 *            that replaces <tt>c</tt>.
	 * 
	 * @param ta
	 *            an object representing the transaction that wishes to perform
	 *            this operation.
	 */

	private void replaceChild(int c, int nChild, Transaction ta) {

		// c must be one of the two children; otherwise error 183 is thrown.
		if (leftChild == c) {

			setLeftChild(nChild, ta);

		}

		else if (rightChild == c) {

			setRightChild(nChild, ta);

		}

		else

			throw new DbmsRuntimeException(183L, new String[] { Integer.toString(c), Integer.toString(getPageNumber()), Integer.toString(getPageSpace().getStorageSpaceID()), getPageSpace().getStorageDefinition().getName() });
	}

	/**
	 * Updates the parent field of this page.
	 * 
	 * @param p
	 *            an integer value representing a page number of the current
	 *            object's parent page.
	 * @param ta
	 *            an on object representing the transaction that wishes to carry
	 *            out an update operation.
	 */

	private void updateParent(int p, Transaction ta) {

		setParent(p, ta);
	}

	/**
	 * Rotates <tt>leftChildPage</tt> (this node's right child) to a local
	 * root, making the current node that node's left child.
	 * 
	 * @param ta
	 *            an object representing the transaction that wishes to perform
	 *            this operation.
	 * @param leftChildPage
	 *            an object representing the right child of this object.
	 */

	private void rotateRight(Transaction ta, TreeIndexPage leftChildPage) {

		// The parent link is saved first because setParent below overwrites it. The page passed in
		// must be this node's right child. It takes this node's place, this node becomes its left
		// child, and this node adopts its former left sub tree.
		int p = this.parent;
		setRightChild(leftChildPage.leftChild, ta);

		if (rightChild > 0)
			((ExtentSpace) getPageSpace()).pageAt(rightChild, ta, LockMode.EXCLUSIVE).setParent(getPageNumber(), ta);
		setParent(leftChildPage.getPageNumber(), ta);

		leftChildPage.setLeftChild(getPageNumber(), ta);
		leftChildPage.setParent(p, ta);
		// A negative parent means this node was the root, so the root link on slot page 0 moves to
		// the node that replaces it.
		if (p < 0) {
			((IndexSpace2) ((ExtentSpace) getPageSpace()).getSlotPage(new SlotKey(0), 0, ta, LockMode.EXCLUSIVE)).replaceRootPageLink(getPageNumber(), leftChildPage.getPageNumber(), ta);
		} else {
			((ExtentSpace) getPageSpace()).pageAt(p, ta, LockMode.EXCLUSIVE).replaceChild(getPageNumber(), leftChildPage.getPageNumber(), ta);
		}
	}

	/**
	 * Rotates <tt>rightChildPage</tt> (this node's left child) to a local
	 * root, making the current node that node's right child.
	 * 
	 * @param ta
	 *            an object representing the transaction that wishes to perform
	 *            this operation.
	 * @param rightChildPage
	 *            an object representing the left child of this object.
	 */

	private void rotateLeft(Transaction ta, TreeIndexPage rightChildPage) {

		// Mirror of rotateRight: the page passed in must be this node's left child. It takes this
		// node's place, and this node adopts its former right sub tree.
		int p = this.parent;

		setLeftChild(rightChildPage.rightChild, ta);

		if (leftChild > 0)
			((ExtentSpace) getPageSpace()).pageAt(leftChild, ta, LockMode.EXCLUSIVE).setParent(getPageNumber(), ta);

		setParent(rightChildPage.getPageNumber(), ta);

		rightChildPage.setRightChild(getPageNumber(), ta);

		rightChildPage.setParent(p, ta);

		if (p < 0) {

			((IndexSpace2) ((ExtentSpace) getPageSpace()).getSlotPage(new SlotKey(0), 0, ta, LockMode.EXCLUSIVE)).replaceRootPageLink(getPageNumber(), rightChildPage.getPageNumber(), ta);

		} else { // a non-root

			((ExtentSpace) getPageSpace()).pageAt(p, ta, LockMode.EXCLUSIVE).replaceChild(getPageNumber(), rightChildPage.getPageNumber(), ta);

		}
	}

	/**
	 * Updates the left child link of this page.
	 * 
	 * @param lc
	 *            an integer specifying the page number of this page's new left
	 *            child.
	 * 
	 * @param ta
	 *            an object representing the transaction that wishes to carry out
	 *            this operation.
	 */

	private void setLeftChild(int lc, Transaction ta) {
		// The page is marked modified before the write. The field and its header slot are always
		// set together, so both stay the same.
		markModified(ta);
		ByteBuffer buf = getBuffer();
		leftChild = lc;
		buf.position(8);
		buf.putInt(leftChild);

	}

	/**
	 * Updates the right child link of this page.
	 * 
	 * @param rc
	 *            an integer specifying the page number of this page's new right
	 *            child.
	 * 
	 * @param ta
	 *            an object representing the transaction that wishes to carry out
	 *            this operation.
	 */

	private void setRightChild(int rc, Transaction ta) {
		markModified(ta);
		ByteBuffer buf = getBuffer();
		rightChild = rc;
		buf.position(12);
		buf.putInt(rightChild);

	}

	/**
	 * Updates the entry count field of this page.
	 * 
	 * @param count
	 *            the new number of entries in this page.
	 * @param ta
	 *            an object representing the transaction that wishes to perform
	 *            this operation.
	 */

	private void setEntryCount(int count, Transaction ta) {
		markModified(ta);
		ByteBuffer buf = getBuffer();
		entryCount = count;
		buf.position(4);
		buf.putInt(entryCount);
	}

	/**
	 * Takes this page out of the tree; it must have at most one child, which takes its place under
	 * the parent or as root. Removing a black page leaves its path one black node short, so
	 * rebalancing starts at the replacing child. When there is no child, a NilTreeIndexPage built
	 * on this page and its former parent takes the role of the missing child. A red page needs no
	 * rebalancing.
	 */
	private void detachFromTree(Transaction ta) {
		commit(ta);

		// first, clear the current object

		setEntryCount(0, ta);

		// then, remove this object from the tree

		TreeIndexPage successor = null;
		TreeIndexPage parentPage = null;

		if (leftChild != -1) // note: both childs can not be != -1
			successor = ((ExtentSpace) getPageSpace()).pageAt(leftChild, ta, LockMode.EXCLUSIVE);
		else if (rightChild != -1)
			successor = ((ExtentSpace) getPageSpace()).pageAt(rightChild, ta, LockMode.EXCLUSIVE);

		if (parent != -1) {

			parentPage = ((ExtentSpace) getPageSpace()).pageAt(parent, ta, LockMode.EXCLUSIVE);

			if (successor != null) {
				parentPage.replaceChild(getPageNumber(), successor.getPageNumber(), ta);
				successor.updateParent(parentPage.getPageNumber(), ta);
			} else {
				// the current object is a leaf
				parentPage.replaceChild(getPageNumber(), -1, ta);
			}
		}

		else {// a root (has no parent)

			// Slot page 0 holds the root link of the tree.
			IndexSpace2 idx = (IndexSpace2) ((ExtentSpace) getPageSpace()).getSlotPage(new SlotKey(0), 0, ta, LockMode.EXCLUSIVE);

			if (successor != null) {

				// Child exists
				idx.setRootPageLink(successor.getPageNumber(), ta);
				successor.updateParent(-1, ta);

			} else

				// The tree becomes empty
				idx.setRootPageLink(-1, ta);

		}

		if (colour == Color2.BLACK) {

			if (successor != null)
				successor.rebalanceAfterDelete(ta, (ExtentSpace) getPageSpace());
			else
				new NilTreeIndexPage(this, parentPage, ta, getBuffer().capacity()).rebalanceAfterDelete(ta, (ExtentSpace) getPageSpace());
		} else
			setColour(Color2.BLACK, ta);

	}

	// -------------------- package private methods ---------------------------

	/**
	 * Inserts an entry in this page.
	 * 
	 * @param ta
	 *            an object representing the transaction that wishes to perform
	 *            this operation.
	 * @param t
	 *            an object representing the index entry to be inserted.
	 */

	final void insertEntry(Transaction ta, Tuple2 t) {
		markModified(ta);
		ByteBuffer t_cont = t.getContents();

		ByteBuffer buf = getBuffer();

		int indexKeySize = t.getIndex().getRecordSize();

		int entrySize = ENTRY_FIXED_SIZE + indexKeySize;

		// This is a number of entries, not bytes. Example: capacity 4096 and key size 12 give
		// (4096 - 24) / 32 = 127 entries.
		int availableSpace = (buf.capacity() - HEADER_SIZE) / (indexKeySize + ENTRY_FIXED_SIZE);

		int insertPosition;

		// first, find the right place within this page to insert the new entry

		if (entryCount < 1)
			insertPosition = 0;
		else
			insertPosition = findInsertPosition(0, entryCount, buf, entrySize, indexKeySize, t);
		if (entryCount < availableSpace) { // there's room on this page

			// Determine physical place of insertion.
			// First, remember the remaining tail of this page for later
			// restoration

			int tailSize = (entryCount - insertPosition) * (entrySize);

			// The tail is copied out to a separate buffer first, because writing the new entry in
			// place would overwrite the entries that follow it.
			ByteBuffer tail = ByteBuffer.allocate(tailSize);

			tail.put((ByteBuffer) ((ByteBuffer) buf.position(HEADER_SIZE + insertPosition * entrySize)).slice().limit(tailSize));

			// Now write the entry to be inserted at the insertion position

			buf.position(HEADER_SIZE + insertPosition * entrySize);

			// Entry layout: key bytes, then tuple ID (8 bytes), record ID (8) and position number
			// (4). The last three make up the 20 bytes of ENTRY_FIXED_SIZE.
			buf.put((ByteBuffer) t_cont.rewind());

			buf.putLong(t.getIndexEntryType().getTupleId());

			buf.putLong(t.getIndexSpace().getRecordId());

			buf.putInt(t.getLastPage());

			// and put the remembered tail back after it

			buf.put((ByteBuffer) tail.rewind());

			setEntryCount(entryCount + 1, ta);

		} else { // page overflow: create and initialize a new page

			// Split the one page into two: create and initialize a new one.
			// The split will lead to a rebalancing of the tree.

			ExtentSpace pgsp = (ExtentSpace) getPageSpace();

			TreeIndexPage newPage = pgsp.takeFreePage(ta);

			newPage.setColour(Color2.RED, ta);

			// The new entry is not yet in the page, so the split is made on the current count and
			// the entry goes in afterwards. Example: 127 entries keep 64 here and move 63 to the
			// new page.
			int halfLength = (entryCount + 1) / 2; // number of entries kept in
													// this page
			int secondBlockLength = entryCount - halfLength; // number of
																// entries moved
																// to the new
																// page

			// The following slice holds the entries beyond the first half;
			// these are moved to the new page.

			ByteBuffer copyBuf = (ByteBuffer) ((ByteBuffer) buf.position(HEADER_SIZE + halfLength * entrySize)).slice().limit(secondBlockLength * entrySize);

			// Write the above buffer slice to the area on the new page
			// following the page header.

			((ByteBuffer) newPage.getBuffer().position(HEADER_SIZE)).put(copyBuf);

			newPage.setEntryCount(secondBlockLength, ta);

			setEntryCount(halfLength, ta);

			// Now link the old and the new page.

			if (this.rightChild < 0) // no right child
			{ // the new page becomes our right child
				// With no right sub tree, the position directly after this page in order is a new
				// right child.
				this.setRightChild(newPage.getPageNumber(), ta);
				newPage.setParent(this.getPageNumber(), ta);

				// The new page is red, so balance needs restoring only when its new parent is red
				// as well.
				if (this.colour == Color2.RED)
					newPage.restoreBalance(ta);

			} else { // the new page becomes the left child of our successor

				// The successor is the left-most node of our right sub tree.

				TreeIndexPage successor = pgsp.pageAt(rightChild, ta, LockMode.SHARED);

				// The new page's entries sort between this page and the leftmost node of the right
				// sub tree. That node has no left child, so the new page goes in there and keeps
				// the in-order sequence.
				TreeIndexPage successorsLeftChild = successor.findLeftmostNode(ta); // sharedmode

				successorsLeftChild.commit(ta);

				successorsLeftChild.setLeftChild(newPage.getPageNumber(), ta);

				newPage.setParent(successorsLeftChild.getPageNumber(), ta);
				if (successorsLeftChild.colour == Color2.RED)

					newPage.restoreBalance(ta);

			}

			// insertPosition was found on the unsplit page. Positions below halfLength still lie
			// on this page; the others go to the new page, whose insertEntry finds its own
			// position.
			if (insertPosition < halfLength) { // insert in appropriate page

				insertEntry(ta, t);

			} else {

				newPage.insertEntry(ta, t);

			}
		}
	}

	/**
	 * Fetches the rows from this page.
	 * 
	 * @param idx
	 *            an object representing the index that uses the subject page.
	 * @return a collection of objects representing the rows.
	 */

	@Override
	final Collection fetchRows(Index idx) {
		LinkedList result = new LinkedList();

		ByteBuffer buf = getBuffer();
		int c = entryCount;

		// Scan this page from bottom to top, to retrieve the index entries

		while (c-- > 0) {

			// Entries are read from last to first, so the list comes out in reverse page order.
			Tuple2 row = readEntry(buf, idx, c);

			result.add(row);
		}

		return result;
	}

	/**
	 * Fetches, from this page, the rows that are matching the a specified
	 * intersection map.
	 * 
	 * @param idx
	 *            an object representing the index that uses the subject page.
	 * @param im
	 *            an object representing the map to be intersected with all
	 *            results.
	 * @return a collection of objects representing the matching rows.
	 */

	@Override
	final Collection fetchRowsMatching(Index idx, IntersectableMap im) {
		LinkedList result = new LinkedList();

		ByteBuffer buf = getBuffer();
		int c = entryCount;

		while (c-- > 0) {

			Tuple2 row = readEntry(buf, idx, c);

			IntersectableMap entryMap = row.getMap();

			// A row is kept when it and im agree on every key the two maps share.
			if (entryMap.intersect(im.keySet()).equals(im.intersect(entryMap.keySet())))

				result.add(row);
		}

		return result;
	}

	/**
	 * Fetches the keys from this page.
	 * 
	 * @param idx
	 *            an object representing the index that uses the subject page.
	 * @return a collection of key objects.
	 */

	@Override
	final Collection fetchKeys(Index idx) {
		int entrySize = idx.getRecordSize();

		RecordType recType = idx.getOwner();

		int extentSize = recType.getPageSpace().getPageCount();

		long relvarId = idx.getRelvarId();

		ByteBuffer buf = getBuffer();

		LinkedList result = new LinkedList();

		int c = entryCount;

		while (c-- > 0) {
			// The position is directly after the key bytes of entry c, where tuple ID, record ID
			// and position number follow.
			buf.position(HEADER_SIZE + entrySize + c * (ENTRY_FIXED_SIZE + entrySize));

			long tupleId = buf.getLong();

			long rid = buf.getLong();

			int posnr = buf.getInt();

			int relNo = posnr / extentSize;

			IndexKey k = new IndexKey(posnr - (relNo * extentSize), relNo, recType, rid, new RelvarTupleId(relvarId, tupleId));

			result.add(k);
		}

		return result;
	}

	/**
	 * Rebalances the tree after a black node has been removed above this node.
	 * 
	 * @param ta
	 *            an object representing the transaction that wishes to perform
	 *            this operation.
	 * @param pageSpace
	 *            an object representing the page space that provides access to
	 *            the pages of the tree.
	 */

	final void rebalanceAfterDelete(Transaction ta, ExtentSpace pageSpace) {
		TreeIndexPage sibling;
		TreeIndexPage siblingChild;
		TreeIndexPage rootPage;
		TreeIndexPage parentPage;

		// A red node makes up the missing black by turning black, and at the root there is nothing
		// left to balance. Either way the fix ends here.
		if (parent == -1 || this.colour == Color2.RED) {

			if (this.colour == Color2.RED) {

				this.commit(ta);

				this.setColour(Color2.BLACK, ta);
			}
			// else case 1.

			return;
		}

		else

			parentPage = pageSpace.pageAt(parent, ta, LockMode.SHARED);

		// This node is the left child. rotateRight lifts the page it is given, which must be the
		// right child, so it lifts the sibling.
		if (!parentPage.isRightChild(getPageNumber())) {

			sibling = getSiblingNode(ta, pageSpace);

			// Red sibling: it swaps colours with the parent and is lifted, so this node gets a
			// black sibling. The sibling is then read again because the rotation changed the
			// parent's other child.
			if (sibling.colour == Color2.RED) {

				// case 2

				sibling.commit(ta);
				parentPage.commit(ta);

				sibling.setColour(Color2.BLACK, ta);

				parentPage.setColour(Color2.RED, ta);

				parentPage.rotateRight(ta, sibling);

				sibling = getSiblingNode(ta, pageSpace);

			}

			// continue with case 3.

			if (sibling.colour == Color2.BLACK) {

				sibling.commit(ta);

				// case 3

				if (sibling.hasNoRedChildren(ta)) {

					// all children black

					sibling.setColour(Color2.RED, ta);

					// A black sibling with no red children turns red, which moves the shortage of
					// one black node up to the parent.
					parentPage.rebalanceAfterDelete(ta, pageSpace);

				} else {

					// sibling has one or two red children

					if (sibling.rightChildNotRed(ta)) {

						// case 4

						siblingChild = pageSpace.pageAt(sibling.leftChild, ta, LockMode.EXCLUSIVE);

						// The sibling's near (left) child is red and its far child is not. Lifting
						// the near child makes the far child of the new sibling red.
						siblingChild.setColour(Color2.BLACK, ta);

						sibling.setColour(Color2.RED, ta);

						sibling.rotateLeft(ta, siblingChild);

						sibling = siblingChild;
					}

					// go to case 5/6

					sibling.setColour(parentPage.colour, ta);

					parentPage.commit(ta);

					parentPage.setColour(Color2.BLACK, ta);

					// The far child is red here and turns black. After the rotation at the parent,
					// the path of this node regains its black node.
					siblingChild = pageSpace.pageAt(sibling.rightChild, ta, LockMode.EXCLUSIVE);

					siblingChild.setColour(Color2.BLACK, ta);

					parentPage.rotateRight(ta, sibling);

					// The fix ends by calling on the current root. The root has no parent, so the
					// call only blackens it if it is red.
					rootPage = pageSpace.pageAt(((IndexSpace2) pageSpace.getSlotPage(new SlotKey(0), 0, ta, LockMode.SHARED)).getRootPageNumber(), ta, LockMode.SHARED);

					rootPage.rebalanceAfterDelete(ta, pageSpace);

					return;
				}
			}
		} else {

			// mirror image: this node is the right child

			sibling = getSiblingNode(ta, pageSpace);

			// Mirror image of the left-child branch; rotateLeft lifts the left-hand sibling.
			if (sibling.colour == Color2.RED) {
				sibling.commit(ta);
				parentPage.commit(ta);

				sibling.setColour(Color2.BLACK, ta);
				parentPage.setColour(Color2.RED, ta);

				parentPage.rotateLeft(ta, sibling);

				// reread sibling

				sibling = getSiblingNode(ta, pageSpace);

			}

			if (sibling.colour == Color2.BLACK) {

				sibling.commit(ta);

				if (sibling.hasNoRedChildren(ta)) {

					// all children black

					sibling.setColour(Color2.RED, ta);

					parentPage.rebalanceAfterDelete(ta, pageSpace);

				} else {

					// sibling has one or two red children

					if (sibling.leftChildNotRed(ta)) {

						// case 4

						siblingChild = pageSpace.pageAt(sibling.rightChild, ta, LockMode.EXCLUSIVE);

						siblingChild.setColour(Color2.BLACK, ta);

						sibling.setColour(Color2.RED, ta);

						sibling.rotateRight(ta, siblingChild);

						sibling = siblingChild;

					}

					// Go to case 5/6

					sibling.setColour(parentPage.colour, ta);

					parentPage.commit(ta);

					parentPage.setColour(Color2.BLACK, ta);

					siblingChild = pageSpace.pageAt(sibling.leftChild, ta, LockMode.EXCLUSIVE);

					siblingChild.setColour(Color2.BLACK, ta);

					parentPage.rotateLeft(ta, sibling);
					rootPage = pageSpace.pageAt(((IndexSpace2) pageSpace.getSlotPage(new SlotKey(0), 0, ta, LockMode.SHARED)).getRootPageNumber(), ta, LockMode.SHARED);

					rootPage.rebalanceAfterDelete(ta, pageSpace);

					return;

				}
			}

		}

	}

	/**
	 * Creates a new <tt>TreeIndexPage</tt> object which is a duplicate of the
	 * current one, but whose capacity equals the specified length, which shall
	 * be greater than or equal to the size of the entries plus the header size.
	 * 
	 * @param len
	 *            the page capacity for the copy to be created.
	 * @param keySize
	 *            the size of the keys in the entries occupying the page.
	 * @return an object of type <tt>TreeIndexPage</tt> occupying the top
	 *         section of the current page.
	 */

	final TreeIndexPage createCopy(int len, int keySize) throws NoSuchTupleException {

		ByteBuffer buf = getBuffer();

		int ptype = buf.getInt(0);

		TreeIndexPage result = new TreeIndexPage(len, ptype);

		ByteBuffer tibBuf = result.getBuffer();

		// Example: 3 entries with key size 12 need 24 + 3 * 32 = 120 bytes.
		int headerPlusSize = HEADER_SIZE + entryCount * (ENTRY_FIXED_SIZE + keySize);

		// The requested capacity must hold the header and all entries, or NoSuchTupleException is
		// thrown.
		if (len < headerPlusSize)

			throw new NoSuchTupleException();

		else
			((ByteBuffer) tibBuf.rewind()).put((ByteBuffer) ((ByteBuffer) buf.rewind()).slice().limit(headerPlusSize));

		return result;
	}

	/**
	 * Clears this page, that is: sets the entry count value to zero and resets
	 * the child and parent links.
	 * 
	 * @param ta
	 *            an object representing the transaction that wishes to perform
	 *            this operation.
	 */

	final void clear(Transaction ta) {
		// Unlike reset, the colour is left as it is.
		setEntryCount(0, ta);
		setLeftChild(-1, ta);
		setRightChild(-1, ta);
		setParent(-1, ta);

	}

	/**
	 * Dumps the contents of this page to a specified print stream.
	 * 
	 * @param ascii
	 *            boolean value that indicates whether the dump shall be
	 *            produced.
	 * @param ps
	 *            an object representing an output instance to collect the dump.
	 * @param t
	 *            an object representing the transaction under which the calling
	 *            session is operating.
	 * @param am
	 *            a map whose first value is the index using this page.
	 */

	@Override
	final void dump(boolean ascii, PrintStream ps, Transaction t, IntersectableMap am) {
		if (ascii) {
			ByteBuffer buf = getBuffer();

			int c = 0;

			if (entryCount > 0) {

				Index idx = (Index) am.values().iterator().next(); // single
																	// index so
																	// one map
																	// value

				RecordType recType = idx.getOwner();

				int extentSize = recType.getPageSpace().getPageCount();

				int entrySize = idx.getRecordSize();

				long relvarId = idx.getRelvarId();

				ps.println("TreeIndexPage relative number " + FixedLengthFormatter.prependZeroes(5, Integer.toString(getPageNumber())) + " entrycount " + FixedLengthFormatter.prependZeroes(5, Integer.toString(entryCount)));

				ps.println("Left child " + FixedLengthFormatter.prependZeroes(5, Integer.toString(leftChild)) + " Right child " + FixedLengthFormatter.prependZeroes(5, Integer.toString(rightChild)) + " Parent " + FixedLengthFormatter.prependZeroes(5, Integer.toString(parent)) + " Colour " + colour);

				// Entries are printed in page order, unlike fetchRows.
				if (entrySize > -1)

					while (c < entryCount) {

						buf.position(HEADER_SIZE + c * (ENTRY_FIXED_SIZE + entrySize));

						ByteBuffer entry = (ByteBuffer) buf.slice().limit(entrySize);

						buf.position(HEADER_SIZE + c * (ENTRY_FIXED_SIZE + entrySize) + entrySize);

						long tupleId = buf.getLong();

						long rid = buf.getLong();

						int posnr = buf.getInt();

						int relNo = posnr / extentSize;

						Tuple2 tuple = new Tuple2(new IndexKey(posnr - (relNo * extentSize), relNo, recType, rid, new RelvarTupleId(relvarId, tupleId)), entry, idx);

						ps.println("  Data page " + FixedLengthFormatter.prependZeroes(5, Integer.toString(posnr - (relNo * extentSize))) + " extension " + FixedLengthFormatter.prependZeroes(5, Long.toString(relNo)) + " TupleID " + FixedLengthFormatter.prependZeroes(19, Long.toString(tupleId)) + " record ID " + FixedLengthFormatter.prependZeroes(19, Long.toString(rid)) + " hex entry " + MyByteBuffer.toHex(entry) + " textual entry " + tuple.getValueString());

						c++;
					}
			}
		}
	}

	/**
	 * Finds the node under the control of the current, recursive instance that
	 * is the appropriate place for an insertion of the specified row, as
	 * identified by the argument.
	 * 
	 * @param r
	 *            an object representing the row whose place is to be
	 *            established.
	 * @param ta
	 *            an object representing the transaction that wishes to perform
	 *            this operation.
	 * @return an object of type <tt>TreeIndexPage</tt> representing the node
	 *         that contains the appropriate place for the referred row.
	 */

	final TreeIndexPage findNodeFor(Tuple2 r, Transaction ta) throws ErrorWrapper {

		KeyedIndex idx = (KeyedIndex) r.getIndex();

		int entrySize = idx.getRecordSize();

		ByteBuffer t_cont = r.getContents(); // the key being searched for

		ByteBuffer buf = getBuffer();

		// An empty page accepts any key.
		if (entryCount < 1)
			return this;

		// Only the first entry of each page is compared: equal stays here, greater goes right,
		// smaller goes left. A smaller key with no left child throws ErrorWrapper.
		long tupleId = ((ByteBuffer) buf.position(HEADER_SIZE + entrySize)).getLong();

		int cv = idx.compareKeys(t_cont, r.getIndexEntryType().getTupleId(), (ByteBuffer) ((ByteBuffer) buf.position(HEADER_SIZE)).slice().limit(entrySize), tupleId, false, Integer.MAX_VALUE);

		if (cv == 0)

			return this; // equal to start entry of existing node

		if (cv == 1) { // go right

			if (rightChild < 0) // stop here if no right child

				return this;
			else { // has a right hand sub tree
				TreeIndexPage successor = ((ExtentSpace) getPageSpace()).pageAt(rightChild, ta, LockMode.SHARED);
				try {
					return successor.findNodeFor(r, ta);
				} catch (ErrorWrapper ge) {
					return this;
				}
			}
		}

		else {

			// cv == -1 implies go left;

			if (leftChild < 0)

				throw new ErrorWrapper(this); // the current page is most left
			else { // has left hand page

				TreeIndexPage predecessor = ((ExtentSpace) getPageSpace()).pageAt(leftChild, ta, LockMode.SHARED);

				return predecessor.findNodeFor(r, ta);
			}
		}
	}

	/**
	 * Finds the node under the control of the current, recursive instance that
	 * contains the specified key, as identified by the argument.
	 * 
	 * @param buf
	 *            a byte buffer holding the attribute values of a specified key.
	 * @param ta
	 *            an object representing the transaction that wishes to perform
	 *            this operation.
	 * @param idx
	 *            an object representing the index for which the calling session
	 *            wishes to establish the position.
	 * @param tid
	 *            the tuple identifier accompanying the key.
	 * @param arity
	 *            the number of key attributes to compare.
	 * @return an object of type <tt>TreeIndexPage</tt> representing the node
	 *         that contains the appropriate place for the referred entry.
	 */

	final TreeIndexPage findNodeForKey(ByteBuffer buf, Transaction ta, KeyedIndex idx, long tid, int arity) throws InternalServerException {
		int entrySize = idx.getRecordSize();
		ByteBuffer buf2 = getBuffer();
		// Unlike findNodeFor, an empty page is an error here (177).
		if (entryCount < 1)
			throw new DbmsRuntimeException(177L, new String[] { idx.getName(), Integer.toString(getPageNumber()) });
		// The key is compared against the last entry of the page, limited to arity attributes.
		long thisTupleId = ((ByteBuffer) buf2.position(HEADER_SIZE + (entryCount - 1) * (ENTRY_FIXED_SIZE + entrySize) + entrySize)).getLong();
		int cv = idx.compareKeys(buf, tid, (ByteBuffer) ((ByteBuffer) buf2.position(HEADER_SIZE + (entryCount - 1) * (ENTRY_FIXED_SIZE + entrySize))).slice().limit(entrySize), thisTupleId, false, arity);
		if (cv == 0) {
			// The key matches the last entry of this page. It may also be
			// present in a preceding page, so check the key against the first
			// entry of this page.

			long firstTupleId = ((ByteBuffer) buf2.position(HEADER_SIZE + entrySize)).getLong();
			int cv2 = idx.compareKeys(buf, tid, (ByteBuffer) ((ByteBuffer) buf2.position(HEADER_SIZE)).slice().limit(entrySize), firstTupleId, false, arity);
			// A key below the first entry while equal to the last means the page is out of order,
			// reported as error 178. Equal to both means matches may continue in the left sub
			// tree, with this page as the fallback if that sub tree holds none.
			if (cv2 == 1) // key lies after the first entry
				return this;
			else if (cv2 == -1)
				throw new DbmsRuntimeException(178L, new String[] { toString() });
			else // cv2 == 0, that is, the key matches the first entry as well
			if (leftChild < 0) // stop here if no left child
				return this;
			else { // has left hand sub tree
				TreeIndexPage predecessor = ((ExtentSpace) getPageSpace()).pageAt(leftChild, ta, LockMode.SHARED);
				try {
					return predecessor.findNodeForKey(buf, ta, idx, tid, arity);
				} catch (InternalServerException ge) {
					return this;
				}
			}
		} else if (cv == 1) { // go right
			// Greater than the last entry with no right sub tree: no page below holds the key. A
			// caller on the path catches this and returns its own page.
			if (rightChild < 0)
				throw new InternalServerException();
			TreeIndexPage successor = ((ExtentSpace) getPageSpace()).pageAt(rightChild, ta, LockMode.SHARED);
			return successor.findNodeForKey(buf, ta, idx, tid, arity);
		} else {
			// cv == -1 implies go left;
			if (leftChild < 0)
				return this; // the current page is most left, hence contains
								// the entry
			TreeIndexPage predecessor = ((ExtentSpace) getPageSpace()).pageAt(leftChild, ta, LockMode.SHARED);
			try {
				return predecessor.findNodeForKey(buf, ta, idx, tid, arity);
			} catch (InternalServerException ge) {
				return this;
			}
		}
	}

	/**
	 * Returns the page identifiers of the pages containing rows that match a
	 * specified key, within the specified index.
	 * 
	 * @param idx
	 *            an object representing the index with respect to which the
	 *            search shall take place.
	 * @param key
	 *            a byte buffer holding the attribute values of the specified
	 *            key.
	 * @param a
	 *            an integer value specifying the number of attributes in the
	 *            entry key to compare.
	 * @return an object of type <tt>Map</tt> containing the page identifiers of
	 *         the pages matching with the request.
	 * @throws MapCarryingException
	 *             carrying the matches found so far, if the last entry examined
	 *             still matches.
	 */

	final Map collectPagesFor(KeyedIndex idx, ByteBuffer key, int a) throws MapCarryingException {

		RecordType recType = idx.getOwner();

		int extentSize = recType.getPageSpace().getPageCount();

		long relvarId = idx.getRelvarId();

		int entrySize = idx.getRecordSize();

		Map result = new HashMap();
		ByteBuffer buf = getBuffer();
		buf.position(HEADER_SIZE);
		int cv = 0;
		int c = 1;
		// The scan starts at the first entry and stops after the first entry that compares greater
		// than the key; equal entries are collected.
		while (c <= entryCount && cv < 1) {
			buf.position(HEADER_SIZE + (c - 1) * (ENTRY_FIXED_SIZE + entrySize));
			ByteBuffer tmpBuf = (ByteBuffer) buf.slice().limit(entrySize);
			buf.position(HEADER_SIZE + entrySize + (c - 1) * (ENTRY_FIXED_SIZE + entrySize));
			long tupleId = buf.getLong();
			long rid = buf.getLong();
			int posnr = buf.getInt();

			int relNo = posnr / extentSize;
			int pno = posnr - (relNo * extentSize);

			// The same tuple ID is passed on both sides, so the tuple IDs cannot differ.
			cv = idx.compareKeys(tmpBuf, tupleId, key, tupleId, false, a);

			if (cv == 0) {
				IndexKey result_idxEntry2 = new IndexKey(pno, relNo, recType, rid, new RelvarTupleId(relvarId, tupleId));
				result.put(result_idxEntry2, new Tuple2(result_idxEntry2, tmpBuf, idx).getMap());
			}
			c++;
		}

		// If the scan ended on a matching entry, matches may continue beyond this page. The map
		// found so far is then thrown for the caller to carry on. An empty page also ends here,
		// with an empty map.
		if (cv == 0)

			throw new MapCarryingException(result);

		else

			return result;
	}

	/**
	 * Returns the number of entries in this page.
	 * 
	 * @return the number of entries in this page.
	 */

	final int getEntryCount() {
		return entryCount;
	}

	/**
	 * Finds the in-order successor of this node.
	 * 
	 * @param ta
	 *            an object representing the transaction that wishes to perform
	 *            this operation.
	 * @param lockMode
	 *            an object representing the lock mode in which the pages are
	 *            fetched.
	 * @return a <tt>TreeIndexPage</tt> object representing the successor.
	 * @throws SessionException
	 *             if no successor exists.
	 */

	final TreeIndexPage findSuccessor(Transaction ta, LockMode lockMode) throws SessionException {

		// The right sub tree's leftmost node comes first. Otherwise the nearest ancestor holding
		// this page in its left sub tree is used; with neither, this page is the last in order.
		if (rightChild != -1)

			return ((ExtentSpace) getPageSpace()).pageAt(rightChild, ta, lockMode).findLeftmostNode(ta);

		else if (parent != -1)

			try {
				return ((ExtentSpace) getPageSpace()).pageAt(parent, ta, lockMode).getSibling(getPageNumber(), ta);
			} catch (NotFoundException ge) {
				throw new SessionException();
			}

		else

			throw new SessionException();
	}

	/**
	 * Loads the fields of this object from the page header.
	 * 
	 * @param ta
	 *            an object representing the transaction under which the calling
	 *            session is operating. May be <tt>null</tt>.
	 */

	@Override
	final void load(Transaction ta) {

		ByteBuffer buf = getBuffer();

		buf.rewind();

		int ptype = buf.getInt();
		// The page type is checked under the system transaction, not ta, which may be null.
		if (isValidPageType(ptype, ServerEngine.SYSTEM_TRANSACTION)) {

			entryCount = buf.getInt();

			leftChild = buf.getInt();

			rightChild = buf.getInt();

			int colour_int_val = buf.getInt();

			parent = buf.getInt();

			// A colour value of zero or less leaves the field unchanged, which is null on a newly
			// constructed object.
			if (colour_int_val > 0) // otherwise, colour is still null

				colour = Color2.fromValue(colour_int_val);

		} else
			throw new DbmsRuntimeException(180L, new String[] { Integer.toString(getPageNumber()), Integer.toString(getPageSpace().getStorageSpaceID()), getPageSpace().getStorageDefinition().getName() });

	}

	/**
	 * Removes the specified entry from this page.
	 * 
	 * @param ta
	 *            an object representing the transaction that wishes to perform
	 *            this operation.
	 * @param t
	 *            an object representing the index entry to be removed from
	 *            this page.
	 */

	final void removeEntry(Transaction ta, Tuple2 t) {
		markModified(ta);
		ByteBuffer buf = getBuffer();
		KeyedIndex idx = (KeyedIndex) t.getIndex();

		int indexKeySize = idx.getRecordSize();

		int i = 1;

		int compResult = 2; // just something <> 0

		// Linear scan in which i counts from 1, so entry i starts at HEADER_SIZE + (i - 1) * entry
		// size.
		while (i <= entryCount && compResult != 0) {

			buf.position(HEADER_SIZE + (i - 1) * (ENTRY_FIXED_SIZE + indexKeySize));

			ByteBuffer t1_cont = (ByteBuffer) buf.slice().limit(indexKeySize);

			buf.position(HEADER_SIZE + indexKeySize + (i - 1) * (ENTRY_FIXED_SIZE + indexKeySize));

			long tupleId2 = buf.getLong();

			compResult = idx.compareKeys(t1_cont, tupleId2, t.getContents(), t.getIndexEntryType().getTupleId(), false, Integer.MAX_VALUE);

			if (compResult != 0) // not this one; on to the next

				i++;
		}

		if (compResult == 0) // found the entry

		{
			if (entryCount > 1) // if not, the page will disappear from the
								// index tree
			{
				ByteBuffer cBuf;

				// left shift the entries following the removed one

				cBuf = ((ByteBuffer) buf.position(HEADER_SIZE + (i - 1) * (ENTRY_FIXED_SIZE + indexKeySize))).slice();

				// Everything from the next entry up to the buffer limit moves one entry to the
				// left, over the removed one.
				buf.position(HEADER_SIZE + i * (ENTRY_FIXED_SIZE + indexKeySize));

				cBuf.put(buf);

				// now decrease the entry count

				setEntryCount(entryCount - 1, ta);
			} else
				absorbChild(ta);
		} else
			throw new DbmsRuntimeException(182L, new Object[] { Integer.toString(getPageNumber()), getPageSpace(), t.getIndexSpace() });

	}

	/**
	 * Sets the value of the colour field (that is: sets its colour) of this
	 * page.
	 * 
	 * @param c
	 *            an object representing the new colour of the page.
	 * @param ta
	 *            an object representing the transaction that wishes to perform
	 *            this operation.
	 */

	final void setColour(Color2 c, Transaction ta) {
		markModified(ta);

		ByteBuffer buf = getBuffer();
		colour = c;
		buf.position(16);
		buf.putInt(colour.getValue());
	}

	/**
	 * Updates the parent link of this page.
	 * 
	 * @param p
	 *            an integer value representing a page number of the current
	 *            object's new parent page.
	 * @param ta
	 *            an on object representing the transaction that wishes to carry
	 *            out an update operation.
	 */

	final void setParent(int p, Transaction ta) {
		markModified(ta);
		ByteBuffer buf = getBuffer();
		parent = p;
		buf.position(20);
		buf.putInt(parent);
	}

	/**
	 * Assigns new/initial values to all fields of the current instance.
	 * 
	 * @param ta
	 *            an object representing the transaction that wishes to reset
	 *            this page.
	 */

	final void reset(Transaction ta) {

		setColour(Color2.BLACK, ta);

		setParent(-1, ta);

		setLeftChild(-1, ta);

		setRightChild(-1, ta);

		setEntryCount(0, ta);
	}
}
