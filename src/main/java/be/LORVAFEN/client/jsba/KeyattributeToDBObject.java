/*
 * Receives a key attribute's error code and attribute name from the database as strings.
 */
package be.LORVAFEN.client.jsba;

public abstract interface KeyattributeToDBObject extends DBObject {
	public abstract void setErrorcodeFromDB(String paramString);

	public abstract void setAttributenameFromDB(String paramString);
}
