/*
 * Stores hash-index entries for possibly several indexes in one fixed-size page buffer. The buffer
 * holds a header, a persisted gap list, a list of overflowed hash values, an array of 44-byte
 * slots growing upward, and variable-length key content growing downward from the end of the
 * buffer. insert places a slot and its content, preferring a free slot and a recorded gap; when
 * the page is full it marks a slot CHAIN_END or records the hash value in the overflow list.
 * findRecords and delete raise ConflictException or FullPageException instead of a plain result
 * when they meet those marks. delete and removeRecords free slots and hand their content ranges to
 * the gap map, while compress and copyToNewPage repack slots and content. entryCount,
 * overflowCount, maximumGaps and gapCompressionThreshold mirror header values, and load rebuilds
 * them and the offsets from the buffer.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.FixedLengthFormatter;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.MyByteBuffer;
import be.LORVAFEN.util.MyMessageFormat;

import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

final class MultiHashingIndexPage extends Page implements PageCompressor
{
	/**
	 * Gives the bytes left for slots and content once the header, the gap pairs (8 bytes each),
	 * the overflow count and 15 overflow hash values are reserved; for a 4096-byte page with 10
	 * gaps that is 4096 - (24 + 80 + 4 + 60) = 3928.
	 */
	static int freeBytes(int iPageSize, int iGapsSize)
	{
		return iPageSize - (HEADER_SIZE + iGapsSize * INT_SIZE * 2
				// offset +length
				+ INT_SIZE // 'overflows' count
				+ MAX_OVERFLOW_ENTRIES * INT_SIZE);
	}

	/**
	 * Number of gap pairs the gap area can hold; overflowOffset and entriesOffset are derived from
	 * it, so changing it moves both.
	 */
	private int maximumGaps;
	/**
	 * Freed content ranges keyed by offset with their lengths; each change in this class is
	 * followed by writeGaps so the copy in the page stays in step.
	 */
	private FreeSpaceMap gaps;
	/**
	 * Passed to FreeSpaceMap.addGap, together with this page as PageCompressor, whenever a content
	 * range is freed.
	 */
	private int gapCompressionThreshold;

	private static final int BUCKET_SIZE = 8;
	/**
	 * Byte widths: 4 for an int, 8 for a long.
	 */
	private static final int INT_SIZE = Integer.SIZE / 8;
	private static final int LONG_SIZE = Long.SIZE / 8;
	/**
	 * Hash values the overflow list can hold; insert raises DbmsException 170 once all are used.
	 */
	private static final int MAX_OVERFLOW_ENTRIES = 15;

	/**
	 * Header field positions; the int at 16 is reserved and skipped by load, and the gap count at
	 * 20 is followed directly by the gap pairs.
	 */
	private static final int MAXIMUMGAPS_FIELD_OFFSET = 4;
	private static final int GAPCOMPRESSION_THRESHOLD_OFFSET = 8;
	private static final int INDEX_ENTRY_COUNT_OFFSET = 12;
	private static final int GAPS_SIZE_OFFSET = 20;

	/**
	 * Start of slot 0, just past the overflow count and its 15 reserved hash values.
	 */
	private int entriesOffset;

	/**
	 * 24 bytes: the magic number and five int fields.
	 */
	private static final int HEADER_SIZE = INT_SIZE // magicnumber
			+ 5 * INT_SIZE; // maximumGaps,gapCompressionThreshold,entryCount,unused,gapsSize

	/**
	 * Lowest offset of content written so far; content grows downward from the buffer's capacity
	 * toward the slots, so the room for a new entry is dataStart minus the end of the last slot.
	 */
	private int dataStart;

	/**
	 * Number of hash values in the overflow list, mirrored in the int at overflowOffset.
	 */
	private int overflowCount = 0;
	private int overflowOffset;
	/**
	 * Slots in use, including freed ones that stay between live slots until compress or
	 * copyToNewPage packs them.
	 */
	private int entryCount = 0;
	/**
	 * Chain mark on the slot after which findRecords stops scanning a hash value. FREE_MARK fills
	 * the fields of a freed slot; a slot with FREE_MARK as its hash value is reusable, while a
	 * freed chain-end slot keeps its hash value and mark.
	 */
	private static final int CHAIN_END = -3;
	private static final int FREE_MARK = -2;

	/**
	 * 44 bytes per slot; the chain mark sits 4 bytes into the slot and the offset field points at
	 * the content.
	 */
	static final int ENTRY_SIZE = INT_SIZE // hashvalue
			+ INT_SIZE // synonym chain mark (0 or CHAIN_END)
			+ LONG_SIZE // indexID
			+ LONG_SIZE // recordID
			+ LONG_SIZE // tupleID
			+ INT_SIZE // pagenumber
			+ INT_SIZE // offset
			+ INT_SIZE; // length of content

	/**
	 * Formats a new empty page: overflowOffset must be computed before setOverflowCount, which
	 * writes at that offset, and writeGaps stores a gap count of zero.
	 */
	MultiHashingIndexPage(int page_number, int max_gaps, int gapcompressionthreshold, int magic_number)
	{
		super(page_number);
		ByteBuffer buf = getPageBuffer();
		buf.rewind();
		dataStart = buf.capacity();
		buf.putInt(magic_number);
		setMaximumGaps(max_gaps);
		setGapCompressionThreshold(gapcompressionthreshold);
		setEntryCount(0);
		gaps = new FreeSpaceMap();
		writeGaps();
		overflowOffset = HEADER_SIZE + max_gaps * INT_SIZE * 2;
		setOverflowCount(overflowCount);
		entriesOffset = overflowOffset + INT_SIZE + MAX_OVERFLOW_ENTRIES * INT_SIZE;
	}

	/**
	 * Compaction for this page is the same as compress.
	 */
	@Override
	public void compact(SessionState session)
	{
		compress(session);
	}

	/**
	 * Wraps an existing page buffer and rebuilds the fields from its header and slots.
	 */
	MultiHashingIndexPage(IndexedRelation indexedRelation, ByteBuffer bb, CompressionRequest spaceThing)
	{
		super(indexedRelation, bb, spaceThing);
		load(null);
	}

	/**
	 * Builds a new page with the same gap settings and copies the overflow list. Live slots and
	 * freed chain-end slots are copied packed to the front, and live content is packed downward
	 * from start.
	 * CapacityException is thrown when a slot would reach into the content. The new page starts
	 * with no gaps.
	 */
	MultiHashingIndexPage copyToNewPage(int new_page_number) throws CapacityException
	{
		ByteBuffer bb = getPageBuffer();
		int magic_number = bb.getInt();
		if (!isValidMagicNumber(magic_number, ServerEngine.magicNumber))
			throw new DbmsException(171L, new String[] { Integer.toString(magic_number), Integer.toString(getRelativeNumber()), Integer.toString(getStorageSpace().getStorageSpaceID()), getStorageSpace().getDatabase().getName() });
		MultiHashingIndexPage newPage = new MultiHashingIndexPage(new_page_number, maximumGaps, gapCompressionThreshold, magic_number);
		ByteBuffer newbb = newPage.getPageBuffer();
		bb.position(overflowOffset + INT_SIZE);// +int for "overflows"
											// (length) field
		newbb.position(newPage.overflowOffset);
		// The count is set first so the copied hash values follow it; exactly overflowCount ints
		// are copied in their stored order.
		newPage.setOverflowCount(overflowCount);
		for (int i = overflowCount; i-- > 0;)
			newbb.putInt(bb.getInt());
		// New content is packed downward from the end of the buffer, so each live entry gets a
		// fresh offset in slot order.
		int start = newbb.capacity();
		int newcount = 0;
		for (int i = 0; i < entryCount; i++)
		{
			bb.position(entriesOffset + i * ENTRY_SIZE);
			int hvalue = bb.getInt();
			// Fully free slots are dropped, so slot numbers shift down while relative order, and
			// with it each chain-end position, is kept.
			if (hvalue == FREE_MARK)
				continue;
			int dup_id = bb.getInt();
			long entry_id = bb.getLong();
			// Live entry: its fields are copied but the offset points at the repacked content.
			if (entry_id != FREE_MARK)
			{
				long old_record_id = bb.getLong();
				long old_tuple_id = bb.getLong();
				int pagenumber = bb.getInt();
				int offset = bb.getInt();
				int length = bb.getInt();
				bb.position(offset);
				ByteBuffer content = (ByteBuffer) bb.slice().limit(length);
				start -= length;
				newbb.position(newPage.entriesOffset + newcount++ * ENTRY_SIZE);
				newbb.putInt(hvalue);
				newbb.putInt(dup_id);
				newbb.putLong(entry_id);
				newbb.putLong(old_record_id);
				newbb.putLong(old_tuple_id);
				newbb.putInt(pagenumber);
				newbb.putInt(start);
				newbb.putInt(length);
				// Checked after the slot is written: once a slot's end passes the newest content's
				// start, the page cannot hold everything.
				if (newbb.position() > start)
					throw new CapacityException();
				newbb.position(start);
				newbb.put((ByteBuffer) content.rewind());
			}
			else
			{
				// Freed chain-end slot: copied byte for byte so its hash value and CHAIN_END mark
				// still bound later lookups.
				bb.position(entriesOffset + i * ENTRY_SIZE);
				newbb.position(newPage.entriesOffset + newcount++ * ENTRY_SIZE);
				newbb.put((ByteBuffer) bb.slice().limit(ENTRY_SIZE));
				if (newbb.position() > start)
					throw new CapacityException();
			}
		}
		newPage.setEntryCount(newcount);
		newPage.dataStart = start;
		return newPage;
	}

	@Override
	public void compress(SessionState session)
	{
		ServerEngine.log(MyMessageFormat.format(Messages.getString("DataPage.Compressing"), new Object[] { this }), this.getClass().getName(), Level.INFO);//$NON-NLS-1$ //$NON-NLS-2$
		// With no gaps there is nothing to close, so no update is registered.
		if (gaps.size() <= 0)
			return;
		registerUpdate(session);
		ByteBuffer bb = getPageBuffer();
		int magic_number = bb.getInt();
		if (!isValidMagicNumber(magic_number, ServerEngine.magicNumber))
			throw new DbmsException(171L, new String[] { Integer.toString(magic_number), Integer.toString(getRelativeNumber()), Integer.toString(getStorageSpace().getStorageSpaceID()), getStorageSpace().getDatabase().getName() });
		// Keys are Integer.MAX_VALUE minus the content offset, so the TreeMap yields entries from
		// the highest content offset down; moving them in that order never overwrites content that
		// has not been moved yet.
		Map offsetsToIds = new TreeMap();
		// Content above the end of the highest gap stays put; only content lying below the highest
		// gap's offset is moved.
		Object highest_gap_offset = gaps.lastKey();
		int highest_gap = ((Integer) highest_gap_offset).intValue();
		int highest_gap_length = ((Integer) gaps.get(highest_gap_offset)).intValue();
		offsetsToIds.clear();
		int newcount = 0;
		for (int i = 0; i < entryCount; i++)
		{
			int vo;
			int vl;
			int dup_number;
			long entry_id;
			bb.position(entriesOffset + i * ENTRY_SIZE);
			int hvalue = bb.getInt();
			if (hvalue == FREE_MARK)
				continue;
			dup_number = bb.getInt();
			entry_id = bb.getLong();
			if (entry_id != FREE_MARK)
			{
				long old_record_id = bb.getLong();
				long old_tuple_id = bb.getLong();
				int old_pagenumber = bb.getInt();
				vo = bb.getInt();
				vl = bb.getInt();
				// Slots are packed in place; newcount never exceeds i, so a slot is only copied
				// over one already read or dropped.
				if (newcount < i)
				{
					bb.position(entriesOffset + newcount * ENTRY_SIZE);
					bb.putInt(hvalue).putInt(dup_number).putLong(entry_id).putLong(old_record_id).putLong(old_tuple_id).putInt(old_pagenumber).putInt(vo).putInt(vl);
				}
				// Stores the slot's new index, because the second pass reads the already packed
				// slot array.
				if (vo < highest_gap)
					offsetsToIds.put(new Integer(Integer.MAX_VALUE - vo), new Integer(newcount));
			}
			else if (newcount < i)
			{
				bb.position(entriesOffset + i * ENTRY_SIZE);
				ByteBuffer slot = (ByteBuffer) bb.slice().limit(ENTRY_SIZE);
				bb.position(entriesOffset + newcount * ENTRY_SIZE);
				bb.put(slot);
			}
			newcount++;
		}
		setEntryCount(newcount);
		// Example: content A at 4000 length 96, a gap at 3950 length 50 and content B at 3900
		// length 50 give start 4000; B moves to 3950 and dataStart becomes 3950.
		int start = highest_gap + highest_gap_length;
		for (Iterator i = offsetsToIds.values().iterator(); i.hasNext();)
		{
			int old_record_number = ((Integer) i.next()).intValue();
			bb.position(entriesOffset + old_record_number * ENTRY_SIZE);
			int hvalue = bb.getInt();
			if (hvalue == FREE_MARK)
				continue;
			int dup_number = bb.getInt();
			long entry_id = bb.getLong();
			if (entry_id == FREE_MARK)
				continue;
			long old_record_id = bb.getLong();
			long old_tuple_id = bb.getLong();
			int old_pagenumber = bb.getInt();
			// Remembers the offset field's position so it can be rewritten after the content
			// moves.
			int posofptr = bb.position();
			int offset = bb.getInt();
			int length = bb.getInt();
			start -= length;
			ByteBuffer content = (ByteBuffer) (((ByteBuffer) bb.position(offset)).slice()).limit(length);
			((ByteBuffer) bb.position(start)).put(content);
			bb.position(posofptr);
			bb.putInt(start);
		}
		dataStart = start;
		// Everything between start and the buffer's end is now packed, so the map is emptied and
		// the empty list persisted.
		gaps.clear();
		writeGaps();
	}

	/**
	 * Frees the slot holding record_id for index indexID under hvalue and returns its content
	 * range to the gap map. FullPageException is thrown when hvalue is in the overflow list or the
	 * search stops on a CHAIN_END slot for another record; DbmsException 172 is thrown when no
	 * slot matches.
	 */
	void delete(int hvalue, RecordId record_id, long indexID, Session session) throws FullPageException
	{
		registerUpdate(session);
		int ovf_counter = 0;
		int ovf_value = -1;
		int synonyms = 0;
		ByteBuffer bb = getPageBuffer();
		// A hash value in the overflow list makes the page refuse the delete before any slot is
		// read.
		bb.position(overflowOffset + INT_SIZE);
		while (ovf_counter++ < overflowCount && ovf_value != hvalue)
			ovf_value = bb.getInt();
		if (overflowCount > 0 && ovf_value == hvalue)
			throw new FullPageException();
		if (entryCount == 0)
			throw new DbmsException(172L, new Object[] { record_id, getStorageSpace() });
		int entry_hvalue;
		long entry_id;
		long old_record_id;
		long old_tuple_id;
		int offset;
		int length;
		int pos = 0;
		// Stops at the first slot with matching index ID and hash value that either holds the
		// record or carries CHAIN_END; afterwards pos - 1 is the index of the last slot read.
		do
		{
			bb.position(entriesOffset + pos * ENTRY_SIZE);
			entry_hvalue = bb.getInt();
			synonyms = bb.getInt();
			entry_id = bb.getLong();
			old_record_id = bb.getLong();
			old_tuple_id = bb.getLong();
			bb.getInt();// pagenumber
			offset = bb.getInt();
			length = bb.getInt();
		}
		while (pos++ < entryCount && (entry_id != indexID || entry_hvalue != hvalue || (synonyms != CHAIN_END && (old_tuple_id != record_id.getTupleId().getTupleNumber() || old_record_id != record_id.getRecordID()))));
		if (!(entry_hvalue == hvalue && entry_id == indexID))
			throw new DbmsException(172L, new Object[] { record_id, getStorageSpace() });
		if (!(old_tuple_id == record_id.getTupleId().getTupleNumber() && old_record_id == record_id.getRecordID()))
			if (synonyms != CHAIN_END)
				throw new DbmsException(172L, new Object[] { record_id, getStorageSpace() });
			else
				throw new FullPageException();
		registerUpdate(session);
		bb.position(entriesOffset + (pos - 1) * ENTRY_SIZE);
		// A chain-end slot keeps its hash value and mark so findRecords still stops there; the
		// index ID, record ID, tuple ID and page number become FREE_MARK, and offset and length
		// stay as they were.
		if (synonyms == CHAIN_END)
		{
			// keep the hash value and the chain-end mark
			bb.getInt();
			bb.getInt();
			bb.putLong(FREE_MARK);
			bb.putLong(FREE_MARK);
			bb.putLong(FREE_MARK);
			bb.putInt(FREE_MARK);
		}
		else
		{
			// Other slots get FREE_MARK as hash value, so insert can reuse them and the readers
			// skip them.
			bb.putInt(FREE_MARK);
			bb.putInt(FREE_MARK);
			bb.putLong(FREE_MARK);
			bb.putLong(FREE_MARK);
			bb.putLong(FREE_MARK);
			bb.putInt(FREE_MARK);
		}
		// The freed content range goes to the gap map with maximumGaps, the threshold and this
		// page, then the gap list is persisted.
		gaps.addGap(offset, length, maximumGaps, session, this, gapCompressionThreshold);
		writeGaps();
	}

	/**
	 * Slot positions here are 1-based (position p is slot p - 1), as writeEntry expects. A new
	 * synonym must lie at or before its hash value's CHAIN_END slot, because findRecords stops
	 * scanning after that slot.
	 */
	void insert(SessionState session, int hvalue, Tuple2 blockbuild) throws FullPageException
	{
		RecordId record_id = blockbuild.getRecordId();
		long indexID = blockbuild.getSchema().getID();
		int pos = entryCount;
		int synonyms = 0;
		int old_hvalue = 0;
		int unused = -1;
		int chain_mark = 0;
		int page_number = record_id.getPageNumber();
		int ptr;
		int free_entry_pos = -2;
		ByteBuffer bb = getPageBuffer();
		ByteBuffer bb2 = blockbuild.getBuffer();
		int length = bb2.limit();
		// Scans down from the last slot to the highest slot with the same hash value and reads its
		// chain mark; free_entry_pos ends as the lowest free position above that slot, or the
		// lowest free position overall when no synonym exists.
		while (pos > 0 && synonyms == 0)
		{
			bb.position(entriesOffset + (pos - 1) * ENTRY_SIZE);
			old_hvalue = bb.getInt();
			if (old_hvalue == hvalue)
			{
				synonyms = pos;
				chain_mark = bb.getInt();
			}
			else if (old_hvalue == FREE_MARK)
				free_entry_pos = pos;
			pos--;
		}
		if (synonyms > 0)
		{
			// The chain ends on this page, so the new entry is never appended past the mark.
			if (chain_mark == CHAIN_END)
			{// chain-end entry => walk backwards to see if there
				// are free entries, else allocate new
				int prev_synonyms = -2;
				pos = synonyms - 1;
				// Looks for the highest free position below the last synonym.
				while (pos > 0 && prev_synonyms == -2)
				{
					bb.position(entriesOffset + (pos - 1) * ENTRY_SIZE);
					if (bb.getInt() == FREE_MARK)
						prev_synonyms = pos;
					pos--;
				}
				if (prev_synonyms == -2)
				{// no free entries backwards => take a free one
					// With no free slot below, a free slot above is used and CHAIN_END moves to
					// it; no slot is appended here, so without a free slot the page reports full.
					if (free_entry_pos == -2)
						throw new FullPageException();
					boolean incremental;
					try
					{
						// findGapStart returns the offset of a gap that fits length or throws
						// QueryException; the fallback puts content just below dataStart when the
						// room between the last slot and dataStart is at least length.
						ptr = gaps.findGapStart(length);
						incremental = true;
					}
					catch (QueryException qe)
					{
						if (dataStart - (entriesOffset + entryCount * ENTRY_SIZE) < length)
							throw new FullPageException();
						ptr = dataStart - length;
						incremental = false;
					}
					registerUpdate(session);
					writeEntry(hvalue, bb2, length, page_number, free_entry_pos, indexID, ptr, record_id);
					if (incremental)
					{
						// Only space taken from a gap is removed from the map; space below
						// dataStart is tracked by writeEntry lowering dataStart.
						gaps.allocateRange(ptr, length);
						writeGaps();
					}
					// update synonymchain
					bb.position(entriesOffset + (synonyms - 1) * ENTRY_SIZE + 4);
					bb.putInt(0);
					bb.position(entriesOffset + (free_entry_pos - 1) * ENTRY_SIZE + 4);
					bb.putInt(CHAIN_END);
				}
				else
				{// reuse earlier free entry
					boolean incremental;
					try
					{
						ptr = gaps.findGapStart(length);
						incremental = true;
					}
					catch (QueryException qe)
					{
						if (dataStart - (entriesOffset + entryCount * ENTRY_SIZE) < length)
							throw new FullPageException();
						ptr = dataStart - length;
						incremental = false;
					}
					registerUpdate(session);
					// Position prev_synonyms lies below the CHAIN_END slot, so the mark stays
					// where it is.
					writeEntry(hvalue, bb2, length, page_number, prev_synonyms, indexID, ptr, record_id);
					if (incremental)
					{
						gaps.allocateRange(ptr, length);
						writeGaps();
					}
				}
			}
			else
			{// not a chainend entry => put new one in a free entry or at rear
				int tot_entry_space_needed;
				pos = synonyms - 1;
				// free_entry_pos may already hold a free position above the last synonym; only
				// when it does not is a free position below searched.
				while (pos > 0 && free_entry_pos == -2)
				{
					bb.position(entriesOffset + (pos - 1) * ENTRY_SIZE);
					if (bb.getInt() == FREE_MARK)
						free_entry_pos = pos;
					pos--;
				}
				boolean incremental;
				tot_entry_space_needed = 0;
				// A new slot costs ENTRY_SIZE only when appended, and content costs length only
				// when no gap takes it.
				if (free_entry_pos == -2)
					tot_entry_space_needed += ENTRY_SIZE;
				try
				{
					ptr = gaps.findGapStart(length);
					incremental = true;
				}
				catch (QueryException qe)
				{
					tot_entry_space_needed += length;
					ptr = dataStart - length;
					incremental = false;
				}
				registerUpdate(session);
				// On lack of room the last synonym is marked CHAIN_END before throwing, so
				// findRecords stops there and delete throws FullPageException when the record is
				// not found up to it.
				if (dataStart - (entriesOffset + entryCount * ENTRY_SIZE) < tot_entry_space_needed)
				{
					bb.position(entriesOffset + (synonyms - 1) * ENTRY_SIZE + 4);
					bb.putInt(CHAIN_END);
					throw new FullPageException();
				}
				// Appending uses position entryCount + 1, which writeEntry counts by raising
				// entryCount.
				if (free_entry_pos == -2)
					free_entry_pos = (entryCount + 1);
				writeEntry(hvalue, bb2, length, page_number, free_entry_pos, indexID, ptr, record_id);
				if (incremental)
				{
					gaps.allocateRange(ptr, length);
					writeGaps();
				}
			}
		}
		else
		{// else 1st occurrence of hvalue
			int ovfr;
			int tot_entry_space_needed;
			boolean incremental;
			// else 1st occurrence of hvalue (on this page)
			// first check if it occurs in overflows
			ovfr = 0;
			int overflow_hv = -1;
			while (ovfr < overflowCount && overflow_hv != hvalue)
			{
				bb.position(overflowOffset + INT_SIZE + ovfr * INT_SIZE);
				overflow_hv = bb.getInt();
				ovfr++;
			}
			// The hash value was recorded as overflowed: its first slot here gets CHAIN_END and
			// the value leaves the overflow list.
			if (ovfr > 0 && overflow_hv == hvalue)
			{// yes, the hvalue is in the overflow list
				tot_entry_space_needed = 0;
				if (free_entry_pos == -2)
					tot_entry_space_needed += ENTRY_SIZE;
				try
				{
					ptr = gaps.findGapStart(length);
					incremental = true;
				}
				catch (QueryException qe)
				{
					ptr = dataStart - length;
					tot_entry_space_needed += length;
					incremental = false;
				}
				registerUpdate(session);
				if (dataStart - (entriesOffset + entryCount * ENTRY_SIZE) < tot_entry_space_needed)
					throw new FullPageException();
				if (free_entry_pos == -2)
					free_entry_pos = (entryCount + 1);
				writeEntry(hvalue, bb2, length, page_number, free_entry_pos, indexID, ptr, record_id);
				if (incremental)
				{
					gaps.allocateRange(ptr, length);
					writeGaps();
				}
				bb.position(entriesOffset + (free_entry_pos - 1) * ENTRY_SIZE + 4);
				bb.putInt(CHAIN_END);
				// ovfr is one past the matched index, so later values shift down one place; e.g.
				// list 7, 9, 11 with hvalue 9 gives ovfr 2, 11 moves to index 1 and the count
				// becomes 2. A match in the last place needs no shift.
				if (ovfr < overflowCount)
				{// remove this hvalue from overflow-list
					bb.position(overflowOffset + INT_SIZE + ovfr * INT_SIZE);
					int remain_bytes = (overflowCount - ovfr) * INT_SIZE;
					// A temporary buffer is used because source and target ranges overlap in the
					// page buffer.
					ByteBuffer tmpbb = ByteBuffer.allocate(remain_bytes);
					tmpbb.put((ByteBuffer) bb.slice().limit(remain_bytes));
					tmpbb.rewind();
					bb.position(overflowOffset + INT_SIZE + (ovfr - 1) * INT_SIZE);
					bb.put(tmpbb);
				}
				overflowCount--;
				bb.position(overflowOffset);
				bb.putInt(overflowCount);
				return;
			}
			// no overflow-chain for this hvalue
			tot_entry_space_needed = 0;
			if (free_entry_pos == -2)
				tot_entry_space_needed += ENTRY_SIZE;
			try
			{
				ptr = gaps.findGapStart(length);
				incremental = true;
			}
			catch (QueryException qe)
			{
				ptr = dataStart - length;
				tot_entry_space_needed += length;
				incremental = false;
			}
			registerUpdate(session);
			if (dataStart - (entriesOffset + entryCount * ENTRY_SIZE) < tot_entry_space_needed)
			{
				// First occurrence with no room: the hash value is appended to the overflow list,
				// up to 15 values, and FullPageException follows; when the list is full,
				// DbmsException 170 is thrown instead.
				if (overflowCount < MAX_OVERFLOW_ENTRIES)
				{
					setOverflowCount(overflowCount + 1);
					bb.position(overflowOffset + INT_SIZE + (overflowCount - 1) * INT_SIZE);
					bb.putInt(hvalue);
					throw new FullPageException();
				}
				throw new DbmsException(170L, new String[] { Integer.toString(getRelativeNumber()), Integer.toString(getStorageSpace().getStorageSpaceID()), getStorageSpace().getDatabase().getName() });
			}
			else
			{
				if (free_entry_pos == -2)
					free_entry_pos = (entryCount + 1);
				writeEntry(hvalue, bb2, length, page_number, free_entry_pos, indexID, ptr, record_id);
				if (incremental)
				{
					gaps.allocateRange(ptr, length);
					writeGaps();
				}
			}
		}
	}

	/**
	 * Returns a Tuple2 for each slot carrying index's ID, scanning from the last slot to the
	 * first, so the list is in descending slot order; each content is a slice sharing the page
	 * buffer.
	 */
	@Override
	Collection fetchRows(RelationVar index)
	{
		IndexOwner owner = index.getIndexOwner();
		int number_of_pages = owner.getPageSpace().getPageCount();
		LinkedList rs = new LinkedList();
		ByteBuffer bb = getPageBuffer();
		int count = entryCount;
		while (count-- > 0)
		{
			bb.position(entriesOffset + count * ENTRY_SIZE);
			int hvalue = bb.getInt();
			if (hvalue == FREE_MARK)
				continue;
			int dup_id = bb.getInt();
			long entry_id = bb.getLong();
			if (entry_id == index.getID())
			{
				long old_record_id = bb.getLong();
				long old_tuple_id = bb.getLong();
				int pagenumber = bb.getInt();
				// The stored page number packs extension and page: with 10 pages per extension, 23
				// gives extension 2 and page 3.
				int extension_number = pagenumber / number_of_pages;
				int page_number = pagenumber - extension_number * number_of_pages;
				int offset = bb.getInt();
				int length = bb.getInt();
				RecordId ri = new RecordId(page_number, extension_number, owner, old_record_id, new TupleId(owner.getRelation().getDatabaseID(), old_tuple_id));
				Tuple2 content = new Tuple2(ri, (ByteBuffer) ((ByteBuffer) bb.position(offset)).slice().limit(length),
						index);
				rs.add(content);
			}
		}
		return rs;
	}

	/**
	 * Prints the header values, each live slot with its decoded key, the overflow hash values and
	 * the gaps, and prints nothing unless verbose is set and the page has slots. Each index ID
	 * read must be a Long key of catalog_proxies mapped to a RelationVar.
	 */
	@Override
	void dump(boolean verbose, PrintStream ps, SessionState session, IntersectableMap catalog_proxies)
	{
		ByteBuffer bb = getPageBuffer();
		if (!verbose)
			return;
		if (entryCount <= 0)
			return;
		ps.println(new StringBuilder("MultiHashingIndexPage relative number ").append(FixedLengthFormatter.prependZeroes(5, Integer.toString(getRelativeNumber()))).append(" maximumgaps ").append(FixedLengthFormatter.prependZeroes(3, Integer.toString(maximumGaps))).append(" compression threshold ")
				.append(FixedLengthFormatter.prependZeroes(3, Integer.toString(gapCompressionThreshold))).append(" entrycount incl unused ").append(FixedLengthFormatter.prependZeroes(5, Integer.toString(entryCount))).append(" overflow entries ")
				.append(FixedLengthFormatter.prependZeroes(3, Integer.toString(overflowCount))).toString());
		for (int count = 0; count < entryCount; count++)
		{
			bb.position(entriesOffset + count * ENTRY_SIZE);
			int hvalue = bb.getInt();
			if (hvalue == FREE_MARK)
				continue;
			int dup_id = bb.getInt();
			long entry_id = bb.getLong();
			// Freed chain-end slots carry FREE_MARK as index ID and are not printed.
			if (entry_id != FREE_MARK)
			{
				RelationVar rv = (RelationVar) catalog_proxies.get(new Long(entry_id));
				IndexOwner owner = rv.getIndexOwner();
				int number_of_pages = owner.getPageSpace().getPageCount();
				long db_id = rv.getDatabaseID();
				long old_record_id = bb.getLong();
				long old_tuple_id = bb.getLong();
				int pagenumber = bb.getInt();
				int extension_number = pagenumber / number_of_pages;
				int page_number = pagenumber - extension_number * number_of_pages;
				int offset = bb.getInt();
				int length = bb.getInt();
				ByteBuffer contentbb = (ByteBuffer) ((ByteBuffer) bb.position(offset)).slice().limit(length);
				RecordId record_id = new RecordId(page_number, extension_number, owner, old_record_id, new TupleId(db_id, old_tuple_id));
				Tuple2 content = new Tuple2(record_id, contentbb, rv);
				ps.println(new StringBuilder("  HashSlot ").append(FixedLengthFormatter.prependZeroes(3, Integer.toString(count))).append(" hv ").append(FixedLengthFormatter.prependZeroes(8, Integer.toString(hvalue))).append(" dup page ")
						.append(FixedLengthFormatter.prependZeroes(5, Integer.toString(dup_id))).append(" index ID ").append(FixedLengthFormatter.prependZeroes(19, Long.toString(entry_id))).append(" recordID ").append(FixedLengthFormatter.prependZeroes(19, Long.toString(old_record_id)))
						.append(" tupleID ").append(FixedLengthFormatter.prependZeroes(19, Long.toString(old_tuple_id))).append(" data page ").append(FixedLengthFormatter.prependZeroes(5, Integer.toString(page_number))).append(" extension ")
						.append(FixedLengthFormatter.prependZeroes(5, Integer.toString(extension_number))).append(" index entry ").append(MyByteBuffer.toHex(contentbb)).append(" textual key ").append(content.getTextualKey()).toString());
			}
		}
		bb.position(overflowOffset + INT_SIZE);
		for (int l = 0; l < overflowCount; l++)
		{
			ps.println(new StringBuilder("  Overflowed hashvalue ").append(FixedLengthFormatter.prependZeroes(8, Integer.toString(bb.getInt()))).toString());
		}
		for (Iterator iter = gaps.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			ps.println(new StringBuilder("  Gap at ").append(FixedLengthFormatter.prependZeroes(5, Integer.toString(((Integer) entry.getKey()).intValue()))).append(" for length of ").append(FixedLengthFormatter.prependZeroes(5, Integer.toString(((Integer) entry.getValue()).intValue())))
					.toString());
		}
	}

	/**
	 * Like fetchRows, but an entry is kept only when its key map and key_restriction, each
	 * intersected with the other's key set, are equal.
	 */
	@Override
	Collection fetchRowsMatching(RelationVar rv, IntersectableMap key_restriction)
	{
		IndexOwner owner = rv.getIndexOwner();
		int number_of_pages = owner.getPageSpace().getPageCount();
		LinkedList rs = new LinkedList();
		ByteBuffer bb = getPageBuffer();
		int count = entryCount;
		while (count-- > 0)
		{
			bb.position(entriesOffset + count * ENTRY_SIZE);
			int hvalue = bb.getInt();
			if (hvalue == FREE_MARK)
				continue;
			int dup_id = bb.getInt();
			long entry_id = bb.getLong();
			if (entry_id == rv.getID())
			{
				long old_record_id = bb.getLong();
				long old_tuple_id = bb.getLong();
				int pagenumber = bb.getInt();
				int extension_number = pagenumber / number_of_pages;
				int page_number = pagenumber - extension_number * number_of_pages;
				int offset = bb.getInt();
				int length = bb.getInt();
				RecordId ri = new RecordId(page_number, extension_number, owner, old_record_id, new TupleId(owner.getRelation().getDatabaseID(), old_tuple_id));
				Tuple2 content = new Tuple2(ri, (ByteBuffer) ((ByteBuffer) bb.position(offset)).slice().limit(length),
						rv);
				IntersectableMap key = content.getKeyMap();
				if (key.intersect(key_restriction.keySet()).equals(key_restriction.intersect(key.keySet())))
					rs.add(content);
			}
		}
		return rs;
	}

	/**
	 * Returns only the RecordIds of slots carrying rv's ID, in ascending slot order, with the
	 * database ID taken from rv.
	 */
	@Override
	Collection fetchKeys(RelationVar rv)
	{
		long searched_id = rv.getID();
		IndexOwner owner = rv.getIndexOwner();
		int number_of_pages = owner.getPageSpace().getPageCount();
		long db_id = rv.getDatabaseID();
		LinkedList rs = new LinkedList();
		ByteBuffer bb = getPageBuffer();
		for (int count = 0; count < entryCount; count++)
		{
			bb.position(entriesOffset + count * ENTRY_SIZE);
			int hvalue = bb.getInt();
			if (hvalue == FREE_MARK)
				continue;
			int dup_id = bb.getInt();
			long entry_id = bb.getLong();
			if (entry_id == searched_id)
			{
				long old_record_id = bb.getLong();
				long old_tuple_id = bb.getLong();
				int pagenumber = bb.getInt();
				int extension_number = pagenumber / number_of_pages;
				int page_number = pagenumber - extension_number * number_of_pages;
				rs.add(new RecordId(page_number, extension_number, owner, old_record_id, new TupleId(db_id, old_tuple_id)));
			}
		}
		return rs;
	}

	/**
	 * Frees each slot of indexID and turns its content into a gap, persisting the gap list after
	 * each one.
	 */
	void removeRecords(Session session, long indexID)
	{
		registerUpdate(session);
		ByteBuffer bb = getPageBuffer();
		for (int count = 0; count < entryCount; count++)
		{
			bb.position(entriesOffset + count * ENTRY_SIZE);
			if (bb.getInt() == FREE_MARK)
				continue;
			// This second int is the slot's chain mark, so the CHAIN_END test below reads the mark
			// field.
			int hv = bb.getInt();
			long ix_id = bb.getLong();
			if (ix_id != indexID)
				continue;
			long record_id = bb.getLong();
			long tuple_id = bb.getLong();
			int pagenumber = bb.getInt();
			int offset = bb.getInt();
			int length = bb.getInt();
			if (hv == CHAIN_END)
			{
				// A chain-end slot keeps its hash value and mark; the 36 bytes after them become
				// FREE_MARK.
				bb.position(entriesOffset + count * ENTRY_SIZE + INT_SIZE + INT_SIZE);
				bb.putLong(FREE_MARK);
				bb.putLong(FREE_MARK);
				bb.putLong(FREE_MARK);
				bb.putInt(FREE_MARK);
				bb.putInt(FREE_MARK);
				bb.putInt(FREE_MARK);
			}
			else
			{
				// Any other slot is overwritten in full, all 44 bytes, so insert may reuse it.
				bb.position(entriesOffset + count * ENTRY_SIZE);
				bb.putInt(FREE_MARK);
				bb.putInt(FREE_MARK);
				bb.putLong(FREE_MARK);
				bb.putLong(FREE_MARK);
				bb.putLong(FREE_MARK);
				bb.putInt(FREE_MARK);
				bb.putInt(FREE_MARK);
				bb.putInt(FREE_MARK);
			}
			gaps.addGap(offset, length, maximumGaps, session, this, gapCompressionThreshold);
			writeGaps();
		}
	}

	/**
	 * Maps a RecordId to the tuple decoded from the probe for each slot of blockbuild's index
	 * whose hash value is hvalue and whose content equals the probe bytes. ConflictException
	 * carries the matches found so far; it is thrown with an empty map if hvalue is in the
	 * overflow list, or when the scan reaches a CHAIN_END slot for hvalue.
	 */
	Map findRecords(int hvalue, PageView blockbuild) throws ConflictException
	{
		ByteBuffer bb2 = blockbuild.getBuffer();
		RelationVar index = blockbuild.getSchema();
		IndexOwner owner = index.getIndexOwner();
		int number_of_pages = owner.getPageSpace().getPageCount();
		long db_id = index.getDatabaseID();
		long searched_id = index.getID();
		Map rs = new HashMap();
		int ovfr = 0;
		int ovf_value = -1;
		int synonyms = -1;
		ByteBuffer bb = getPageBuffer();
		bb.position(overflowOffset + INT_SIZE);
		while (ovfr < overflowCount && ovf_value != hvalue)
		{
			ovf_value = bb.getInt();
			ovfr++;
		}
		if (ovfr > 0 && ovf_value == hvalue)
			throw new ConflictException(rs);
		int search_hvalue = 0;
		// Ascending scan that ends after the first slot for hvalue marked CHAIN_END; synonyms
		// stays -1 until a slot with this hash value is read.
		for (int pos = 0; pos < entryCount && synonyms != CHAIN_END; pos++)
		{
			bb.position(entriesOffset + pos * ENTRY_SIZE);
			search_hvalue = bb.getInt();
			if (search_hvalue == hvalue)
			{
				synonyms = bb.getInt();
				long entry_id = bb.getLong();
				if (entry_id == searched_id)
				{
					long old_record_id = bb.getLong();
					long old_tuple_id = bb.getLong();
					int pagenumber = bb.getInt();
					int extension_number = pagenumber / number_of_pages;
					int page_number = pagenumber - extension_number * number_of_pages;
					int offset = bb.getInt();
					int length = bb.getInt();
					ByteBuffer bb3 = (ByteBuffer) ((ByteBuffer) bb.position(offset)).slice().limit(length);
					// Rewound before each comparison because ByteBuffer.equals compares only the
					// bytes from position to limit, and the buffer is decoded after a match.
					bb2.rewind();
					if (bb3.equals(bb2))
					{
						Object tuple = index.decode(bb2);
						rs.put(new RecordId(page_number, extension_number, owner, old_record_id, new TupleId(db_id, old_tuple_id)), tuple);
					}
				}
			}
		}
		if (synonyms == CHAIN_END)
			throw new ConflictException(rs);
		return rs;
	}

	/**
	 * Writes a slot at 1-based position entry_offset with chain mark 0 and copies length bytes of
	 * entry_bb to data_offset. Appending needs entry_offset = entryCount + 1, since the count
	 * grows by one only; dataStart follows the content down when it lands below it.
	 */
	private void writeEntry(int hvalue, ByteBuffer entry_bb, int length, int pagenumber, int entry_offset, long index_id, int data_offset,
			RecordId recordID)
	{
		ByteBuffer bb = getPageBuffer();
		bb.position(entriesOffset + (entry_offset - 1) * ENTRY_SIZE);
		bb.putInt(hvalue);
		bb.putInt(0);
		bb.putLong(index_id);
		bb.putLong(recordID.getRecordID());
		bb.putLong(recordID.getTupleId().getTupleNumber());
		bb.putInt(pagenumber);
		bb.putInt(data_offset);
		bb.putInt(length);
		bb.position(data_offset);
		entry_bb.rewind().limit(length);
		bb.put(entry_bb);
		if (entry_offset > entryCount)
			setEntryCount(entryCount + 1);
		if (data_offset < dataStart)
			dataStart = data_offset;
	}

	/**
	 * Keeps the field and its header copy equal; the setters below do the same for their fields.
	 */
	private void setEntryCount(int entry_count)
	{
		this.entryCount = entry_count;
		ByteBuffer bb = getPageBuffer();
		bb.position(INDEX_ENTRY_COUNT_OFFSET);
		bb.putInt(entry_count);
	}

	/**
	 * Writes at overflowOffset, so that offset must be set before the first call.
	 */
	private void setOverflowCount(int offset_count)
	{
		this.overflowCount = offset_count;
		ByteBuffer bb = getPageBuffer();
		bb.position(overflowOffset);
		bb.putInt(offset_count);
	}

	private void setMaximumGaps(int maximum_gaps)
	{
		this.maximumGaps = maximum_gaps;
		ByteBuffer bb = getPageBuffer();
		bb.position(MAXIMUMGAPS_FIELD_OFFSET);
		bb.putInt(maximum_gaps);
	}

	/**
	 * Writes the gap count at offset 20 and the pairs right after it from offset 24; they fit only
	 * while the map holds at most maximumGaps entries, since the overflow list follows.
	 */
	private void writeGaps()
	{
		ByteBuffer bb = getPageBuffer();
		bb.position(GAPS_SIZE_OFFSET);
		bb.putInt(gaps.size());
		for (Iterator iter = gaps.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			bb.putInt(((Integer) entry.getKey()).intValue());
			bb.putInt(((Integer) entry.getValue()).intValue());
		}
	}

	private void setGapCompressionThreshold(int gap_compression_threshold)
	{
		this.gapCompressionThreshold = gap_compression_threshold;
		ByteBuffer bb = getPageBuffer();
		bb.position(GAPCOMPRESSION_THRESHOLD_OFFSET);
		bb.putInt(gap_compression_threshold);
	}

	/**
	 * Reads the header in field order, skipping the reserved int at 16, refills the gap map and
	 * recomputes both offsets from maximumGaps. dataStart becomes the lowest content offset of any
	 * live slot, or the buffer capacity when there is none; freed slots do not count.
	 */
	@Override
	void load(SessionState session)
	{
		ByteBuffer bb = getPageBuffer();
		bb.rewind();
		dataStart = bb.capacity();
		int magic_number = bb.getInt();
		if (!isValidMagicNumber(magic_number, ServerEngine.magicNumber))
			throw new DbmsException(171L, new String[] { Integer.toString(magic_number), Integer.toString(getRelativeNumber()), Integer.toString(getStorageSpace().getStorageSpaceID()), getStorageSpace().getDatabase().getName() });
		maximumGaps = bb.getInt();
		gapCompressionThreshold = bb.getInt();
		entryCount = bb.getInt();
		bb.getInt();
		gaps = new FreeSpaceMap();
		int gapssize = bb.getInt();
		for (int count = 0; count < gapssize; count++)
		{
			Integer key = new Integer(bb.getInt());
			Integer value = new Integer(bb.getInt());
			gaps.put(key, value);
		}
		overflowOffset = HEADER_SIZE + maximumGaps * INT_SIZE * 2;
		entriesOffset = overflowOffset + INT_SIZE + MAX_OVERFLOW_ENTRIES * INT_SIZE;
		bb.position(overflowOffset);
		overflowCount = bb.getInt();
		for (int count = 0; count < entryCount; count++)
		{
			bb.position(entriesOffset + count * ENTRY_SIZE);
			int hvalue = bb.getInt();
			if (hvalue == FREE_MARK)
				continue;
			bb.getInt();
			long entry_id = bb.getLong();
			if (entry_id == FREE_MARK)
				continue;
			bb.getLong();// record_id
			bb.getLong();// tuple_id
			bb.getInt();// pagenumber
			int offset = bb.getInt();
			if (offset < dataStart)
				dataStart = offset;
		}
	}
}
