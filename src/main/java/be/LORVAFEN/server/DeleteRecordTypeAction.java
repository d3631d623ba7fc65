package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.InternalErrorException;

import java.util.Set;

/**
 * Queued removal of a record type from a relvar's storage, checked so that dependent attributes
 * still have an access path.
 */
final class DeleteRecordTypeAction extends DependentTask
{
	private long recordTypeId;
	private String recordTypeName;
	private NameIdentifier relvarName;
	private Set existingTuples;

	/**
	 * The set of the relvar's tuples is kept as passed and must not be null, since doCleanup reads
	 * its size.
	 */
	DeleteRecordTypeAction
	(
		TupleBuffer recordTypeTuple, Set existingTuples, ValueBuffer recordTypeIdValue
	)
	{
		this.recordTypeName = DbmsNameImplementation.getJavaString
		(
			recordTypeTuple.valueBuffer(NAMES$ATTRIBUTENAMES.RECORDTYPENAME_I)
		);
		this.relvarName = 
			NameIdentifier.get(recordTypeTuple.valueBuffer(NAMES$ATTRIBUTENAMES.RELVARNAME_I));
		this.existingTuples = existingTuples;
		this.recordTypeId = DbmsLongImplementation.getJavaLong(recordTypeIdValue);
	}

	@Override
	void execute(DependentTask other, ClientSession transaction)
	{
		// Roles are swapped so the AddRecordTypeAction handles the pairing with this deletion.
		if (other instanceof AddRecordTypeAction)
		{
			other.execute(this, transaction);
		}
	}

	String getRecordTypeName()
	{
		return this.recordTypeName;
	}

	String getRelvarName()
	{
		return this.relvarName.getString();
	}
	
	@Override
	void doExecute(ClientSession transaction)
	{
		// The store is found by record type id; removal then uses the store's own type id.
		PagedRelvarStore store = transaction.getStoredRelvar(this.relvarName).
			requireAccessPathById(this.recordTypeId);
		store.removeRecordsOfType(transaction);
	}

	@Override
	void doCleanup(ClientSession transaction)
	{
		StoredRelvar relvar = null;
		try
		{
			relvar = (StoredRelvar) transaction.getRelation(this.relvarName);
		}
		catch (ServerMessageException ex)
		{
			throw new InternalErrorException(ex);
		}
		catch (DbmsRuntimeException ex)
		{
			// 546: the statement deletes the relvar as well, which leaves nothing to check.
			if (ex.getErrorNumber() != 546L)
			{
				throw ex;
			}
			return;
		}
		// A relvar that still holds tuples needs at least one access path left; otherwise error
		// 240 names the relvar.
		if ((this.existingTuples.size() > 0) && (relvar.getAccessPathSet().size() < 1))
		{
			throw new DbmsRuntimeException(240, new String[]{
				this.getRelvarName()
			});
		}
	}
}
