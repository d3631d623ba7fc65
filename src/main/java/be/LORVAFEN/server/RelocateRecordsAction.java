package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.util.InternalErrorException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

final class RelocateRecordsAction extends DependentTask {

	private PagedRelvarStore recordTypeHandle;
	
	private NameIdentifier relvarName;
	
	/**
	 * <p>Construct a new RelocateRecordsAction.</p>
	 */
	RelocateRecordsAction(NameIdentifier relvarName, PagedRelvarStore recordTypeHandle) {
		this.relvarName = relvarName;
	
		this.recordTypeHandle = recordTypeHandle;
	}
	
	String getRecordTypeName() {
		return recordTypeHandle.getRecordTypeName().getString();
	}
	
	String getRelvarName() {
		return relvarName.getString();
	}
	
	/**
	 * <p>Removes the records of this record type and stores them again through the relvar's access path with the same record type name.</p>
	 */
	@Override
	void doExecute(ClientSession client) {
		StoredRelvar relvar;
		
		try {
			relvar = (StoredRelvar)client.getRelation(relvarName);

		} catch (ServerMessageException ferc) {
			throw new InternalErrorException(ferc);
		}
		
		PagedRelvarStore recordHandleWithIncorrectType;
		
		try {
			// The target is found by this handle's record type name on the relvar as it is now.
			recordHandleWithIncorrectType = relvar.findAccessPathByName(this.getRecordTypeName());
		} catch (ShutdownException e) {
			throw new RuntimeException(e);
		}
		
		// Records are removed after the target access path is looked up; the returned list is all
		// that gets stored again.
		LinkedList removedRecords = recordTypeHandle.removeRecordsOfType(client);
		
		Iterator tupleIterator = removedRecords.iterator();
		while(tupleIterator.hasNext()) {
			ValueBlob tuple = (ValueBlob)tupleIterator.next();
			
			// Decoding uses the old handle, the one the tuples were removed from.
			HashMap dbmsTuple = recordTypeHandle.decodeTuple(tuple, client);

			// Each tuple keeps its old location id in the new access path.
			recordHandleWithIncorrectType.storeTuple(dbmsTuple, tuple.getLocation().getTupleId(), client);
		}		
	}

	/**
	 * <p>Intentionally empty.</p>
	 */
	@Override
	void doCleanup(ClientSession client) {
	}

	@Override
	void execute(DependentTask dependentOn, ClientSession client) {
		// we intentionally do nothing here
	}
}
