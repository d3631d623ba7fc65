/*
 * Fills in a newly added attribute of a stored relvar with its default value, one record at a
 * time. doCleanup resolves the relvar. When the relvar has an access path and the attribute is
 * unindexed, doCleanup reads the default expression from a catalog query and parses it into a
 * value of the attribute's type. doExecute then walks the record ids of the first access path and
 * inserts that value into each record's attribute file. Only doCleanup sets the relvar and the
 * value, so doExecute does nothing unless doCleanup has run first.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.MyReadOnlyCollection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class AddRelvarAttributeAction extends DependentTask
{
	private StoredRelvar relvar;
	private NameIdentifier relvarName;
	private ValueBuffer attributeValue;
	private NameIdentifier attributeName;

	AddRelvarAttributeAction(ValueBuffer relvarNameBuffer, ValueBuffer attributeNameBuffer)
	{
		this.relvarName = NameIdentifier.get(relvarNameBuffer);
		this.attributeName = NameIdentifier.get(attributeNameBuffer);
	}

	/**
	 * Empty, so pairing this action with another task changes nothing for it.
	 */
	@Override
	void execute(DependentTask other, ClientSession transaction)
	{
		
	}

	String getRelvarName()
	{
		return this.relvarName.getString();
	}
	
	@Override
	void doExecute(ClientSession transaction)
	{
		// These are the same three checks as in doCleanup; a null relvar, a relvar with no access
		// paths or an indexed attribute skips the fill entirely.
		if (this.relvar != null && this.relvar.getAccessPathSet().size() > 0 && relvar.getUnindexedAttributeNames().contains(attributeName))
		{
			for
			(
				Iterator recordKeys = ((PagedRelvarStore) (this.relvar.getAccessPathSet().iterator().next()))
					.getRecordIds(transaction).iterator();
				recordKeys.hasNext();
			)
			{
				RecordKey recordKey = (RecordKey) recordKeys.next();
				// Each record has its own file for this attribute, found from the attribute name
				// and the record's tuple id.
				FileAttributeValueContainer container = ServerEngine.getAttributeValueContainer
				(
					this.relvar.getAttributeFilePath(attributeName, recordKey.getTuple().getTupleId()), transaction
				);
				container.insert(this.attributeValue, transaction);
				// The container goes into the transaction's rollback list, so the insert can be
				// undone together with the transaction.
				transaction.addRollbackable(container);
			}	
		}		
	}	

	@Override
	void doCleanup(ClientSession transaction)
	{
		try
		{
			Relvar found = transaction.getRelation(this.relvarName);
			// A virtual relvar keeps no attribute values: nothing to do for it.
			this.relvar = found instanceof StoredRelvar ? (StoredRelvar) found : null;
		}
		catch (ServerMessageException ex)
		{
			//should not happen
			throw new InternalErrorException(ex);
		}	
		if (this.relvar != null && this.relvar.getAccessPathSet().size() > 0 && relvar.getUnindexedAttributeNames().contains(attributeName))
		{
			Map args = new HashMap();
			args.put("RELVARNAME",relvarName.getValueBuffer());
			args.put("ATTRIBUTENAME",this.attributeName.getValueBuffer());
			// Looks up the catalog entry for this relvar and attribute; the parameter names must
			// match those used by defaultValueQuery.
			RelationBuffer defaultValues = (RelationBuffer)
				ServerEngine.defaultValueQuery.evaluate(transaction, args);

			MyReadOnlyCollection defaultTuples = defaultValues.getTupleBufferCollection();
			// An empty catalog result raises error 213, with the attribute name first and then the
			// relvar name.
			if (defaultTuples.size() > 0)
			{
				TupleBuffer attribute = (TupleBuffer) defaultTuples.iterator().next();
				String expr = DbmsStringImplementation.getJavaString
				(
					attribute.valueBuffer(NAMES$ATTRIBUTENAMES.SP_EXPRESSION_I)
				);
				// The attribute's declared type picks the type implementation that parses the
				// expression; non-scalar types also pass their heading, scalar types pass null.
				TypeDeclaration td = relvar.getHeading().getTypeDeclarationWithoutException(attributeName);
				this.attributeValue = TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(NameIdentifier.get(td.getTypeNameIdentifier().getString())).
					valueFromEscapedExternalRepresentationWithoutException(expr,
					td instanceof NonScalarTypeDeclaration ? ((NonScalarTypeDeclaration)td).getHeading() : null
					);
			}	
			else
			{
				throw new DbmsRuntimeException(213, new String[]{this.attributeName.getString(), this.relvarName.getString()});
			}
		}
	}
}
