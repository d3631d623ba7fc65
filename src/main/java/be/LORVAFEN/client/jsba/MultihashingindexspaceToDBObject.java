/*
 * Receives the multi-hashing-specific columns from the database as strings.
 */
package be.LORVAFEN.client.jsba;

public abstract interface MultihashingindexspaceToDBObject extends DBObject {
	public abstract void setMaximumgapsFromDB(String paramString);

	public abstract void setStoragespaceidFromDB(String paramString);

	public abstract void setFilenameFromDB(String paramString);

	public abstract void setGapcompressionthresholdFromDB(String paramString);
}
