package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.util.AssertObject;

import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.HashMap;

import javax.swing.JProgressBar;

/**
 * A storage space whose pages are spread over a base extent and a number of extent files.
 */
abstract class PagedStorageSpace extends TransactionLockTable {
	
	static final int EXTENT_SHIFT = 5;
    
    static final String EXTENT_COUNT_KEY = "NEWEXTENTSCOUNT";
	
	static final NameIdentifier EXTENT_COUNT_IDENTIFIER = NameIdentifier.get(EXTENT_COUNT_KEY);
	
	static final String PAGE_COUNT_KEY = "NEWPAGECOUNT";
	
	static final NameIdentifier PAGE_COUNT_IDENTIFIER = NameIdentifier.get(PAGE_COUNT_KEY);
	
	static final int DEFAULT_CACHE_SIZE = 25;
	
	private StorageFile storageFile;
	
	/**
	 * The index of the storage space within the storage file.
	 */
	private int storageSpaceID;
	
	private int minPageNumber;
	
	private int maxPageNumber;
	
	private int extentMask;
	
	/**
	 * The number of extent files used for this space.
	 * 0 means that there is only one file.
	 */
	private int maxExtentBits;
	
	private int pageCount;
	
	private StorageSpaceType type;
	
	/**
	 * The number of the highest extent file that exists.
	 */
	private int existingExtents;
	
	private StorageFile2[] extentFiles;

	/**
	 * The pages opened in this space, by PageId.
	 */
	private final HashMap pages = new HashMap();
	
	/**
	 * @throws NullPointerException if storageFile is null 
	 */
	PagedStorageSpace(StorageFile storageFile, int id, StorageSpaceType type, int pageCount, int readLimit, int writeLimit, int maxExtentBits) {
	    super(readLimit, writeLimit);
		this.storageFile = (StorageFile)AssertObject.assertObject(storageFile);
		storageSpaceID = id;
		this.type = type;
		this.pageCount = pageCount;
		// Number of extent bits for which the page index still fits in an int
		int l = (Integer.MAX_VALUE / pageCount);
		int extentBitsLimit = 0;
		while (l > 1) {
			extentBitsLimit++;
			l = l >> 1;
		}
		// The requested number of extent bits can only be lowered by this bound, never raised.
		this.maxExtentBits = Math.min(maxExtentBits, extentBitsLimit);
		extentMask = (1 << this.maxExtentBits) - 1;
		// With no extent bits extentFiles stays null, which is why closeExtents tests
		// maxExtentBits first.
		if (this.maxExtentBits > 0) {
			extentFiles = new StorageFile2[maxExtentBits];
			for (int i = 0; i < maxExtentBits; i++) {
				extentFiles[i] = new StorageFile2(this, i + 1);
				// Extent files are numbered from 1; existingExtents ends as the highest number
				// whose file exists, even if a lower one is missing.
				if (extentFiles[i].exists())
					existingExtents = i + 1;
			}
		}
	}
	
	void closeExtents() {
		if (maxExtentBits > 0) {
			for (int i = 0; i < extentFiles.length; i++)
				extentFiles[i].close();
		}
	}
	
	final void writeAllPages(StorageFile destSpace, Transaction transaction) {
		writePageRange(destSpace, getStorageFile().getPageSize(), destSpace.getPageSize(), transaction);
	}
	
	abstract void writePageBuffer(StorageFile destSpace, TupleBuffer buffer, Transaction transaction);
	
	abstract void writePageRange(StorageFile destSpace, int oldPageSize, int newPageSize, Transaction transaction);
	
	final void writeAllPagesCopy(StorageFile destSpace, Transaction transaction) {
	    writePageRange(destSpace, getStorageFile().getPageSize(), destSpace.getPageSize(), transaction);
	}
	
	abstract void writeWithFilter(StorageFile destSpace, Waiter waiter, TupleBuffer buffer, Transaction transaction);
	
	/**
	 * @return a non-null instance 
	 */
	abstract CachedBufferPage openPageCursor(PageId key, Transaction transaction, boolean write);
	
	/**
	 * Dumps all pages of all existing extents.
	 */
	final void dumpPages(SessionImpl clientSession, boolean verbose, PrintStream out) {
		// Mask 0 is the base space and is always dumped. Mask i uses extent file countBits(i),
		// e.g. 5 (binary 101) uses file 3. The walk stops at the first mask whose file is absent.
		for (int i = 0; i <= getExtentMask(); i++) {
			if (i == 0 || getExtentFile(countBits(i)).exists()) {
			    for (int j = 0; j < pageCount; j++) {
			        CachedBufferPage page = createPageAccess(new IntKey(j), i, clientSession, clientSession.getLockMode());
			        page.dump(verbose, out, clientSession);
			        clientSession.commit((JProgressBar)null);
			    }
			}
			else
				break;
		}
	}
	
	final StorageFile getStorageFile() {
		return(storageFile);
	}
	
	final int getExistingExtents() {
		return(existingExtents);
	}
    
    /**
	 * @return a non-null instance
     */
    final CachedBufferPage createPageAccess(IntKey key, int extentMask, Transaction transaction, LockMode lockMode) {
        return(accessPage(key, extentMask, transaction, lockMode));
    }
	
	/**
	 * @return a non-null instance
	 */
	final CachedBufferPage createPageAccess(IntKey key, int extentMask, ClientSession clientSession, LockMode lockMode) {
		return(accessPage(key, extentMask, clientSession, lockMode));
	}

	/**
	 * The cached page of that extent and number, opened on first use, locked for the transaction
	 * as the lock mode asks: exclusive and exclusive intent take the exclusive lock, shared and
	 * shared intent a shared one, void none.
	 */
	private CachedBufferPage accessPage(IntKey key, int extentMask, Transaction transaction, LockMode lockMode) {
		PageId pageId = new PageId(this, extentMask, getMinPageNumber() + key.getValue());
		CachedBufferPage page;
		synchronized (pages) {
			page = (CachedBufferPage) pages.get(pageId);
			if (page == null) {
				page = openPageCursor(pageId, transaction, LockMode.EXCLUSIVE_MODE.equals(lockMode) || LockMode.EXCLUSIVE_INTENT_MODE.equals(lockMode));
				pages.put(pageId, page);
			}
		}
		if (LockMode.EXCLUSIVE_MODE.equals(lockMode) || LockMode.EXCLUSIVE_INTENT_MODE.equals(lockMode))
			page.acquireExclusiveLock(transaction);
		else if (!LockMode.VOID_MODE.equals(lockMode))
			page.acquireSharedLock(transaction);
		return page;
	}
	
	/**
	 * Returns the file name of the given extent.
	 */
	final String extentFileName(int extentNumber) {
		// Gives storage file name + ".SP" + space id + ".X" + extent number, e.g. space 2, extent
		// 3 ends in ".SP2.X3".
		StringBuffer sb = new StringBuffer();
		sb.append(storageFile.getInternalFileName());
		sb.append(".SP");
		sb.append(storageSpaceID);
		sb.append(".X");
		sb.append(extentNumber);
		return(sb.toString());
	}
	
	final int getMaxPageNumber() {
		return(maxPageNumber);
	}
	
	abstract ByteBuffer createBlankBuffer();
	
	final int getMinPageNumber() {
		return(minPageNumber);
	}
	
	final int getExtentMask() {
		return(extentMask);
	}
	
	final int getMaxExtentBits() {
		return(maxExtentBits);
	}
	
	final int getPageCount() {
		return(pageCount);
	}
	
	/**
	 * Returns the file of extent n (1-based).
	 */
	StorageFile2 getExtentFile(int n) {
        // n is 1-based; 0 or a value above the number of extent files throws
        // ArrayIndexOutOfBoundsException.
        return extentFiles[n-1];
    }
	
    /**
     * Returns the number of significant bits of i.
     */
	static int countBits(int i) {
		// Examples: 0 gives 0, 1 gives 1, 5 gives 3, 8 gives 4; any negative input gives 0.
		int bits = 0;
		while (i > 0) {
			bits++;
			i = i >> 1;
		}
		return(bits);
	}
	
	final int getStorageSpaceID() {
		return(storageSpaceID);
	}
	
	final StorageSpaceType getType() {
		return(type);
	}
	
	abstract void reportProgress(JProgressBar progressBar);
	
	/**
	 * @throws IllegalArgumentException if high is smaller than low
	 */
	final void setPageRange(int low, int high) {
        // Equal bounds are accepted; only high below low is rejected.
        if(high < low) {
            throw(new IllegalArgumentException(Integer.toString(low) + '>' + Integer.toString(high)));
        }
        minPageNumber = low;
        maxPageNumber = high;
	}
	
	/**
	 * Returns a non-null instance
	 */
	@Override
	public final String toString() {
		return(new StringBuilder("Storage space ").append(storageSpaceID).append(" of ").append(storageFile).toString());
	}
}
