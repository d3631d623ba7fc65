package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.NotFoundException;
import be.LORVAFEN.util.SnapShotIsolationMode;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.TreeMap;

import javax.swing.JProgressBar;

/**
 * A clustered storage space organized as a tree over its key attributes.<br>
 *
 * Page 0 is the root page, which holds the page number of the root node. All
 * other pages are located by their page number and extent.
 */
final class BTreeIndex extends PagedScanOperation {
	
	/**
	 * The runs of free pages, keyed by the last page number of the run.<br>
	 *
	 * The free runs are collected when the index is read, and free pages are
	 * taken from them.
	 */
	private TreeMap freeRuns= new TreeMap();

	/**
	 * The internal page number where the root node of this table can be
	 * found. Negative as long as the root page holds no root number.
	 */
	private int rootPageNumber;
	
	/**
	 * The ordering of the keys in this tree.
	 */
	private TupleOrdering keyOrdering;
		
	/**
	 * Constructs new BTreeIndex.<br>
	 *
	 * The free runs are collected by examining all pages of the index.
	 */
	BTreeIndex(StorageFile storageFile, int storageSpaceId, int pageCount,
		int minPageNumber, int maxPageNumber, int maxExtentBits, LinkedHashMap keysAndOrderings) {
		// The two derived values are 5% and 25% of the page count, but never below 1. For example,
		// 40 pages give 2 and 10, and 10 pages give 1 and 2.
		super(storageFile, storageSpaceId, StorageSpaceType.CLUSTERED, pageCount,
			Math.max(1, pageCount * 5 / 100), Math.max(1, pageCount * 25 / 100), maxExtentBits);
		// The page range must be set before the root page is read below.
		setPageRange(minPageNumber, maxPageNumber);
		this.keyOrdering= new TupleOrdering(keysAndOrderings);
		// Read the root page, which passes its root number on to this index.
		new RootPage(this, new PageId(this, 0, minPageNumber));
		// Find the free runs by examining all pages.
		int extentBits= getMaxExtentBits();
		int maxExtentRelativePageNumber = 0;
		// Zero extent bits leave only extent 0. Otherwise 3 bits give relative extents 0 to 7.
		if (extentBits > 0) {
			maxExtentRelativePageNumber = (1 << extentBits) - 1;
		}
		// Upper bound for the page index.
		int t= pageCount * (maxExtentRelativePageNumber + 1);
		// Scanning starts at page 2 because page 0 is the root page and page 1 becomes the first
		// root node. t counts pages over all extents, e.g. 100 pages per extent and 2 bits give
		// 100 * 4 = 400.
		int i= 2;
		int j= 0;
		int lastExtentNumber= 0;
		int lastFileIndex= 0;
		boolean lastFileExists= true;
		int last= 1;
		Transaction context= new SessionImpl(getClass().getName(), SnapShotIsolationMode.OFF);
		try {
			while (i < t) {
				// With 100 pages per extent, page index 250 lies in extent 2 at relative page 50.
				int currentExtentNumber= i / pageCount;
				// The file index and its existence are only recomputed when the extent or file
				// index changes, so each file is checked once per run of pages.
				int fileIndex= (currentExtentNumber == lastExtentNumber) ?
					lastFileIndex : countBits(currentExtentNumber);
				boolean fileExists= (fileIndex == lastFileIndex) ?
					lastFileExists : getExtentFile(fileIndex).exists();
				// Extent 0 lives in the storage space itself; for later extents, the first missing
				// file ends the scan.
				if (currentExtentNumber != 0 && ! fileExists) {
					// Done.
					i= t;
					continue;
				}
				PageId pageId= new PageId(this, currentExtentNumber, minPageNumber + i % pageCount);
				ByteBuffer b;
				try {
					if (currentExtentNumber == 0) {
						b= getStorageFile().readPage(minPageNumber
							+ i % pageCount);
					} else {
						b= getExtentFile(fileIndex).readExistingPage(pageId);
					}
				} catch (NotFoundException e) {
					throw new InternalErrorException(e);
				}
				// Empty pages lengthen the current run, and j counts them.
				if (ClusteredRecordPage.isEmpty(b)) {
					// No data yet.
					j++;
				} else {
					// A used page closes the run of j empty pages before it, keyed by its last
					// page. For example, pages 5-7 empty and page 8 used give key 7 with 3 pages.
					if (j > 0) {
						freeRuns.put(
							new Integer(i - 1),
							new IntRange(i - 1, j));
						j= 0;
					}
					last= i;
				}
				context.commit((JProgressBar) null);
				i++;
				lastExtentNumber= currentExtentNumber;
				lastFileIndex= fileIndex;
				lastFileExists= fileExists;
			}
		} finally {
			// Thread resources are released even when a read fails.
			context.commit((JProgressBar) null);
			ServerEngine.transactionEnded();
		}
		// Both loop exits leave i equal to t, so the trailing run is keyed t-1. It covers every
		// page after the last used one, including those of extents whose files do not exist. With
		// no used page (last 1), t=400 gives 398 pages, from 2 to 399.
		if (j > 0) {
			freeRuns.put(
				new Integer(i - 1),
				new IntRange(
					i - 1,
					t - 1 - last));
			j= 0;
		}
	} // BTreeIndex
	
	/**
	 * Constructs new BTreeIndex without examining its pages.
	 */
	BTreeIndex(StorageFile storageFile, int storageSpaceId, int pageCount,
		int maxExtentBits, LinkedHashMap keysAndOrderings) {
		// Unlike the other constructor, this one reads no pages, sets no page range and leaves the
		// free runs empty.
		super(storageFile, storageSpaceId, StorageSpaceType.CLUSTERED, pageCount,
			Math.max(1, pageCount * 5 / 100), Math.max(1, pageCount * 25 / 100), maxExtentBits);
		this.keyOrdering= new TupleOrdering(keysAndOrderings);
	} // BTreeIndex
	
	// Overriding superclass methods.
	
	/**
	 * Inserts a tuple. When the root page holds no root number yet, page 1
	 * becomes the root node.
	 */
	@Override
	IndexedRecordTuple insertRecord(ClientSession session, ValueBlob tuple) {
		RootPage rootPage= (RootPage) createPageAccess(new IntKey(0), 0, session,
			session.getLockMode());
		ClusteredRecordPage rootNode;
		// On the first insert, the root number 1 is written under an exclusive lock before page 1
		// is initialized as the root node.
		if (rootPageNumber < 0) {
			RootPage exclusiveRootPage= (RootPage) createPageAccess(new IntKey(0), 0, (Transaction) session,
				LockMode.EXCLUSIVE_MODE);
			if (rootPageNumber < 0) {
				exclusiveRootPage.writeRootNumber(1, session);
				rootPageNumber= 1;
				rootNode= getPage(rootPageNumber, session, LockMode.EXCLUSIVE_MODE);
				rootNode.reset(session);
			} else {
				rootNode= getPage(rootPageNumber, session, session.getLockMode());
			}
		} else {
			rootNode= getPage(rootPageNumber, session, session.getLockMode());
		}
		ClusteredRecordPage leafPage;
		try {
			leafPage= rootNode.findLeafForRecord(tuple, session);
		} catch (WaitResultException e) {
			leafPage= (ClusteredRecordPage) e.getResult();
		}
		// The leaf must be prepared before the record is inserted.
		leafPage.acquireExclusiveLock(session);
		leafPage.snapshotBuffer(session);
		return leafPage.insertRecord(session, tuple, true);
	} // insertRecord

	/**
	 * Collects the matches for recordsetKey, starting at the leaf page that
	 * holds the key and continuing with the following pages.<br>
	 *
	 * @param recordsetKey
	 */
	@Override
	LinkedList scanIndexPage(
		Transaction context,
		PagedRelvarStore rvf,
		LinkedHashMap recordsetKey) {
		LinkedList recordSetKeys;
		// Without a root node nothing can match.
		if (rootPageNumber < 0) return new LinkedList();
		ClusteredRecordPage leafPage= getPage(rootPageNumber, context, context.getLockMode());
		try {
			// Initialize this to get all matching recordSetKeys.
			leafPage= leafPage.findLeafForKey(recordsetKey,
				context, recordsetKey.size());
		} catch (SessionAbortException e) {
			// Pretend we had no records.
			return new LinkedList();
		}
		boolean continueScan;
		recordSetKeys= new LinkedList();
		do {
			// Continue with the next page as long as the current page
			// covers the keys we want.
			try {
				// Matches are collected before coversKeys decides whether the next page can still
				// hold matching keys.
				recordSetKeys.addAll(leafPage.scanRecords(rvf.getTypeId(),
					recordsetKey, getKeyOrdering(), context));
				continueScan= leafPage.coversKeys(recordsetKey, context);
				leafPage= leafPage.getNextPage(context, context.getLockMode());
			} catch (LockConflictException e) {
				continueScan= false;
			}
		} while (continueScan);
		return recordSetKeys;
	} // scanIndexPage

	@Override
	void writePageBuffer(StorageFile storageFile, TupleBuffer crt,
		Transaction context) {
		// Only a fresh, unexamined index is appended here, sized from the counts in crt.
		int pageCount= DbmsIntImplementation.getJavaInt(crt.valueBuffer(PAGE_COUNT_IDENTIFIER));
		int extentsCount= DbmsIntImplementation.getJavaInt(crt.valueBuffer(EXTENT_COUNT_IDENTIFIER));
		storageFile.appendRecord(new BTreeIndex(storageFile, getStorageSpaceID(),
			pageCount, extentsCount, keyOrdering.getOrderingMap()), null);
	} // writePageBuffer
	
	/*
	 * Copies the root page, the other pages of the first extent and the pages
	 * of all existing further extents to storageFile. The pages are resized to
	 * the page size of storageFile unless oldPageSize equals newPageSize.
	 */
	@Override
	void writePageRange(StorageFile storageFile, int oldPageSize, int newPageSize,
		Transaction context) {
		// The copy gets the same page count and maximum extent bits.
		int pageCount= getPageCount();
		BTreeIndex index= new BTreeIndex(storageFile, getStorageSpaceID(),
			pageCount, getMaxExtentBits(), keyOrdering.getOrderingMap());
		storageFile.appendRecord(index, null);
		int min= getMinPageNumber();
		int minI= index.getMinPageNumber();
		// Must copy the root page and the rest of the first extent as well.
		RootPage rootPage= (RootPage) openPageCursor(new PageId(this, 0, min),
			context, false);
		// Pages are copied unchanged only when oldPageSize equals newPageSize; otherwise they
		// are resized to the target page size.
		storageFile.writePage(((oldPageSize == newPageSize) ? rootPage :
			rootPage.copyWithSize(storageFile.getPageSize(), context))
			.getPageBuffer(context), minI);
		for (int i= 1;
		i < pageCount;
		i++) {
			ClusteredRecordPage recordPage= (ClusteredRecordPage)
				openPageCursor(new PageId(this, 0, min + i), context, false);
			storageFile.writePage(((oldPageSize == newPageSize) ?
				recordPage :
				recordPage.copyToPage(storageFile.getPageSize(), context)).getPageBuffer(context),
				minI + i);
		}
		// Now copy the pages of the other extents, page by page.
		for (int i2= 1, j2= getExtentMask();
		i2 <= j2;
		i2++) {
			// The extent file is chosen by countBits of the extent number, the same as in
			// openPageCursor.
			int li= countBits(i2);
			StorageFile2 recordTableIndex= getExtentFile(li);
			StorageFile2 index2= index.getExtentFile(li);
			// The first missing extent file ends the copy, because setting i2 to j2 stops the
			// loop.
			if (! recordTableIndex.exists()) {
				i2= j2;
				continue;
			}
			for (int i3= 0;
			i3 < pageCount;
			i3++) {
				PageId pageId= new PageId(index, i2, minI + i3);
				ClusteredRecordPage recordPage= (ClusteredRecordPage) openPageCursor(
					new PageId(this, i2, min + i3), context, false);
				// Opening the target cursor with lock true makes sure its extent file is open
				// before the write.
				index.openPageCursor(pageId, context, true);
				index2.writePage(((oldPageSize == newPageSize) ?
					recordPage :
					recordPage.copyToPage(storageFile.getPageSize(), context)).getPageBuffer(context),
					pageId);
			}
			// Each extent file is forced out once all its pages have been written.
			index2.forceWrite();
		}
	} // writePageRange
	
	@Override
	void writeWithFilter(StorageFile storageFile, Waiter filter,
		TupleBuffer crt, Transaction context) {
		storageFile.appendRecord(new BTreeIndex(storageFile, getStorageSpaceID(),
			DbmsIntImplementation.getJavaInt(crt.valueBuffer(PAGE_COUNT_IDENTIFIER)),
			DbmsIntImplementation.getJavaInt(crt.valueBuffer(EXTENT_COUNT_IDENTIFIER)),
			keyOrdering.getOrderingMap()), null);
	} // writeWithFilter
	
	@Override
	CachedBufferPage openPageCursor(PageId pageId, Transaction context, boolean lock) {
		int extentNumber= pageId.getExtentMask();
		if (extentNumber == 0) {
			// Only relative page 0 of extent 0 is the root page; every other page is a record
			// page.
			if (pageId.getRelativePageNumber() == 0) {
				return new RootPage(this, pageId);
			} else {
				return new ClusteredRecordPage(this, pageId, context);
			}
		} else {
			if (lock) {
				int fi= countBits(extentNumber);
				StorageFile2 indexFile= getExtentFile(fi);
				indexFile.ensureOpen(context);
			}
			return new ClusteredRecordPage(this, pageId, context);
		}
	} // openPageCursor
	
	@Override
	void evictPages(ClientSession session, long recordTypeId) {
		int pageCount = getPageCount();
		// Relative page 0 is skipped in extent 0, which keeps the root page out of
		// the record-page cast. Extents past the first missing file are not visited.
		for (int i= 0;
		i <= getExtentMask()
		&& (i == 0 || getExtentFile(countBits(i)).exists());
		i++) {
			for (int j= (i == 0) ? 1 : 0;
			j < pageCount;
			j++) {
				ClusteredRecordPage page= (ClusteredRecordPage)
					createPageAccess(new IntKey(j), i, (Transaction) session,
					LockMode.EXCLUSIVE_MODE);
				page.removeRecordsOfType(recordTypeId, session);
			}
		}
	} // evictPages
	
	/**
	 * Takes a free page from the first free run. Throws when there are no
	 * free runs left.<br>
	 *
	 * This method is synchronized.<br>
	 *
	 * @return The free page.
	 */
	ClusteredRecordPage takeFreePage(Transaction context) {
		int newPageNumber;
		// Only the run bookkeeping is synchronized; the page itself is fetched outside the lock.
		synchronized (this) {
			if (freeRuns.size() < 1) {
				throw new DbmsRuntimeException(269L, new String[] {
					Integer.toString(getStorageSpaceID()),
					getStorageFile().getFileName().getString()});
			} else {
				Integer firstFreeRunStart= (Integer) freeRuns.firstKey();
				IntRange firstFreeRun= (IntRange) freeRuns.get(firstFreeRunStart);
				// A run is keyed by its last page, so it is removed once that page has been handed
				// out.
				newPageNumber= firstFreeRun.nextOffset();
				if (newPageNumber == firstFreeRunStart.intValue()) {
					freeRuns.remove(firstFreeRunStart);
				}
			}
		}
		return getPage(newPageNumber, context, LockMode.EXCLUSIVE_MODE);
	} // takeFreePage
	
	/*
	 * The number of existing extents plus the binary logarithm of the page
	 * count, plus one.
	 */
	@Override
	int getLevelCount() {
		// For example, 2 extents and 100 pages give 2 + 6 + 1 = 9, because the logarithm is
		// truncated.
		return getExistingExtents() + (int) (Math.log(getPageCount()) / Math.log(2)) + 1;
	}
	
	/**
	 * Returns the ordering of the keys in this tree.
	 */
	TupleOrdering getKeyOrdering() {
		return keyOrdering;
	}
	
	// Implementing abstract superclass methods.
	
	@Override
	KeyValueExtractor createMatcher(PagedRelvarStore rvf, LinkedHashSet targetAttributes) {
		// The key ordering serves as the extractor whatever the arguments are.
		return keyOrdering;
	}
	
	@Override
	ByteBuffer createBlankBuffer() {
		return new ClusteredRecordPage(getStorageFile().getPageSize(),
			ClusteredRecordPage.MAGIC).getPageBuffer((Transaction) null);
	}
	
	/**
	 * Page numbers run across extents. With 100 pages per extent, pn 250 becomes relative page 50
	 * of extent 2.
	 */
	ClusteredRecordPage getPage(int pn, Transaction context, LockMode mode) {
		return (ClusteredRecordPage) createPageAccess(
			new IntKey(pn % getPageCount()), pn / getPageCount(), context, mode);
	} // getPage
	
	@Override
	void reportProgress(JProgressBar pb) {
		StorageFile storageSpace= getStorageFile();
		int min= getMinPageNumber();
		int max= getMaxPageNumber();
		RootPage p= new RootPage(storageSpace.getPageSize(), 2893304);
		ByteBuffer buf;
		// The root page is written with root number -1, meaning no root node yet. Every other page
		// is blanked, and the progress bar moves once per page.
		storageSpace.writePage(p.getPageBuffer((Transaction) null), min);
		min++;
		buf= createBlankBuffer();
		while (min <= max) {
			storageSpace.writePage(buf, min++);
			if (pb != null) {
				pb.getModel().setValue(1 + pb.getModel().getValue());
			}
		}
		// Create free runs for the entire index
		int extentMask= getExtentMask();
		// Pages 0 and 1 are kept back, so a single run covers the rest. For example, 50 pages and
		// mask 1 give 100 pages, a run keyed 99 holding 98 pages.
		if (getPageCount() > 2
		|| extentMask > 0) {
			int fp, fl;
			fl= getPageCount() * (extentMask + 1);
			fp= fl - 2;
			fl= fl - 1;
			freeRuns.put(new Integer(fl), new IntRange(fl, fp));
		}
	} // reportProgress
	
	@Override
	void removeRecord(ClientSession session, IndexedRecordTuple record) {
		// Deleting needs an existing root node.
		if (rootPageNumber < 0) throw new InternalErrorException();
		ClusteredRecordPage recordPage= (ClusteredRecordPage) createPageAccess(
			new IntKey(record.getPageId().getRelativePageNumber()), record.getPageId().getExtentMask(),
			(Transaction) session, LockMode.EXCLUSIVE_MODE);
		recordPage.removeRecord(session, record, true);
	} // removeRecord
	
	@Override
	void replaceRecord(ClientSession session, IndexedRecordTuple record, ValueBlob replacement) {
		ClusteredRecordPage recordPage= (ClusteredRecordPage) createPageAccess(
			new IntKey(record.getPageId().getRelativePageNumber()), record.getPageId().getExtentMask(),
			(Transaction) session, LockMode.EXCLUSIVE_MODE);
		recordPage.replaceRecord(session, record, replacement);
	} // replaceRecord
	
	/**
	 * Called by RootPage whenever its root number is read or written.
	 */
	void setRootPageNumber(int rootPageNumber) {
		this.rootPageNumber= rootPageNumber;
	} // setRootPageNumber
	
} // BTreeIndex
