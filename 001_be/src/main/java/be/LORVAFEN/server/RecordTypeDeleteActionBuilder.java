/*
 * Turns each tuple of a relation into one DeleteRecordTypeAction. Each action holds the tuple,
 * every row of the named relvar and the record type's id; an empty relation yields an empty set.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Builds a deletion for record types
 */
final class RecordTypeDeleteActionBuilder extends TupleSetExtractor {

	Set buildDeleteActions(Relation rel, ActionContext ac) {
		
		Set actions = new HashSet();
		
		for (Iterator it = rel.iterator(); it.hasNext();) {
			Tuple2 t = (Tuple2) it.next();
			
			TypedValue relvarName = t.attributeValue("RELVARNAME");
			
			IntersectableHashMap predicate = new IntersectableHashMap();
			predicate.put("RELVARNAME", (TypedValue) relvarName);
			predicate.put("RECORDTYPENAME", (TypedValue) t.attributeValue("RECORDTYPENAME"));
			
			// The id comes from the first tuple that the record type query returns for the
			// RELVARNAME and RECORDTYPENAME pair, so at least one match is expected.
			actions.add(new DeleteRecordTypeAction(t, ac.getRelvarEntry(relvarName).selectAll(ac),
					((Tuple2) ((Relation) ServerEngine.recordTypeQuery.buildRelation(ac, predicate, null)).iterator().next())
							.attributeValue("RECORDTYPEID")));
		}
		
		return actions;	

	}
}
