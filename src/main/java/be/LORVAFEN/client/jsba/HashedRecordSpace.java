package be.LORVAFEN.client.jsba;

import be.LORVAFEN.typeimplementations.DbmsFilenameImplementation;
import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;

/**
 * This class represents a hashed record space, as recorded in the
 * HASHEDRECORDSPACE and STORAGESPACE relvars.
 */
@Relvars(relvarNames = { "HASHEDRECORDSPACE", "STORAGESPACE" })
public final class HashedRecordSpace extends AbstractUpdatableDBObject {

    // Each field holds one attribute; the annotations on the accessors tie it to the relvar or
    // relvars that hold that attribute.
    private int extentsCount;
    private String fileName;
    private int gapCompressionThreshold;
    private int maximumGaps;
    private int pageCount;
    // Set by setPreUpdateState and null until that is first called. The copy's own field stays
    // null, so snapshots never chain.
    private HashedRecordSpace preUpdateState;
    private int storageSpaceId;

    // Leaves fileName null and the ints at zero. Set a file name before calling setPreUpdateState,
    // because the snapshot constructor upper-cases it.
    public HashedRecordSpace() {
    }

    /**
     * Create a new HashedRecordSpace instance based on the given
     * parameters. The file name is stored in upper case.
     */
    public HashedRecordSpace(String fileName, int storageSpaceId, int pageCount,
            int gapCompressionThreshold, int maximumGaps, int extentsCount) {
        // A null fileName throws NullPointerException. toUpperCase() without a locale uses the
        // default locale.
        this.fileName = fileName.toUpperCase();
        this.storageSpaceId = storageSpaceId;
        this.pageCount = pageCount;
        this.gapCompressionThreshold = gapCompressionThreshold;
        this.maximumGaps = maximumGaps;
        this.extentsCount = extentsCount;
    }

    /**
     * Get the current value of the "EXTENTSCOUNT"-attribute.
     */
    @GetterMethod(
            attributeDefs = { @AttributeDef(attributeName = "EXTENTSCOUNT", requiresEscaping = false, typeName = "INT") }, 
            relvarNames = { "STORAGESPACE" })
    public final int getExtentsCount() { return this.extentsCount; }

    /**
     * Get the current value of the "FILENAME"-attribute.
     */
    @GetterMethod(
            attributeDefs = { @AttributeDef(attributeName = "FILENAME", requiresEscaping = false, typeName = "FILENAME") }, 
            relvarNames = { "STORAGESPACE", "HASHEDRECORDSPACE" })
    public final String getFileName() { return this.fileName; }

    /**
     * Get the current value of the "GAPCOMPRESSIONTHRESHOLD"-attribute.
     */
    @GetterMethod(
            attributeDefs = { @AttributeDef(attributeName = "GAPCOMPRESSIONTHRESHOLD", requiresEscaping = false, typeName = "INT") }, 
            relvarNames = { "HASHEDRECORDSPACE" })
    public final int getGapCompressionThreshold() {
        return this.gapCompressionThreshold;
    }

    /**
     * Get the current value of the "MAXIMUMGAPS"-attribute.
     */
    @GetterMethod(
            attributeDefs = { @AttributeDef(attributeName = "MAXIMUMGAPS", requiresEscaping = false, typeName = "INT") }, 
            relvarNames = { "HASHEDRECORDSPACE" })
    public final int getMaximumGaps() { return this.maximumGaps; }

    /**
     * Get the current value of the "PAGECOUNT"-attribute.
     */
    @GetterMethod(
            attributeDefs = { @AttributeDef(attributeName = "PAGECOUNT", requiresEscaping = false, typeName = "INT") }, 
            relvarNames = { "STORAGESPACE" })
    public final int getPageCount() { return this.pageCount; }

    /**
     * Get the state of this object as it was stored by the last call of
     * {@link #setPreUpdateState()}, or null if it was never stored.
     */
    @Override
    public final UpdatableDBObject getPreUpdateState() {
        // Declared as UpdatableDBObject, but the value is always a HashedRecordSpace or null.
        return this.preUpdateState;
    }

    /**
     * Get the current value of the "STORAGESPACEID"-attribute.
     */
    @GetterMethod(
            attributeDefs = { @AttributeDef(attributeName = "STORAGESPACEID", requiresEscaping = false, typeName = "INT") }, 
            relvarNames = { "STORAGESPACE", "HASHEDRECORDSPACE" })
    public final int getStorageSpaceID() { return this.storageSpaceId; }

    /**
     * Set the current value of the "EXTENTSCOUNT"-attribute.
     */
    public final void setExtentsCount(int extentsCount) {
        this.extentsCount = extentsCount;
    }

    /**
     * Set the current value of the "EXTENTSCOUNT"-attribute.
     */
    @AttributeDef(attributeName = "EXTENTSCOUNT", requiresEscaping = false, typeName = "INT")
    public final void setExtentsCount(final ValueBuffer valBuf) {
        // Only the ValueBuffer overloads carry @AttributeDef, so these are the setters matched to
        // relvar attributes. The int overloads are for direct use.
        this.extentsCount = DbmsIntImplementation.getJavaInt(valBuf);
    }

    /**
     * Set the current value of the "FILENAME"-attribute.
     */
    public final void setFileName(String fileName) {
        this.fileName = fileName.toUpperCase();
    }

    /**
     * Set the current value of the "FILENAME"-attribute.
     */
    @AttributeDef(attributeName = "FILENAME", requiresEscaping = false, typeName = "FILENAME")
    public final void setFileName(final ValueBuffer valBuf) {
        // Stores the decoded string as it is, without the upper-casing done by the String overload
        // and the constructor.
        this.fileName = DbmsFilenameImplementation.getJavaString(valBuf);
    }

    /**
     * Set the current value of the "GAPCOMPRESSIONTHRESHOLD"-attribute.
     */
    public final void setGapCompressionThreshold(int gapCompressionThreshold) {
        this.gapCompressionThreshold = gapCompressionThreshold;
    }

    /**
     * Set the current value of the "GAPCOMPRESSIONTHRESHOLD"-attribute.
     */
    @AttributeDef(attributeName = "GAPCOMPRESSIONTHRESHOLD", requiresEscaping = false, typeName = "INT")
    public final void setGapCompressionThreshold(final ValueBuffer valBuf) {
        this.gapCompressionThreshold = DbmsIntImplementation.getJavaInt(valBuf);
    }

    /**
     * Set the current value of the "MAXIMUMGAPS"-attribute.
     */
    public final void setMaximumGaps(int maximumGaps) {
        this.maximumGaps = maximumGaps;
    }

    /**
     * Set the current value of the "MAXIMUMGAPS"-attribute.
     */
    @AttributeDef(attributeName = "MAXIMUMGAPS", requiresEscaping = false, typeName = "INT")
    public final void setMaximumGaps(final ValueBuffer valBuf) {
        this.maximumGaps = DbmsIntImplementation.getJavaInt(valBuf);
    }

    /**
     * Set the current value of the "PAGECOUNT"-attribute.
     */
    public final void setPageCount(int pageCount) { this.pageCount = pageCount; }

    /**
     * Set the current value of the "PAGECOUNT"-attribute.
     */
    @AttributeDef(attributeName = "PAGECOUNT", requiresEscaping = false, typeName = "INT")
    public final void setPageCount(final ValueBuffer valBuf) {
        this.pageCount = DbmsIntImplementation.getJavaInt(valBuf);
    }

    /**
     * Store a copy of the current state of this object for later retrieval by
     * {@link #getPreUpdateState()}.
     */
    @Override
    public final void setPreUpdateState() {
        // Copies through the constructor, so the copy's file name is upper-cased and a null file
        // name fails here. Each call replaces the earlier snapshot.
        this.preUpdateState = new HashedRecordSpace(this.fileName,
                this.storageSpaceId, this.pageCount, this.gapCompressionThreshold, 
                this.maximumGaps, this.extentsCount);
    }

    /**
     * Set the current value of the "STORAGESPACEID"-attribute.
     */
    public final void setStorageSpaceID(int storageSpaceId) {
        this.storageSpaceId = storageSpaceId;
    }

    /**
     * Set the current value of the "STORAGESPACEID"-attribute.
     */
    @AttributeDef(attributeName = "STORAGESPACEID", requiresEscaping = false, typeName = "INT")
    public final void setStorageSpaceID(final ValueBuffer valBuf) {
        this.storageSpaceId = DbmsIntImplementation.getJavaInt(valBuf);
    }
}
