package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Evaluator to produce a Map.
 */
final class MapEvaluator extends RecordAccessStrategy {
	/**
	 * Constructor.
	 * 
	 * @param owner
	 *            the index that is accessed.
	 * @param process
	 *            the access path into the index.
	 * @param attributes
	 *            attributes required publicly.
	 */
	MapEvaluator(Index owner, IndexAccessPath process, Set attributes) {
		super(owner, process, attributes);
	}

	/**
	 * Return map of record reference to the attribute values of the record.
	 * 
	 * @param transaction
	 *            current transaction
	 * @param variables
	 *            variable bindings
	 * @param bindings
	 *            attribute bindings
	 * @return the map that we have been asked for
	 */
	@Override
	Map evaluate(Transaction transaction, IntersectableMap variables,
		IntersectableMap bindings) {
		// Reads the matching index keys, then builds for each record a map from attribute name to
		// value, keyed by record reference.
		Index relation = getOwner();
		RecordType tupleType = relation.getRecordType();
		IndexSpace indexSpace = tupleType.getDatabase();
		Set attributes = getAttributes();
		// This branch only calls getClass, so an empty attribute set still reaches the loop and
		// yields empty value maps.
		if (attributes.size() == 0) {
			attributes.getClass();
		}
		Map result = new HashMap();

		Map lowLevelResult = new HashMap();
		try {
			lowLevelResult = relation.lookup(transaction,
				getIndexAccess().resolve(variables, bindings, transaction));
		} catch (IndexKeyNotFoundException e) {
			lowLevelResult = new HashMap();
		}
		Iterator indexIterator = lowLevelResult.keySet().iterator();
		while (indexIterator.hasNext()) {
			IndexKey indexKey = (IndexKey) indexIterator.next();
			RecordReference tuple = indexKey.getRecordReference();
			long rowId = tuple.getId();
			IntersectableHashMap record = tupleType.toAttributeMap(tupleType.readRecord(
				transaction, indexKey));
			// Joined record types share the row id and are read by it, so their attributes are
			// merged into the same map; a later putAll overwrites an earlier duplicate name.
			Iterator listIterator = getJoinedRecordTypes().iterator();
			while (listIterator.hasNext()) {
				RecordType owner = (RecordType) listIterator.next();
				record.putAll(owner.toAttributeMap(owner.readRecordById(rowId, transaction)));
			}
			Heading2 heading = indexSpace.getHeading();
			// External attributes are stored apart from the record and read through their own
			// value file per row.
			Iterator stringIterator = getExternalAttributes().iterator();
			while (stringIterator.hasNext()) {
				String attribute = (String) stringIterator.next();
				ValueFile file = ServerEngine.openValueFile(
					indexSpace.locateValue(attribute, rowId), transaction);
				record.put(attribute, new TypedValue(heading.getAttribute(
					attribute).getType(), new ScalarValueBuffer(
					file.readContent())));
			}
			// the record now holds all attributes of the tuple
			result.put(tuple, record.intersect(attributes));
		}
		return result;
	}

	/**
	 * Return the estimated cost of evaluating the relation.
	 * 
	 * @return cost estimate
	 */
	@Override
	long estimateCost() {
		// Each external attribute adds 2 to the estimate, for locating and reading its value file.
		return estimateSize()
			+ getBaseCost()
			+ 2 * getExternalAttributes().size();
	}

	/**
	 * Return the estimated size of the index access.
	 * 
	 * @return the estimated size
	 */
	@Override
	long estimateSize() {
		return getOwner().estimateKeyCount(getIndexKey())
			+ getOwner().estimatePageCount(getIndexKey());
	}
}
