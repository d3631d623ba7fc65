/*
 * Turns each tuple of an extract, read through its INDEXNAME and RELVARNAME attributes, into an
 * index maintenance action.
 */
package be.LORVAFEN.server;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class DefaultFactory extends ActionBuilder {

	DefaultFactory() {
		super();
	}

	/**
	 * A tuple whose relvar or index cannot be found adds no action; actions that are equal
	 * collapse into one entry of the HashSet.
	 */
	@Override
	Set planIndexActions(Relation extract, ActionContext context) {
		
		Set indexActions = new HashSet();
		
		Iterator it = extract.iterator();
		
		while (it.hasNext()) {
			Tuple2 tuple = (Tuple2) it.next();
			
			TypedValue indexName = tuple.attributeValue("INDEXNAME"); //$NON-NLS-1$
			
			TypedValue relvarName = tuple.attributeValue("RELVARNAME"); //$NON-NLS-1$
			
			IndexSpace relvar = context.getRelvarEntry(relvarName);
			
			if (relvar != null) {
				Index index = relvar.findAttribute(indexName.getEscapedExternalRepresentation());
			
				if (index != null) {
					RecordType recordStructure = index.getOwner();
					
					// When the named index is the owner's primary access, compared ignoring case,
					// the records are relocated; any other index is rebuilt from the tuple.
					if (recordStructure.getPrimaryAccess().getName().equalsIgnoreCase(indexName.getEscapedExternalRepresentation())) {
						indexActions.add(new RelocateRecordsAction(relvarName, recordStructure));
					} else {
						indexActions.add(new RebuildIndexAction(tuple));
					}
				}
			}
		}
		return indexActions;
	}
}
