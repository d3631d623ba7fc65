package be.LORVAFEN.server;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Per-attribute frequency statistics of a sample relation. For each scalar attribute it records
 * how many distinct values occur, and the mean and standard deviation of their occurrence counts.
 */
final class FrequencyStatistics {

    private HashMap statistics;
    private HashMap valueCounts;

    /**
     * Only class constructor
     */
    FrequencyStatistics(Relation data) {
        statistics = new HashMap();
        valueCounts = new HashMap();
        
        Collection attributeCollection = data.getHeading().values();
        
        /*
         * First loop to collect the frequencies for each value
         * separately.
         */
        for (Tuple2 tuple : (Iterable<Tuple2>) data) {
            // A fresh iterator over the heading is taken for every tuple; the heading collection
            // itself is fetched once.
            Iterator attributeIter = attributeCollection.iterator();
            while (attributeIter.hasNext()) {
                Attribute type = (Attribute) attributeIter.next();
                // Only interested in scalar attributes
                if (type.isScalar() && !type.isRelationType()) {
                    // Relation-valued and non-scalar attributes are skipped, so they never get a
                    // statistics entry.
                    countValue(tuple, type.getDomainName());
                }
            }
        }
        // Carry out a calculation of the mean and standard deviation
        // of the frequencies of all the separate values of all the
        // attributes in the sample
        Iterator iter = valueCounts.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String relvarName = (String) entry.getKey();
            HashMap valueCountMap = (HashMap) entry.getValue();
            Collection relvarStatCollection = valueCountMap.values();
            RunningStatistics stats = buildStatistic(relvarStatCollection);
            // Example: values A, A, B give the frequencies 2 and 1, so two distinct values with
            // mean frequency 1.5.
            statistics.put(relvarName, new Relation2(
                    stats.getCount(), stats.getMean(), stats.getStandardDeviation()));
            // Each frequency map is dropped once summarised, so valueCounts is empty after
            // construction. An empty relation leaves both maps empty.
            iter.remove();
        }
    }
     
    /**
     * Loops through the entire collection and adds each value to the
     * RunningStatistics object. The result is a RunningStatistics object.
     * 
     * @param collection
     *            The <code>Collection</code> of values for which a
     *            RunningStatistics object must be constructed.
     * 
     * @return A <code>RunningStatistics</code> object containing the mean, the
     *         sample size and standard deviation of the values.
     */
    private RunningStatistics buildStatistic(Collection collection) {
        RunningStatistics stats = new RunningStatistics(this);
        Iterator iter = collection.iterator();
        while (iter.hasNext()) {
            // The elements are the Long counts stored by countValue.
            stats.addSample((long) ((Long) iter.next()).longValue());
        }
        return stats;
    }

    /**
     * Register the frequency of a value of an attribute. This method adds the
     * value the first time it is seen or increases the count of an already
     * registered value. The collected frequencies can then later be used to
     * generate statistics.
     * 
     * @param tuple
     *            The tuple holding the value.
     * 
     * @param relvarName
     *            The name of the attribute to which the value relates.
     */
    private void countValue(Tuple2 tuple, String relvarName) {
        HashMap valueCountMap = null;
        if (valueCounts.containsKey(relvarName)) {
            valueCountMap = (HashMap) valueCounts.get(relvarName);
        }
        else { // The attribute was never encountered before
            valueCountMap = new HashMap();
            valueCounts.put(relvarName, valueCountMap);
        }
        
        // Value of the attribute in the current tuple
        TypedValue typedValue = tuple.attributeValue(relvarName);
        // TypedValue equality decides which values count as the same value.
        if (valueCountMap.containsKey(typedValue)) {
            // Current value count
            Long count = (Long) valueCountMap.get(typedValue);
            valueCountMap.put(typedValue, new Long(count.longValue() + 1));
        }
        else { // It is the first time that the value is encountered
            valueCountMap.put(typedValue, new Long((long) 1));
        }
    }

    /**
     * @return Returns the statistics.
     */
    Map getStatistics() {
        return statistics;
    }

}
