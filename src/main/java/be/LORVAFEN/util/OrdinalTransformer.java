/*
 * Turns an element and its position into a result.
 */
package be.LORVAFEN.util;

public abstract class OrdinalTransformer {
	
	abstract public Object transform (Object aSource, int aOrdinal);

}
