/*
 * Setters that store tuple index column values given as strings.
 */
package be.LORVAFEN.client.jsba;

public interface TupleindexToDBObject extends DBObject {

    void setIndexnameFromDB(String value);

    void setRecordtypenameFromDB(String value);

    void setRelvarnameFromDB(String value);
}
