package be.RENROVEX.PresentationLayer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Extension of {@link SimpleDateFormat SimpleDateFormat}
 * implementing the <i>full</i> <br>ISO-8601 time format <code>HH:mm:ss</code>. 
 * <p>Static function <code>formatISO()</code> formats 
 * {@link Date Date}s to a String containing the time <br>in an ISO-8601 time format. 
 */
public class ISOTimeFormat extends SimpleDateFormat {
	
	private static final long serialVersionUID = -5664675154334761602L;

	/**
	 * The single resident instance of ISOTimeFormat.
	 */
	private static ISOTimeFormat ISOTimeFormatInstance=new ISOTimeFormat();

        /**
	 * @param date	The time to be formatted as a String in the ISO-8601 HH:mm:ss format.
	 * @return		The ISO-8601 formatted time.
	 */
	public static String formatISO(Date date) {
		if (date==null) return null;
		synchronized (ISOTimeFormatInstance) {
			return ISOTimeFormatInstance.format(date);
		}
	}
	
 	/**
	 * @return	The single instance of ISOTimeFormat.
	 */
	public static ISOTimeFormat getISOTimeFormatInstance() {
		return ISOTimeFormatInstance;
	}

	/** 
	 * Only one (resident) instance.
	 */
	private ISOTimeFormat() {
		// HH is the 24-hour clock, e.g. "14:05:09".
		super("HH':'mm':'ss"); //$NON-NLS-1$
	}	

}
