/*
 * Holds a page file's header and its table of storage spaces in a byte buffer, with an in-memory
 * map of the spaces keyed by id. The layout is a 16-byte header of four ints (magic, first page,
 * entry count, record count), followed by 20-byte entries of five ints: id, type code, page count,
 * minimum page and maximum page. One constructor decodes an existing buffer and the other writes a
 * fresh header. addEntry and setFreeIndex keep the buffer and the header in step.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/** Represents the contents of a 'page-file'. */
final class PageFileBuffer implements Iterable {

	PageFileBuffer(StorageFile storageFile, ByteBuffer byteBuffer, Map tupleBuffers, Map hashedTupleBuffers, Map indexedTupleBuffers, Transaction transaction) {
		this.byteBuffer = byteBuffer;
		byteBuffer.rewind();
		int magic = byteBuffer.getInt();
		int firstPage = byteBuffer.getInt();
		int entryCount = byteBuffer.getInt();
		int recordCount = byteBuffer.getInt();
		header = new FileHeader(magic, firstPage, entryCount, recordCount, storageFile.getFileName().getString());
		for (int i = 1; i <= header.recordCount; ++i) {
			int storageSpaceId = byteBuffer.getInt();
			int typeCode = byteBuffer.getInt();
			Integer integer = new Integer(storageSpaceId);
			// Each listed id must have a tuple buffer here. It is removed from the map, so the
			// maps passed in are consumed, and the extents count comes from that tuple rather than
			// from the file.
			TupleBuffer tupleBuffer = (TupleBuffer) tupleBuffers.remove(integer);
			int extentsCount = DbmsIntImplementation.getJavaInt(tupleBuffer.valueBuffer(NAMES$ATTRIBUTENAMES.EXTENTSCOUNT_I));
			int pageCount = byteBuffer.getInt();
			int minPage = byteBuffer.getInt();
			int maxPage = byteBuffer.getInt();
			// Only the low byte of the type code selects the space type, and addEntry stores the
			// max extent bits above it. Hashed spaces take their tuple buffer from the hashed map;
			// every other type takes it from the indexed map.
			StorageSpaceType storageSpaceType = StorageSpaceType.fromIndex(typeCode & 0xFF);
			PagedStorageSpace pagedStorageSpace = storageSpaceType.createStorageSpace(storageFile, storageSpaceId, pageCount, minPage, maxPage, extentsCount, (storageSpaceType == StorageSpaceType.HASHED ? (TupleBuffer) hashedTupleBuffers.remove(integer) : (TupleBuffer) indexedTupleBuffers.remove(integer)), transaction);
			entries.put(integer, pagedStorageSpace);
		}
	}

	PageFileBuffer(int size) {
		byteBuffer = ByteBuffer.allocate(size);
		header = new FileHeader(size);
		byteBuffer.rewind();
		byteBuffer.putInt(header.magic);
		byteBuffer.putInt(header.firstPage);
		byteBuffer.putInt(header.entryCount);
		byteBuffer.putInt(header.recordCount);
	}

	void addEntry(PagedStorageSpace entry) {
		entries.put(new Integer(entry.getStorageSpaceID()), entry);
		header.recordCount++;
		byteBuffer.position(0);
		// Offset 12 holds the record count. A new entry goes to 16 + 20 * (entries - 1), so the
		// third entry starts at byte 56.
		byteBuffer.putInt(12, header.recordCount);
		byteBuffer.position(headerSize + entrySize * (entries.size() - 1));
		byteBuffer.putInt(entry.getStorageSpaceID());
		byteBuffer.putInt((entry.getType().getType() & 0xFF) | (entry.getMaxExtentBits() << 8));
		byteBuffer.putInt(entry.getPageCount());
		byteBuffer.putInt(entry.getMinPageNumber());
		byteBuffer.putInt(entry.getMaxPageNumber());
	}

	void flushEntries() {
		Iterator iterator = entries.values().iterator();
		while (iterator.hasNext()) {
			PagedStorageSpace entry = (PagedStorageSpace) iterator.next();
			entry.closeExtents();
		}
	}

	ByteBuffer getByteBuffer() {
		return byteBuffer;
	}

	int getMaxLastPage() {
		synchronized (entries) {
			// An empty page file yields Integer.MIN_VALUE here and Integer.MAX_VALUE from
			// getMinFirstPage.
			int max = Integer.MIN_VALUE;
			Iterator iterator = entries.values().iterator();
			while (iterator.hasNext()) {
				PagedStorageSpace entry = (PagedStorageSpace) iterator.next();
				if (entry.getMaxPageNumber() > max)
					max = entry.getMaxPageNumber();
			}
			return max;
		}
	}

	int getMinFirstPage() {
		synchronized (entries) {
			int min = Integer.MAX_VALUE;
			Iterator iterator = entries.values().iterator();
			while (iterator.hasNext()) {
				PagedStorageSpace entry = (PagedStorageSpace) iterator.next();
				if (entry.getMinPageNumber() < min)
					min = entry.getMinPageNumber();
			}
			return min;
		}
	}

	PagedStorageSpace getEntry(int theKey) {
		return (PagedStorageSpace) entries.get(new Integer(theKey));
	}

	FileHeader getHeader() {
		return header;
	}

	/**
	 * Full once the record count reaches the entry count held in the header.
	 */
	boolean isFull() {
		if (getHeader().recordCount == getHeader().entryCount)
			return true;
		else
			return false;
	}

	void setFreeIndex(int firstPage) {
		header.firstPage = firstPage;
		// The first-page field sits at byte 4 of the header.
		byteBuffer.putInt(4, firstPage);
	}

	/** Returns iterator over the storage-spaces in this page-file. */
	public Iterator iterator() {
		// Yields spaces in ascending id order, since entries is a TreeMap.
		return entries.values().iterator();
	}

	private ByteBuffer byteBuffer;

	/** Header. */
	private FileHeader header;

	/** Maps storage-space ids onto their information. */
	private TreeMap entries = new TreeMap();

	private final static int headerSize = 16;
	private final static int entrySize = 20;

}
