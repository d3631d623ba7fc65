/*
 * Adds nothing to Map; MyReadOnlyMap implements it.
 */
package be.LORVAFEN.util;

import java.util.Map;

public interface ReadOnlyMap extends Map {

}
