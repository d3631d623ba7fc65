package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.NotFoundException;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Compiled value of a relation-valued name of a context (a relation-valued attribute of the
 * current tuple), projected on the requested attributes. The value is read from the transaction
 * each time, so it follows the tuple the transaction currently holds for the context.
 */
final class ProjectedRelationEvaluator extends TupleCollectionExpression {

	private final ExpressionContext context;
	private final NameIdentifier name;
	private final Set attributes;
	private final CollectionFactory mode;

	ProjectedRelationEvaluator(ExpressionContext context, NameIdentifier name, Set attributes, CollectionFactory mode) {
		this.context = context;
		this.name = name;
		this.attributes = attributes;
		this.mode = mode;
	}

	/**
	 * Tuples are projected only when fewer attributes are requested than a tuple holds; otherwise
	 * they are taken as they are. The result is collected the way the mode says (set, list, ...).
	 */
	@Override
	TupleCollectionBuffer evaluateToTuples(Transaction transaction, Map valueMap) {
		// The cast expects the name's value to be a TupleCollectionBuffer. It is read again on
		// every evaluation, so two evaluations in one transaction can see different tuples.
		final Collection tuples = ((TupleCollectionBuffer) transaction.getValue(context, name)).getTupleBufferCollection();
		final Collection result = mode.newCollection();
		for (Iterator it = tuples.iterator(); it.hasNext();) {
			final TupleBuffer tuple = (TupleBuffer) it.next();
			final Map values = tuple.getAttributeIdentifierValueMap();
			// Only attribute counts are compared. Requesting 2 of a tuple's 3 attributes projects
			// it, while requesting all 3 adds the same tuple instance unchanged.
			if (attributes.size() < values.size()) {
				result.add(new TupleBuffer(MyMap.intersect(values, attributes), 0));
			} else {
				result.add(tuple);
			}
		}
		return mode.toTupleCollection(result);
	}

	/**
	 * The statistics of the name in its context: the expected number of tuples.
	 */
	@Override
	long count(Transaction transaction) {
		try {
			// A name that cannot be found counts as zero expected tuples instead of failing the
			// estimate.
			return context.findAttribute(name, transaction).getValueCount();
		} catch (NotFoundException e) {
			return 0;
		}
	}

}
