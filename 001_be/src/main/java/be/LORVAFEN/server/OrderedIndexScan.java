/*
 * Builds an IndexedScan from the selector's settings, over the extent cache of a resolved type.
 */
package be.LORVAFEN.server;

import java.util.LinkedHashSet;

final class OrderedIndexScan extends SelectorBase {

	OrderedIndexScan(TypedValue relvarTypeName, long maxItems, LinkedHashSet keys, TypedValue attributeTypeName,
			int ruleViolation) {
		super(relvarTypeName, maxItems, keys, attributeTypeName, ruleViolation);
	}

	
	final Index createRelation(IndexOwner iw, Transaction tx, boolean deferred) {
		// The type is resolved from the default value, and its extent cache is chosen by the
		// selector's mode; the scan also gets the escaped value text, the row count, the keys and
		// the deferred flag.
		ExtentCache ec = (ExtentCache) (ServerEngine.resolveType(
				((SelectorBase) (this)).getDefaultValue(),
				tx)).getExtentCache(this.getMode());
		
		return new IndexedScan(
				ec,
				this.getValue().getEscapedExternalRepresentation(),
				iw,
				this.getRowCount(),
				this.getKeys(),
				tx,
				deferred);
	}
}
