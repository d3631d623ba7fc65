/*
 * Setters that store type property column values, each passed as a string.
 */
package be.LORVAFEN.client.jsba;

public interface TypepropertiesToDBObject extends DBObject {
    void setIsorderedFromDB(String value);

    void setIsscalarFromDB(String value);

    void setMaximumsizeFromDB(String value);

    void setMinimumsizeFromDB(String value);

    void setTypenameFromDB(String value);
}
