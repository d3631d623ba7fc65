/*
 * Receives the index fields as database strings, one setter per column, and converts them into the
 * object's own types.
 */
package be.LORVAFEN.client.jsba;

public abstract interface IndexToDBObject extends DBObject {
	public abstract void setFilenameFromDB(String paramString);

	public abstract void setIndexnameFromDB(String paramString);

	public abstract void setRecordtypenameFromDB(String paramString);

	public abstract void setRelvarnameFromDB(String paramString);

	public abstract void setStoragespaceidFromDB(String paramString);
}
