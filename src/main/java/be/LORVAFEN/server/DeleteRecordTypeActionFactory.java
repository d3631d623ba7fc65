package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class DeleteRecordTypeActionFactory extends SetProducer {

	@Override
	Set select(Collection tupleCollection, ClientSession session) {
		Set actions = new HashSet();
		Iterator i = tupleCollection.iterator();
		while (i.hasNext()) {
			TupleBuffer t = (TupleBuffer)i.next();
			NameIdentifier rnI = NameIdentifier.get(t.valueBuffer(NAMES$ATTRIBUTENAMES.RELVARNAME_I));
			// The relvar named in the tuple must exist here. Unlike the add factory, this one has
			// no null branch.
			StoredRelvar relvar = session.getStoredRelvar(rnI);
			Set existingTuples = relvar.getAllEntries(session);
			// The change deleted the record type's RECORDTYPEID tuple too: its id is that of the
			// access path of that name of the relvar as it was (getStoredRelvar).
			String recordTypeName = DbmsNameImplementation.getJavaString(t.valueBuffer(NAMES$ATTRIBUTENAMES.RECORDTYPENAME_I));
			try {
				actions.add(new DeleteRecordTypeAction(t, existingTuples, DbmsLongImplementation.getValueBuffer(relvar.findAccessPathByName(recordTypeName).getTypeId())));
			} catch (ShutdownException e) {
				throw new DbmsRuntimeException(353L, new Object[] {rnI, recordTypeName}, e);
			}
		}
		return actions;
	}
}
