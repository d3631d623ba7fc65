/*
 * Gathers the attribute names of a restructuring for one relvar and record type, and on completion
 * moves every record of that type from the index space in the context's relvar entry into the one
 * that resolveRelvar returns. Two kinds of attribute name are kept apart by flag: the constructor
 * records one name of either kind, and merge folds in another action's names so that several
 * requests become one action. inform and execute do nothing. All the work happens in complete,
 * which removes the old records, rebuilds each one as a column map, and inserts it again under its
 * old key.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Rewrites all records of a record type of a relvar to the record type's new structure, filling added attributes with their default value.
 */
final class RestructureRecordAction extends Action {

	static final int FIRST_ATTRIBUTE_FLAG = 1;
	static final int SECOND_ATTRIBUTE_FLAG = 2;
	static final int BOTH_ATTRIBUTE_FLAGS = FIRST_ATTRIBUTE_FLAG | SECOND_ATTRIBUTE_FLAG;
	private LinkedList firstAttributeNames;
	private LinkedList secondAttributeNames;
	private TypedValue recordTypeName;
	private TypedValue relvarName;
	/**
	 * Bitwise OR of the kinds held so far. It is 0 until the constructor sets it, so after
	 * construction it equals the kind passed in, and merge can raise it to BOTH_ATTRIBUTE_FLAGS
	 * (3).
	 */
	private int kindFlags;

	{
		firstAttributeNames = new LinkedList();
		secondAttributeNames = new LinkedList();
	}

	/**
	 * A kind other than 1 or 2 throws IllegalArgumentException with the number as its message; for
	 * example, passing BOTH_ATTRIBUTE_FLAGS gives "3". Only one attribute name is ever taken from
	 * the tuple here.
	 */
	RestructureRecordAction(Tuple2 tuple, int kind) {
		relvarName = tuple.attributeValue("RELVARNAME");
		recordTypeName = tuple.attributeValue("RECORDTYPENAME");
		kindFlags |= kind;
		switch (kind) {
			case FIRST_ATTRIBUTE_FLAG:
				firstAttributeNames.add(tuple.attributeValue("ATTRIBUTENAME"));
				break;
			case SECOND_ATTRIBUTE_FLAG:
				secondAttributeNames.add(tuple.attributeValue("ATTRIBUTENAME"));
				break;
			default:
				throw new IllegalArgumentException(Integer.toString(kind));
		}
	}

	boolean hasSecondAttribute(TypedValue attributeName) {
		return secondAttributeNames.contains(attributeName);
	}

	/**
	 * The preference regulators compare relvar and record type names through these escaped
	 * strings, not through the TypedValue fields.
	 */
	String getRecordTypeName() {
		return recordTypeName.getEscapedExternalRepresentation();
	}

	String getRelvarName() {
		return relvarName.getEscapedExternalRepresentation();
	}

	/**
	 * Names are appended without removing duplicates, so merging an action that holds X into one
	 * that already holds X keeps X twice. For example, this action with flags 1 merged with
	 * another with flags 2 ends with flags 3 and both lists filled. Any other flag value, such as
	 * 0, throws IllegalArgumentException.
	 */
	void merge(RestructureRecordAction otherAction) {
		int otherKindFlags = otherAction.kindFlags;
		this.kindFlags |= otherKindFlags;
		switch (otherKindFlags) {
			case FIRST_ATTRIBUTE_FLAG:
				firstAttributeNames.addAll(otherAction.firstAttributeNames);
				break;
			case SECOND_ATTRIBUTE_FLAG:
				secondAttributeNames.addAll(otherAction.secondAttributeNames);
				break;
			case BOTH_ATTRIBUTE_FLAGS:
				firstAttributeNames.addAll(otherAction.firstAttributeNames);
				secondAttributeNames.addAll(otherAction.secondAttributeNames);
				break;
			default:
				throw new IllegalArgumentException(Integer.toString(otherKindFlags));
		}
	}

	@Override
	void inform(Action requiredByAction, ActionContext context) {
	}

	@Override
	void execute(ActionContext context) {
	}

	@Override
	void complete(ActionContext context) {
		// The old index space supplies the previous heading, the uncovered-attribute files and the
		// segment that holds the records. The resolved one supplies the segment with the new
		// columns.
		IndexSpace oldIndexSpace = context.getRelvarEntry(relvarName);
		IndexSpace indexSpace;
		try {
			indexSpace = (IndexSpace) context.resolveRelvar(relvarName);
		} catch (IndexSpaceNotFoundException e) {
			throw new UnexpectedStateException(e);
		} catch (IndexSpaceException e) {
			throw new UnexpectedStateException(e);
		}
		IntersectableHashMap map = new IntersectableHashMap();
		map.put("RELVARNAME", relvarName);
		map.put("RECORDTYPENAME", recordTypeName);
		// Looks up the record type id by relvar and record type name. Only the first tuple is
		// used, and iterator().next() throws if the query returns no rows.
		Relation relation = (Relation) ServerEngine.recordTypeQuery.evaluate(context, map, null);
		Tuple2 tuple = (Tuple2) relation.iterator().next();
		long recordTypeId = (DbmsLongImplementation.getJavaLong(((ScalarValueBuffer) tuple.attributeValue("RECORDTYPEID").getValue())));
		RecordType oldSegment = oldIndexSpace.requireSegment(recordTypeId);
		RecordType segment;
		try {
			segment = indexSpace.getSegmentById(recordTypeId);
		} catch (IndexLookupException e) {
			throw new DbmsRuntimeException(353L, new Object[]{relvarName, Long.toString(recordTypeId)}, e);
		}
		// Added attributes are the new segment's columns that are absent from the old heading.
		// Remaining attributes are the columns present in both.
		final Set addedAttributeNames = segment.getColumns().minus(oldIndexSpace.getHeading().keySet()).keySet();
		final Set remainingAttributeNames = segment.getColumns().intersect(oldIndexSpace.getHeading().keySet()).keySet();
		TupleIterable records = oldSegment.collectRecords(context);
		// Every old record is removed before any is reinserted. The loop below then walks the same
		// records iterable a second time.
		for (Record oldRecord : (Iterable<Record>) records)
			oldSegment.removeRecord(oldRecord.getRecordId(), context);
		final IntersectableHashMap oldTuple = new IntersectableHashMap();
		Tuple2 oldSourceTuple = null;
		// oldTuple is reused and cleared for each record. It starts from the old segment's own
		// columns, and each remaining attribute then overwrites its entry.
		for (Record oldRecord : (Iterable<Record>) records) {
			oldTuple.clear();
			oldTuple.putAll(oldSegment.toColumns(oldRecord));
			// add attributes with unchanged value
			for (String attributeName : (Set<String>) remainingAttributeNames) {
				// An uncovered attribute is read from a per-record file found by the record's
				// cached key. After reading, the file is dropped and also registered with the
				// context as a rollback action.
				if (oldIndexSpace.getUncoveredAttributes().contains(attributeName)) {
					FileBackedValue fbv = ServerEngine.openFileBackedValue(oldIndexSpace.attributeFilePath(attributeName, oldRecord.getRecordKey().getCachedKey()), context);
					oldTuple.put(attributeName, new TypedValue(oldIndexSpace.getHeading().getAttributeType(attributeName).getPossRep(), new ScalarValueBuffer(fbv.readContent())));
					fbv.drop(context);
					context.addRollbackAction((RollbackItem) fbv);
				} else {
					RecordType sourceSegment = null;
					// Otherwise the value comes from the first segment of the old index space that
					// has this column. A segment with history is looked up by the record's key;
					// one without history is read directly from the old record.
					Iterator it = oldIndexSpace.getSegments().iterator();
					while ((it.hasNext()) && (sourceSegment == null)) {
						Object sourceSegment2 = it.next();
						if (((RecordType) sourceSegment2).hasColumn(attributeName))
							sourceSegment = (RecordType) sourceSegment2;
					}
					if (sourceSegment.getHistory() != null) {
						Record sourceRecord = sourceSegment.lookupRecord(oldRecord.getRecordId().getRecordKey().getCachedKey(), context);
						IntersectableHashMap sourceTuple = sourceSegment.toColumns(sourceRecord);
						oldTuple.put(attributeName, sourceTuple.get(attributeName));
					} else {
						IntersectableHashMap sourceTuple = sourceSegment.toColumns(oldRecord);
						oldTuple.put(attributeName, sourceTuple.get(attributeName));
					}
				}
			}

			// add attributes with their default value
			for (String newAttributeName : (Set<String>) addedAttributeNames) {
				// map already holds RELVARNAME and RECORDTYPENAME, so only ATTRIBUTENAME changes
				// for each added attribute. The default expression text is parsed with the
				// attribute's type from the new heading, and a missing default throws
				// DbmsRuntimeException 213.
				map.put("ATTRIBUTENAME", ServerEngine.nameType.parseValue(newAttributeName));
				relation = (Relation) ServerEngine.attributeDefaultValueQuery.evaluate(context, map, null);
				if (relation.size() > 0) {
					tuple = (Tuple2) relation.iterator().next();
					String defaultValue = DbmsStringImplementation.getJavaString(((ScalarValueBuffer) tuple.attributeValue("SP_EXPRESSION").getValue()));
					TypedValue typedDefaultValue = indexSpace.getHeading().getAttributeType(newAttributeName).parseValue(defaultValue);
					oldTuple.put(newAttributeName, typedDefaultValue);
				} else
					throw new DbmsRuntimeException(213L, new Object[]{newAttributeName, relvarName});
			}
			// Each rebuilt record keeps the cached key of the old record it came from.
			segment.insertRecord(oldTuple, oldRecord.getRecordKey().getCachedKey(), context);
		}
	}

}
