/*
 * Fetches records by walking every record of the source's type and keeping those whose values
 * match the key map on the attributes the source has. Its estimated count is the storage's page
 * count.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class ScannedPageSelection extends SelectionSourceBase {

	ScannedPageSelection(PagedRelvarStore source, Set attributes, Set correlationDependencies) {
		super(source, attributes, correlationDependencies);
	}

	@Override
	long estimatedCount() {
		return getSource().getStorage().getPageCount();
	}
	@Override
	Map loadRecordValues(Map keyMap, Transaction context) {
		PagedRelvarStore source = getSource();
		Set atts = new TreeSet(source.getAttributeNames());
		// Keys that are not attributes of the source are ignored. For example, key map {A=1, Z=2}
		// with source attributes {A, B} leaves {A} and an id map of {A=1}.
		atts.retainAll(keyMap.keySet());
		Map idMap = MyMap.intersect(keyMap, atts);
		// If no key names a source attribute, the id map is empty and every record is kept.
		boolean universal = idMap.size() == 0;

		Map records = new HashMap();
		Iterator i = source.getRecordsOfType(context).iterator();
		while (i.hasNext()) {
			IndexedRecordTuple record = (IndexedRecordTuple)i.next();
			Map valueMap = record.getCachedMap(context);
			if (universal || MyMap.intersect(valueMap, atts).equals(idMap)) {
				// Results are keyed by record location, so a later record with the same location
				// replaces an earlier one.
				records.put(record.getLocation(), record.getCachedMap(context));
			}
		}
		return records;
	}
}
