/*
 * The long constructor treats its argument as milliseconds since the epoch. toString uses Date's
 * default format, while toWAARString formats with the user's preferred date-time format.
 */
package be.RENROVEX.PresentationLayer;

import java.util.Date;

/**
 * Generic wrapper for a timestamp
 */
public class GenericTimeStampValue implements WaarValue {

	private Date dateTime;

	public GenericTimeStampValue(Date d) {
		dateTime = d;
	}
	
	public GenericTimeStampValue(long  tm) {
		dateTime = new Date(tm);
	}

	public Date getDateTime() {
		return dateTime;
	}

	@Override
	public String toString() {
		return dateTime.toString();
	}
	
	@Override
	public String toWAARString(UserData userdata) {
		return userdata.getPreferredDateTimeFormat().format(dateTime);
	}
}
