package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.MyMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Specifies the RESTRUCTURE RECORD action. Instances of repeated actions are merged into this one in method mergeFrom().
 * 
 */
final class RestructureRecordAction extends DependentTask {

	/**
	 * Both kinds of attribute names are present.
	 */
	static final int KIND_BOTH = 3;

	/**
	 * Attribute names of the first kind are present.
	 */
	static final int KIND_ONE = 1;

	/**
	 * Attribute names of the second kind are present.
	 */
	static final int KIND_TWO = 2;


	/**
	 * Take this into account in mergeFrom().
	 */
	private LinkedList firstAttributeNames = new LinkedList();

	private ValueBuffer recordTypeNameValue;

	private NameIdentifier relvarNameIdentifier;

	private int kindFlags;

	/**
	 * Initialized in the constructor.
	 */
	private String recordTypeName;

	private LinkedList secondAttributeNames = new LinkedList();

	/**
	 * @param attributeValues Attribute values of the tuple that the created object should represent.
	 * @param kind KIND_ONE or KIND_TWO.
	 */
	RestructureRecordAction( final TupleBuffer attributeValues, final int kind ) {
		relvarNameIdentifier = NameIdentifier.get(attributeValues.valueBuffer(NAMES$ATTRIBUTENAMES.RELVARNAME_I));
		recordTypeNameValue = attributeValues.valueBuffer(NAMES$ATTRIBUTENAMES.RECORDTYPENAME_I);
		recordTypeName = DbmsNameImplementation.getJavaString(recordTypeNameValue);
		// kindFlags is a bit set: KIND_ONE (1) or KIND_TWO (2), and KIND_BOTH (3) is their union
		// after merging.
		kindFlags |= kind;
		// A new action carries exactly one attribute name; any kind other than KIND_ONE or
		// KIND_TWO, including KIND_BOTH, is refused.
		switch (kind) {

			case KIND_ONE:
				firstAttributeNames.add(attributeValues.valueBuffer(NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I));
			break;

			case KIND_TWO:
				secondAttributeNames.add(attributeValues.valueBuffer(NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I));
			break;

			default:
				throw new IllegalArgumentException(Integer.toString(kind));
		}
 	}

	String getRecordTypeName() {
		return recordTypeName;
	}

	/**
	 * @return The variable's name.
	 */
	String getRelvarName() {
		return relvarNameIdentifier.getString();
	}

	/**
	 * @param innerAction A RestructureRecordAction.
	 */
	void mergeFrom( final RestructureRecordAction innerAction ) {
		// Switches on the inner action's whole flag set, so an inner action that was itself merged
		// to KIND_BOTH passes on both lists.
		final int kind = innerAction.kindFlags;
		kindFlags |= kind;
		switch (kind) {
			case KIND_ONE:
				// Names are appended without removing duplicates; callers must first check that
				// relvar and record type match, which this method does not do.
				firstAttributeNames.addAll(innerAction.firstAttributeNames);
			break;
			case KIND_TWO:
				secondAttributeNames.addAll(innerAction.secondAttributeNames);
			break;
			case KIND_BOTH:
				firstAttributeNames.addAll(innerAction.firstAttributeNames);
				secondAttributeNames.addAll(innerAction.secondAttributeNames);
			break;
			default:
				throw new IllegalArgumentException(Integer.toString(kind));
		}
	}

	/**
	 * @param clientSession The session on whose behalf we must execute.
	 */
	@Override
	void doExecute( final ClientSession clientSession ) {
		final StoredRelvar storedRelvar = clientSession.getStoredRelvar(relvarNameIdentifier);

		final StoredRelvar relvar;
		try {
			// The relvar is expected to exist once this action runs, so a lookup failure is
			// treated as an internal error.
			relvar = (StoredRelvar)clientSession.getRelation(relvarNameIdentifier);
		} catch (final ServerMessageException ex) {throw new InternalErrorException(ex);}
		final Map attributeValues = new HashMap();
		attributeValues.put("RELVARNAME", relvarNameIdentifier.getValueBuffer());
		attributeValues.put("RECORDTYPENAME", recordTypeNameValue);
		// Look up the id of the record type.
		final TupleCollectionBuffer recordTypeTuples = (TupleCollectionBuffer)ServerEngine.recordTypeQuery.
					evaluate(clientSession, attributeValues);

		// Only the first row is used; the query is expected to return exactly one record type for
		// this relvar and name.
		final TupleBuffer tb = ((TupleBuffer)recordTypeTuples.getTupleBufferCollection().iterator().next()); 
		final long targetRecordTypeId = DbmsLongImplementation.getJavaLong(
				tb.valueBuffer(NAMES$ATTRIBUTENAMES.RECORDTYPEID_I));

		final PagedRelvarStore sourceRelation = storedRelvar.requireAccessPathById(targetRecordTypeId);
		final PagedRelvarStore targetRelation;
		try {
			targetRelation = relvar.findAccessPathById(targetRecordTypeId);
		} catch( final ShutdownException see
		) {throw new DbmsRuntimeException(
				353L, new Object[] { relvarNameIdentifier, Long.toString(targetRecordTypeId)}, see);}
		// Attributes in the target that the stored relvar's heading lacks; each of these must get
		// a default value below.
		final Map attributesLeftOut = MyMap.minus(
				targetRelation.getAttributeTypes(),
				storedRelvar.getHeading().getAttributeNameIdentifiers());
		// Attributes found both in the target and in the stored relvar's heading; their values are
		// carried over.
		final Map attributesCarriedOver = MyMap.intersect(
				targetRelation.getAttributeTypes(),
				storedRelvar.getHeading().getAttributeNameIdentifiers());
		final Set mkeyCarriedOver = attributesCarriedOver.keySet();
		final Set mkeyLeftOut = attributesLeftOut.keySet();

		// Remove all records of this type from the source access path.
		final LinkedList tuples = sourceRelation.getRecordsForType(clientSession); 
		// All records are deleted before any is rebuilt; the in-memory list still holds them for
		// the second pass. A record read from disk during the change carries the changed relvar's
		// access path, so it is deleted as one of the source's, whose layout its bytes have.
		for(final Iterator i = tuples.iterator();i.hasNext();) {
			final IndexedRecordTuple tuple = (IndexedRecordTuple)i.next();
			sourceRelation.deleteRecord(new IndexedRecordTuple(sourceRelation, tuple.getId(),
					tuple.getPrimaryBuffer(clientSession), tuple.isExternal(), tuple.getPageId()), clientSession);
		}

		// Rebuild each record in the target access path.
		final Map tp = new HashMap();
		// tp is reused for every record and cleared first so no value from the previous record
		// leaks in.
		for(final Iterator i = tuples.iterator();i.hasNext();) {
			tp.clear();
			final ValueBlob t = (ValueBlob)i.next();
			final Map ma = sourceRelation.decodeTuple(t,clientSession);
			tp.putAll(ma);
			for(final Iterator ki = mkeyCarriedOver.iterator();ki.hasNext();) {
				final NameIdentifier na = (NameIdentifier)ki.next();
				// Unindexed attributes are kept in a separate attribute file per record; its
				// content is read into the tuple, then the file is deleted and its resource
				// released.
				if (storedRelvar.getUnindexedAttributeNames().contains(na)) {
					final FileAttributeValueContainer fvc = ServerEngine.getAttributeValueContainer(
							storedRelvar.getAttributeFilePath(na, t.getLocation().getTupleId()), clientSession);
					final ValueBuffer newdata = storedRelvar.getTypeOf(na, clientSession)
						.getValueBuffer(fvc.readFile());
					tp.put(na,newdata);
					fvc.delete(clientSession);	
					clientSession.addRollbackable(fvc);
				} else {
					// Look for the access path holding the attribute; the result is not used.
					PagedRelvarStore containingPath = null;
					final Iterator i1 = storedRelvar.getAccessPathSet().iterator();
					while (i1.hasNext() && containingPath == null) {
						final PagedRelvarStore rv = (PagedRelvarStore)i1.next();
						if (rv.containsAttribute(na)) { 
							containingPath = rv;
						}
					}
				}
			}
			// Attributes new in the target get the value of their default expression.
			for(final Iterator i2 = mkeyLeftOut.iterator();i2.hasNext();) {
				final NameIdentifier na = (NameIdentifier)i2.next();
				// Only ATTRIBUTENAME changes per attribute; RELVARNAME and RECORDTYPENAME set
				// above stay in the same map for the default value query.
				attributeValues.put("ATTRIBUTENAME", DbmsNameImplementation.getInstance().valueFromEscapedExternalRepresentationWithoutException(na.getString(),null));
				final TupleCollectionBuffer res = 
					(TupleCollectionBuffer)ServerEngine.defaultValueQuery.evaluate(
					clientSession, attributeValues);
				// An attribute new to the target must have a default expression; with none the
				// action stops with message 213.
				if (0 >= res.getTupleBufferCollection().size()) {
					throw new DbmsRuntimeException(
							213L, new Object[] {na, relvarNameIdentifier});
				}
				final TupleBuffer defaultTuple = (TupleBuffer)res.getTupleBufferCollection().iterator().next();
				final String defaultExpressionText = DbmsStringImplementation.getJavaString(
						defaultTuple.valueBuffer(NAMES$ATTRIBUTENAMES.SP_EXPRESSION_I));
				final TypeDeclaration td = relvar.getHeading().getTypeDeclarationWithoutException(na);
				final NonScalarTypeDeclaration nstd;
				// Scalar types need no heading, so null is passed when parsing the default
				// expression.
				if (td.isScalar()) {
					nstd = null;
				} else {
					nstd =(NonScalarTypeDeclaration)(td);
				}
				tp.put(na, TypeImplementationsManager.getInstance().
					getTypeImplementationWithoutException(
					NameIdentifier.get(td.getTypeNameIdentifier().getString())).
					valueFromEscapedExternalRepresentationWithoutException(
								defaultExpressionText, nstd ==null?null:nstd.getHeading()));
			}
			// Each rebuilt record keeps the record id it had in the source access path.
			targetRelation.storeTuple(tp,t.getLocation().getTupleId(), clientSession);
		}
	}

	/**
	 * Nothing to do.
	 */
	@Override
	void doCleanup( final ClientSession clientSession ) {
	}

	/**
	 * Nothing to do.
	 */
	@Override
	void execute( final DependentTask action, final ClientSession clientSession ) {
	}
}
