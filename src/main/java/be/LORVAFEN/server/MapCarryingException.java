/*
 * Checked exception that keeps the map given at construction; getEntries returns that same
 * reference.
 */
package be.LORVAFEN.server;

import java.util.Map;

/**
 * This exception carries a map of entries.
 */
final class MapCarryingException extends Exception {

    private static final long serialVersionUID = -8437637124505613108L;
    private Map entries;

    MapCarryingException(Map entries) {
        this.entries = entries;        
    }

    Map getEntries() {
        return entries;
    }
}
