/*
 * Fetches records through the source's key index. It scans the index page for the key values taken
 * from the key map, then keeps the records that agree with the key map on the source's attributes.
 * Its estimated count is the storage's level count.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class SortedIndexSelection extends SelectionSourceBase {

	SortedIndexSelection(PagedRelvarStore source, Set attributes, Set correlationDependencies) {
		super(source, attributes, correlationDependencies);
	}

	@Override
	long estimatedCount() {
		return getSource().getStorage().getLevelCount();
	}

	@Override
	Map loadRecordValues(Map keyMap, Transaction context) {
		PagedRelvarStore source = getSource();
		Set atts = new TreeSet(source.getAttributeNames());
		atts.retainAll(keyMap.keySet());
		Map idMap = MyMap.intersect(keyMap, atts);
		boolean universal = idMap.size() == 0;

		// The index scan only narrows the candidates, and the same attribute check as a full scan
		// is still applied to each record.
		LinkedList recordList = source.getStorage().scanIndexPage(context, source, source.getKeyIndex().extractKeyValues(keyMap));
		Map records = new HashMap();
		Iterator i = recordList.iterator();
		while (i.hasNext()) {
			IndexedRecordTuple record = (IndexedRecordTuple)i.next();
			Map valueMap = record.getCachedMap(context);
			// With no key naming a source attribute, every record the index scan returned is kept.
			if (universal || MyMap.intersect(valueMap, atts).equals(idMap)) {
				records.put(record.getLocation(), record.getCachedMap(context));
			}
		}
		return records;
	}

}
