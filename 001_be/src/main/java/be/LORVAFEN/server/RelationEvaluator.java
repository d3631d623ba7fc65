package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * This class will evaluate previously stored relations.
 * 
 *
 */
final class RelationEvaluator extends RelationBase implements SizedRelation {

	/**
	 * The relation that has to be evaluated.
	 */
	private RecordType source;

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param relation
	 *            the relation that is the source of this class.
	 * @param controlledAttributes
	 *            the set of attributes controlled by the predicate expression.
	 */
	RelationEvaluator(RecordType relation, Set controlledAttributes) {
		super(controlledAttributes);
		this.source = relation;
	}

	/**
	 * This method executes the binding procedure. For relations, no binding has to be performed.
	 * 
	 * @param frame
	 *            the current variable frame.
	 */
	@Override
	void bind(AttributeSet frame) {
		// No binding has to be performed.
	}

	/**
	 * This method is used internally to fetch a relation from the database.
	 * 
	 * @param selection
	 *            the selection filter which will be applied to the relation value.
	 * @param ctx
	 *            the current transaction context.
	 * @return a relation value obtained from the database.
	 */
	@Override
	Relation fetch(ServerTuple selection, Transaction ctx) {
		Relvar schema = this.source.getDatabase();
		ServerHeading header = schema.getHeading();
		Relation r = new Relation(header);
		// computeRows ignores both frames here, so the selection only takes effect in
		// filterTuples.
		Map v = computeRows(ctx, null, selection.getValues());
		Iterator iter = v.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry e = (Map.Entry) iter.next();
			RelvarTupleId id = (RelvarTupleId) e.getKey();
			IntersectableMap vals = (IntersectableMap) e.getValue();
			r.addTupleWithoutHeadingCheck(new ServerTuple(vals, header, id.getTupleId()));
		}
		return filterTuples(selection, schema, r);
	}

	/**
	 * This method computes the rows of the relation. The <code>cur</code> and <code>frame</code> parameters are
	 * ignored.
	 * 
	 * @param ctx
	 *            the transaction under which calculations take place.
	 * @param cur
	 *            the current variable frame.
	 * @param frame
	 *            the outer frame.
	 * @return a map of tuples, consisting of a mapping from tuple identifiers to tuple values.
	 */
	@Override
	Map computeRows(Transaction ctx, IntersectableMap cur, IntersectableMap frame) {
		IndexSpace schema = this.source.getDatabase();
		ServerHeading fullHeading = schema.getHeading();
		Set finalAttributes = getAttributes();
		Map result = new HashMap();
		// Each record's tuple id is the join key: the same id is read from every extra relation
		// and used in each attribute file path.
		LinkedList records = this.source.scanReverse(ctx);
		Iterator recordsIter = records.iterator();
		while (recordsIter.hasNext()) {
			Record rec = (Record) recordsIter.next();
			RelvarTupleId id = rec.getRecordKey();
			long tid = id.getTupleId();
			IntersectableHashMap t = this.source.toColumns(rec);
			Iterator relIter = getRelations().iterator();
			while (relIter.hasNext()) {
				RecordType rel = (RecordType) relIter.next();
				// Columns from later relations overwrite same-named columns from earlier ones and
				// from the source.
				t.putAll(rel.toColumns(rel.readRecord(tid, ctx)));
			}
			Iterator nameIter = getNames().iterator();
			while (nameIter.hasNext()) {
				String name = (String) nameIter.next();
				// Each listed name is read from its own file per tuple, as a scalar of that
				// attribute's declared type.
				FileBackedValue vp = ServerEngine.getFileBackedValue(schema.attributeFilePath(name, tid), ctx);
				t.put(name, new TypedValue(fullHeading.getAttribute(name).getType(),
						new ScalarValueBuffer(vp.readContent())));
			}
			// Only the controlled attributes are kept in each row.
			result.put(id, t.intersect(finalAttributes));
		}
		return result;
	}

	/** This method estimates the cost of evaluating a predicate for its entire relation. */
	@Override
	long getCost() {
		return estimatePages();
	}

	/**
	 * This method returns the complete set of attributes controlled by this relation.
	 * 
	 * @return the set of attributes controlled by this relation.
	 */
	@Override
	Set getAttributeNames() {
		return this.source.getColumns().keySet();
	}

	@Override
	Relvar getHeading() {
		return this.source.getDatabase();
	}

	/**
	 * This method determines if this relation accesses the other specified relation.
	 * 
	 * @param other
	 *            the relation that must be compared.
	 * @return <code>true</code> if and only if this relation uses the other specified relation.
	 */
	@Override
	boolean usesRelation(RecordType other) {
		// This compares identity, not equality.
		if (this.source == other) {
			return true;
		} else {
			return false;
		}
	}

	/** This method estimates the number of pages that have to be read. */
	@Override
	public final long estimatePages() {
		// For example, with 10 pages, 100 tuples, a total record size of 3 and 2 names, the
		// estimate is 10 + 100 * (3 + 2 * 2) = 710.
		return source.getPageSpace().getPageCount()
				+ getHeading().getCount() * (getTotalSize() + 2 * getNames().size());
	}
}
