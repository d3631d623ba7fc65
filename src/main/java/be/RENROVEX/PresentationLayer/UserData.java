/*
 * Holds a user's id, language, locale and three date formats built from the given date and time
 * patterns, plus an optional UserSession. Session context reads and writes go through that
 * session. Without a session, writes do nothing and reads return null.
 */
package be.RENROVEX.PresentationLayer;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class UserData {
	private Locale locale;
	private SimpleDateFormat preferredDateFormat;
	private SimpleDateFormat preferredTimeFormat;
	private SimpleDateFormat preferredDateTimeFormat;
	private String userID;
	private GenericStringValue userLanguage;
	private UserSession userSession;
	
	UserData(String userid, String dateFormat, String timeFormat, GenericStringValue userLanguage)
	    throws InvalidAttributeValueException {
		this.userID = userid;
		this.userLanguage = userLanguage;
		// The locale is built from the language string alone, with no country.
		this.locale = new Locale(userLanguage.getString());
		// An invalid pattern becomes an InvalidAttributeValueException carrying the pattern and
		// the parser's message. A null pattern makes SimpleDateFormat throw NullPointerException,
		// which is not caught here.
		try {
			preferredDateFormat = new SimpleDateFormat(dateFormat);
		}  catch(IllegalArgumentException e) {
			throw new InvalidAttributeValueException(dateFormat, e.getMessage(), locale);
		}
		try {
			preferredTimeFormat = new SimpleDateFormat(timeFormat);
		}  catch(IllegalArgumentException e) {
			throw new InvalidAttributeValueException(timeFormat, e.getMessage(), locale);
		}
		// The patterns are joined with one space; for example "dd/MM/yyyy" and "HH:mm" give
		// "dd/MM/yyyy HH:mm".
		String dateTimeFormat = dateFormat + ' ' + timeFormat;
		try {
			preferredDateTimeFormat = new SimpleDateFormat(dateTimeFormat);
		}  catch(IllegalArgumentException e) {
			throw new InvalidAttributeValueException(dateTimeFormat, e.getMessage(), locale);
		}
	}

	UserData(String userid, String dateFormat, String timeFormat, GenericStringValue userLanguage,  UserSession userSession)
	    throws InvalidAttributeValueException {
		this(userid, dateFormat, timeFormat, userLanguage);
		this.userSession = userSession;
	}

	Object getFromSessionContext(String name) {
		if (userSession != null) {
			return userSession.getFromContext(name);
		}
		else {
			return null;
		}
	}

	SimpleDateFormat getPreferredDateFormat() {
		return preferredDateFormat;
	}


	SimpleDateFormat getPreferredDateTimeFormat() {
		return preferredDateTimeFormat;
	}

	SimpleDateFormat getPreferredTimeFormat() {
		return preferredTimeFormat;
	}

	GenericStringValue getUserLanguage() {
		return userLanguage;
	}

	UserSession getUserSession() {
		return userSession;
	}

	void saveInSessionContext(String name, Object o) {
		if (userSession != null) {
			userSession.saveInContext(name, o);
		}
	}

	public String getUserID() {
		return userID;
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * Leaves out the date-time pattern and the session.
	 */
	public String toString() {
		return userID + "_"
		     + userLanguage + "_"
		     + preferredDateFormat.toPattern() + "_"
		     + preferredTimeFormat.toPattern()
		     ;
	}
}
