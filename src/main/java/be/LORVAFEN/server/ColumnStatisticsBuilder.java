package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds per-column statistics over how often each distinct value occurs, not over the values
 * themselves. Example: values A, A, B give counts {A:2, B:1}, so count 2, average 1.5 and standard
 * deviation 0.5.
 */
final class ColumnStatisticsBuilder {
	private HashMap results = new HashMap(); // key NameIdentifier, value FrequencySample
	private HashMap valueCounts = new HashMap(); // key NameIdentifier, value HashMap; [key ValueBuffer, value [long]counter]

	/**
	 * Only scalar, non-interval attributes get a FrequencySample. An empty tuple collection yields an
	 * empty result map.
	 */
	ColumnStatisticsBuilder(Collection tuples, Map types) {
		for (Iterator i = tuples.iterator(); i.hasNext();) {
			TupleBuffer tuple = (TupleBuffer)i.next(); // step 1: count
			for (Iterator j = types.entrySet().iterator(); j.hasNext();) {
				Map.Entry entry = (Map.Entry)j.next();
				TypeDeclaration t = (TypeDeclaration)entry.getValue();
				if (t.isScalar() && !t.isIntervalTyped()) {
					countValue(tuple, (NameIdentifier)entry.getKey());
				}
			}
		}
		// A column is present here only if at least one value was counted, so every accumulator
		// has a count of at least 1.
		for (Iterator i = valueCounts.entrySet().iterator(); i.hasNext();) { // step 2: calculate aggregates
			Map.Entry entry = (Map.Entry)i.next();
			NameIdentifier columnName = (NameIdentifier)entry.getKey();
			HashMap countedValues = (HashMap)entry.getValue();
			StatisticsAccumulator statistics = buildStatistics(countedValues.values());
			// store the calculated values in the results map
			results.put(columnName, new FrequencySample(statistics.getCount(), statistics.getAverage(), statistics.getStandardDeviation()));
			// Removing through the iterator drops each column's count map once it has been
			// reduced, leaving valueCounts empty when construction ends.
			i.remove(); // free up memory as we go
		}
	}

	// take a collection of long values and build a StatisticsAccumulator based on them
	private StatisticsAccumulator buildStatistics(Collection values) {
		StatisticsAccumulator statistics = new StatisticsAccumulator(this);
		for (Iterator i = values.iterator(); i.hasNext();) {
			statistics.add(((Long)i.next()).longValue());
		}
		return statistics;
	}

	// count one more occurrence of the tuple's value for the given attribute
	private void countValue(TupleBuffer tuple, NameIdentifier attributeName) {
		HashMap countedValues;
		if (valueCounts.containsKey(attributeName)) {
			countedValues = (HashMap)valueCounts.get(attributeName);
		} else {
			countedValues = new HashMap();
			valueCounts.put(attributeName, countedValues);
		}
		// Equal values share one counter, because the HashMap matches keys with ValueBuffer's
		// equals and hashCode.
		ValueBuffer value = tuple.valueBuffer(attributeName);
		if (countedValues.containsKey(value)) { // count the number of times a value appears
			countedValues.put(value, new Long(((Long)countedValues.get(value)).longValue() + 1L));
		} else {
			countedValues.put(value, new Long(1L));
		}
	}

	// the results map contains a FrequencySample for each column
	Map getResults() {
		return results;
	}
}
