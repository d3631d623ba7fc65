package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * This class represents a source of relation values. Each source must be able to produce its rows.
 *
 */
abstract class RelationBase {

	/**
	 * The complete set of attributes controlled by this relation.
	 */
	private Set attributes;

	/**
	 * The relations from which tuple values in this relation originate.
	 */
	private LinkedList relations = new LinkedList();

	/**
	 * The total record size of the relations.
	 */
	private long totalSize;

	/**
	 * The names of the attributes whose values are read separately.
	 */
	private LinkedList names = new LinkedList();

	/**
	 * For relations, the passed attributes are just stored.
	 * 
	 * @param attributes
	 *            the set of referred attributes.
	 */
	RelationBase(Set attributes) {
		this.attributes = attributes;
	}

	/**
	 * This method adds a relation to the list of relations on which this value depends.
	 * 
	 * @param relation
	 *            the relation that must be added.
	 */
	final void addRelation(RecordType relation) {
		// Order of addition is the order in which rows are merged in computeRows. No duplicate
		// check is made.
		getRelations().addLast(relation);
		// The total grows with every call, and estimatePages multiplies it by the tuple count.
		totalSize += relation.getRecordSize();
	}

	/**
	 * This method adds a name to the list of names whose values are read separately.
	 * 
	 * @param name
	 *            the name that must be added.
	 */
	final void addName(String name) {
		getNames().addLast(name);
	}

	/**
	 * This method determines if a given relation is relevant, that is, if it is used by this relation or is one of its
	 * source relations.
	 * 
	 * @param relation
	 *            the relation that must be checked.
	 * @return true if the relation is relevant to this relation.
	 */
	final boolean isRelevant(RecordType relation) {
		if (usesRelation(relation) || getRelations().contains(relation)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This method executes the binding procedure.
	 * 
	 * @param frame
	 *            the current variable frame.
	 */
	abstract void bind(AttributeSet frame) throws ConstraintViolationException;

	/**
	 * This method is used internally to fetch a relation value.
	 * 
	 * @param selection
	 *            the selection filter which will be applied to the relation value.
	 * @param ctx
	 *            the current transaction context.
	 * @return a relation value obtained from the database.
	 */
	abstract Relation fetch(ServerTuple selection, Transaction ctx);

	/**
	 * This method computes all rows of the temporary table.
	 * 
	 * @param ctx
	 *            the transaction under which calculations take place.
	 * @param cur
	 *            the current variable frame.
	 * @param frame
	 *            the global attributes.
	 * @return a map of tuples, consisting of a mapping from tuple identifiers to tuple values.
	 */
	abstract Map computeRows(Transaction ctx, IntersectableMap cur, IntersectableMap frame);

	/** This method estimates the cost of evaluating this predicate. */
	abstract long getCost();

	/** This method estimates the number of pages that have to be read. */
	abstract long estimatePages();

	/**
	 * This method controls access to the source relations.
	 * 
	 * @return the set of source relations that are used by this expression.
	 */
	final LinkedList getRelations() {
		return relations;
	}

	/**
	 * This method returns the total size of the sources.
	 * 
	 * @return the total size of the source relations of this expression.
	 */
	final long getTotalSize() {
		return totalSize;
	}

	/**
	 * This method controls access to the names.
	 * 
	 * @return the names whose values are read separately.
	 */
	final LinkedList getNames() {
		return names;
	}

	/**
	 * This method controls access to the attributes.
	 * 
	 * @return the set of attribute names controlled by this relation.
	 */
	final Set getAttributes() {
		return attributes;
	}

	/**
	 * This method computes the set of attributes controlled by this relation.
	 * 
	 * @return the set of attributes controlled by this relation.
	 */
	abstract Set getAttributeNames();

	/**
	 * This method returns the schema of the underlying relation value.
	 * 
	 * @return a <code>Relvar</code> object representing the schema of the source relation value.
	 */
	abstract Relvar getHeading();

	/**
	 * This method determines if this relation accesses the other specified relation.
	 * 
	 * @param other
	 *            the relation that must be compared.
	 * @return <code>true</code> if and only if this relation uses the other specified relation.
	 */
	abstract boolean usesRelation(RecordType other);

	/**
	 * This method filters the tuples in a relation before returning it.
	 * 
	 * @param selection
	 *            the selection tuple for which a matching tuple must be found.
	 * @param schema
	 *            the schema of the relation. A schema is required, not just a heading, because the key set must be known.
	 * @param r
	 *            the relation object that must be reduced.
	 * @return a reduced relation value.
	 */
	final Relation filterTuples(ServerTuple selection, Relvar schema, Relation r) {
		// With keys, a tuple matches when its key values equal the selection's. Without keys, the
		// whole tuple must be equal.
		if (schema.getHeading().hasKeys()) {
			IntersectableMap keys = selection.getValues().intersect(schema.getKeySet());
			Iterator iter = r.iterator();
			while (iter.hasNext()) {
				ServerTuple t = (ServerTuple) iter.next();
				IntersectableMap vals = t.getValues().intersect(schema.getKeySet());
				if (!vals.equals(keys)) {
					// This removes tuples from the given relation itself, which is then returned.
					iter.remove();
				}
			}
			return r;
		} else {
			Iterator iter = r.iterator();
			ServerTuple lookedFor = null;
			// Only the first equal tuple is kept, so the result holds zero or one tuple.
			while (iter.hasNext() && lookedFor == null) {
				ServerTuple t = (ServerTuple) iter.next();
				if (t.equals(selection)) {
					lookedFor = t;
				}
			}
			Relation result;
			if (lookedFor != null) {
				result = new Relation(schema.getHeading());
				result.addTupleWithoutHeadingCheck(lookedFor);
			} else {
				result = new Relation(schema.getHeading());
			}
			return result;
		}
	}
}
