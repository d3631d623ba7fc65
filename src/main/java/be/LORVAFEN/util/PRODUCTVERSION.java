/*
 * Two short constants, major 1 and minor 5, implicitly public static final.
 */
package be.LORVAFEN.util;

public interface PRODUCTVERSION {
	
	static final short MAJORSPECIFICATIONVERSION = 1;
    static final short MINORSPECIFICATIONVERSION = 5;

}
