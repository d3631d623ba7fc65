package be.LORVAFEN.client.jsba;

/**
 * Setters used when a storage space is loaded from the database, each value arriving as text.
 */
public interface StoragespaceToDBObject extends DBObject {

    /**
     * Implementations must provide all four setters, because the interface declares no defaults.
     */
    void setExtentscountFromDB(String value);

    void setFilenameFromDB(String value);

    void setPagecountFromDB(String value);

    void setStoragespaceidFromDB(String value);
}
