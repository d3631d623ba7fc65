package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.BitPatternComparisonOperatorImplementation;
import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeIsNotOrderedException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.TreeMap;

/**
 * Factory for BTreeIndex objects.
 */
final class BTreeIndexFactory extends StorageSpaceFactory {
	
	@Override
	PagedStorageSpace createStorageSpace(StorageFile storageFile, int forId, int pageCount,
		int minPageNumber, int maxPageNumber, int extentsCount, TupleBuffer optionsBuffer,
		Transaction context) {
		// Insertion order here is the key attribute order, and LinkedHashMap keeps it.
		LinkedHashMap orderingMap= new LinkedHashMap();
		RelationBuffer sortedAttributes= (RelationBuffer)
			optionsBuffer.valueBuffer(NameIdentifier.get("LOCATTRS"));
		// Order the key attributes by their ordinal.
		TreeMap orderedAttributes= new TreeMap();
		// The TreeMap sorts the attributes by ordinal. With duplicate ordinals, the attribute put
		// last wins.
		for (TupleBuffer sortedAttribute : (Iterable<TupleBuffer>) sortedAttributes.getTupleBufferCollection()) {
			Integer ordinal= new Integer(DbmsIntImplementation.getJavaInt(
				sortedAttribute.valueBuffer(NAMES$ATTRIBUTENAMES.ORDINAL_I)));
			NameIdentifier ai= NameIdentifier.get(sortedAttribute.valueBuffer(NAMES$ATTRIBUTENAMES
				.ATTRIBUTENAME_I));
			orderedAttributes.put(ordinal, ai);
		}
		for (NameIdentifier nextAttributeName : (Collection<NameIdentifier>) orderedAttributes.values()) {
			try {
				orderingMap.put(nextAttributeName, ServerEngine.getAttributeDescriptor(
					nextAttributeName, context).getTypeImplementation()
					.getOrderingOperatorImplementation());
			} catch (TypeIsNotOrderedException e) {
				// Types without an ordering are compared by their bit pattern.
				orderingMap.put(nextAttributeName,
					BitPatternComparisonOperatorImplementation.getInstance());
			}
		}
		// extentsCount is passed as the maximum extent bit count.
		BTreeIndex index= new BTreeIndex(storageFile, forId, pageCount, minPageNumber, maxPageNumber,
			extentsCount, orderingMap);
		return index;
	} // createStorageSpace
	
	@Override
	PagedStorageSpace createStorageSpaceFromMap(StorageFile storageFile, int forId, int pageCount,
		int extentsCount, int maxGaps, int gapCompressionThreshold, LinkedHashMap orderingOperators) {
		return new BTreeIndex(storageFile, forId, pageCount, extentsCount, orderingOperators);
	} // createStorageSpaceFromMap

	/**
	 * Computes a page count bound from the number of keys and the record and
	 * page sizes. Returns Integer.MAX_VALUE when a record does not fit in the
	 * usable part of a page.
	 */
	@Override
	int computePageCount(long entryCount, int entrySize,
		int pageSize, int maxGaps) {
		// The result is 1 + 2 * ceil(entryCount / records per page), capped at Integer.MAX_VALUE.
		// For example, 4120 and 64 give 4096 / 100 = 40 records per page, and 1000 keys give 1 +
		// 2 * 25 = 51. entryCount 0 gives 3. The inner cap keeps 2 * n inside long.
		int usableTreePageSize= pageSize - ClusteredRecordPage.PAGE_HEADER_SIZE;
		int leafRecordSize= entrySize + ClusteredRecordPage.ENTRY_HEADER_SIZE;
		return usableTreePageSize
			< leafRecordSize ? Integer.MAX_VALUE :
			(int) Math.min(1L + 2L * Math.min(
			4611686018427387903L,
			(entryCount - 1L) / (usableTreePageSize / leafRecordSize) + 1L),
			Integer.MAX_VALUE);
	} // computePageCount
	
} // BTreeIndexFactory
