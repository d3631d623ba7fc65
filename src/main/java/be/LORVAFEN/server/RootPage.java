package be.LORVAFEN.server;

import be.LORVAFEN.util.MyFixedLengthFormatter;

import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Set;

/**
 * Page implementation for the first page of a BTreeIndex, holding the page
 * number of the root node.
 */
final class RootPage extends CachedBufferPage {
	
	/**
	 * Stays -1 until parseBuffer reads the buffer.
	 */
	private int rootNumber= -1;
	
	/**
	 * Constructs new RootPage.
	 */
	RootPage(BTreeIndex storageSpace, PageId pageId) {
		super(storageSpace, pageId);
		// Reading at construction validates the type key and passes the root number on to the
		// index.
		parseBuffer(null);
	} // RootPage
	
	/**
	 * Constructs new RootPage.
	 */
	RootPage(int pageSize, int typeKey) {
		// Layout: the type key is at offset 0 and the root number at offset 4, where -1 means no
		// root node.
		super(pageSize);
		ByteBuffer b= getPageBuffer((Transaction) null);
		b.rewind();
		b.putInt(typeKey);
		b.putInt(-1);
	} // RootPage
	
	/**
	 * Sets the root number for this page.<br>
	 *
	 * It also forwards the root number to the BTreeIndex.
	 * @param newNumber
	 */
	private void setRootNumber(int newNumber) {
		rootNumber= newNumber;
		((BTreeIndex) getStorageSpace()).setRootPageNumber(rootNumber);
	} // setRootNumber
	
	// Overriding superclass methods.
	
	@Override
	Collection selectRecordIds(long cost, Transaction context) {
		// The root page holds no records, so it never yields record ids or records.
		return new LinkedList();
	} // selectRecordIds
	
	@Override
	Collection findRecords(long cost,
		Transaction context) {
		return new LinkedList();
	} // findRecords
	
	@Override
	LinkedList scanRecords(long cost,
		LinkedHashMap recordsetKey, KeyValueExtractor keyMatcher,
		Transaction context) {
		return new LinkedList();
	} // scanRecords
	
	@Override
	void collectMatches(DistributionCollector collector,
		PagedRelvarStore rvf, Set targetAttrs, Transaction context) {
	} // collectMatches
	
	@Override
	void applyChanges() {
		// Reread the root number from the page buffer.
		parseBuffer(null);
	} // applyChanges
	
	RootPage copyWithSize(int pageSize, Transaction context) {
		ByteBuffer b= getPageBuffer(context);
		b.rewind();
		int recordTypeKey= b.getInt();
		int rn= b.getInt();
		RootPage page= new RootPage(pageSize, recordTypeKey);
		b= page.getPageBuffer(context);
		b.position(4).putInt(rn);
		return page;
	} // copyWithSize
	
	@Override
	void releaseBuffer() {
	} // releaseBuffer
	
	/**
	 * Prints the root page number if details is set.
	 */
	@Override
	@Deprecated
	void dump(boolean details, PrintStream out, Transaction context) {
		if (details) {
			out.println("Root page number "
				+ MyFixedLengthFormatter.prependZeroes(5,
				Integer.toString(rootNumber)));
		}
	} // dump
	
	@Override
	CachedBufferPage createChildPage(Transaction context) {
		return copyWithSize(getPageBuffer(context).limit(), context);
	} // createChildPage
	
	// Implementing abstract superclass methods.
	
	@Override
	ByteBuffer loadPageBuffer(Transaction context) {
		// This page is only built from an existing buffer.
		throw new UnsupportedOperationException();
	} // loadPageBuffer
	
	int getRootNumber() {
		return rootNumber;
	} // getRootNumber
	
	@Override
	void parseBuffer(Transaction context) {
		ByteBuffer b= getPageBuffer(context);
		b.rewind();
		int recordTypeKey= b.getInt();
		// A foreign page type fails with error 180, reporting the found and expected keys.
		if (! isCompatible(recordTypeKey, 2893304)) {
			throw new DbmsRuntimeException(180L, new String[] {
				Integer.toString(getRelativePageNumber()),
				Integer.toString(getStorageSpace().getStorageSpaceID()),
				getStorageSpace().getStorageFile().getFileName().getString(),
				formatAddress(recordTypeKey),
				formatAddress(2893304)});
		}
		int rn= b.getInt();
		setRootNumber(rn);
	} // parseBuffer
	
	@Override
	boolean isCacheable() {
		return true;
	} // isCacheable
	
	/**
	 * Compares and sets the root number for this page.<br>
	 *
	 * @param oldNumber
	 * @param newNumber
	 */
	void setRootNumberChecked(int oldNumber, int newNumber,
	Transaction context) {
		// Compare-and-set: if the root number has changed meanwhile, the call fails with error 176
		// instead of overwriting it.
		if (rootNumber == oldNumber) {
			writeRootNumber(newNumber, context);
		} else {
			throw new DbmsRuntimeException(176L, new String[] {
				Integer.toString(oldNumber),
				Integer.toString(getStorageSpace().getStorageSpaceID()),
				getStorageSpace().getStorageFile().getFileName().getString()});
		}
	} // setRootNumberChecked
	
	/**
	 * Writes the root number at offset 4 of the page buffer.
	 */
	void writeRootNumber(int rn, Transaction context) {
		// The snapshot is taken before the buffer is changed.
		snapshotBuffer(context);
		ByteBuffer pb= getPageBuffer(context);
		pb.position(4);
		pb.putInt(rn);
		// Keeps this page and the index in step with the buffer.
		setRootNumber(rn);
	} // writeRootNumber
	
} // RootPage
