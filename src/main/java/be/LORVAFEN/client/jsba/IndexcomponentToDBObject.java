/*
 * Receives the index component fields from the database as strings, one setter per column.
 */
package be.LORVAFEN.client.jsba;

public abstract interface IndexcomponentToDBObject extends DBObject {
	public abstract void setSp_expressionFromDB(String paramString);

	public abstract void setIndexnameFromDB(String paramString);

	public abstract void setOrdinalFromDB(String paramString);

	public abstract void setRelvarnameFromDB(String paramString);
}
