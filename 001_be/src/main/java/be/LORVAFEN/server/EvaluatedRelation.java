package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Map;

/**
 * This operator builds a relation from the rows computed by a relation source, keeping only the tuples accepted by a
 * filter.
 *
 */
final class EvaluatedRelation extends PhysicalOperator {

	/**
	 * The relation source whose rows will be used.
	 */
	private RelationBase source;

	/**
	 * The factory that will be used to create the result.
	 */
	private RelationFactory builder;

	/**
	 * The selection filter which will be applied to the rows of the source.
	 */
	private AttributeSet filter;

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param builder
	 *            the factory that will be used to create the result.
	 * @param source
	 *            the relation source whose rows will be used.
	 * @param filter
	 *            a selection filter which will be applied to the rows of the source.
	 */
	EvaluatedRelation(RelationFactory builder, RelationBase source, AttributeSet filter) {
		super();
		this.source = source;
		this.builder = builder;
		this.filter = filter;
	}

	/** This method builds the result set. */
	@Override
	public Table buildRelation(Transaction ctx, IntersectableMap cur, IntersectableMap frame) {
		// Result tuples carry only the source's attributes, so adding them without a heading check
		// matches the result's heading by construction.
		ServerHeading type = (ServerHeading) this.source.getHeading().getHeading().intersect(this.source.getAttributes());
		Table result = builder.createResult(type);
		Map tups = source.computeRows(ctx, cur, frame);
		Iterator iter = tups.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry e = (Map.Entry) iter.next();
			RelvarTupleId id = (RelvarTupleId) e.getKey();
			IntersectableMap vals = (IntersectableMap) e.getValue();
			ServerTuple t = new ServerTuple(vals, type, id.getTupleId());
			// Now check whether this value matches the filter.
			if (this.filter.matchesTuple(t, ctx, cur)) {
				result.addTupleWithoutHeadingCheck(t);
			}
		}
		return result;
	}

	/** This method returns the estimate of the source. */
	@Override
	public long getCardinality() {
		// The source's page estimate serves as the cardinality.
		return source.estimatePages();
	}
}
