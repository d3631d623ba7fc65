/*
 * Abstract base for an index on one record type. It lays out the chosen attributes side by side in
 * a fixed-size byte record, builds such records from stored records and decodes them back into
 * name-to-value maps. Reading, scanning and insertion are delegated to the IndexSpaceBase given at
 * construction, while subclasses decide access paths, cost and search through the abstract
 * methods. populate and estimatePages derive statistics and page estimates from that manager and
 * the owning database.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.NotFoundException;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

abstract class Index {

    private IndexSpaceBase indexManager;

    private long id;

    private String name;

    private RecordType owner;

    /**
     * Maps the domain name of each indexed entry to its position in entries.
     */
    private IntersectableHashMap keyMap = new IntersectableHashMap();

    private LinkedList entries = new LinkedList();

    /**
     * Sum of the arities of all entries, which is the byte length of every built index record.
     */
    private int recordSize;

    Index(IndexSpaceBase manager, String name, RecordType recordType, long id, LinkedHashSet orderedAttributeList, Transaction context, boolean allowEmpty) {
        this.name = name.toUpperCase();
        owner = recordType;
        indexManager = manager;
        this.id = id;
        Iterator entryNames = orderedAttributeList.iterator();
        while (entryNames.hasNext()) {
            String entryName = (String) entryNames.next();
            // Each entry is created with the summed arities of the entries before it, so with
            // arities 8 and 4 the second entry gets 8 and recordSize ends at 12.
            CompiledQuery entry = new CompiledQuery(entryName, getDatabase(), context, recordSize, allowEmpty);
            entries.addLast(entry);
            recordSize = recordSize + entry.getArity();
            // registerAttribute is abstract and runs inside this constructor, before any subclass
            // field initializers have executed.
            registerAttribute(entry);
            if (entry.isIndexed()) {
                keyMap.put(entry.getHeading().getDomainName(), new Integer(entries.size() - 1));
            }
        }
    }

    final void insertTuple(Transaction context, Record recordId) {
        getIndexManager().insert(context, buildEntry(recordId));
    }

    abstract void applyRecord(Session context, Record recordId);

    final LinkedList scan(Transaction context) {
        return getIndexManager().scan(context, this);
    }

    final LinkedList scanWithMap(Transaction context, IntersectableMap range) {
        return getIndexManager().scanFiltered(context, range, this);
    }

    final LinkedList collectAll(Transaction context) {
        return getIndexManager().scanByKey(this, context);
    }

    final AttributeDistributionCollector populate(ReadTransaction context) {
        AttributeDistributionCollector collector = new AttributeDistributionCollector(this);
        int maxPage = getIndexManager().getPageCount();
        int pageability = getIndexManager().getMaxLevel();
        // Level 0 is read from page 1 onward and other levels from page 0; the first higher level
        // whose index page does not exist ends the walk by setting i to the last level.
        for (int i = 0; i <= pageability; i = i + 1) {
            if ((i == 0) || getIndexManager().getIndexPage(getIndexManager().levelOf(i)).exists()) {
                int page = i == 0 ? 1 : 0;
                while (page < maxPage) {
                    TupleSelector reader = (TupleSelector) getIndexManager().fetchPage(new SlotKey(page++), i, context, LockMode.SHARED);
                    reader.writeRows(collector);
                    // Each page is fetched with a SHARED lock, and context.commit() follows every
                    // page rather than the whole scan.
                    context.commit();
                }
            } else {
                i = pageability;
            }
        }
        return collector;
    }

    final void removeIndexed(Session context) {
        getIndexManager().save(context, id);
    }

    final Attribute getKeyAttribute(String keyName) {
        // A name missing from keyMap yields null, and unboxing it throws NullPointerException.
        int position = (Integer) keyMap.get(keyName);
        return ((CompiledQuery) entries.get(position)).getHeading();
    }

    final IntersectableMap mapFromTuple(IndexEntry indexed) {
        return mapFromBuffer(indexed.getContents());
    }

    final IntersectableMap mapFromBuffer(ByteBuffer buffer) {
        IntersectableMap resolver = new IntersectableHashMap();
        Iterator i = getEntries().iterator();
        while (i.hasNext()) {
            CompiledQuery query = (CompiledQuery) i.next();
            // Only indexed entries are decoded; each value is a slice of arity bytes at the
            // entry's position that shares content with the given buffer, and the buffer's
            // position is left moved.
            if (query.isIndexed()) {
                int position = query.getPosition();
                int arity = query.getArity();
                Attribute attribute = query.getHeading();
                TypedValue value = new TypedValue(attribute.getType(), new ScalarValueBuffer((ByteBuffer) ((ByteBuffer) buffer.position(position)).slice().limit(arity)));
                resolver.put(attribute.getDomainName(), value);
            }
        }
        return resolver;
    }

    final long getID() {
        return id;
    }

    abstract NamedSet chooseAccess(Set greater, Set less);

    final Set getKeyNames() {
        return keyMap.keySet();
    }

    final LinkedList getEntries() {
        return entries;
    }

    abstract int estimateCost(NamedSet greater);

    int estimatePages(NamedSet attributes) {
        long tupleCount = getDatabase().getCount();
        Iterator attributeNames = attributes.getMembers().iterator();
        while (attributeNames.hasNext() && (tupleCount > 1)) {
            try {
                Attribute attribute = getDatabase().getAttribute((String) attributeNames.next());
                long distinctCount = attribute.getDistinctCount();
                // A distinct count below 1 means unknown and drops the estimate straight to 1,
                // which also stops the loop.
                if (distinctCount < 1) {
                    // unknown count
                    tupleCount = 1;
                } else {
                    // Example: 10000 tuples with distinct counts 10 and then 50 give 1000 and then
                    // 20; names the database does not know are skipped.
                    tupleCount = Math.max(1, tupleCount / distinctCount);
                }
            } catch (NotFoundException e) {
                // ignore it
            }
        }
        // The estimate never exceeds the owner's page count, so with 8 pages the 20 above becomes
        // 8.
        tupleCount = Math.min(tupleCount, getOwner().getPageSpace().getPageCount());
        return ((int) tupleCount);
    }

    abstract IndexSearchEntry selectPages(NamedSet attributes, IntersectableMap range) throws ConstraintViolationException3;

    final IndexEntry buildEntry(Record record) {
        ByteBuffer contents = ByteBuffer.allocate(recordSize);
        Iterator i = entries.iterator();
        while (i.hasNext()) {
            CompiledQuery entry = (CompiledQuery) i.next();
            // Each value is placed at its entry's own position rather than appended, so the layout
            // matches what mapFromBuffer reads back.
            contents.position(entry.getPosition());
            contents.put(((ScalarValueBuffer) entry.extractValue(record, getOwner()).getValue()).getByteBuffer());
        }
        return new IndexEntry(record.getRecordId(), contents, this);
    }

    abstract Map searchEntries(Transaction context, IndexSearchEntry entry);

    abstract ValueProducer createProducer(AttributeSet attributes) throws ConstraintViolationException3;

    int getRecordSize() {
        return recordSize;
    }

    final String getName() {
        return name;
    }

    final RecordType getOwner() {
        return owner;
    }

    final long getTableId() {
        return owner.getTableId();
    }

    final IndexSpace getDatabase() {
        return getOwner().getDatabase();
    }

    final long getRelvarId() {
        return getDatabase().getRelvarId();
    }

    abstract void registerAttribute(CompiledQuery attribute);

    final IndexSpaceBase getIndexManager() {
        return indexManager;
    }

    public final String toString() {
        return new StringBuilder().append("Index ").append(getName()).append(" on ").append(owner).toString();
    }
}
