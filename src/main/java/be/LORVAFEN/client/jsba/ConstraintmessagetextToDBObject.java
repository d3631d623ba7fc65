package be.LORVAFEN.client.jsba;

/**
 * Setters used when a constraint message text is loaded from the database, each value arriving as
 * text.
 */
public interface ConstraintmessagetextToDBObject extends DBObject {

    void setConstraintmessagetextFromDB(String value);

    /**
     * The error code arrives as text as well, not as a long.
     */
    void setErrorcodeFromDB(String value);
}
