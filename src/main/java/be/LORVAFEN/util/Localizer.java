/*
 * Contract for looking up a text by key for a given locale.
 */
package be.LORVAFEN.util;

import java.util.Locale;

public interface Localizer {
   String getString(String key, Locale locale);
}
