package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.InternalErrorException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * <p>This task moves the values of an attribute from the record structure into separate resource files.</p>
 */
final class MoveAttributeValueIntoResourceFileAction extends DependentTask {
	
	private NameIdentifier relvarName;
	
	private ValueBuffer recordTypeName;
	
	private ValueBuffer attributeName;

	/**
	 * <p>Construct a new MoveAttributeValueIntoResourceFileAction. It is a dependent task of any RestructureRecordAction task of the same relvar.</p>
	 */
	MoveAttributeValueIntoResourceFileAction(TupleBuffer buffer) {
		// Only the relvar name becomes a name identifier; record type and attribute stay raw value
		// buffers.
		this.relvarName = NameIdentifier.get(buffer.valueBuffer(NAMES$ATTRIBUTENAMES.RELVARNAME_I));
	
		this.recordTypeName = buffer.valueBuffer(NAMES$ATTRIBUTENAMES.RECORDTYPENAME_I);
		
		this.attributeName = buffer.valueBuffer(NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I);
	}

	@Override
	/**
	 * <p>Intentionally empty.</p>
	 */
	void execute(DependentTask dependentOn, ClientSession client) {
	}

	/**
	 * <p>Identifies the relvar to which affected record type belongs.</p>
	 */
	String getRelvarName() {
		return relvarName.getString();
	}
	
	/**
	 * <p>Move the unindexed attribute values for the specific record type into separate resource files and register these with the client session.</p>
	 */
	@Override
	void doExecute(ClientSession client) {
		// Records are read and decoded through the mutable handle, while the unindexed check and
		// the file paths use the read-only one.
		StoredRelvar mutableHandle = client.getStoredRelvar(relvarName);

		StoredRelvar readOnlyHandle;
		try {
			readOnlyHandle = (StoredRelvar)client.getRelation(relvarName);
		} catch(ServerMessageException e) {
			throw new InternalErrorException(e);
		} catch(DbmsRuntimeException gone) {
			// 546: the statement deletes the relvar as well, and its values with it.
			if (gone.getErrorNumber() != 546L)
				throw gone;
			return;
		}
		
		// first check if the attribute is still unindexed
		NameIdentifier attributeId = NameIdentifier.get(attributeName);
		// An attribute that is no longer unindexed is left in the records and nothing is written.
		if(!readOnlyHandle.getUnindexedAttributeNames().contains(attributeId))
			return;
		
		try {
			PagedRelvarStore recordHandle = mutableHandle.findAccessPathByValue(this.recordTypeName);

			// now move each attribute value for each tuple into a separate resource file
			LinkedList recordTuples = recordHandle.getRecordsForType(client);
			Iterator recordTupleIterator = recordTuples.iterator();
			while(recordTupleIterator.hasNext()) {
				ValueBlob recordTuple = (ValueBlob)recordTupleIterator.next();
				// The record's location id is part of its file path, so each record gets its own
				// file for this attribute.
				long recordId = recordTuple.getLocation().getTupleId();
				
				FileAttributeValueContainer fileResource = ServerEngine.getAttributeValueContainer(readOnlyHandle.getAttributeFilePath(attributeId, recordId), client);
				
				HashMap recordWithoutAttribute = recordHandle.decodeTuple(recordTuple, client);
				
				// The value written is taken from the decoded full tuple by attribute name.
				fileResource.insert((ValueBuffer)recordWithoutAttribute.get(attributeId), client);
				
				// Each file is registered with the session, which is why doCleanup has nothing to
				// do.
				client.addRollbackable(fileResource);
			}
		} catch (ShutdownException e) {
			// A shutdown during the move becomes error 353, naming the relvar and record type.
			throw new DbmsRuntimeException(353, new Object[] {relvarName, recordTypeName}, e);
		}
	}
	
	/**
	 * <p>Intentionally empty; the created resources are registered with the client session.</p>
	 */
	@Override
	void doCleanup(ClientSession client) {
		// nothing to do here
	}	
}
