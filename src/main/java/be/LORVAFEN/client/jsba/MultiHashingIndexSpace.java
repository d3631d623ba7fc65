/*
 * Describes a multi-hashing index space: its file, storage space id, page count, gap compression
 * threshold, maximum gaps and extent count. It serves two database views from the same fields. The
 * Multihashingindexspace view covers the id, the file name and the two gap settings. The
 * Storagespace view covers the id, the file name, the page count and the extent count. The file
 * name passes through BracketParser.meta when it is sent and through unMeta when it is read back.
 * setPreUpdateState snapshots all six values for getPreUpdateState.
 */
package be.LORVAFEN.client.jsba;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;

public final class MultiHashingIndexSpace extends AbstractUpdatableDBObject
		implements DBObjectToMultihashingindexspace, DBObjectToStoragespace,
		MultihashingindexspaceToDBObject, StoragespaceToDBObject {
	/**
	 * Number of extents, reported only through the Storagespace view.
	 */
	private int extentsCount;
	private String fileName;
	/**
	 * Reported, along with maximumGaps, only through the Multihashingindexspace view.
	 */
	private int gapCompressionThreshold;
	private int maximumGaps;
	private int pageCount;
	private MultiHashingIndexSpace preUpdateState;
	private int storageSpaceId;
	/**
	 * Leaves fileName null and every int at 0.
	 */
	public MultiHashingIndexSpace() {

	}

	public MultiHashingIndexSpace(String fileName, int storageSpaceId,
			int pageCount, int gapCompressionThreshold, int maximumGaps,
			int extentsCount) {
		// The file name is upper-cased on construction and by both setters.
		this.fileName = fileName.toUpperCase();
		this.storageSpaceId = storageSpaceId;
		this.pageCount = pageCount;
		this.gapCompressionThreshold = gapCompressionThreshold;
		this.maximumGaps = maximumGaps;
		this.extentsCount = extentsCount;
	}

	public final int getExtentsCount() {
		return extentsCount;
	}

	public final String getFileName() {
		return fileName;
	}

	public final int getGapCompressionThreshold() {
		return gapCompressionThreshold;
	}

	public final int getMaximumGaps() {
		return maximumGaps;
	}

	@Override
	public final String getMultihashingindexspaceStoragespaceid() {
		// Reads the same field as getStoragespaceStoragespaceid, so both views always agree on the
		// id.
		return Integer.toString(storageSpaceId);
	}

	@Override
	public final String getMultihashingindexspaceFilename() {
		// Escapes the stored file name exactly as getStoragespaceFilename does.
		return BracketParser.meta(fileName);
	}

	@Override
	public final String getMultihashingindexspaceGapcompressionthreshold() {
		return Integer.toString(gapCompressionThreshold);
	}

	@Override
	public final String getMultihashingindexspaceMaximumgaps() {
		return Integer.toString(maximumGaps);
	}

	public final int getPageCount() {
		return pageCount;
	}

	@Override
	public final UpdatableDBObject getPreUpdateState() {
		return preUpdateState;
	}

	@Override
	public String getStoragespaceExtentscount() {
		return Integer.toString(extentsCount);
	}

	@Override
	public final String getStoragespaceFilename() {
		return BracketParser.meta(fileName);
	}

	public final int getStorageSpaceID() {
		return storageSpaceId;
	}

	@Override
	public final String getStoragespacePagecount() {
		return Integer.toString(pageCount);
	}

	@Override
	public final String getStoragespaceStoragespaceid() {
		return Integer.toString(storageSpaceId);
	}

	public final void setExtentsCount(int extentsCount) {
		this.extentsCount = extentsCount;
	}

	@Override
	public final void setExtentscountFromDB(String value) {
		extentsCount = Integer.parseInt(value);
	}

	public final void setFileName(String fileName) {
		this.fileName = fileName.toUpperCase();
	}

	@Override
	public final void setFilenameFromDB(String value) {
		try {
			// The text is unescaped first and then upper-cased, so the stored name matches one set
			// through setFileName. Parse failures are rethrown unchecked because the interface
			// declares no exceptions.
			fileName = BracketParser.unMeta(value).toUpperCase();
		} catch (InvalidEscapedCharacterException e) {
			throw new RuntimeException(e);
		} catch (MissingEscapedCharacterException e) {
			throw new RuntimeException(e);
		}
	}

	public final void setGapCompressionThreshold(int gapCompressionThreshold) {
		this.gapCompressionThreshold = gapCompressionThreshold;
	}

	@Override
	public final void setGapcompressionthresholdFromDB(String value) {
		// Like the other int setters, this throws NumberFormatException for text that is not a
		// valid int.
		gapCompressionThreshold = Integer.parseInt(value);
	}

	public final void setMaximumGaps(int maximumGaps) {
		this.maximumGaps = maximumGaps;
	}

	@Override
	public final void setMaximumgapsFromDB(String value) {
		maximumGaps = Integer.parseInt(value);
	}

	public final void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	@Override
	public final void setPagecountFromDB(String value) {
		pageCount = Integer.parseInt(value);
	}

	@Override
	public final void setPreUpdateState() {
		// The snapshot constructor upper-cases the file name again, which leaves an already
		// upper-case name unchanged.
		preUpdateState = new MultiHashingIndexSpace(fileName, storageSpaceId,
				pageCount, gapCompressionThreshold, maximumGaps, extentsCount);
	}

	public final void setStorageSpaceID(int storageSpaceId) {
		this.storageSpaceId = storageSpaceId;
	}

	@Override
	public final void setStoragespaceidFromDB(String value) {
		storageSpaceId = Integer.parseInt(value);
	}
}
