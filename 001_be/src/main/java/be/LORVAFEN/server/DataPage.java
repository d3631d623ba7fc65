package be.LORVAFEN.server;

import be.LORVAFEN.util.FixedLengthFormatter;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.IntersectableTreeMap;
import be.LORVAFEN.util.MyMessageFormat;

import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.SortedMap;
import java.util.logging.Level;

/**
 * A page holding records: a 24-byte header, a fixed area of gap entries, a slot table growing
 * upward from slotsStart, and record values growing downward from the page end.
 */
final class DataPage extends ConcreteSpaceContext implements SpaceContext {
	/**
	 * removeRecord writes this into all four key longs of a slot; readPage and compress test the
	 * relvar id, insertRecord the type id, dump all four.
	 */
	private final static int INVALID_SLOT = -1;				// used to indicate that a certain slot is erased
	/**
	 * Four longs (type id, record id, relvar id, tuple id), then the int value offset at byte 32
	 * and the int value length at byte 36.
	 */
	static final int SLOT_SIZE = 40;						// size of a slot entry
	/**
	 * An int offset followed by an int length.
	 */
	static final int GAP_ENTRY_SIZE = 8;					// size of a free space gap entry
	/**
	 * Header ints at offsets 0, 4, 8, 12, 16 and 20: version, maximum gaps, compression threshold,
	 * slot count, erased slots, gap count.
	 */
	static final int HEADER_SIZE = 24;  					// size of the header of the page

	/**
	 * Not stored in the header; readPage recomputes it as the lowest live value offset, or the
	 * page capacity when there is none.
	 */
	private int dataStart;									// first data position used on the page (in bytes)
	private int slotCount;									// number of slots
	private int erasedSlots;								// number of slots that are not used
	private int maximumGaps;								// number of gap entries that can be kept on the page
	private int gapCompressionThreshold;					// total gap size above which compression should be considered
	private FreeSpaceMap freeSpaces;						// in-memory map of unused space gaps
	private IntersectableTreeMap records = new IntersectableTreeMap();
	/**
	 * Equal to HEADER_SIZE + maximumGaps * GAP_ENTRY_SIZE, so the slot table begins right after
	 * the gap entries.
	 */
	int slotsStart;

	/**
	 * Bytes left for slots and values. Example: page size 4096 and 10 gaps give 4096 - 24 - 80 =
	 * 3992.
	 */
	static int usableSpace(int pageSize, int maxGaps) { return pageSize - HEADER_SIZE - (maxGaps
			*  GAP_ENTRY_SIZE); }

	/**
	 * Formats an empty page. dataStart starts at the page end, where the first insert takes the
	 * empty-page branch and places its value.
	 */
	DataPage(int relativePageNumber, int maxGaps, int compressThreshold, int space_version) {
		super(relativePageNumber);

		ByteBuffer buffer = getBuffer();
		buffer.rewind();
		buffer.putInt(space_version);
		setMaximumGaps(maxGaps);
		setGapCompressionThreshold(compressThreshold);
		setSlotCount(0);
		setErasedSlots(0);
		freeSpaces = new FreeSpaceMap();
		saveGaps();
		slotsStart = HEADER_SIZE + maxGaps * GAP_ENTRY_SIZE;
		dataStart = buffer.capacity();
	}

	/**
	 * Wraps an existing page image and rebuilds the in-memory state from it.
	 */
	DataPage(IndexedStorageSpace storageSpace, ByteBuffer page, PageId pageId) {
		super(storageSpace, page, pageId);
		readPage();
	}

	/**
	 * Used only by copyAsPage on a freshly built page, so there are no erased slots or gaps and
	 * values are packed downward from the end. Throws NoSuchTupleException when the record does
	 * not fit.
	 */
	private void appendRecord(Record r) throws NoSuchTupleException {
		ByteBuffer sourceValue = r.getContents();
		int valueSize = sourceValue.limit();

		// get a buffer view of the page
		ByteBuffer page = getBuffer();

		// find space for the value, and prepare the new slot boundaries and offsets
		int freeSpace;
		int spaceAvail;
		int valueOffset;
		int spaceNeeded = SLOT_SIZE + valueSize;

		// no page lock is taken here; appendRecord() is only used when copying a page
		int newSlotOffset = slotsStart + (slotCount + erasedSlots) * SLOT_SIZE;

		// An empty page puts the value at the very end. Example: capacity 4096 and a 100-byte
		// value give offset 3996.
		if ((slotCount + erasedSlots) == 0) {
			freeSpace = page.capacity();
			valueOffset = freeSpace - valueSize;
		} else {
			freeSpace = dataStart;
			valueOffset = freeSpace - valueSize;
		}

		// The room between the end of the slot table and the data must hold the new slot plus the
		// value, or the two would overlap.
		spaceAvail = freeSpace - newSlotOffset;

		if (spaceAvail < spaceNeeded) {
			throw new NoSuchTupleException();
		}

		// obtain the exclusive write lock
		synchronized(records) {
			// erasedSlots stays 0 on a page only filled through this method, so the slot position
			// used below equals newSlotOffset.
			IndexKey value = r.getRecordId();

			records.put(value, r);

			// copy the header information of the new slot into the page
			// go to the proper slot boundaries
			page.position(slotsStart + slotCount * SLOT_SIZE);

			// append the header
			page.putLong(value.getTypeId());
			page.putLong(value.getRecordId());
			page.putLong(value.getTuple().getRelvarId());
			page.putLong(value.getTuple().getTupleId());
			page.putInt(valueOffset);				// update the slot with the location of the value
			page.putInt(valueSize);					// update the slot with the size of the value

			sourceValue.rewind();
			page.position(valueOffset);
			page.put(sourceValue);

			setSlotCount(slotCount + 1);
			// Values are laid downward, so each new value becomes the lowest data offset.
			dataStart = valueOffset;
		}
	}

	/**
	 * Writes all gap bookkeeping elements to page.
	 */
	private void saveGaps() {
		// Entries are written from offset 24 in map order; more than maximumGaps of them would run
		// into the slot table at slotsStart.
		FreeSpaceMap freeSpaces = this.freeSpaces;
		ByteBuffer buffer = getBuffer();
		int gapCount = freeSpaces.size();

		// record the number of gap entries
		buffer.position(20);
		buffer.putInt(gapCount);

		// record each of the gap coordinates as offset:length pairs
		Iterator gaps = freeSpaces.entrySet().iterator();

		while (gaps.hasNext()) {
			Map.Entry gap = (Map.Entry) gaps.next();
			buffer.putInt(((Integer) gap.getKey()).intValue());
			buffer.putInt(((Integer) gap.getValue()).intValue());
		}
	}

	/**
	 * Updates count of erased records in page.
	 *
	 * @param erasedSlots The number of erased slots to write to the page.
	 */
	private void setErasedSlots(int erasedSlots) {
		this.erasedSlots = erasedSlots;
		ByteBuffer buffer = getBuffer();
		buffer.position(16);
		buffer.putInt(erasedSlots);
	}

	/**
	 * Updates page information about the total gap size above which
	 * gaps should be compressed.
	 */
	private void setGapCompressionThreshold(int compressionThreshold) {
		this.gapCompressionThreshold = compressionThreshold;
		ByteBuffer buffer = getBuffer();
		buffer.position(8);
		buffer.putInt(compressionThreshold);
	}

	/**
	 * Updates page information about the number of gaps
	 * that can be maintained inside a page.
	 */
	private void setMaximumGaps(int maximumFreeGapEntries) {
		this.maximumGaps = maximumFreeGapEntries;
		ByteBuffer buffer = getBuffer();
		buffer.position(4);
		buffer.putInt(maximumFreeGapEntries);
	}

	/**
	 * Reads in the page header and any keys that are located on this data page.
	 */
	private void readPage() {

			synchronized(records) {
				records.clear();
				freeSpaces = new FreeSpaceMap();

				// load the header into the viewed portion of the space
				ByteBuffer buffer = getBuffer();

				// remember where data starts
				buffer.rewind();
				// Start at the page end and lower it to each live slot's offset below.
				dataStart = buffer.capacity();

				// read the format version stored at the start of the page and check it
				int checksum = buffer.getInt();

				// Error 166 when the stored version does not match the server's space version.
				if (lockPageCheck(checksum, ServerEngine.spaceVersion) == false) {
					throw new DbmsRuntimeException(166L, 
							new String[] {Integer.toString(getPageId().getPageNumber()), getOwner().getStorageDefinition().getName()});
				}
		
				// read the maximum gap entries that can be maintained on this page
				maximumGaps = buffer.getInt();

				// Must be derived from the stored gap limit before any slot is read.
				slotsStart = HEADER_SIZE + maximumGaps * GAP_ENTRY_SIZE;

				// read the current value for minimum gap size which triggers compression
				gapCompressionThreshold = buffer.getInt();

				// read the number of slots present on the page
				slotCount = buffer.getInt();

				// read the number of erased slots on the page
				erasedSlots = buffer.getInt();

				// read the number of free space gaps
				int gapCount = buffer.getInt();

				// Gap entries follow the header directly, as offset then length pairs.
				for (int i = 0; i < gapCount; i++) {
					// get the offset
					Integer offsetStuff = new Integer(buffer.getInt());

					// get the length
					Integer lengthOfGap = new Integer(buffer.getInt());

					freeSpaces.put(offsetStuff, lengthOfGap);
				}

				buffer.position(slotsStart);

				// retrieve the various keys
				int relativePageNumber = getRelativePage();

				// validate that the erased slots indicated in the header match the ones retrieved
				int testErased = 0;

				// Erased slots are interleaved with live ones, so the whole table of slotCount +
				// erasedSlots entries is scanned.
				for (int i = 0; i < slotCount + erasedSlots; i++) {
					buffer.position(slotsStart + i * SLOT_SIZE);

					// we have a slot
					long rectypeId = buffer.getLong();
					long recordId = buffer.getLong();
					long relvarId = buffer.getLong();
					long recordsId = buffer.getLong();
					int recordOffset = buffer.getInt();
					int length = buffer.getInt();

					if (relvarId != INVALID_SLOT) {
						// a slot in use
						Record r = new Record(
								new IndexKey(
										relativePageNumber, 
										getExtentIndex(),
										getOwner().getPageCount(), 
										rectypeId, 
										recordId, 
										new RelvarTupleId(relvarId, recordsId)),
										(ByteBuffer) ((ByteBuffer) buffer.position(recordOffset)).slice().limit(length));
										
										// Each record's contents is a slice of the page buffer,
										// not a copy, so any move of page bytes requires reading
										// the page again.
										records.put(r.getRecordId(), r);

										if (recordOffset < dataStart) {
											dataStart = recordOffset;
										}
					} else {
						testErased++;
					}
				}

				// Error 168 when the header's erased count disagrees with the slots actually
				// marked erased.
				if (testErased != erasedSlots) {
					throw new DbmsRuntimeException(168L,
							new String[] {Integer.toString(getRelativePage()),
							Integer.toString(getOwner().getStorageSpaceID()), 
							getOwner().getStorageDefinition().getName(), Integer.toString(testErased), 
							Integer.toString(erasedSlots)});
				}
			}
	}

	/**
	 * Updates a page with the total number of slots.
	 */
	private void setSlotCount(int slotCount) {
		this.slotCount = slotCount;
		ByteBuffer buffer = getBuffer();
		buffer.position(12);
		buffer.putInt(slotCount);
	}

/**
* Adds a record to the page. Cannot be a newer version of an existing key on the page.
*/
	void insertRecord(Transaction txn, Record r) throws NoSuchTupleException {

		// Space and duplicates are checked before any page byte is written, so a failure leaves
		// the page unchanged. Throws NoSuchTupleException when the record does not fit.
		ByteBuffer sourceValue = r.getContents();
		int valueSize = sourceValue.limit();

		// get a buffer view of the page
		ByteBuffer page = getBuffer();

		// find space for the value, and prepare the new slot boundaries and offsets
		int freeSpace;
		int spaceAvail;
		int valueOffset;
		// used to determine if the boundary of the slot will intersect with the data
		// based on the number of slots that would exist with this record written
		// and based on the starting position of a space gap
		int spaceNeeded = 0;
		boolean foundGapBySize = false;
		int targetSlot;

		// Without erased slots the table grows by one entry, costing SLOT_SIZE; reusing an erased
		// slot costs no table space.
		if (erasedSlots == 0) {
			targetSlot = slotCount;
			spaceNeeded += SLOT_SIZE;
		} else { 
			targetSlot = 0;

			while (targetSlot < slotCount + erasedSlots && !foundGapBySize) {
				// reuse this slot if it contains an invalid entry
				page.position(slotsStart + targetSlot * SLOT_SIZE);
				long slotTypeCode = page.getLong();

				// The continue ends the loop with targetSlot on the first erased slot.
				if (slotTypeCode == INVALID_SLOT) {
					foundGapBySize = true;
					continue;
				}

				targetSlot++;
			}
		}

		// see whether space from a free space gap should be used
		boolean foundGapOffset = false;

		// A value placed inside an existing gap needs no space below dataStart; only values placed
		// under dataStart add their size to spaceNeeded.
		if ((slotCount + erasedSlots) == 0) {
			freeSpace = page.capacity();
			valueOffset = freeSpace - valueSize;
			spaceNeeded += valueSize;
		} else {
			freeSpace = dataStart;
			try {
				valueOffset = freeSpaces.findGapStart(valueSize);
				foundGapOffset = true;
			} catch (QueryException e) {
				valueOffset = freeSpace - valueSize;
				spaceNeeded += valueSize;
			}
		}

		// Free room between the end of the current slot table and dataStart.
		spaceAvail = freeSpace - (slotsStart + (slotCount  + erasedSlots) * SLOT_SIZE);

		if (spaceAvail < spaceNeeded) {
			throw new NoSuchTupleException();
		}

		// obtain the exclusive write lock
		synchronized (records) {
			IndexKey checkKey = r.getRecordId();

			// Error 163: the key must not already be on this page.
			if (records.containsKey(checkKey)) {
					throw new DbmsRuntimeException(163L,
					new Object[] {Integer.toString(getRelativePage()), Long.toString(checkKey.getTuple().getRelvarId()), 
						Long.toString(checkKey.getTuple().getTupleId()), checkKey.getTypeId() + "", checkKey.getRecordId() + ""});
			}

			// lock the page for the transaction
			lockPage(txn);
			records.put(r.getRecordId(), r);

			page.position(slotsStart + targetSlot * SLOT_SIZE);
			page.putLong(r.getRecordId().getTypeId());
			page.putLong(r.getRecordId().getRecordId());
			page.putLong(r.getRecordId().getTuple().getRelvarId());
			page.putLong(r.getRecordId().getTuple().getTupleId());
			page.putInt(valueOffset);
			page.putInt(valueSize);
			
			sourceValue.rewind();
			page.position(valueOffset);
			page.put(sourceValue);

			if (erasedSlots > 0) {
				setErasedSlots(erasedSlots - 1);
			}

			setSlotCount(slotCount + 1);
			// From here the record's contents views the stored bytes in the page rather than the
			// caller's buffer.
			r.setContents((ByteBuffer) ((ByteBuffer) page.position(valueOffset)).slice().limit(valueSize));
			r.applyUpdate(getPageId());

			// Take the used bytes out of the gap and persist the gap table.
			if (foundGapOffset) {
				freeSpaces.allocateRange(valueOffset, valueSize);

				// record the shared gap map back to page
				saveGaps();
			}

			if (valueOffset < dataStart) {
				// data begins at a lower offset, so update information
				dataStart = valueOffset;
			}
		}
	}

	/**
	 * Retrieves a list of keys for a particular record type.
	 *
	 * @param typeCode The code of the RecordType to look up.
	 *
	 * @return a list containing the keys maintained by the page.
	 */
	LinkedList getRecordKeys(long typeCode) {
		// The keys are copied into a new list, so later changes to the record map do not alter it.
		LinkedList keyList = new LinkedList();
		SortedMap subset = getRecordMap(typeCode);

		keyList.addAll(subset.keySet());
		return keyList;
	}

	/**
	 * Retrieves a list of records for a particular record type.
	 *
	 * @param typeCode The code of the RecordType to look up.
	 *
	 * @return A sorted list containing Record values maintained by the page.
	 */
	Collection getRecords(long typeCode) {
		return getRecordMap(typeCode).values();
	}

	/**
	 * Copies all records of this page onto a new page with the given relative number.
	 */

	DataPage copyAsPage(int newPage) {

		// carry the format version over to the new page
		ByteBuffer sourceBuffer = getBuffer();

		sourceBuffer.rewind();

		// The first int of the page is the format version, which the copy keeps.
		int checksum = sourceBuffer.getInt();

		// The same gap limit and threshold keep slotsStart identical on the copy.
		DataPage destination = new DataPage(
				newPage, 
				maximumGaps, 
				gapCompressionThreshold, 
				checksum);

				Iterator records = this.records.values().iterator();

		try {
			while (records.hasNext()) {
				// Records are appended in map order and packed, leaving no gaps or erased slots; a
				// NoSuchTupleException here becomes error 494.
				destination.appendRecord((Record)records.next());
			}
		} catch (NoSuchTupleException e) {
			throw new DbmsRuntimeException(494L, new Object[] {this}, e);
		}

		return destination;
	}

	/**
	 * Instructs the page to print out a string representation of itself.
	 */
	@Override
	void dump(boolean showSlot, PrintStream output, Transaction txn, IntersectableMap relvarMap) {
		// A page without live slots prints nothing.
		if (slotCount > 0) {
			if (showSlot) {
				StringBuilder buffer2 = new StringBuilder("\r\nData Page relative nbr ");
				buffer2.append(this.getRelativePage()).append(" SlotCount ").append(slotCount).append(" ErasedSlots ");
				buffer2.append(erasedSlots).append(" Maximum Gaps ").append(maximumGaps).append(" Compression Threshold ");
				buffer2.append(gapCompressionThreshold);
				output.println(buffer2.toString());

				// print out the gap values
				Iterator gaps = this.freeSpaces.entrySet().iterator();

				while (gaps.hasNext()) {
					Map.Entry nextGap = (Map.Entry) gaps.next();
					int off = ((Integer) nextGap.getKey()).intValue();
					int len = ((Integer) nextGap.getValue()).intValue();
					StringBuilder buffer3 = new StringBuilder("Gap at ");
					buffer3.append(FixedLengthFormatter.prependZeroes(5, Integer.toString(off))).append(" ");
					buffer3.append("for length of ").append(FixedLengthFormatter.prependZeroes(5, Integer.toString(len)));
					output.println(buffer3.toString());
				}
			}

			ByteBuffer buffer = getBuffer();

			for (int i = 0; i < slotCount + erasedSlots; i++) {
				// position past the page meta-information and available gaps
				buffer.position(HEADER_SIZE + maximumGaps*GAP_ENTRY_SIZE + (i * SLOT_SIZE));

				// determine the location and size of the value
				long slotTypeCode = buffer.getLong();
				long slotKeyValue = buffer.getLong();
				long slotRelvarId = buffer.getLong();
				long slotRecordsId = buffer.getLong();
				int slotOffset = buffer.getInt();
				int slotLength = buffer.getInt();

				// skip slots that are not valid
				if (slotTypeCode == INVALID_SLOT && slotKeyValue == INVALID_SLOT && slotRelvarId == INVALID_SLOT && slotRecordsId == INVALID_SLOT) {
					continue;
				}
				if (showSlot) {
					StringBuilder buffer4 = new StringBuilder("Rectype ");
					// 19 digits is the width of Long.MAX_VALUE.
					buffer4.append(FixedLengthFormatter.prependZeroes(19, Long.toString(slotTypeCode))).append(" ");
					buffer4.append("Record ").append(FixedLengthFormatter.prependZeroes(19, Long.toString(slotKeyValue))).append(" ");
					buffer4.append("Relvar ").append(FixedLengthFormatter.prependZeroes(19, Long.toString(slotRelvarId))).append(" ");
					buffer4.append("Tuple ").append(FixedLengthFormatter.prependZeroes(19, Long.toString(slotRecordsId))).append(" ");
					buffer4.append("offset ").append(slotOffset);
					buffer4.append(" length ").append(slotLength);
					output.println(buffer4.toString());
				}

				try {
					// Values are rendered by the relvar's IndexSpace; when none is found its
					// message is printed instead.
					Relvar relvar = ServerEngine.getRelvar(slotRelvarId, txn);
					output.println("        " + ((IndexSpace) relvar).getValueFor(
							new Record(
									new IndexKey(getRelativePage(), 
									getExtentIndex(), 
									getOwner().getPageCount(), 
									slotTypeCode, 
									slotKeyValue, 
									new RelvarTupleId(slotRelvarId, slotRecordsId)),
									(ByteBuffer) ((ByteBuffer) buffer.position(slotOffset)).slice().limit(slotLength))));
				} catch (IndexSpaceNotFoundException e) {
					output.println("        " + e.getMessage());
				}
			}
		}
	}

	 /**
	 * Returns the record stored under the given key.
	 *
	 * @param key The desired Key
	 *
	 * @return The record
	 */
	Record getRecord(IndexKey key) {
		Record found;

		synchronized(records) {
			found = (Record)records.get(key);
		}

		return found;
	}

	/**
	 * Re-reads the page contents from its buffer.
	 */
	@Override
	void reload(Transaction txn) { readPage(); }

	/**
	 * Retrieves a subset of records for a particular record type.
	 *
	 * @param typeCode The code of the Record type to look up.
	 *
	 * @return A sorted map containing Record values maintained by the page.
	 */
	SortedMap getRecordMap(long typeCode) {
		// The bounds span every record id and tuple id of this type on this page. Under
		// SortedMap.subMap the end key is exclusive, so a key equal to endKey is left out.
		IndexKey beginKey = new IndexKey(getRelativePage(), getExtentIndex(),
				getOwner().getPageCount(), typeCode, Long.MIN_VALUE, new RelvarTupleId(Long.MIN_VALUE, Long.MIN_VALUE));
		IndexKey endKey = new IndexKey(getRelativePage(), getExtentIndex(),
				getOwner().getPageCount(), typeCode, Long.MAX_VALUE, new RelvarTupleId(Long.MAX_VALUE, Long.MAX_VALUE));

		// retrieve the appropriate subset of keys
		SortedMap records;

		synchronized(this.records) {
			records = this.records.subMap(beginKey, endKey);
		}

		// return the subset
		return records;
	}

/** Removes a record from the page.
 *
 * @param aC The transaction context in which to operate.
 * @param id The record to remove.
 */
	Record removeRecord(ActionContext aC, IndexKey id) {
		// obtain the exclusive write lock on the page before
		// changing the entries on this page
		lockPage(aC);

		// Error 164 when the key is not on this page; the page lock is already held at this point.
		if (records.containsKey(id) == false) {
			throw new DbmsRuntimeException(164L, new Object[] {Integer.toString(getRelativePage()), id});
		}

		// indicates what slot was found
		int slot = 0;

		// indicate the offset of the slot found (if any)
		int slotOffset;
		int slotLength;
		long slotTypeCode;
		long slotKeyValue;
		long slotRecordsValue;
		long slotRelvarValue;

		long pageTupleCode = id.getTuple().getRelvarId();
		long pageRecordsValue = id.getTuple().getTupleId();
		long pageTypeCode = id.getTypeId();
		long pageKeyValue = id.getRecordId();
		ByteBuffer buffer = getBuffer();

		// iterate on the slots to find the one holding the given key
		do {
			// position at the beginning of the slot, and read the slot information
			buffer.position(HEADER_SIZE + maximumGaps*GAP_ENTRY_SIZE+ slot * SLOT_SIZE);

			// determine the location and size of the value
			slotTypeCode = buffer.getLong();
			slotKeyValue = buffer.getLong();
			slotRelvarValue = buffer.getLong();
			slotRecordsValue = buffer.getLong();
			slotOffset = buffer.getInt();
			slotLength = buffer.getInt();
			slot++;
		} while (slot < slotCount + erasedSlots && (slotRelvarValue != pageTupleCode ||
				   slotRecordsValue != pageRecordsValue ||
				   slotTypeCode != pageTypeCode ||
				   slotKeyValue != pageKeyValue));

		// check if we found the slot we were looking for
		if (slotRelvarValue == pageTupleCode && slotRecordsValue == pageRecordsValue &&
			slotTypeCode == pageTypeCode && slotKeyValue == pageKeyValue) {
		} else {
			// Error 165: the key is in the map but no slot holds it.
			throw new DbmsRuntimeException(165L,
			new Object[] {Integer.toString(getRelativePage()), id});
		}

		// punch out this slot
		buffer.position(HEADER_SIZE + maximumGaps*GAP_ENTRY_SIZE+ (slot - 1) * SLOT_SIZE);
		// Only the four key fields are overwritten; offset and length stay. slot is one past the
		// match, hence slot - 1 above.
		buffer.putLong(INVALID_SLOT);
		buffer.putLong(INVALID_SLOT);
		buffer.putLong(INVALID_SLOT);
		buffer.putLong(INVALID_SLOT);
		// slotCount is lowered first, so slotCount + 1 + erasedSlots below is the old table
		// length. Removing the last entry shrinks the table instead of adding an erased slot.
		// Example: 3 slots, 0 erased, removing index 2 gives slot 3 = 2 + 1 + 0, and the table
		// then covers 2 slots.
		setSlotCount(slotCount - 1);

		// count an erased slot unless the removed slot was the last one
		if (slot != slotCount + 1 + erasedSlots) {
			setErasedSlots(erasedSlots + 1);
		}

		// add the data gap
		if (slotOffset == dataStart) {
			// The lowest value is gone, so the data region simply starts higher.
			dataStart += slotLength;

			// check whether the first gap now borders the data start
			if (freeSpaces.size() > 0) {
				// Only the first gap in map order is checked for touching the new dataStart.
				Map.Entry firstGap = (Map.Entry) freeSpaces.entrySet().iterator().next();
				int firstGapOffset = ((Integer) firstGap.getKey()).intValue();

				if (firstGapOffset == dataStart) {
					int firstGapLength = ((Integer) firstGap.getValue()).intValue();
					// absorb the gap into the unused space before the data
					dataStart += firstGapLength;
					freeSpaces.allocateRange(firstGapOffset, firstGapLength);

					// record the shared gap map back to page
					saveGaps();
				}
			}
		} else {
			// add the gap to the shared free space map, trimming if necessary
			freeSpaces.addGap(slotOffset, slotLength, maximumGaps, 
					aC, this, gapCompressionThreshold);
			// record the shared gap map back to page
			saveGaps();
		}

		// the page is empty now: reset the bookkeeping
		if (slotCount == 0) {
			// Slots still marked erased now lie beyond a table of length 0 and are ignored.
			setErasedSlots(0);
			freeSpaces = new FreeSpaceMap();
			saveGaps();
			dataStart = buffer.capacity();
		}

		// Now, remove the record so we can return it.
		return (Record) records.remove(id);
	}

	/** Replaces a record stored on this page.
 * @param txn The Transaction in which to do the replacement.
 * @param r The replacement record.
 */
	Record replaceRecord(Transaction txn, Record r) {
		IndexKey id;

		id = r.getRecordId();

		// lock the page for the transaction
		lockPage(txn);

		// Error 164 when the key is not on this page.
		if (records.containsKey(id) == false) {
			throw new DbmsRuntimeException(164L, new Object[] {Integer.toString(getRelativePage()), id});
		}

		// get old record and replace with new.
		Record oldValue = (Record) records.get(id);
		
		// indicates what slot was found
		int slot = 0;

		// indicate the offset of the slot found (if any)
		int slotOffset;
		int slotLength;
		long slotTypeCode;
		long slotKeyValue;
		long slotRecordsValue;
		long slotRelvarValue;

		long pageTupleCode = id.getTuple().getRelvarId();
		long pageRecordsValue = id.getTuple().getTupleId();
		long pageTypeCode = id.getTypeId();
		long pageKeyValue = id.getRecordId();
		ByteBuffer buffer = getBuffer();

		// iterate on the slots to find the one holding the given key
		do {
			// position at the beginning of the slot, and read the slot information
			buffer.position(HEADER_SIZE + maximumGaps*GAP_ENTRY_SIZE+ slot * SLOT_SIZE);

			// determine the location and size of the value
			slotTypeCode = buffer.getLong();
			slotKeyValue = buffer.getLong();
			slotRelvarValue = buffer.getLong();
			slotRecordsValue = buffer.getLong();
			slotOffset = buffer.getInt();
			slotLength = buffer.getInt();
			slot++;
		} while (slot < slotCount + erasedSlots && (slotRelvarValue != pageTupleCode ||
				   slotRecordsValue != pageRecordsValue ||
				   slotTypeCode != pageTypeCode ||
				   slotKeyValue != pageKeyValue));

		// check if we found the slot we were looking for
		if (slotRelvarValue == pageTupleCode && slotRecordsValue == pageRecordsValue &&
			slotTypeCode == pageTypeCode && slotKeyValue == pageKeyValue) {
		} else {
			throw new DbmsRuntimeException(165L,
			new Object[] {Integer.toString(getRelativePage()), id});
		}

		ByteBuffer sourceValue = r.getContents();
		int valueSize = sourceValue.limit();

		// The value is rewritten in place, which keeps the offsets of all other values valid.
		if (slotLength == valueSize) {
			buffer.position(slotOffset);
			sourceValue.rewind();
			buffer.put(sourceValue);
			// put the replacement record in the map
			records.put(id, r);
		} else {
			// cannot do the replacement, since the size of the data does not equal current size.
			throw new ExecutionException(r.toString());
		}

		return oldValue;
	}

	/**
	 * Closes every gap by shifting data upward, highest gap first, then packs live slots to the
	 * front. The emptied gap table is saved before readPage, which reloads gaps from the page.
	 * Example: a gap at 1000 of 50, data at 1050..1199 and a gap at 1200 of 100: the data moves to
	 * 1150..1299 and the lower gap becomes 1000 of 150.
	 */
	@Override
	public void compress(Transaction transaction) {
		ServerEngine.log(MyMessageFormat.format(Messages.getString("DataPage.Compressing"), new Object[] {this}), getClass().getName(), Level.INFO); //$NON-NLS-1$

		// obtain the exclusive write lock on the page before changing any entries
		lockPage(transaction);

		ByteBuffer buffer = getBuffer();

		// Each pass removes the highest gap and adds its length to the next lower gap, so freed
		// space moves down until it joins the space under the data.
		while (freeSpaces.size() > 0) {
			// remove the last free space gap
			Integer gap = (Integer) freeSpaces.lastKey();
			Integer firstGap = null;
			int gapOffset = gap.intValue();
			int gapLength = ((Integer) freeSpaces.get(gap)).intValue();

			freeSpaces.remove(gap);

			// move the data between the preceding gap (or the slots) and this gap up over this gap
			int gapToEnd;

			int firstSlot = 0;
			// grab the next gap, if there are more gaps
			if (freeSpaces.size() > 0) {
				firstGap = (Integer) freeSpaces.lastKey();
				firstSlot = firstGap.intValue();
				gapToEnd = ((Integer) freeSpaces.get(firstGap)).intValue();
			} else {
				// Without a lower gap, the moved range starts at the end of the slot table.
				firstSlot = slotsStart + (slotCount + erasedSlots) * SLOT_SIZE;
				gapToEnd = 0;
			}

			int gapTail = firstSlot + gapToEnd;

			// grab all the data up to the removed gap
			int dataSize = gapOffset - gapTail;
			// Copied through a separate buffer because the source and target ranges overlap.
			ByteBuffer trailingData = ByteBuffer.allocate(dataSize);
			trailingData.rewind();
			trailingData.put((ByteBuffer) ((ByteBuffer) buffer.position(gapTail)).slice().limit(dataSize).rewind());

			// write the data back, shifted up by the gap length
			buffer.position(gapTail + gapLength);
			buffer.put((ByteBuffer)trailingData.rewind());

			// reset the page and iterate over the slots, adjusting offsets as necessary
			buffer.position(slotsStart);

			for (int i = 0; i < slotCount + erasedSlots; i++) {
				// position to the current slot
				buffer.position(slotsStart + i * SLOT_SIZE);

				// skip the key fields and read the location of the value
				buffer.getLong();
				buffer.getLong();
				buffer.getLong();
				buffer.getLong();
				int tempOffset = buffer.getInt();

				// Only values inside the moved range shift by gapLength; the offset field sits at
				// byte 32 of the slot.
				if (tempOffset >= gapTail && tempOffset < gapTail + dataSize) {
					// we have a slot with an offset that needs updating (offset field of the slot)
					buffer.position(slotsStart + i * SLOT_SIZE + 32);
					buffer.putInt(tempOffset + gapLength); // need to update data offset with net gap
				}
			}

			// we successfully compressed out a gap, so update the gaps list if there still are gaps
			if (freeSpaces.size() > 0) {
				freeSpaces.put(firstGap, new Integer(gapToEnd + gapLength));
			}
		}

		// move the slots in use to the front of the slot table
		int writeSlot = 0;

		// Live slots keep their order; stale entries past the new table end are ignored once
		// erasedSlots is 0.
		for (int i = 0; i < slotCount + erasedSlots; i++) {
			// position to the current slot and read data
			buffer.position(slotsStart + i * SLOT_SIZE);

			// determine the location and size of the value
			long typeCode = buffer.getLong();
			long keyValue = buffer.getLong();
			long relvarId2 = buffer.getLong();
			long recordsValue = buffer.getLong();
			int tempOffset = buffer.getInt();
			int tempLength = buffer.getInt();

			if (relvarId2 != INVALID_SLOT) {
				// found a slot entry, save it
				if (writeSlot != i) {
					buffer.position(slotsStart + writeSlot * SLOT_SIZE);
					buffer.putLong(typeCode);
					buffer.putLong(keyValue);
					buffer.putLong(relvarId2);
					buffer.putLong(recordsValue);
					buffer.putInt(tempOffset);
					buffer.putInt(tempLength);
				}

				writeSlot++;
			}
		}

		// reset the erased slot count to 0
		setErasedSlots(0);

		// record the shared gap map back to page
		saveGaps();

		// re-read the page bookkeeping
		readPage();
	}

	/**
	 * Rebuilds the page from the in-memory records: values packed downward from the end in map
	 * order, slots from index 0, no gaps or erased slots. A separate buffer is needed because each
	 * record's contents is a slice of this page.
	 */
	@Override
	public void recoverSpace(Transaction transaction) {
		ServerEngine.log(MyMessageFormat.format(Messages.getString("DataPage.RecoveringLostSpace"), new Object[] {this}), getClass().getName(), Level.INFO); //$NON-NLS-1$

		// obtain the exclusive write lock on the page before changing any entries
		lockPage(transaction);

		int slot = 0;
		ByteBuffer buffer = getBuffer();
		int bufferLimit = buffer.capacity();
		int offset = bufferLimit;
		// The gap area of the new image stays zero. The copied header's slot, erased and gap
		// counts are corrected after the image is written back.
		ByteBuffer newBuffer = ByteBuffer.allocate(bufferLimit);

		// save off the header data
		newBuffer.put((ByteBuffer) ((ByteBuffer) buffer.rewind()).slice().limit(HEADER_SIZE));

		synchronized(records) {
			Iterator iterateRecords = records.values().iterator();

			while (iterateRecords.hasNext()) {
				// write each record from the end of the page downwards
				Record record = (Record) iterateRecords.next();
				ByteBuffer recordContents = record.getContents();
				int recordSize = recordContents.limit();

				// create slot and write to newBuffer
				offset -= recordSize;
				newBuffer.position(slotsStart + slot * SLOT_SIZE);
				newBuffer.putLong(record.getRecordId().getTypeId());
				newBuffer.putLong(record.getRecordId().getRecordId());
				newBuffer.putLong(record.getTuple().getRelvarId());
				newBuffer.putLong(record.getTuple().getTupleId());
				newBuffer.putInt(offset);
				newBuffer.putInt(recordSize);

				// write out data
				recordContents.rewind();
				newBuffer.position(offset);
				newBuffer.put(recordContents);

				//get ready for next slot
				slot++;
			}
		}

		// set new buffer into old buffer
		((ByteBuffer) buffer.rewind()).put((ByteBuffer)newBuffer.rewind());

		// refresh free space map
		setSlotCount(slot);
		setErasedSlots(0);
		freeSpaces.clear();
		saveGaps();

		// The old record slices now view overwritten bytes, so records, dataStart and gaps are
		// rebuilt from the new image.
		readPage();
	}
}
