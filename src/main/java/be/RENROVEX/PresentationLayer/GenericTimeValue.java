/*
 * The long constructor takes milliseconds since the epoch. toWAARString shows the value through
 * the user's preferred time format, so the output depends on that format, while toString uses
 * Date's default form.
 */
package be.RENROVEX.PresentationLayer;

import java.util.Date;

/**
 * Generic wrapper for a time
 */
public class GenericTimeValue implements WaarValue {

	private Date dateTime;

	public GenericTimeValue(Date d) {
		dateTime = d;
	}
	
	public GenericTimeValue(long  tm) {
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
		return userdata.getPreferredTimeFormat().format(dateTime);
	}
}
