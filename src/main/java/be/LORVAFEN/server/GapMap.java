package be.LORVAFEN.server;

import java.util.TreeMap;

/**
 * Keys and values are Integers, sorted by gap start offset.
 */
final class GapMap extends TreeMap {
    //key: starting offset of gap. 
    //value:length of gap
    
    private static final long serialVersionUID = -4087987081293332290L;  
}
