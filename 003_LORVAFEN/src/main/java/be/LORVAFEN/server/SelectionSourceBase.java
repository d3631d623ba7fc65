package be.LORVAFEN.server;

import java.util.Set;

/**
 * Base class for selections that read from a single source variable.
 */
abstract class SelectionSourceBase extends AbstractRecordFetcher {

	private RelationVariable source;

	SelectionSourceBase(RelationVariable source, Set attributes, Set correlationDependencies) {
		super(attributes, correlationDependencies);
		this.source = source;
	}

	final RelationVariable getSource() {
		return source;
	}

	/**
	 * The base relvar is always taken from the source, so subclasses cannot point it anywhere
	 * else.
	 */
	@Override
	final BaseRelationVariable getRelvar() {
		return source.getRelvar();
	}
}
