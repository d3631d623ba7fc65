/*
 * Holds fixed integer limits as interface constants for the code that refers to this interface.
 */
package be.LORVAFEN.server;

interface ServerLimits {

    static final int HEADER_SLOTS = 8;
    
    static final int MAX_BUFFER_PAGES = 20;

    static final int MIN_SLOTS = 8;
    
    static final int LEAF_ORDER = 4;
    
    static final int BRANCH_ORDER = 4;
    
    static final int SEARCH_DEPTH = 12;
}
