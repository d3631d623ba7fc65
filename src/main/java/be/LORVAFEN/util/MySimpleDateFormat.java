/*
 * Formats a date with a pattern in a given time zone, building a fresh SimpleDateFormat per call
 * so no formatter is shared.
 */
package be.LORVAFEN.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class MySimpleDateFormat {

	public static String format (String aFormat, Date aDate, TimeZone aTimeZone) {
		final SimpleDateFormat lDateFormat = new SimpleDateFormat (aFormat);
		lDateFormat.setTimeZone (aTimeZone);
		return lDateFormat.format (aDate);
	}

}
