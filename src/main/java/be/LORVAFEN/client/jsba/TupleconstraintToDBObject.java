/*
 * Setters that store tuple constraint column values given as strings.
 */
package be.LORVAFEN.client.jsba;

public interface TupleconstraintToDBObject extends DBObject {

    void setErrorcodeFromDB(String value);

    void setSp_expressionFromDB(String value);

    void setRelvarnameFromDB(String value);
}
