/*
 * Receives the key's error code and relvar name from the database as strings.
 */
package be.LORVAFEN.client.jsba;

public abstract interface KeyToDBObject extends DBObject {
	public abstract void setErrorcodeFromDB(String paramString);

	public abstract void setRelvarnameFromDB(String paramString);
}
