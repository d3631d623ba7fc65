/*
 * Keeps one database page in memory and gives each writing transaction its own copy of it. The
 * shared buffer comes from the main storage file or from an extent file, chosen by the page id's
 * extent mask. makeWritable takes the exclusive lock for the transaction's root, then
 * snapshotBuffer copies the page into pageBuffers. writeBack copies that private buffer over the
 * shared one, and commitChange then writes it to storage through logChange. expireIfIdle lets the
 * maintenance pass drop the shared buffer of idle, unowned pages, and getPageBuffer reloads it on
 * the next access.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.NotFoundException;
import be.LORVAFEN.util.Version;

import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Set;

/** Abstract superclass for cached pages
 *
 */
abstract class CachedBufferPage extends LockableResource {

	abstract Collection selectRecordIds(
		long typeId,
		Transaction transaction);

	abstract Collection findRecords(
		long typeId,
		Transaction transaction);

	abstract LinkedList scanRecords(
		long typeId,
		LinkedHashMap columnMappings,
		KeyValueExtractor upperLimitExtractor,
		Transaction transaction);

	abstract void applyChanges();

	// Formats an address as four hexadecimal parts separated by '-'
	static String formatAddress(int fileAddress) {
		// Splits the int into bit fields: bits 0-7, bits 8-12, bits 13-17, and everything from bit
		// 18 up (arithmetic shift), printed in hex without padding and from the top field down.
		// Example: 0x40123 gives 1-0-1-23.
		int fileOffSetLo = fileAddress & 0xFF;
		int fileOffSetHi = (fileAddress >> 8) & 0x1F;
		int fileId = (fileAddress >> 13) & 0x1F;
		int roundedFileId = fileAddress >> 18;
		return Integer.toString(roundedFileId, 16) + '-' + Integer.toString(fileId, 16) + '-'
				+ Integer.toString(fileOffSetHi, 16) + '-' + Integer.toString(fileOffSetLo, 16);
	}

	// create a version from a file ID
	static Version decodeVersion(int fileAddress) {
		// Only bits 8-17 of the address matter here. After shifting, the low 5 bits are the
		// sub-version and the next 5 bits are the version. Example: 0x4500 shifts to 0x45 (binary
		// 1000101), which gives version 2 and sub-version 5.
		int versionNumber16Bits = (fileAddress & 0x7FFFFF00) >> 8;
		int dotSubVersion = versionNumber16Bits & 0x01F;
		int dotVersion = (versionNumber16Bits & 0x3FF) >> 5;
		return new Version((short)dotVersion, (short)dotSubVersion);
	}

	// check if files are compatible
	static boolean isCompatible(int fileAddress1, int fileAddress2) {
		// The low 8 bits of the two addresses must be equal.
		if ((fileAddress1 & 0x000000FF) != (fileAddress2 & 0x000000FF)) {
			return false;
		}
		// The second address's bits 8-30 must be at least the first's. So 0x0201 is compatible
		// with 0x0301, but 0x0301 is not compatible with 0x0201.
		if (((fileAddress1 & 0x7FFFFF00) > (fileAddress2 & 0x7FFFFF00))) {
			return false;
		}
		return true;
	}

	private final PageId pageId;
	private final PagedStorageSpace storageSpace;
	/**
	 * Maps each transaction, and the ancestors it was cached under, to its private copy of the
	 * page. Stays null until the first snapshot.
	 */
	private HashMap pageBuffers;
	/**
	 * The shared page image. It is null after expireIfIdle, and getPageBuffer and writeBack reload
	 * it when needed.
	 */
	private ByteBuffer buffer;

	/**
	 * Only pages built from a size alone have no storage space, so only they use the stored
	 * pageSize. The other constructors store -1 and ask the storage file instead.
	 */
	final int getPageSize() {
		return getStorageSpace() == null ? pageSize : getStorageSpace().getStorageFile().getPageSize();
	}
	private final int pageSize;

	/**
	 * Set at construction and by touch. expireIfIdle compares it with its cutoff.
	 */
	private long lastAccessTime;

	/**
	 * When true, the next getPageBuffer rebuilds the shared buffer through loadPageBuffer instead
	 * of reusing it.
	 */
	private boolean needsRefresh = false;

	/**
	 * A standalone page with a zeroed buffer and no id. Its relative page number reads as -1, so
	 * logChange never writes it.
	 */
	CachedBufferPage(int pageSizeP) {
		this.buffer = ByteBuffer.allocate(pageSizeP);
		this.pageSize = pageSizeP;
		this.storageSpace = null;
		this.pageId = null;
	}

	CachedBufferPage(PagedStorageSpace storageSpace, ByteBuffer buffer, PageId id) {
		this.pageId = id;
		this.storageSpace = storageSpace;
		this.lastAccessTime = System.currentTimeMillis();
		this.buffer = buffer;
		this.pageSize = -1;
	}

	/**
	 * pageId and storageSpace must be assigned before loadBuffer, because loadBuffer reads both of
	 * them to pick the file and the page.
	 */
	CachedBufferPage(PagedStorageSpace storageSpace, PageId id) {
		this.pageId = id;
		this.storageSpace = storageSpace;
		this.lastAccessTime = System.currentTimeMillis();
		loadBuffer();
		this.pageSize = -1;
	}

	/**
	 * Stores the same buffer object under tx and under each ancestor that has no entry yet. The
	 * walk stops at the first transaction already present. Only when the walk reaches a parentless
	 * transaction is a child page registered with ServerEngine as that transaction's copy.
	 */
	private void cacheBuffer(Transaction tx, ByteBuffer buff) {
		if (!pageBuffers.containsKey(tx)) {
			pageBuffers.put(tx, buff);
			if (tx.getParent() != null){
				cacheBuffer(tx.getParent(), buff);
			} else {
				ServerEngine.registerPageCopy(pageId, tx, createChildPage(tx));
			}
		}
	}

	private void loadBuffer() {
		int extentMask = pageId.getExtentMask();
		// Mask 0 reads from the main storage space by absolute page number. Other masks pick an
		// extent file by their bit count.
		if (extentMask == 0) {
			buffer = storageSpace.getStorageFile().readPage(pageId.getPageNumber());
			return;
		}
		try {
			buffer = storageSpace.getExtentFile(PagedStorageSpace.countBits(extentMask)).readExistingPage(pageId);
		} catch (NotFoundException ex) {
			// A page missing from its extent file becomes error 502, carrying the mask and this
			// page.
			throw new DbmsRuntimeException(502L, new Object[] { new Integer(extentMask), this });
		}
	}

	final void expireIfIdle(long cutoff) {
		// Only unowned pages with a page id drop their buffer, and the next getPageBuffer reloads it.
		// Pages from the size-only constructor keep lastAccessTime at 0.
		if (lastAccessTime < cutoff) {
			if (getOwner() == null && buffer != null && pageId != null) {
				buffer = null;
				releaseBuffer();
			}
		}
	}

	abstract void releaseBuffer();

	abstract void dump(boolean printData, PrintStream writer, Transaction tx);

	/**
	 * A negative relative page number means there is nowhere to write, so nothing is written. The
	 * file is chosen by the same mask rule as loadBuffer: mask 0 writes to the main file at the
	 * absolute page number, and any other mask writes to the extent file picked by its bit count.
	 */
	final void logChange(ClientSession transaction) {
		if (getRelativePageNumber() < 0) {
			return;
		}
		int extentMask = pageId.getExtentMask();
		if (extentMask == 0) {
			storageSpace.getStorageFile().writePageChecked(getPageBuffer(transaction), getPageNumber(), transaction);
		} else {
			storageSpace.getExtentFile(PagedStorageSpace.countBits(extentMask)).writePageWithNotify(
					getPageBuffer(transaction), pageId, transaction);
		}
	}

	final int getPageNumber() {
		return pageId.getPageNumber();
	}

	/**
	 * Returns tx's private copy, or null if no copy has been made for tx (or for a descendant
	 * cached under it).
	 */
	final ByteBuffer getBuffer(Transaction tx) {
		return pageBuffers == null ? null : (ByteBuffer)pageBuffers.get(tx);
	}

	final long getLastAccessTime() {
		return lastAccessTime;
	}

	abstract CachedBufferPage createChildPage(Transaction tx);

	/**
	 * Returns the shared page, not tx's private copy; tx is used only when a refresh is pending.
	 * The slice starts at position 0 and shares its content with the shared buffer, so writes
	 * through it change the shared page.
	 */
	final synchronized ByteBuffer getPageBuffer(Transaction tx) {
		if (buffer == null) {
			loadBuffer();
		} else if (needsRefresh) {
			buffer = loadPageBuffer(tx);
			setNeedsRefresh(false);
		}
		return buffer.position(0).slice();
	}

	abstract ByteBuffer loadPageBuffer(Transaction tx);

	ByteBuffer copyBuffer(Transaction tx) {
		// getPageBuffer is called twice: once to size the new array and once for the bytes, which
		// are copied from position 0.
		ByteBuffer result = ByteBuffer.allocate(getPageBuffer(tx).capacity());
		result.put(getPageBuffer(tx).rewind());
		return result;
	}

	final PageId getPageId() {
		return pageId;
	}

	final int getRelativePageNumber() {
		// Returns -1 when there is no page id. logChange treats that as having no storage.
		return pageId != null ? pageId.getRelativePageNumber() : -1;
	}

	final PagedStorageSpace getStorageSpace() {
		return storageSpace;
	}

	abstract void parseBuffer(Transaction tx);

	/**
	 * When this is false, snapshotBuffer makes no copy, so a later writeBack finds no buffer for
	 * tx and changes nothing.
	 */
	abstract boolean isCacheable();

	/**
	 * The page ignores the acquire, release, wait and request lock events; only onLockRemoved
	 * acts.
	 */
	@Override
	final void onLockAcquired(Transaction lockRequester, boolean lockChanged) {
	}

	@Override
	final void onLockReleased(Transaction lockRequester, boolean wasWaiting) {
	}

	@Override
	final void onLockWait(Transaction tx) {
	}

	@Override
	final void onLockRequest(Transaction tx) {
	}

	@Override
	final void onLockRemoved(Transaction tx) {
		// Runs when the transaction completes. It drops the transaction's copy, so bytes not yet
		// written back are discarded.
		if (pageBuffers != null) {
			pageBuffers.remove(tx);
		}
	}

	final void touch() {
		// Resets the idle clock that expireIfIdle compares with its cutoff.
		lastAccessTime = System.currentTimeMillis();
	}

	final void writeBack(Transaction tx) {
		// Only a transaction whose root holds the exclusive lock may write back. Any other
		// transaction gets error 174.
		if (tx.getRoot() != getOwner()) {
			throw new DbmsRuntimeException(174L, new Object[] { tx, getOwner() });
		}
		ByteBuffer txBuffer;
		if ((txBuffer = getBuffer(tx)) != null) {
			if (buffer == null) {
				loadBuffer();
			}
			// Both buffers are rewound so the whole page is copied. put throws if txBuffer holds
			// more bytes than the shared buffer has room for.
			buffer.rewind();
			txBuffer.rewind();
			buffer.put(txBuffer);
			// Only tx's own entry is removed. applyChanges then lets the subclass take in the new
			// bytes, and needsRefresh is cleared because the shared buffer now holds the latest
			// image.
			pageBuffers.remove(tx);
			applyChanges();
			setNeedsRefresh(false);
		}
	}

	final void snapshotBuffer(Transaction tx) {
		// Requires the same lock ownership as writeBack.
		if (tx.getRoot() != getOwner()) {
			throw new DbmsRuntimeException(174L, new Object[] { tx, getOwner() });
		}
		if (!isCacheable()) {
			return;
		}
		if (pageBuffers == null) {
			pageBuffers = new HashMap();
		}
		// A transaction gets at most one copy. Later calls keep the existing copy and any changes
		// made to it.
		if (!pageBuffers.containsKey(tx)) {
			// getPageBuffer loads the buffer or rebuilds it from changes not yet written to it
			// (needsRefresh), so the copy is the page as it stands now.
			getPageBuffer(tx);
			ByteBuffer newBuffer = ByteBuffer.allocate(buffer.capacity());
			buffer.rewind();
			newBuffer.put(buffer);
			cacheBuffer(tx, newBuffer);
		}
	}

	// Makes the page writable for tx: the exclusive lock of its root transaction, then its copy
	final void makeWritable(Transaction tx) {
		acquireExclusiveLock(tx);
		// The lock must come first, because snapshotBuffer throws error 174 unless tx's root
		// already owns the page.
		snapshotBuffer(tx);
	}

	void setNeedsRefresh(boolean needsRefresh) {
		this.needsRefresh = needsRefresh;
	}

	final void commitChange(ClientSession transaction) {
		// writeBack runs first so that logChange, which reads the shared buffer through
		// getPageBuffer, writes the transaction's bytes.
		writeBack(transaction);
		logChange(transaction);
	}

	abstract void collectMatches(DistributionCollector collector, PagedRelvarStore dFStore, Set ignore, Transaction tx);

	@Override
	public final String toString() {
		// Combines the lock resource's own text with the extent mask, the relative page number and
		// the storage space.
		return super.toString() + '/' + pageId.getExtentMask() + '/' + pageId.getRelativePageNumber() + " of "
				+ storageSpace;
	}

}
