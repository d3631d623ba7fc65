package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyMap;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Compiled value of a relation selector: the tuples that were literal when the selector was
 * parsed, together with the tuples its other tuple expressions give at each evaluation, projected
 * on the requested attributes.
 */
final class ProjectedUnionEvaluator extends TupleCollectionExpression {

	private final Set attributes;
	private final CollectionFactory resultFactory;
	private final Heading heading;
	private final Collection literalTuples;
	private final LinkedList tupleSources;

	/**
	 * @param literalTuples TupleBuffers computed once
	 * @param tupleSources compiled tuple expressions, each evaluating to one TupleBuffer
	 */
	ProjectedUnionEvaluator(Set attributes, CollectionFactory resultFactory, Heading heading,
			Collection literalTuples, LinkedList tupleSources) {
		this.attributes = attributes;
		this.resultFactory = resultFactory;
		this.heading = heading;
		this.literalTuples = literalTuples;
		this.tupleSources = tupleSources;
	}

	/**
	 * Tuples are projected only when fewer attributes are asked for than the heading has.
	 * Duplicates are left to the collection the factory supplies.
	 */
	@Override
	TupleCollectionBuffer evaluateToTuples(Transaction transaction, Map valueMap) {
		// Decided once per evaluation from the heading, not per tuple. A heading of degree 4 with
		// 2 requested attributes projects every tuple.
		final boolean mustProject = attributes.size() < heading.getDegree();
		final Collection result = resultFactory.newCollection();
		// Literal tuples go in first, then the tuple sources in list order.
		for (Iterator it = literalTuples.iterator(); it.hasNext();) {
			result.add(project((TupleBuffer) it.next(), mustProject));
		}
		for (Iterator it = tupleSources.iterator(); it.hasNext();) {
			// Each source must evaluate to a single TupleBuffer, or the cast fails.
			final TupleBuffer tuple = (TupleBuffer) ((CompiledExpression) it.next()).evaluate(transaction, valueMap);
			result.add(project(tuple, mustProject));
		}
		return resultFactory.toTupleCollection(result);
	}

	private TupleBuffer project(TupleBuffer tuple, boolean mustProject) {
		// A projected tuple is a new buffer. An unprojected one is added as the same instance.
		return mustProject ? new TupleBuffer(MyMap.intersect(tuple.getAttributeIdentifierValueMap(), attributes), 0) : tuple;
	}

	@Override
	long count(Transaction transaction) {
		// One per literal tuple plus one per source, with no duplicates removed. 3 literals and 2
		// sources give 5.
		return literalTuples.size() + tupleSources.size();
	}

}
