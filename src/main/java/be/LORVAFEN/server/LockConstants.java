/*
 * Integer constants for lock code, available to any class that implements this interface.
 */
package be.LORVAFEN.server;

interface LockConstants {
    public static final int HASH_BUCKETS = 16;
    public static final int LEFT = 8;
    public static final int PARENT = 20;
    public static final int RIGHT = 12;
    public static final int SMALL_SIZE = 4;
}
