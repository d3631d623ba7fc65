/*
 * Caches map lookups by transaction and index entry, with an adjustable limit.
 */
package be.LORVAFEN.server;

import java.util.Map;

interface ExtentCache {
    int getCount();

    Map lookup(Transaction transaction, IndexSearchEntry indexSearchEntry);

    void setLimit(int i);
}
