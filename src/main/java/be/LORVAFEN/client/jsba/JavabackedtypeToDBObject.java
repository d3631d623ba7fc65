/*
 * Receives the type name from the database as a string.
 */
package be.LORVAFEN.client.jsba;

public abstract interface JavabackedtypeToDBObject extends DBObject {
	public abstract void setTypenameFromDB(String paramString);
}
