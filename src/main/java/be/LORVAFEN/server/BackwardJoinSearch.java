package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Loads matching records by walking the join plan's sources in order. The first source is scanned
 * in full, and each later one is probed through its key index once per match found so far.
 */
final class BackwardJoinSearch extends AbstractRecordFetcher {
	private WeightedCostPlan joinPlan;

	/**
	 * Create a new backward join search
	 * @param joinPlan Original join plan leading to this search
	 * @param attributes Attribute set for the fetcher
	 * @param attributeNames Attribute name set for the fetcher
	 */
	BackwardJoinSearch(WeightedCostPlan joinPlan, Set attributes, HashSet attributeNames) {
		super(attributes,attributeNames);
		this.joinPlan = joinPlan;
	}

	/**
	 * Backward search
	 */
	@Override
Map loadRecordValues(Map match,Transaction transaction) {
		Map matchingRecords = new HashMap();
		int index = 0;
		// Evaluate a backward search for joining this relvar
		for (Iterator iter = joinPlan.getSources().iterator(); iter.hasNext();) {
			PagedRelvarStore relvar = (PagedRelvarStore) iter.next();
			Set fetchKeys = new TreeSet(relvar.getAttributeNames());
			fetchKeys.retainAll(match.keySet()); // Search on key attributes
			Map fetched = MyMap.intersect(match,fetchKeys);

			// When no attribute of this relvar is present in match, every record passes the
			// filter.
			boolean fetchAll = fetched.size() == 0;

			if (index == 0) {
				// Initialize join count: evaluate all record matches
				for (Iterator iter1 = relvar.getStorage().collectRecords(transaction,relvar.getTypeId()).iterator();iter1.hasNext();){
					IndexedRecordTuple aTuple = (IndexedRecordTuple) iter1.next();
					Map value=aTuple.getCachedMap(transaction);
					if (fetchAll || MyMap.intersect(value,fetchKeys).equals(fetched))
						matchingRecords.put(aTuple.getLocation(),aTuple.getCachedMap(transaction));
				}
			} else {
				// Continue: evaluate all matches that are joinable to this
				// already searched relvar
				Map updatedMatches = new HashMap();
				for (Iterator iter1 = matchingRecords.entrySet().iterator(); iter1.hasNext();) {
					Map.Entry entry = (Map.Entry) iter1.next();
					for (Iterator records = relvar.getStorage().scanIndexPage(transaction,relvar,relvar.getKeyIndex().extractKeyValues((Map) entry.getValue())).iterator(); records.hasNext();){
						// Find all matchable records in this relvar
						IndexedRecordTuple aTuple = (IndexedRecordTuple) records.next();
						RelvarTupleId tupleId = aTuple.getLocation();
						Map value=aTuple.getCachedMap(transaction);
						if (tupleId.equals(entry.getKey())) {
							if (fetchAll || MyMap.intersect(value,fetchKeys).equals(fetched)) {
								// The copy leaves the earlier match map unchanged. On shared
								// attribute names, this relvar's values overwrite the earlier
								// ones.
								HashMap copy = new HashMap((Map) entry.getValue());
								copy.putAll(value);
								updatedMatches.put(tupleId,copy);
							}
						}
					}
				}
				// A match with no joinable record in this relvar is absent from updatedMatches, so
				// it drops out here.
				matchingRecords = updatedMatches;
			}
			index++;
		}
		// With no sources the result is empty. Otherwise it is keyed by record location in the
		// last source searched.
		return matchingRecords;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	long estimatedCount() {
		return (long) joinPlan.getUpperBound();
	}

	/**
	 * Determine the initial relvar that started this search
	 * @return Initial relvar
	 */
	@Override
	final StoredRelvar getRelvar() {
		return ((PagedRelvarStore) joinPlan.getSources().getFirst()).getRelvar();
	}
}
