package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class DeleteRecordTypeActionFactory extends SetProducer {

	@Override
	Set select(Collection tupleCollection, ClientSession session) {
		Set actions = new HashSet();
		Iterator i = tupleCollection.iterator();
		while (i.hasNext()) {
			TupleBuffer t = (TupleBuffer)i.next();
			NameIdentifier rnI = NameIdentifier.get(t.valueBuffer(NAMES$ATTRIBUTENAMES.RELVARNAME_I));
			// The catalog lookup is filtered on relvar name and record type name.
			Map filter = new HashMap();
			filter.put("RELVARNAME", rnI.getValueBuffer());
			filter.put("RECORDTYPENAME", t.valueBuffer(NAMES$ATTRIBUTENAMES.RECORDTYPENAME_I));
			// The relvar named in the tuple must exist here. Unlike the add factory, this one has
			// no null branch.
			Set indexes =
				session.getStoredRelvar(rnI).getAllEntries(session);
			RelationBuffer rt = (RelationBuffer)ServerEngine.recordTypeQuery.evaluate(session, filter);
			// The record type id comes from the first tuple of the lookup, so the lookup must
			// return at least one tuple.
			actions.add(new DeleteRecordTypeAction(t, indexes,((TupleBuffer)rt.getTupleBufferCollection().iterator().next()).valueBuffer(NAMES$ATTRIBUTENAMES.RECORDTYPEID_I)));
		}
		return actions;
	}
}
