/*
 * Receives a new attribute's default value from the database: the escaped expression, the relvar
 * name and the attribute name.
 */
package be.LORVAFEN.client.jsba;

public abstract interface NewattributedefaultvalueToDBObject extends DBObject {
	public abstract void setSp_expressionFromDB(String value);

	public abstract void setRelvarnameFromDB(String relvarName);

	public abstract void setAttributenameFromDB(String attributeName);
}
