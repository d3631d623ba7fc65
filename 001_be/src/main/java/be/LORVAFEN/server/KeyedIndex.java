package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableMap;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class KeyedIndex extends Index {

	private PageList comparators;

	KeyedIndex(
			ExtentSpace extentSpace, 
			String name, 
			IndexOwner indexManager, 
			long id, 
			LinkedHashSet entries, 
			Transaction txn,
			boolean unique) {
		super(extentSpace, name, indexManager, id, entries, txn, unique);
	}

	/**
	 * @see be.LORVAFEN.server.Index#matchKeys(java.util.Set, java.util.Set)
	 */
	@Override
	NamedSet matchKeys(Set keys, Set condition) {
		// iterate over the keys
		Iterator inclusionValues = getEntries().iterator();
		// Matches the longest prefix of the index entries whose names are all in keys. The first
		// unmatched name is also returned, but only when condition contains it. An entry that is
		// not indexed ends the prefix with no such name.
		HashSet trueValues = new HashSet();
		String keyValue;

		while (true) {
			if (!inclusionValues.hasNext()) {
				return new NamedSet(trueValues, null);
			}

			CompiledQuery keyValueQuery = (CompiledQuery) inclusionValues.next();

			// not a stand-alone attribute, so cut it off
			if (!keyValueQuery.isIndexed()) {
				return new NamedSet(trueValues, null);
			}

			keyValue = keyValueQuery.getHeading().getRelvarNameValue();

			// stop at the first key that is not in the inclusion set
			if (!keys.contains(keyValue)) {
				break;
			}

			// add it to the true set
			trueValues.add(keyValue);
		}

		// the key that stopped the matching is returned only if it is part of the condition
		if (condition.contains(keyValue)) {
			return new NamedSet(trueValues, keyValue);
		}

		return new NamedSet(trueValues, null);
	}

	/**
	 * @see be.LORVAFEN.server.Index#treeDepth(be.LORVAFEN.server.NamedSet)
	 */
	@Override
	int treeDepth(NamedSet checkSet) {
		// Both divisions below use integer arithmetic before widening to double. Example: page
		// 4096, record size 60, 1000 tuples, 100 pages: 4072 / 80 = 50, 3999 / 150 = 26, min(27,
		// 99) = 27, and log2 27 floors to 4, giving depth 5.
		long tupleCount = getRelation().getCount();
		// number of entries that fit on a page
		double recordSizeDivisor = (getIndexManager().getStorageDefinition().getPageSize() - 24) / (getRecordSize() + 20);
		// determine if a split at the leaves would cause a split at the parent levels
		double splitTest = (4*tupleCount - 1) / (3* (int) recordSizeDivisor);
		int pageCount = getIndexManager().getPageCount();

		// calculate the number of page levels in the tree
		int treeDepth = 1 + (int)(Math.log(Math.min(1+splitTest, pageCount-1))/Math.log(2));

		return treeDepth;
	}

	/**
	* loadEntries implementation for Keyed indices.
	*/
	@Override
	Map loadEntries(Transaction t, PageView c) {
		// c must be a Row, as createCursor returns, and the manager an ExtentSpace; otherwise the
		// casts fail.
		Row kI = (Row) c;
		IndexManager manager = getIndexManager();

		return ((ExtentSpace)manager).findMatching(kI, t, this);
	}

	/**
	* createCursor implementation for Keyed indices.
	*/
	@Override
	PageView createCursor(NamedSet checkSet, IntersectableMap matchAttributes)
		throws ConstraintViolationException3 {
		return new Row(this, matchAttributes, checkSet);
	}

	/**
	* createScan implementation for Keyed indices.
	*/
	@Override
	ValueProducer createScan(AttributeSet analysis) {
		return new EvaluatorFactory(analysis, this);
	}

	/**
	 * Keys are column values laid end to end, each getArity() bytes long, in entry order. At most
	 * unlockedStates columns are compared. A column whose bytes differ is decided by its
	 * comparator tried both ways; if neither way reports greater, the next column is tried.
	 */
	int compareKeys(ByteBuffer leftKey, long leftRecord, ByteBuffer rightKey, long rightRecord,
			boolean recordsLocked, int unlockedStates) {
		int pos = 0;
		int i = 0;
		int jmax = getEntries().size();
		LinkedList comparedKeys = new LinkedList();

		while (i < jmax && i < unlockedStates) {
			CompiledQuery q = (CompiledQuery) getEntries().get(i);
			// comparison operator for this key column
			Operator p = comparators.getPage(i);
			int length = q.getArity();
			ByteBuffer leftBuffer;
			ByteBuffer rightBuffer;

			// position() changes the shared key buffer, so when records are locked the slice is
			// taken under that buffer's monitor.
			if (recordsLocked) {
				synchronized(leftKey) {
					leftBuffer = (ByteBuffer) ((ByteBuffer) leftKey.position(pos)).slice().limit(length);
				}
				synchronized(rightKey) {
					rightBuffer = (ByteBuffer) ((ByteBuffer) rightKey.position(pos)).slice().limit(length);
				}
			} else {
				leftBuffer = (ByteBuffer) ((ByteBuffer) leftKey.position(pos)).slice().limit(length);
				rightBuffer = (ByteBuffer) ((ByteBuffer) rightKey.position(pos)).slice().limit(length);
			}

			ScalarValueBuffer leftCompare = new ScalarValueBuffer(leftBuffer);
			ScalarValueBuffer rightCompare = new ScalarValueBuffer(rightBuffer);

			TypedValue leftTest = new TypedValue(
						q.getRoot().getType(), leftCompare);

			TypedValue rightTest = new TypedValue(
						q.getRoot().getType(), rightCompare);

			i++;
			pos += length;

			// Byte-equal columns are passed over without calling the comparator.
			if (!leftCompare.equals(rightCompare)) {
				comparedKeys.clear();
				comparedKeys.addLast(leftTest);
				comparedKeys.addLast(rightTest);

				// left key is greater than right key
				if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer)p.execute(comparedKeys, null).getValue())) {
					return 1;
				}

				comparedKeys.clear();
				comparedKeys.addLast(rightTest);
				comparedKeys.addLast(leftTest);

				// left key is less than right key
				if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer)p.execute(comparedKeys, null).getValue())) {
					return -1;
				}
			}
		}

		// Record numbers break ties only when unlockedStates exceeds the number of entries.
		// Example: with 3 entries, unlockedStates 3 returns 0 on equal columns, while 5 goes on to
		// compare record numbers.
		if (i < unlockedStates) { // all key columns equal: compare the record numbers
			if (leftRecord > rightRecord) {
				return +1;
			} else if (leftRecord < rightRecord) {
				return -1;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	* storeRecord implementation for Keyed indices.
	*/
	@Override
	void storeRecord(ActionContext aC, Record r) {
		IndexKey record = buildKey(r);
		getIndexManager().insertKey(aC, record);
	}

	/**
	 * Must be called once per entry, in entry order, because compareKeys looks comparators up by
	 * entry position.
	 */
	@Override
	void setupComparator(CompiledQuery q) {
		if (comparators == null) {
			comparators = new PageList();
		}

		try {
			Function f = q.getRoot().getType().getFunction();
			comparators.addPage(f);
		} catch (ServerAbortException e) {
			// no comparison function available: fall back on bit pattern comparison
			comparators.addPage(BitPatternComparisonOperator.getInstance());
		}
	}
}
