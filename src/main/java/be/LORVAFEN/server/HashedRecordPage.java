package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.MyFixedLengthFormatter;
import be.LORVAFEN.util.MyMessageFormat;

import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * The buffer is the stored form of the page; recordsById (RecordKey to record tuple) and
 * recordsBySlot (hash value to a RecordKey-ordered map of records) are the working form. Both are
 * null until parseBuffer builds them, and applyChanges and releaseBuffer drop them again, so every
 * method that reads them calls ensureLoaded first.
 */
final class HashedRecordPage extends CachedBufferPage implements PageCompressor {
    //A HashedRecordPage is a cache of a buffer of a page.
    //The buffer of a page is organized like this:
    //the first int is a marker to make sure that any content is indeed an actual page.
    //the second int is a count of the maximum amount of gaps
    //the third int is a count of the slots
    //the fourth int is a count of the known erased slots in the page.
    //the fifth int is a count of the number of known gaps in the page.
    //next is the gaps,each gap is a pair of int,the first being the start location of the gap,the second being the length of the gap.
    //Room is reserved for the maximum amount of gaps; the slots follow that room.
    //Each slot holds the record type id,the record id,the relvar id and the tuple id (4 longs),
    //followed by the offset of the record data,its length (the high bit flags an external record) and its hash value (3 ints).
    //The record data is stored from the end of the page downwards.
    private static final int NULL_MARKER = -1;  
    /**
     * 4 longs and 3 ints: 44 bytes.
     */
    static final int SLOT_SIZE = 8 + 8 + 8 + 8 + 4 + 4 + 4; //a slot identifies a record tuple.It refers to its type id,the record id,the relvar id,the tuple id,the offset in the buffer,the length of the tuple and its hash value
    static final int GAP_ENTRY_SIZE = 4 + 4; //an entry in the gaps part
    static final int HEADER_SIZE = 4*5; // 5 ints
    private int dataStart;
    private int erasedSlots;
    private GapMap gaps;
    private int maxGaps;
    private TreeMap recordsById;
    private TreeMap recordsBySlot;
    int slotsStart;
    /**
     * Bytes left for slots and record data. E.g. a 4096-byte page with 10 gap entries leaves 4096
     * - 20 - 80 = 3996.
     */
    static int freeSpace(int pageSize, int maxGaps) {
        return pageSize - HEADER_SIZE-(maxGaps * GAP_ENTRY_SIZE);
    }
    /**
     * The maps and dataStart stay unset here; the first ensureLoaded calls parseBuffer, which reads
     * this header back, so versionNumber must pass parseBuffer's compatibility check.
     */
    HashedRecordPage(int pageSize, int maxGaps, int versionNumber) {
        super(pageSize);
        ByteBuffer pageBuffer = this.getPageBuffer(null);
        pageBuffer.rewind();
        pageBuffer.putInt(versionNumber);
        this.maxGaps = maxGaps;
        pageBuffer.putInt(maxGaps);
        pageBuffer.putInt(0); //slotcount
        this.erasedSlots = 0;
        pageBuffer.putInt(this.erasedSlots);
        this.gaps = new GapMap();
        pageBuffer.putInt(0); // no gaps yet
        this.slotsStart = HEADER_SIZE + (maxGaps * GAP_ENTRY_SIZE);
    }

    HashedRecordPage(PagedStorageSpace storageSpace, PageId pageId, Transaction transaction) {
        super(storageSpace, pageId);
        this.parseBuffer(transaction);
    }
    /**
     * Only compactedCopy calls this. Unlike insert, it takes no snapshot, skips the duplicate-id
     * check and leaves external record tails alone.
     */
    private void addRecord(ValueBlob record, int keyValue, Transaction transaction) throws PageLockException {
        this.ensureLoaded(transaction);
        this.clearGaps();
        // The check below treats free space as the room between the end of the slot array and
        // dataStart, and asks for one more slot plus the record. E.g. slotsStart 100 with 3 slots
        // ends at 232; with dataStart 1000 a 700-byte record fits (744 <= 768), a 725-byte one
        // does not (769 > 768).
        int recordSize = record.getPrimaryBuffer(transaction).limit();
        //We must make sure that everything fits before touching the maps.
        if((this.dataStart - (this.slotsStart + SLOT_SIZE*(this.recordsById.size() + this.erasedSlots))) < (SLOT_SIZE + recordSize)) {
            throw new PageLockException();
        }            
        RecordKey recId = record.getId();
        this.recordsById.put(
            recId,
            new IndexedRecordTuple(record, this.getPageId(), transaction));
        Integer key = new Integer(keyValue);
        Map recordsWithSameKey = (Map)this.recordsBySlot.get(key);
        if(recordsWithSameKey == null) {
            recordsWithSameKey = new TreeMap();
            this.recordsBySlot.put(key, recordsWithSameKey);
        }
        recordsWithSameKey.put(recId, record);
        this.dataStart -= recordSize;
    }
    /**
     * Loads on first use; synchronized so that the null check and the rebuild happen together.
     */
    private synchronized void ensureLoaded(Transaction transaction) {
        if(this.recordsById == null) {
            this.parseBuffer(transaction);
        }
    }
    /**
     * Marks the buffer for rebuilding; the counts are zeroed because loadPageBuffer writes the
     * live slots contiguously with no gaps. The page must be loaded first, since gaps is null
     * after applyChanges or releaseBuffer.
     */
    private void clearGaps() {
        this.setNeedsRefresh(true);
        this.erasedSlots = 0;
        this.gaps.clear();
    }

    /**
     * Order matters: load, snapshot the buffer before any change, check space, reject a duplicate
     * id (error 163), then update both maps. A duplicate on a full page therefore reports
     * PageLockException. The tail of an external record is stored last, and its container is
     * registered with the transaction as rollbackable.
     */
    IndexedRecordTuple insert(ClientSession transaction, ValueBlob record, int keyValue) throws PageLockException {
        this.ensureLoaded(transaction);
        this.snapshotBuffer(transaction);
        this.clearGaps();
        int recSize = record.getPrimaryBuffer(transaction).limit();
        //We must make sure that everything fits before touching the maps.
        if((this.dataStart - (this.slotsStart + SLOT_SIZE*(this.recordsById.size() + this.erasedSlots))) < (SLOT_SIZE + recSize)) {
            throw new PageLockException();
        }
        RecordKey recId = record.getId();            
        if(this.recordsById.containsKey(recId)) {
            throw new DbmsRuntimeException(
                163L,
                new Object[] { Integer.toString(this.getRelativePageNumber()), Long.toString(recId.getTuple().getRelvarId()), Long.toString(recId.getTuple().getTupleId()), Long.toString(recId.getTypeId()), Long.toString(recId.getRecordId())} 
            );
        }
        IndexedRecordTuple indexedRecord = new IndexedRecordTuple(record, this.getPageId(), transaction);
        this.recordsById.put(
            recId,
            indexedRecord);
        Integer key = new Integer(keyValue);
        Map recordsWithSameKey = (Map)this.recordsBySlot.get(key);
        if(recordsWithSameKey == null) {
            recordsWithSameKey = new TreeMap();
            this.recordsBySlot.put(key, recordsWithSameKey);
        }
        recordsWithSameKey.put(recId, record);
        this.dataStart -= recSize;
        if(record.isExternal()) {
            FileAttributeValueContainer fav = null;
            fav = ServerEngine.getAttributeValueContainer(record.getFilePath(), transaction);
            fav.insert(record.getTailBuffer(transaction), transaction);
            transaction.addRollbackable(fav);
        }            
        return indexedRecord;
    }
    /**
     * typeId is compared with the record type id, the first RecordKey component, as in
     * subMapOfType.
     */
    LinkedList listIdsOfType(long typeId, Transaction transaction) {
        this.ensureLoaded(transaction);
        LinkedList recordIds = new LinkedList();
        Iterator i = this.recordsById.keySet().iterator();
        while(i.hasNext()) {
            RecordKey rid = (RecordKey)i.next();
            if(rid.getTypeId() == typeId) {
                recordIds.addLast(rid);
            }
        }
        return recordIds;
    }
    @Override
    Collection findRecords(long typeId, Transaction transaction) {
        return this.subMapOfType(typeId, transaction).values();
    }
    /**
     * Keeps records whose cached values equal every given pair; with no pairs, every record of the
     * type qualifies.
     */
    @Override
    LinkedList scanRecords(long typeId, LinkedHashMap scanIdentifierValuePairs, KeyValueExtractor tupleSet, Transaction transaction) {
        LinkedList ret = new LinkedList();
        Collection records = this.findRecords(typeId, transaction);
        Iterator j = records.iterator();
        while(j.hasNext()) {
            IndexedRecordTuple rec = (IndexedRecordTuple)j.next();
            boolean accepted = true;
            Iterator k = scanIdentifierValuePairs.entrySet().iterator();
            while(k.hasNext() && accepted) {
                Map.Entry a = (Map.Entry)k.next();
                accepted &= ((ValueBuffer)rec.getCachedMap(transaction).get(a.getKey())).equals(a.getValue());
            }
            if(accepted) {
                ret.addLast(rec);
            }
        }
        return ret;
    }
    @Override
    void applyChanges() {
        // Dropping the maps makes the next ensureLoaded rebuild them from the buffer through
        // parseBuffer.
        this.recordsById = null; 
        this.recordsBySlot = null;
        this.gaps = null;
    }
    /**
     * Copies every live record into a fresh page of pageSize, with the same maxGaps and the marker
     * read from this buffer. Erased slots and gaps are not carried over. A record that does not
     * fit raises error 494.
     */
    HashedRecordPage compactedCopy(int pageSize, Transaction transaction) {
        this.ensureLoaded(transaction);
        ByteBuffer pageBuffer = this.getPageBuffer(transaction);
        pageBuffer.rewind();
        int pageVersion = pageBuffer.getInt();                
        HashedRecordPage hrp = new HashedRecordPage(
            pageSize,
            this.maxGaps,
            pageVersion);
        Iterator uniqueValueGroups = this.recordsBySlot.entrySet().iterator();
        while(uniqueValueGroups.hasNext()) {
            Map.Entry e = (Map.Entry)uniqueValueGroups.next();
            int key = ((Integer)e.getKey()).intValue();
            Map recordsWithSameKey = (Map)e.getValue();
            Iterator j = recordsWithSameKey.values().iterator();
            while(j.hasNext()) {
                ValueBlob rec = (ValueBlob)j.next();
                try {
                    hrp.addRecord(rec, key, transaction);
                } catch(PageLockException ex) {
                    throw new DbmsRuntimeException(494L, new Object[]{this}, ex);
                }
            }
        }
        return hrp;
    }
    /**
     * Removes the type's records from both maps, through the iterators so the maps can change
     * while they are walked. Emptied hash groups are dropped, so recordsBySlot keeps no empty
     * group. A record missing from recordsById raises error 164. dataStart is left unchanged.
     */
    void removeRecordsOfType(long typeId, ClientSession transaction) {
        this.ensureLoaded(transaction);
        this.snapshotBuffer(transaction);
        this.clearGaps();
        Iterator uniqueValueGroups = this.recordsBySlot.entrySet().iterator();
        while(uniqueValueGroups.hasNext()) {
            Map.Entry e = (Map.Entry)uniqueValueGroups.next();
            Map recordsWithSameKey = (Map)e.getValue();
            Iterator j = recordsWithSameKey.entrySet().iterator();
            while(j.hasNext()) {
                Map.Entry me = (Map.Entry)j.next();
                if(((RecordKey)me.getKey()).getTypeId() == typeId) {
                    boolean rm = this.recordsById.remove(me.getKey()) != null;
                    if(!rm) {
                        throw new DbmsRuntimeException(
                            164L,
                            new Object[] { Integer.toString(this.getRelativePageNumber()), me } 
                        );
                    }
                    j.remove();
                }
            }
            if(recordsWithSameKey.size() == 0) {
                uniqueValueGroups.remove();
            }
        }
    }
    @Override
    void releaseBuffer() {
        this.recordsById = null;
	this.recordsBySlot = null;
	this.gaps = null;
    }
    @Override
    void dump(boolean listRecords, PrintStream out, Transaction transaction) {
        this.ensureLoaded(transaction);
        if(this.recordsById.size() > 0) {
            if(listRecords) {
                out.println( "\r\nHashedRecord Page relative nbr " + this.getRelativePageNumber() + " SlotCount " + this.recordsById.size() + " ErasedSlots " + this.erasedSlots + " Maximum Gaps " + this.maxGaps);
                Iterator i = this.gaps.entrySet().iterator();
                while(i.hasNext()) {
                    Map.Entry e = (Map.Entry)i.next();
                    out.println("Gap at " + MyFixedLengthFormatter.prependZeroes(5, Integer.toString(((Integer)e.getKey()).intValue())) + " for length of " + MyFixedLengthFormatter.prependZeroes(5, Integer.toString(((Integer)e.getValue()).intValue())) );
                }
            }
            ByteBuffer pageBuffer = this.getPageBuffer(transaction);
            // Walks the raw slots rather than the maps, erased ones included; a slot with all four
            // ids at NULL_MARKER is skipped.
            for(int slot = 0; slot < this.recordsById.size() + this.erasedSlots; slot++) {
                pageBuffer.position(HEADER_SIZE + (this.maxGaps * GAP_ENTRY_SIZE)+(slot*SLOT_SIZE));
                long recordTypeId = pageBuffer.getLong();
                long recordId = pageBuffer.getLong();
                long relvarId = pageBuffer.getLong();
                long tupleId = pageBuffer.getLong();
                int offset = pageBuffer.getInt();
                int length = pageBuffer.getInt();
                boolean isFav = false;
                // The high bit flags an external record; subtracting Integer.MIN_VALUE clears it.
                // E.g. a stored -2147483548 gives length 100.
                if(length < 0) {
                    length -= Integer.MIN_VALUE;
                    isFav = true; 
                }
                int keyValue = pageBuffer.getInt();
                if(recordTypeId == NULL_MARKER && recordId == NULL_MARKER && relvarId == NULL_MARKER && tupleId == NULL_MARKER) {
                    continue;
                }
                if(listRecords) {
                    out.println(
                        "Rectype " +
                        MyFixedLengthFormatter.prependZeroes(19, Long.toString(recordTypeId)) +
                        " Record " +
                        MyFixedLengthFormatter.prependZeroes(19, Long.toString(recordId)) +
                        " Relvar " +
                        MyFixedLengthFormatter.prependZeroes(19, Long.toString(relvarId)) +
                        " Tuple " +
                        MyFixedLengthFormatter.prependZeroes(19, Long.toString(tupleId)) +
                        " offset " + offset +
                        " length " + length +
                        " hv " + keyValue);
                }
                // A record that cannot be resolved prints its error instead of ending the dump.
                try {
                    StoredRelvar relvar = ServerEngine.getRelvar(relvarId, transaction);
                    PagedRelvarStore accessPath = relvar.findAccessPathById(recordTypeId);
                    RecordKey iid = new RecordKey(
                        recordTypeId, //record type
                        recordId, //record id
                        new RelvarTupleId(relvarId, tupleId)
                        );
                    IndexedRecordTuple rec = new IndexedRecordTuple(
                        accessPath,
                        iid,
                        pageBuffer.position(offset).slice().limit(length),
                        isFav,
                        this.getPageId());
                    out.println(
                        "        " +
                        relvar.toCommandString(rec, transaction));
                } catch(DbmsRuntimeException e) {
                    out.println(
                        "        " +
                        e.getClass().getName() + " " + e.getMessage());
                } catch(ShutdownException e) {
                    out.println(
                        "        " +
                        e.getClass().getName() + " " + e.getMessage());
                }
            }
        }
    }
    @Override
    CachedBufferPage createChildPage(Transaction transaction) {
        // Same page size, so the child is this page compacted.
        return this.compactedCopy(this.getPageSize(), transaction);
    }
    @Override
    ByteBuffer loadPageBuffer(Transaction transaction) {
        // Rebuilds the stored form from the maps into a fresh zero-filled buffer: gap count 0,
        // slots packed from slotsStart in hash value order and then RecordKey order, record data
        // packed downwards from the end. E.g. on a 4096-byte page, records of 100 and 50 bytes
        // land at offsets 3996 and 3946.
        int bufferLimit = this.getPageSize();
        ByteBuffer ret = ByteBuffer.allocate(bufferLimit);
        int recCount = 0;
        //header
        ret.putInt(2893300);
        ret.putInt(this.maxGaps);
        ret.putInt(this.recordsById.size()); //slotcount
        ret.putInt(this.erasedSlots);
        ret.putInt(0);
        Iterator uniqueValueGroups = this.recordsBySlot.entrySet().iterator();
        while(uniqueValueGroups.hasNext()) {
            Map.Entry e = (Map.Entry)uniqueValueGroups.next();
            int keyValue = ((Integer)e.getKey()).intValue();
            Map recordsWithSameKey = (Map)e.getValue();
            Iterator j = recordsWithSameKey.values().iterator();
            while(j.hasNext()) {
                ValueBlob rec = (ValueBlob)j.next();
                ByteBuffer recordBuf = rec.getPrimaryBuffer(transaction);
                int recordLength = recordBuf.limit();
                bufferLimit -= recordLength;
                ret.position(this.slotsStart + (recCount * SLOT_SIZE));
                RecordKey recId = rec.getId();
                ret.putLong(recId.getTypeId());
                ret.putLong(recId.getRecordId());
                RelvarTupleId recIId = rec.getLocation();
                ret.putLong(recIId.getRelvarId());
                ret.putLong(recIId.getTupleId());
                ret.putInt(bufferLimit);
                // Adding Integer.MIN_VALUE sets the high bit; parseBuffer and dump strip it again.
                ret.putInt(rec.isExternal() ? (recordLength + Integer.MIN_VALUE) : recordLength);
                ret.putInt(keyValue);
                recordBuf.rewind();
                ret.position(bufferLimit);
                ret.put(recordBuf);
                recCount++;
            }
        }
        return ret;
    }
    @Override
    void parseBuffer(Transaction transaction) {
        ByteBuffer buf = this.getPageBuffer(transaction);
        buf.rewind();
        this.dataStart = buf.capacity();
        this.recordsById = new TreeMap();
        this.recordsBySlot = new TreeMap();
        this.gaps = new GapMap();        
        //header
        int versionNumber = buf.getInt();
        // The first int must be compatible with the marker that loadPageBuffer writes, otherwise
        // error 180.
        if(!isCompatible(
            versionNumber,
            2893300)) {
            throw new DbmsRuntimeException(
                180L,
                new String[] {
                    Integer.toString(this.getRelativePageNumber()),
                    Integer.toString(this.getStorageSpace().getStorageSpaceID()),
                    this.getStorageSpace().getStorageFile().getFileName().getString(),
                    CachedBufferPage.formatAddress(versionNumber),
                    CachedBufferPage.formatAddress(2893300)});
        }
        this.maxGaps = buf.getInt();
        this.maxGaps &= 0xffffff; //only the low 24 bits hold the maximum amount of gaps
        this.slotsStart = HEADER_SIZE + (this.maxGaps * GAP_ENTRY_SIZE);
        int slotCount = buf.getInt();
        this.erasedSlots = buf.getInt();
        int gapCount = buf.getInt();
        for(int i = 0; i < gapCount; i++) {
            Integer offset = new Integer(buf.getInt());
            Integer length = new Integer(buf.getInt());
            this.gaps.put(offset, length);
        }
        buf.position(this.slotsStart);
        int erasedSlotsFound = 0;
        for(int slot = 0; slot < slotCount+ this.erasedSlots; slot++) {
            //We go from slot to slot,we first set the buffer to the correct position.
            buf.position(this.slotsStart+(slot*SLOT_SIZE));
            long recordTypeId = buf.getLong();
            long recordId = buf.getLong();
            long relvarId = buf.getLong();
            long tupleId = buf.getLong();
            int offset = buf.getInt();
            int length = buf.getInt();                
            boolean isFav = false;
            if(length < 0) {
                length -= Integer.MIN_VALUE;
                isFav = true; 
            }
            Integer keyValue = new Integer(buf.getInt());
            // A slot counts as erased when its relvar id equals NULL_MARKER; its other fields are
            // not checked here.
            if(relvarId == NULL_MARKER) {
                erasedSlotsFound++;
                continue;
            }
            RecordKey recId = new RecordKey(recordTypeId, recordId, new RelvarTupleId(relvarId, tupleId));
            IndexedRecordTuple rec;
            try {
                StoredRelvar relvar = ServerEngine.getRelvar(relvarId, transaction);
                PagedRelvarStore accessPath = relvar.findAccessPathById(recordTypeId);
                // The slice shares the page buffer's content, limited to the stored length.
                rec = new IndexedRecordTuple(
                    accessPath,                             
                    recId,
                    buf.position(offset).slice().limit(length),
                    isFav,
                    this.getPageId()
                    );
            } catch(DbmsRuntimeException e) {
                // Lookup failures while loading become internal errors, whereas dump only prints
                // them.
                throw new InternalErrorException(e);
            } catch(ShutdownException e) {
                throw new InternalErrorException(e);
            }
            this.recordsById.put(rec.getId(), rec);
            Map recordsWithSameKey = (Map)this.recordsBySlot.get(keyValue);
            if(recordsWithSameKey == null) {
                recordsWithSameKey = new TreeMap();
                this.recordsBySlot.put(keyValue, recordsWithSameKey);
            }
            recordsWithSameKey.put(recId, rec);
            if(offset < this.dataStart) {
                //dataStart is only set to the normal starting value when there are no
                //record tuples at all.
                this.dataStart = offset;
            }
        }
        // The erased slots found must equal the header's count, otherwise error 168.
        if(erasedSlotsFound != this.erasedSlots) {
            throw new DbmsRuntimeException(
                168L,
                new String[] { Integer.toString(this.getRelativePageNumber()), Integer.toString(this.getStorageSpace().getStorageSpaceID()), this.getStorageSpace().getStorageFile().getFileName().getString(), Integer.toString(erasedSlotsFound), Integer.toString(this.erasedSlots)});
        }
    }
    @Override
    boolean isCacheable() {
        return true;
    }
    SortedMap subMapOfType(long typeId, Transaction transaction) {
        this.ensureLoaded(transaction);
        RecordKey fromId = new RecordKey(
            typeId,
            Long.MIN_VALUE,
            new RelvarTupleId(Long.MIN_VALUE, Long.MIN_VALUE)
        );
        RecordKey toId = new RecordKey(
            typeId,
            Long.MAX_VALUE,
            new RelvarTupleId(Long.MAX_VALUE, Long.MAX_VALUE)
        );
        // subMap excludes its upper bound, so the range runs from (typeId, MIN, MIN, MIN)
        // inclusive to (typeId, MAX, MAX, MAX) exclusive. It selects a single type only if
        // RecordKey sorts on type id first. The result is a live view of recordsById.
        return this.recordsById.subMap(fromId, toId);
    }
    /**
     * Both maps must hold the record, under recId and under keyValue, or error 164 follows. The
     * caller's external flag must agree with the stored record's, or an InternalErrorException
     * follows. An external record's file is deleted and its container registered as a transaction
     * listener.
     */
    void removeRecord(ClientSession transaction, IndexedRecordTuple rec, int keyValue) {
        this.ensureLoaded(transaction);
        this.snapshotBuffer(transaction);
        this.clearGaps();
        RecordKey recId = rec.getId();
        IndexedRecordTuple storedRecord = (IndexedRecordTuple)this.recordsById.remove(recId);
        if(storedRecord == null) {
            throw new DbmsRuntimeException(
                164L,
                new Object[] { Integer.toString(this.getRelativePageNumber()), rec } 
            );
        }
        boolean storedIsExternal = storedRecord.isExternal();
        Integer key = new Integer(keyValue);
        Map recordsWithSameKey = (Map)this.recordsBySlot.get(key);
        boolean rm = recordsWithSameKey != null && recordsWithSameKey.remove(recId) != null;
        if(!rm) {
            throw new DbmsRuntimeException(
                164L,
                new Object[] { Integer.toString(this.getRelativePageNumber()), rec } 
            );
        }
        if(recordsWithSameKey.size() == 0) {
            this.recordsBySlot.remove(key);
        }
        if(rec.isExternal()) {
            if(!storedIsExternal) {
                throw new InternalErrorException();
            }
            FileAttributeValueContainer fav = null;
            fav = ServerEngine.getAttributeValueContainer(storedRecord.getFilePath(), transaction);
            fav.delete(transaction);
            transaction.addListener((LockableResource)fav);
        } else {
            if(storedIsExternal) {
                throw new InternalErrorException();
            }
        }
    }
    /**
     * Removal comes first, so the new record may carry the same RecordKey without error 163. If
     * insert throws PageLockException, the old record stays removed from the maps.
     */
    void replaceRecord(ClientSession transaction, IndexedRecordTuple oldRecord, int oldKey, ValueBlob newRecord, int newKey) throws PageLockException {
        this.removeRecord(transaction, oldRecord, oldKey);
        this.insert(transaction, newRecord, newKey);
    }
    @Override
    void collectMatches(DistributionCollector collector, PagedRelvarStore relvar, Set indexedAttributes, Transaction transaction) {
        this.ensureLoaded(transaction);
        Iterator i = this.findRecords(relvar.getTypeId(), transaction).iterator();
        while(i.hasNext()) {
            IndexedRecordTuple rec = (IndexedRecordTuple)i.next();
            collector.accumulate(rec, indexedAttributes, transaction);
        }
    }
    
    /**
     * ensureLoaded comes first so that clearGaps finds a gap map; parseBuffer then rebuilds the
     * maps from the buffer.
     */
    @Override
    public void compress(Transaction transaction) {
        this.ensureLoaded(transaction);
        ServerEngine.log(MyMessageFormat.format(Messages.getString("HashedRecordPage.Compressing"), new Object[]{this}), this.getClass().getName(), Level.INFO);
        snapshotBuffer(transaction);
        clearGaps();
        parseBuffer(transaction);
    }

   
    @Override
    public void decompress(Transaction transaction) {
        ensureLoaded(transaction);
        ServerEngine.log(MyMessageFormat.format(Messages.getString("HashedRecordPage.RecoveringLostSpace"), new Object[]{this}), this.getClass().getName(), Level.INFO);
        snapshotBuffer(transaction);
        clearGaps();
        parseBuffer(transaction);
    }
    
    /**
     * Returns RecordKeys, whereas findRecords returns the record tuples.
     */
    @Override
    Collection selectRecordIds(long typeId, Transaction transaction) {
        return this.listIdsOfType(typeId, transaction);
    }
}
