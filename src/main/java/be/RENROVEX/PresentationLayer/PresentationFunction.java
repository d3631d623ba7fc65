/*
 * Base presentation class that holds the application name and the current UserData, both set
 * through package-private setters. While no UserData is set, the user's language and locale fall
 * back to Architecture defaults.
 */
package be.RENROVEX.PresentationLayer;

import java.util.Locale;

/**
 * The base class to implement presentations.
 */
public class PresentationFunction {
	private String applicationName;
	private UserData userData;
	
	/**
	 * Can be called before setUserData, in which case it returns the default language.
	 */
	final GenericStringValue getApplicableUserLanguage() {
		GenericStringValue language;
		if (userData == null) {
			language = Architecture.getDefaultLanguage();
		} else {
			language = userData.getUserLanguage();
		}
		return language;
	}

	final String getApplicationName() {
		return applicationName;
	}

	final void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	final void setUserData(UserData myUserData) {
		this.userData = myUserData;
	}
	
	public final UserData getUserData() {
		return userData;
	}

	public final Locale getUserLocale() {
		return (userData == null) ? Architecture.getDefaultLocale() : userData.getLocale();
	}
	
	

}
