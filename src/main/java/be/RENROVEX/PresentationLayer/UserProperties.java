/*
 * Parses and writes one user's stored record, whose fields are separated by #@#: password,
 * change-at-next-logon flag, a bracketed list of failed logon times, and language. Both
 * registerSuspiciousLogonAttempt and isDisabled first drop attempt times older than one hour, so
 * the set counts only recent failures. More than three recent failures disable the user until one
 * hour after the latest failure. toString writes the layout that the constructor reads, since a
 * TreeSet prints as [t1, t2].
 */
package be.RENROVEX.PresentationLayer;

import java.util.Iterator;
import java.util.TreeSet;

public class UserProperties {

	/**
	 * number of milliseconds that a user is disabled after too many erroneous logon attempts
	 */
	private static final int DISABLEPERIODMILLIS = 3600000;
	/**
	 * number of times an incorrect password can be entered for a user, after which
	 * the user is disabled for {@link #DISABLEPERIODMILLIS} milliseconds
	 */
	private static final int MAXINVALIDPASSWORDS = 3;

	private String language;
	private String password;
	private boolean passwordToBeChangedAtNextLogon;
	private TreeSet<Long> suspiciousLogonAttemptTimes = new TreeSet<Long>();
	/**
	 * Missing trailing fields fall back to defaults: the flag is true, there are no attempt times,
	 * and the language is EN. For example, "pw#@#false" gives password pw, no forced change and an
	 * empty set.
	 */
	UserProperties(String userData_tx) {
		String[] properties = userData_tx.split("#@#");
		password = properties[0].trim();
		String passwordChangeRequired = properties.length > 1? properties[1].trim(): "true";
		passwordToBeChangedAtNextLogon = Boolean.valueOf(passwordChangeRequired);
		String suspiciousLogonAttemptTimes_tx = properties.length > 2? properties[2].trim(): "[]";
		// The third field must be bracketed as TreeSet.toString writes it, because its first and
		// last characters are cut off without a check.
		suspiciousLogonAttemptTimes_tx = suspiciousLogonAttemptTimes_tx.substring(1,
				suspiciousLogonAttemptTimes_tx.length() - 1).trim();
		// Splits on commas, so "[100, 200]" adds 100 and 200; an item that is not a number throws
		// NumberFormatException.
		while (suspiciousLogonAttemptTimes_tx.length() > 0) {
			String suspiciousLogonAttemptTime_tx;
			final int separatorIndex = suspiciousLogonAttemptTimes_tx.indexOf(',');
			if (separatorIndex == -1) {
				suspiciousLogonAttemptTime_tx = suspiciousLogonAttemptTimes_tx.trim();
				suspiciousLogonAttemptTimes_tx = "";
			}
			else {
				suspiciousLogonAttemptTime_tx = suspiciousLogonAttemptTimes_tx.substring(0, separatorIndex).trim();
				suspiciousLogonAttemptTimes_tx = suspiciousLogonAttemptTimes_tx.substring(separatorIndex + 1);
			}
			long suspiciousLogonAttemptTime = Long.parseLong(suspiciousLogonAttemptTime_tx);
			suspiciousLogonAttemptTimes.add(new Long(suspiciousLogonAttemptTime));
		}
		language = properties.length > 3? properties[3].trim(): "EN";
	}
	/**
	 * Keeps only attempts from the last DISABLEPERIODMILLIS and returns the instant it used, so
	 * callers compare against that same time.
	 */
	private long removeOldPasswordFailures() {
		long currentTimeMillis = System.currentTimeMillis();
		for (Iterator<Long> i_suspiciousLogonAttemptTimes = this.suspiciousLogonAttemptTimes.iterator();
			i_suspiciousLogonAttemptTimes.hasNext();) {
			Long suspiciousLogonAttemptTime = i_suspiciousLogonAttemptTimes.next();
			if (suspiciousLogonAttemptTime < currentTimeMillis - DISABLEPERIODMILLIS)
				i_suspiciousLogonAttemptTimes.remove();
		}
		return currentTimeMillis;
	}
	String getPassword() {
		return password;
	}
	void registerSuspiciousLogonAttempt() throws MaximumInvalidPasswordsExceededException {
		long currentTimeMillis = this.removeOldPasswordFailures();
		suspiciousLogonAttemptTimes.add(new Long(currentTimeMillis));
		// The check is strictly greater than three, so the fourth failure within an hour throws;
		// failures at now-10min, now-5min and now-1min plus one now make the size 4.
		if (suspiciousLogonAttemptTimes.size() > MAXINVALIDPASSWORDS)
			throw new MaximumInvalidPasswordsExceededException();
	}
	public String getLanguage() {
		return language;
	}

	/**
	 * Returns the live set rather than a copy, so changes made by callers alter this object and
	 * its toString output.
	 */
	public TreeSet<Long> getSuspiciousLogonAttemptTimes() {
		return suspiciousLogonAttemptTimes;
	}
	public boolean isDisabled() {
		long currentTimeMillis = removeOldPasswordFailures();
		if (suspiciousLogonAttemptTimes.size() > MAXINVALIDPASSWORDS) {
			long lastSuspiciousLogonAttemptTime = suspiciousLogonAttemptTimes.last();
			// A last failure at time T keeps the user disabled until T + 3600000 ms.
			if (currentTimeMillis < lastSuspiciousLogonAttemptTime + DISABLEPERIODMILLIS)
				return true;
		}
		return false;
	}
	public boolean isPasswordToBeChangedAtNextLogon() {
		return passwordToBeChangedAtNextLogon;
	}
	public String toString() {
		return password + "#@#" + passwordToBeChangedAtNextLogon + "#@#" + suspiciousLogonAttemptTimes
				+ "#@#" + language;
	}

}
