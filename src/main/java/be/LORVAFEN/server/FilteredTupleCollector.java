/*
 * Fetches tuples from a record source and keeps only those that match a filter. The filter is
 * evaluated once so the source can resolve candidate records. Each candidate is then checked again
 * against the same filter, and the collection factory decides how the kept tuples are gathered and
 * returned.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Collects the tuples fetched from a record source that match a filter.
 */
final class FilteredTupleCollector extends TupleCollectionExpression {

	private AbstractRecordFetcher source;

	private CollectionFactory collectionFactory;

	private ConditionMap filter;

	FilteredTupleCollector(CollectionFactory factory, AbstractRecordFetcher source, ConditionMap filter) {
		this.source = source;
		this.collectionFactory = factory;
		this.filter = filter;
	}

	@Override
	public TupleCollectionBuffer evaluateToTuples(Transaction s, Map context) {
		// The resolved values map one record to the attribute map of that record; each record
		// becomes a TupleBuffer and is kept only if the filter accepts it, so an empty resolution
		// yields an empty collection.
		Collection result = this.collectionFactory.newCollection();
		Map resolvedValues = this.source.resolveAttributeValues(filter.evaluate(s, context), s);
		for (Object o : resolvedValues.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			TupleBuffer tuple = new TupleBuffer((Map) entry.getValue(), 0);
			if (filter.matches(tuple, s, context)) result.add(tuple);
		}
		return this.collectionFactory.toTupleCollection(result);
	}

	/**
	 * Returns the estimated count of the whole source, without applying the filter.
	 */
	@Override
	public long count(Transaction s) {
		return source.estimatedCount();
	}
}
