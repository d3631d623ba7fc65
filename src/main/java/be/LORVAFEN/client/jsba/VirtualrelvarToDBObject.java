/*
 * Setters that store virtual relvar column values given as strings.
 */
package be.LORVAFEN.client.jsba;

public interface VirtualrelvarToDBObject extends DBObject {

    void setRelvarnameFromDB(String value);

    void setSp_expressionFromDB(String value);
}
