package be.RENROVEX.PresentationLayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Extension of {@link SimpleDateFormat SimpleDateFormat}
 * implementing the <i>full</i> <br>ISO-8601 date format <code>yyyy-mm-dd</code>. 
 * <p>Static functions <code>formatISO()</code> and <code>parseISO()</code> format 
 * {@link Date Date}s to and from a String containing <br>an ISO-8601 date format. 
 * <p>Note: <code>ISO 8601</code> allows dates to be formated
 * as <br><code>yyyy</code><br><code>yyyy-mm</code><br>or <code>yyyy-mm-dd</code>,
 * depending on whether the <br>precision of the represented date is 
 * <ul>
 *    <li> year
 *    <li> month
 *    <li> day
 * </ul> 
 * <p>This implementation always uses the full format yyyy-mm-dd.
 *
 */
public class ISODateFormat extends SimpleDateFormat {
	
	private static final long serialVersionUID = 7939229832215825528L;
	/**
	 * The single resident instance of ISODateFormat.
	 */
	private static ISODateFormat ISODateFormatInstance=new ISODateFormat();

        /**
	 * @param date	The date to be formatted as a String in the ISO-8601 format.
	 * @return		The ISO-8601 formatted date.
	 */
	public static String formatISO(Date date) {
		if (date==null) return null;
		synchronized (ISODateFormatInstance) {
			return ISODateFormatInstance.format(date);
		}
	}
	
	/**
	 * @return		The singleton instance of ISODateFormat.
	 */
	public static ISODateFormat getISODateFormatInstance() {
		return ISODateFormatInstance;
	}
	
	/**
	 * @param date	The ISO-8601 formatted date.
	 * @return	The date resulting from the ISO-8601 formatted String, or null if it cannot be parsed.
	 */
	public static Date parseISO(String date) {
		if (date==null) return null;
		// Empty input gives null, the same as unparsable input.
		if (date.length()<1) return null;
		try {
			// Parsing is lenient by default, so an out-of-range date such as a thirteenth month
			// rolls over instead of failing.
			synchronized (ISODateFormatInstance) {
				return ISODateFormatInstance.parse(date);
			}
		} 
		catch (ParseException e) {return null;}
	}
	
	/** 
	 * Only one (resident) instance.
	 */
	private ISODateFormat() {
		// The hyphens are quoted as literals; e.g. 5 March 2021 formats as "2021-03-05".
		super("yyyy'-'MM'-'dd"); //$NON-NLS-1$
	}	
}
