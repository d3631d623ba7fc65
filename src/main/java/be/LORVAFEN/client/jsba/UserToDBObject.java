/*
 * Setter that stores the user identifier column value.
 */
package be.LORVAFEN.client.jsba;

public interface UserToDBObject extends DBObject {

    void setUseridFromDB(final String userID);
}
