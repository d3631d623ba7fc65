package be.LORVAFEN.server;

import java.util.HashMap;
import java.util.Map;

/**
 * A base class for relation-valued expressions that 
 * have no predicates. Leaf elements in an expression tree 
 * are good candidates for such expressions.
 */
abstract class PredicatelessRelation extends RelationOperator {

	/**
	 * Subclasses have no predicate, indices or needed values, so those hooks are final and empty.
	 */
	PredicatelessRelation(String kind) {
		super(kind);
	}
	
	@Override
	final String getPredicate() {
		return ""; //$NON-NLS-1$
	}

	@Override
	final void addIndices(Map indices) {
		// Nothing to do here
	}

	@Override
	final void collectNeededValues(HashMap neededValuesAndVariables) {
		// Nothing to do here
	}

	@Override
	final void markNeededValues(HashMap neededValuesAndVariables, boolean feed) {
		// Nothing to do here
	}
	
	
}
