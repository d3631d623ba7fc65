/*
 * An Operator2 that holds a source, heading, renames, keys and common attributes. Its
 * buildRelation creates a result table from the factory and then throws
 * UnsupportedOperationException. Its cardinality estimate is the source's.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Set;

class UnsupportedProjection extends Operator2 {
	private Set keys;
	private Set commonAttributes;
	private RelationFactory resultFactory;
	private Heading2 heading;
	private IntersectableHashMap renames;
	private Operator2 source;

	UnsupportedProjection(Operator2 source, Heading2 heading, IntersectableHashMap renames, Set keys, Set commonAttributes, RelationFactory resultFactory) {
		this.source = source;
		this.heading = heading;
		this.renames = renames;
		this.keys = keys;
		this.commonAttributes = commonAttributes;
		this.resultFactory = resultFactory;
	}

	@Override
	public Table buildRelation(Transaction transaction, IntersectableMap bindings, IntersectableMap extraBindings) {
		Table result = resultFactory.createResult(heading);
		throw new UnsupportedOperationException();
	}

	@Override
	public long getCardinality() {
		return source.getCardinality();
	}
}
