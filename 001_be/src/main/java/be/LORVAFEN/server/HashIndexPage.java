/*
 * Stores hash index entries in fixed-size slots of a page buffer and keeps entryCount and
 * overflowCount as cached copies of the header counts at offsets 4 and 8, which insert and clear
 * rewrite in the buffer whenever they change them. insert puts an entry beside others with the
 * same hash value, reusing freed slots before appending. When the page is full, it either tags the
 * highest same-hash entry as a chain end or records the hash value in the overflow list, and
 * throws FullPageException. lookup and delete read those markers and throw when they meet them.
 * compact rebuilds the slots without the freed ones.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.FixedLengthFormatter;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.MyByteBuffer;

import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Seite eines Hash-Index. Der Rumpf beginnt mit der Seitenkennung (4 Bytes), der Anzahl der
 * Eintraege (4 Bytes) und der Anzahl der Ueberlaufwerte (4 Bytes). Ab Position 12 folgen bis zu 15
 * Hash-Werte, deren Eintraege nicht mehr auf diese Seite passten. Ab Position 72 folgen die
 * Eintraege selbst. Jeder Eintrag enthaelt 4 Bytes fuer den Hash-Wert, 4 Bytes fuer die
 * Verkettung, 4 Bytes fuer die Seitenadresse, 8 Bytes fuer die Satz-Id, 8 Bytes fuer die Tupel-Id
 * und danach den Schluessel.
 */
final class HashIndexPage extends Page {
    /**
     * Cached copy of the count at offset 4; every reader loops over slots 1 to entryCount only,
     * whether they are live or freed.
     */
    private int entryCount = 0;
    /**
     * Cached count of hash values held in the overflow list starting at offset 12.
     */
    private int overflowCount = 0;
    /**
     * Offset 4 is both the header's entry count and, inside an entry, the chain tag after the hash
     * value, so this constant serves both uses.
     */
    private static final int COUNT_POSITION = 4;
    /**
     * Fifteen 4-byte values fill offsets 12 to 71 exactly, which is why the slots start at 72.
     */
    private static final int MAX_OVERFLOW_COUNT = 15;
    /**
     * The special values of the link and hash value fields of an entry.
     */

    private static final int CHAIN_END = -3;
    /**
     * A slot whose hash field holds FREE_SLOT can be reused by insert; the fetch methods, lookup
     * and dump skip entries whose address or ids hold it.
     */
    private static final int FREE_SLOT = -2;
    /**
     * Size of an entry header: hash value, link, page address, record id, tuple id.
     */

    static int ENTRY_HEADER_SIZE = 28;
    /**
     * 12 bytes of page id and counts plus 60 bytes of overflow list.
     */
    static final int PAGE_HEADER_SIZE = 72;

    static final int OVERFLOW_LIST_OFFSET = 12;

    /**
     * Constructor for an empty HashIndexPage.
     */

    HashIndexPage(final int pageNr, final int indexId) {
        // Writes the index id and two zero counts into the first 12 bytes, matching the fields'
        // starting values of zero.
        super(pageNr);
        final ByteBuffer buf = getPageBuffer();
        buf.rewind();
        buf.putInt(indexId);
        buf.putInt(entryCount);
        buf.putInt(overflowCount);
    }

    /**
     * Constructor for using and loading from disc the contents of a HashIndexPage already existing
     * in the given storage space.
     */

    HashIndexPage(final IndexedStorageSpace storageSpace, final ByteBuffer contents, final PageId id) {
        super(storageSpace, contents, id);
        // Checks the page type and caches both counts from the loaded contents, so the fields
        // match the stored image before any method uses them.
        loadHeader(null);
    }

    /**
     * Write an entry into the given one-based slot.
     */

    private void writeEntry(final int hashValue, final ByteBuffer record, final int recordSize,
            final int link, final int slotNr, final IndexKey indexKey) {
        final ByteBuffer buf = getPageBuffer();
        // Slot n starts at 72 + (n - 1) * (28 + recordSize); with a 36-byte record, slot 3 starts
        // at 72 + 2 * 64 = 200.
        buf
                .position(PAGE_HEADER_SIZE
                        + (slotNr - 1) * (ENTRY_HEADER_SIZE + recordSize));
        buf.putInt(hashValue);
        // The tag always starts at 0; callers that need a chain end overwrite it afterwards at
        // offset 4 within the entry.
        buf.putInt(0);
        // The third field gets the caller's link value, which the fetch methods read back as the
        // packed page address.
        buf.putInt(link);
        buf.putLong(indexKey.getRecordId());
        buf.putLong(indexKey.getTuple().getTupleId());
        record.rewind();
        buf.put(record);
    }

    /**
     * Insert an entry into this HashIndeXPage.
     */

    void insert(final Transaction transaction, final int hashValue, final IndexEntry entry)
            throws FullPageException {
        final IndexKey indexKey = entry.getIndexSpace();
        final int recordSize = entry.getIndex().getRecordSize();
        final int entrySize = recordSize + ENTRY_HEADER_SIZE;
        // Scans from the highest slot down and stops at the highest-numbered slot with the same
        // hash. freeSlotNr ends as the lowest free slot seen above that match, or as the lowest
        // free slot overall when there is no match.
        int scanPosition = entryCount;
        boolean found = false;
        int prevMatchSlot = 0;
        int storedHashValue = -1;
        int storedLink = 0;
        final int link = indexKey.getEndPage();
        int freeSlotNr = FREE_SLOT;
        final ByteBuffer buffer = getPageBuffer();
        while (scanPosition > 0 && !found) {
            buffer.position(PAGE_HEADER_SIZE + (scanPosition - 1) * entrySize);
            storedHashValue = buffer.getInt();
            if (storedHashValue == hashValue) {
                prevMatchSlot = scanPosition;
                found = true;
                // Only the matching entry's tag is read; it chooses between the chain-end branch
                // and the plain branch below.
                storedLink = buffer.getInt();
            } else if (storedHashValue == FREE_SLOT)
                freeSlotNr = scanPosition;
            scanPosition--;
        }
        final ByteBuffer record = entry.getContents();

        // Slots that fit after the header: a 4096-byte buffer with 36-byte keys (64-byte entries)
        // holds (4096 - 72) / 64 = 62.
        final int maxCount = (buffer.capacity() - PAGE_HEADER_SIZE) / entrySize;
        final int matchSlot = prevMatchSlot;
        if (prevMatchSlot > 0)
            if (storedLink == CHAIN_END) {
                // here we deal with a hash value whose entries are chained
                final int linkSlot = freeSlotNr;
                // The free slot above the match is kept in linkSlot, and a new search starts below
                // the match, where the entry can go without moving the chain end.
                freeSlotNr = FREE_SLOT;
                // Stops at the first free slot found going down from the match.
                while (--prevMatchSlot > 0) {
                    if (freeSlotNr != FREE_SLOT)
                        break;
                    buffer.position(PAGE_HEADER_SIZE + entrySize
                            * (prevMatchSlot - 1));
                    if (buffer.getInt() == FREE_SLOT)
                        freeSlotNr = prevMatchSlot;
                }
                // With no free slot below, the new entry must become the chain end. It goes above
                // the match, into linkSlot or a new last slot, and the old match's tag is cleared
                // to 0.
                if (freeSlotNr == FREE_SLOT)
                    if (linkSlot == FREE_SLOT)
                        if (entryCount >= maxCount)
                            throw new FullPageException();
                        else {
                            // entryCount is raised in both the field and the buffer before
                            // writeEntry uses it as the slot number.
                            markModified(transaction);
                            entryCount++;
                            buffer.position(COUNT_POSITION);
                            buffer.putInt(entryCount);
                            writeEntry(hashValue, record, recordSize, link,
                                    entryCount, indexKey);
                            // Clears the old chain end's tag and then tags the appended slot, so
                            // the chain end moves to the highest same-hash entry.
                            buffer.position(PAGE_HEADER_SIZE
                                    + (matchSlot - 1) * entrySize
                                    + COUNT_POSITION);
                            buffer.putInt(0);
                            buffer.position(PAGE_HEADER_SIZE
                                    + (entryCount - 1) * entrySize
                                    + COUNT_POSITION);
                            buffer.putInt(CHAIN_END);
                        } else {
                        markModified(transaction);
                        // writes a non-link entry into the free slot
                        // found above the matching entry.
                        writeEntry(hashValue, record, recordSize, link,
                                linkSlot, indexKey);
                        buffer.position(PAGE_HEADER_SIZE
                                + (matchSlot - 1) * entrySize
                                + COUNT_POSITION);
                        buffer.putInt(0);
                        // mark the new entry as chain end.
                        buffer.position(PAGE_HEADER_SIZE
                                + (linkSlot - 1) * entrySize + COUNT_POSITION);
                        buffer.putInt(CHAIN_END);
                    }
                else {
                    // A free slot below the match takes the entry untagged; lookup scans upward
                    // from slot 1, so it still reaches this entry before the chain end stops it.
                    markModified(transaction);
                    writeEntry(hashValue, record, recordSize, link, freeSlotNr,
                            indexKey);
                }
            } else {
                markModified(transaction);
                // Plain match: a free slot found above it is used first; otherwise the search goes
                // down from the slot below the match.
                prevMatchSlot--;
                // looking for a free slot below the matching entry
                while (prevMatchSlot > 0)
                    if (freeSlotNr == FREE_SLOT) {
                        buffer.position(PAGE_HEADER_SIZE + entrySize
                                * (prevMatchSlot - 1));
                        if (buffer.getInt() == FREE_SLOT)
                            freeSlotNr = prevMatchSlot;
                        prevMatchSlot--;
                    } else
                        break;
                if (freeSlotNr == FREE_SLOT)
                    if (entryCount >= maxCount) {
                        // entry converted to chain end entry.
                        buffer.position(PAGE_HEADER_SIZE + entrySize
                                * (matchSlot - 1) + COUNT_POSITION);
                        // On a full page the match becomes a chain end before FullPageException is
                        // thrown, so lookup and delete for this hash stop there and throw.
                        buffer.putInt(CHAIN_END);
                        throw new FullPageException();
                    } else {
                        entryCount++;
                        buffer.position(COUNT_POSITION);
                        buffer.putInt(entryCount);
                        writeEntry(hashValue, record, recordSize, link,
                                entryCount, indexKey);
                    }
                else
                    writeEntry(hashValue, record, recordSize, link, freeSlotNr,
                            indexKey);
            }
        else {
            // nothing with the given hash value occurring in slots array.
            int dupNr = 1;
            // Searches the overflow list; on exit dupNr is one past the 1-based position of the
            // hash, so a hash at position 2 leaves dupNr at 3.
            while (dupNr <= overflowCount) {
                if (storedHashValue == hashValue)
                    break;
                buffer.position(OVERFLOW_LIST_OFFSET+4 * (dupNr - 1));
                storedHashValue = buffer.getInt();
                dupNr++;
            }
            // is the hash value in the overflow list?
            if (storedHashValue == hashValue) {
                while (scanPosition > 0 && freeSlotNr == FREE_SLOT) {
                    buffer.position(PAGE_HEADER_SIZE + (scanPosition - 1)
                            * entrySize);
                    if (buffer.getInt() == FREE_SLOT)
                        freeSlotNr = scanPosition;
                    scanPosition--;
                }
                // The hash came from the overflow list, so an earlier insert of it ended in
                // FullPageException; the entry placed here is therefore tagged as a chain end.
                if (freeSlotNr == FREE_SLOT)
                    if (entryCount >= maxCount)
                        throw new FullPageException();
                    else {
                        markModified(transaction);
                        entryCount++;
                        buffer.position(COUNT_POSITION);
                        buffer.putInt(entryCount);
                        writeEntry(hashValue, record, recordSize, link,
                                entryCount, indexKey);
                        buffer.position(PAGE_HEADER_SIZE
                                + (entryCount - 1) * entrySize + COUNT_POSITION);
                        buffer.putInt(CHAIN_END);
                    }
                else {
                    markModified(transaction);
                    writeEntry(hashValue, record, recordSize, link, freeSlotNr,
                            indexKey);
                    buffer.position(PAGE_HEADER_SIZE
                            + (freeSlotNr - 1) * entrySize + COUNT_POSITION);
                    buffer.putInt(CHAIN_END);
                }
                // Removes the hash from the list by copying the values after it one place down.
                // When it was last (dupNr = overflowCount + 1), only the count drops.
                if (dupNr <= overflowCount) {
                    // remove the hash value from the overflow list
                    buffer.position(OVERFLOW_LIST_OFFSET + 4 * (dupNr - 1));
                    // Bytes to shift: with overflowCount 3 and the hash at position 2 (dupNr 3), 4
                    // * (3 - 3 + 1) = 4 bytes, which is the value at position 3.
                    final int overflowSlice = 4 * (overflowCount - dupNr + 1);
                    //using an auxiliary byte buffer.
                    final ByteBuffer tail = ByteBuffer.allocate(overflowSlice);
                    final ByteBuffer upper = (ByteBuffer) buffer.slice()
                            .limit(overflowSlice);
                    tail.put(upper);
                    tail.flip();
                    buffer.position(OVERFLOW_LIST_OFFSET + 4 * (dupNr - 2));
                    buffer.put(tail);
                }
                // The last value is left in place; only the count at offset 8 shrinks, which hides
                // it.
                overflowCount--;
                buffer.position(8);
                buffer.putInt(overflowCount);
            } else {
                // not in the overflow list
                markModified(transaction);
                if (freeSlotNr == FREE_SLOT)
                    if (entryCount >= maxCount)
                        if (overflowCount < MAX_OVERFLOW_COUNT) {
                            // hash value is added to the overflow list.
                            overflowCount++;
                            buffer.position(8);
                            buffer.putInt(overflowCount);
                            buffer.position(OVERFLOW_LIST_OFFSET + 4
                                    * (overflowCount - 1));
                            buffer.putInt(hashValue);
                            throw new FullPageException();
                        } else
                            // the overflow list is full
                            throw new DbmsRuntimeException(
                                    170L,
                                    new String[] {
                                            Integer.toString(relNr()),
                                            Integer.toString(getStorageSpace().getStorageSpaceID()),
                                            getStorageSpace().getStorageDefinition().getName() });
                    else {
                        entryCount++;
                        buffer.position(COUNT_POSITION);
                        buffer.putInt(entryCount);
                        writeEntry(hashValue, record, recordSize, link,
                                entryCount, indexKey);
                    }
                else
                    writeEntry(hashValue, record, recordSize, link, freeSlotNr,
                            indexKey);
            }
        }
    }

    /**
     * Fetch a collection of all IndexEntry's in this HashIndexPage.
     */

    @Override
    Collection fetchRows(final Index schema) {
        final int reclen = schema.getRecordSize();
        final RecordType relvar = schema.getOwner();
        final int relnr = relvar.getPageSpace().getPageCount();
        final Database db = relvar.getDatabase();
        final long relvarId = schema.getRelvarId();
        final LinkedList result = new LinkedList();
        final ByteBuffer buf = getPageBuffer();
        IndexEntry next;
        for (int i = 0; i < entryCount; i++) {
            buf.position(PAGE_HEADER_SIZE + i * (ENTRY_HEADER_SIZE + reclen));
            buf.getInt();
            buf.getInt();
            final int addr = buf.getInt();
            // The address packs an extension number and a page number, using the relvar's page
            // count as base: with 100 pages, 1234 splits into extension 12 and page 34.
            final int dbint = addr / relnr;
            final int pnr = addr - dbint * relnr;
            final long recordId = buf.getLong();
            final long tupleId = buf.getLong();
            // Freed entries hold FREE_SLOT in address and ids; with 100 pages, -2 splits into
            // extension 0 and page -2, so the page test skips them, including chain ends freed by
            // delete.
            if (pnr != FREE_SLOT && recordId != FREE_SLOT
                    && tupleId != FREE_SLOT) {
                next = new IndexEntry(new IndexKey(pnr, dbint, relvar,
                        recordId, new RelvarTupleId(relvarId, tupleId)),
                        (ByteBuffer) (buf.slice()).limit(reclen), schema);
                result.add(next);
            }
        }
        return result;
    }

    /**
     * Fetch a collection of all IndexEntry's in this HashIndexPage that match the parameters.
     */

    @Override
    Collection fetchRows(final Index schema, final IntersectableMap params) {
        final int reclen = schema.getRecordSize();
        final RecordType relvar = schema.getOwner();
        final int relnr = relvar.getPageSpace().getPageCount();
        final Database db = relvar.getDatabase();
        final long relvarId = schema.getRelvarId();
        final LinkedList result = new LinkedList();
        final ByteBuffer buf = getPageBuffer();
        IndexEntry next;
        for (int i = 0; i < entryCount; i++) {
            buf.position(PAGE_HEADER_SIZE + i * (ENTRY_HEADER_SIZE + reclen));
            buf.getInt();
            buf.getInt();
            final int addr = buf.getInt();
            final int dbint = addr / relnr;
            final int pnr = addr - dbint * relnr;
            final long recordId = buf.getLong();
            final long tupleId = buf.getLong();
            if (pnr != FREE_SLOT && recordId != FREE_SLOT
                    && tupleId != FREE_SLOT) {
                next = new IndexEntry(new IndexKey(pnr, dbint, relvar,
                        recordId, new RelvarTupleId(relvarId, tupleId)),
                        (ByteBuffer) (buf.slice()).limit(reclen), schema);
                // the entry matches if it agrees with the parameters on their common attributes
                final IntersectableMap eMap = next.getMap();
                if (eMap.intersect(params.keySet()).equals(
                        params.intersect(eMap.keySet())))
                    result.add(next);
            }
        }
        return result;
    }

    /**
     * Fetch a collection of all IndexKey's in this Index.
     */

    @Override
    Collection fetchKeys(final Index schema) {
        final int reclen = schema.getRecordSize();
        final RecordType relvar = schema.getOwner();
        final int relnr = relvar.getPageSpace().getPageCount();
        final long relvarId = schema.getRelvarId();
        final ByteBuffer buf = getPageBuffer();
        final LinkedList result = new LinkedList();
        for (int i = 0; i < entryCount; i++) {
            buf.position(PAGE_HEADER_SIZE + i * (ENTRY_HEADER_SIZE + reclen));
            buf.getInt();
            buf.getInt();
            final int addr = buf.getInt();
            final int dbint = addr / relnr;
            final int pnr = addr - dbint * relnr;
            final long recordId = buf.getLong();
            final long tupleId = buf.getLong();
            // Entries freed by delete are skipped by their page number and tuple id.
            if (pnr != FREE_SLOT && tupleId != FREE_SLOT)
                result.add(new IndexKey(pnr, dbint, relvar, recordId,
                        new RelvarTupleId(relvarId, tupleId)));
        }
        return result;
    }

    /**
     * Return a copy of this page with the given page size, leaving out the free slots.
     * @throws NoSuchTupleException if the entries don't fit on the new page
     */

    HashIndexPage compact(final int pageSize, final int reclen)
            throws NoSuchTupleException {
        // Copies the header, the overflow list and every slot whose hash field is not FREE_SLOT
        // into a new page, packing them from slot 1 in their old order.
        final ByteBuffer buf1 = getPageBuffer();
        buf1.rewind();
        int hashValue;
        final int indexId = buf1.getInt();
        // Refuses to copy unless the first int identifies a hash index page.
        if (!isPageType(indexId, ServerEngine.hashIndexPageType))
            throw new DbmsRuntimeException(171L, new String[] {
                    Integer.toString(indexId), Integer.toString(relNr()),
                    Integer.toString(getStorageSpace().getStorageSpaceID()),
                    getStorageSpace().getStorageDefinition().getName() });
        final HashIndexPage newPage = new HashIndexPage(pageSize, indexId);
        final ByteBuffer buf2 = newPage.getPageBuffer();
        final int ent_size = ENTRY_HEADER_SIZE + reclen;
        // With pageSize 2048 and 36-byte keys, (2048 - 72) / 64 = 30 entries fit.
        final int maxEntries = (pageSize - PAGE_HEADER_SIZE) / ent_size;
        buf1.position(OVERFLOW_LIST_OFFSET);
        buf2.position(8);
        buf2.putInt(overflowCount);
        // Copies the overflowCount values from offset 12 unchanged.
        for (int i = overflowCount; i-- > 0;)
            buf2.putInt(buf1.getInt());
        int recnr = 0;
        for (int i = 0; i < entryCount; i++) {
            buf1.position(PAGE_HEADER_SIZE + i * ent_size);
            hashValue = buf1.getInt();
            // Chain ends freed by delete still hold their hash value, so they are copied and keep
            // their tag.
            if (hashValue != FREE_SLOT) {
                final int link = buf1.getInt();
                final int addr = buf1.getInt();
                final long recordId = buf1.getLong();
                final long tupleId = buf1.getLong();
                ByteBuffer contents = (ByteBuffer) ((ByteBuffer) buf1.slice())
                        .limit(reclen);
                // Thrown when the live entries exceed the new page's capacity.
                if (recnr >= maxEntries)
                    throw new NoSuchTupleException();
                else {
                    buf2.position(PAGE_HEADER_SIZE + recnr++ * ent_size);
                    buf2.putInt(hashValue);
                    buf2.putInt(link);
                    buf2.putInt(addr);
                    buf2.putLong(recordId);
                    buf2.putLong(tupleId);
                    contents.rewind();
                    buf2.put(contents);
                }
            }
        }
        // The count is the number of copied entries and is written only into the new page's
        // buffer.
        buf2.position(COUNT_POSITION);
        buf2.putInt(recnr);
        return newPage;
    }

    /**
     * Reduce the entries in the HashIndexPage to zero.
     */

    void clear(final Transaction transaction) {
        markModified(transaction);
        final ByteBuffer buffer = getPageBuffer();
        // Only the counts are reset; the slot bytes stay but lie past entryCount, so no method
        // reads them.
        entryCount = 0;
        buffer.position(4);
        buffer.putInt(entryCount);
        overflowCount = 0;
        buffer.position(8);
        buffer.putInt(overflowCount);
    }

    /**
     * Print the entries in this HashIndexPage for debugging purposes.
     */

    @Override
    void dump(final boolean long_signed, final PrintStream output,
            final Transaction transaction, final IntersectableMap params) {
        if (!long_signed || entryCount <= 0)
            // nothing to dump
            return;
        final ByteBuffer buffer = getPageBuffer();
        int offset;
        // The Index is taken from the first value in params, so params must hold at least one
        // value and that value must be an Index.
        final Index schema = (Index) params.values().iterator().next();
        final int entryLength = schema.getRecordSize();
        int link;
        final RecordType relvar = schema.getOwner();
        final int relnr = relvar.getPageSpace().getPageCount();
        final long relvarId = schema.getRelvarId();
        long recordId;
        long tupleId;
        int hashValue;
        ByteBuffer record;
        int dbint;
        IndexEntry hy;
        output.println("HashingIndexPage relative number "
                + FixedLengthFormatter.prependZeroes(5, Integer
                        .toString(relNr())) + " entrycount "
                + FixedLengthFormatter.prependZeroes(5, Integer
                        .toString(entryCount)) + " overflow entries "
                + FixedLengthFormatter.prependZeroes(3, Integer
                        .toString(overflowCount)));
        for (int index = 0; index < entryCount; index++) {
            offset = PAGE_HEADER_SIZE + index
                    * (ENTRY_HEADER_SIZE + entryLength);
            buffer.position(offset);
            hashValue = buffer.getInt();
            link = buffer.getInt();
            final int addr = buffer.getInt();
            dbint = addr / relnr;
            final int pnr = addr - dbint * relnr;
            recordId = buffer.getLong();
            tupleId = buffer.getLong();
            record = (ByteBuffer) (buffer.slice()).limit(entryLength);
            hy = new IndexEntry(new IndexKey(pnr, dbint, relvar, recordId,
                    new RelvarTupleId(relvarId, tupleId)), record, schema);
            // Every slot is decoded, but only slots whose hash field is not FREE_SLOT are printed.
            if (hashValue != FREE_SLOT)
                output.println("  HashSlot "
                        + FixedLengthFormatter
                                .prependZeroes(3, Integer.toString(index))
                        + " hv "
                        + FixedLengthFormatter
                                .prependZeroes(8, Integer.toString(hashValue))
                        + " dup page "
                        + FixedLengthFormatter
                                .prependZeroes(5, Integer.toString(link))
                        + " record ID "
                        + FixedLengthFormatter.prependZeroes(19, Long
                                .toString(recordId))
                        + " tuple ID "
                        + FixedLengthFormatter.prependZeroes(19, Long
                                .toString(tupleId))
                        + " data page "
                        + FixedLengthFormatter.prependZeroes(5, Integer
                                .toString(pnr))
                        + " extension "
                        + FixedLengthFormatter.prependZeroes(5, Integer
                                .toString(dbint)) + " index entry "
                        + MyByteBuffer.toHex(record) + " textual key "
                        + hy.getValueString());
        }
    }

    /**
     * Lookup entries with the given hash value and key in this HashIndexPage.
     */

    Map lookup(final int hashValue, final PageView view)
            throws MapCarryingException {
        final ByteBuffer searchKey = view.getBuffer();
        final Index index = view.getSchema();
        final RecordType relvar = index.getOwner();
        final int relnr = relvar.getPageSpace().getPageCount();
        final long relvarId = index.getRelvarId();
        final int reclen = index.getRecordSize();
        final int entrySize = ENTRY_HEADER_SIZE + reclen;
        final Map result = new HashMap();
        int position = 0;
        int memo = -1;
        int offset = -1;
        final ByteBuffer buffer = getPageBuffer();
        buffer.position(OVERFLOW_LIST_OFFSET);
        // Reads overflow values until the hash is found or the list ends.
        while (position++ < overflowCount && memo != hashValue)
            memo = buffer.getInt();
        // The count check stops memo's starting -1 from matching a hash of -1 when the list is
        // empty; a listed hash throws at once with an empty map.
        if (overflowCount > 0 && memo == hashValue)
            throw new MapCarryingException(result);
        if (entryCount > 0) {
            // Scans upward from slot 1. tag changes only on same-hash entries, so the loop ends
            // after the last slot or at the first same-hash chain end.
            int changePos = 1;
            int tag = 0;
            int page;
            do {
                offset = PAGE_HEADER_SIZE + entrySize * (changePos - 1);
                buffer.position(offset);
                memo = buffer.getInt();
                // continue in a do-while still evaluates the loop test, so a non-matching slot
                // just moves the scan on.
                if (memo != hashValue)
                    continue;
                tag = buffer.getInt();
                page = buffer.getInt();
                final long recordId = buffer.getLong();
                final long tupleId = buffer.getLong();
                // Entries freed by delete hold FREE_SLOT as raw address and as tuple id, and they
                // are skipped.
                if (page != FREE_SLOT && tupleId != FREE_SLOT) {
                    final int dbint = page / relnr;
                    final int pnr = page - dbint * relnr;
                    final ByteBuffer keyBuffer = (ByteBuffer) buffer.slice()
                        .limit(reclen);
                    // Both buffers are rewound so that ByteBuffer.equals compares the whole key; a
                    // hit maps the IndexKey to the attribute map decoded from searchKey.
                    searchKey.rewind();
                    keyBuffer.rewind();
                    if ( keyBuffer.equals(searchKey))
                        result.put(new IndexKey(pnr, dbint, relvar, recordId,
                                new RelvarTupleId(relvarId, tupleId)), index
                                .mapFromBuffer(searchKey));
                }
            }
            while (changePos++ < entryCount && tag != CHAIN_END);
            // A chain end means an earlier insert of this hash hit a full page, so the matches
            // found here are carried in the exception instead of being returned.
            if (tag == CHAIN_END)
                throw new MapCarryingException(result);
            else
                return result;
        } else
            return result;
    }

    /**
     * Load the header portion of the HashIndexPage into variables for speedier access.
     */

    @Override
    void loadHeader(final Transaction transaction) {
        final ByteBuffer buffer = getPageBuffer();
        buffer.rewind();
        final int indexId = buffer.getInt();
        // The first int must identify a hash index page; otherwise error 171 reports the id, page
        // and storage space.
        if (!isPageType(indexId, ServerEngine.hashIndexPageType))
            throw new DbmsRuntimeException(171L, new String[] {
                    Integer.toString(indexId), Integer.toString(relNr()),
                    Integer.toString(getStorageSpace().getStorageSpaceID()),
                    getStorageSpace().getStorageDefinition().getName() });
        // Other methods read these cached fields rather than the buffer.
        entryCount = buffer.getInt();
        overflowCount = buffer.getInt();
    }

    /**
     * Delete the entry for the given IndexKey from the HashIndexPage.
     */

    void delete(final int hashValue, final IndexKey indexKey,
            final int recordSize, final Transaction transaction)
            throws FullPageException {
        markModified(transaction);
        int dupNr = 0;
        int storedHashValue;
        storedHashValue = -1;
        final ByteBuffer buffer = getPageBuffer();
        final long recordId = indexKey.getRecordId();
        final long tupleId = indexKey.getTuple().getTupleId();
        final int entrySize = ENTRY_HEADER_SIZE + recordSize;
        buffer.position(OVERFLOW_LIST_OFFSET);
        // Same overflow-list search as in lookup; a listed hash makes delete throw
        // FullPageException before it reads any slot.
        while (dupNr++ < overflowCount && storedHashValue != hashValue)
            storedHashValue = buffer.getInt();
        if (overflowCount > 0 && storedHashValue == hashValue)
            throw new FullPageException();
        buffer.position(PAGE_HEADER_SIZE);
        int changePos = 1;
        int tag;
        long storedRecordId;
        long storedTupleId;
        // An empty page cannot hold the key, so error 172 is raised.
        if (entryCount == 0)
            throw new DbmsRuntimeException(172L,
                    new Object[] { indexKey, getStorageSpace() });
        // Walks slots upward and stops at the first same-hash entry that is a chain end or carries
        // the key's record and tuple ids, or after the last slot.
        do {
            buffer.position(PAGE_HEADER_SIZE + (changePos - 1) * entrySize);
            storedHashValue = buffer.getInt();
            tag = buffer.getInt();
            buffer.getInt();
            storedRecordId = buffer.getLong();
            storedTupleId = buffer.getLong();
        } while (changePos++ < entryCount
                && (storedHashValue != hashValue
                        || tag != CHAIN_END
                                && (storedTupleId != tupleId || storedRecordId != recordId)));
        if (storedHashValue == hashValue) {
            // A same-hash entry with other ids is reached only at a chain end or at the last slot;
            // the first case throws FullPageException and the second raises error 172.
            if (storedTupleId == tupleId && storedRecordId == recordId) {
                markModified(transaction);
                // The post-increment in the loop test also runs on the exiting test, so changePos
                // is one past the found slot; a hit in slot 1 leaves it at 2.
                changePos--;
                buffer.position(PAGE_HEADER_SIZE
                        + (changePos - 1) * (ENTRY_HEADER_SIZE + recordSize));
                if (tag == CHAIN_END) {
                    // a chain end entry keeps its hash value and link
                    buffer.getInt();
                    buffer.getInt();
                    // Hash and tag stay in place, so this chain end still stops lookup and delete
                    // and is still copied by compact; only address and ids become FREE_SLOT.
                    buffer.putInt(FREE_SLOT);
                    buffer.putLong(FREE_SLOT);
                    buffer.putLong(FREE_SLOT);
                } else {
                    // A plain entry is freed completely, hash field included, so insert can reuse
                    // the slot.
                    buffer.putInt(FREE_SLOT);
                    buffer.putInt(FREE_SLOT);
                    buffer.putInt(FREE_SLOT);
                    buffer.putLong(FREE_SLOT);
                    buffer.putLong(FREE_SLOT);
                }
            } else
                if (tag == CHAIN_END)
                    throw new FullPageException();
                else
                    throw new DbmsRuntimeException(
                            172L, new Object[] {
                                    indexKey, getStorageSpace() });
        } else
            throw new DbmsRuntimeException(172L,
                    new Object[] { indexKey, getStorageSpace() });
    }
}
