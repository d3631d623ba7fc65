/*
 * Turns three HH:MM:SS settings (a start time, an end time and a retry interval) into millisecond
 * counts. Any unusable value is replaced with a fixed default: 01:30:00, 04:30:00 or 00:14:59.
 * Rejected text is remembered, and the first getter call logs each rejected value once and then
 * forgets it. When the end time falls before the start it is stored past midnight, which
 * endsNextDay detects.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMessageFormat;

/**
 * Helper class for HOT RESTART.
 */
final class HotRestartWindow {
	private int startTime;
	private int endTime;
	private int retryInterval;
	private String invalidStartTime;
	private String invalidEndTime;
	private String invalidRetryInterval;

	/**
	 * None of the three arguments may be null, since length() is called on each. Each value goes
	 * through three checks in turn (shape, numeric parse, then range), and failing any of them
	 * falls back to the default.
	 */
	HotRestartWindow(String startTime, String endTime, String retryInterval) {
		String correctedStartTime;
		// A seven-character value such as "1:30:00" becomes "01:30:00"; shorter text also gets the
		// '0' but then fails the length test.
		if (startTime.length() < 8) {
			// I assume startTime is of the form HH:MM:SS
			// but it may miss its initial 0
			correctedStartTime = '0' + startTime;
		} else {
			correctedStartTime = startTime;
		}
		// The length test comes first, so charAt is never reached on a string too short for
		// positions 2 and 5.
		if (correctedStartTime.length() != 8
			|| correctedStartTime.charAt(2) != ':'
			|| correctedStartTime.charAt(5) != ':') {
			invalidStartTime = correctedStartTime;
			correctedStartTime = "01:30:00";
		}
		int hours = 1;
		int minutes = 30;
		int seconds = 0;
		try {
			hours = Integer.parseInt(correctedStartTime.substring(0, 2));
			minutes = Integer.parseInt(correctedStartTime.substring(3, 5));
			seconds = Integer.parseInt(correctedStartTime.substring(6, 8));
		} catch (NumberFormatException e) {
			invalidStartTime = correctedStartTime;
			hours = 1;
			minutes = 30;
			seconds = 0;
		}
		if (hours < 0 || hours > 23 || minutes < 0 || minutes > 59 || seconds < 0 || seconds > 59) {
			invalidStartTime = correctedStartTime;
			hours = 1;
			minutes = 30;
			seconds = 0;
		}
		// Milliseconds since midnight; 01:30:00 gives 1000 * (60 * (60 * 1 + 30) + 0) = 5,400,000.
		this.startTime = 1000 * (60 * (60 * hours + minutes) + seconds);

		String correctedEndTime;
		if (endTime.length() < 8) {
			// I assume endTime is of the form HH:MM:SS
			// but it may miss its initial 0
			correctedEndTime = '0' + endTime;
		} else {
			correctedEndTime = endTime;
		}
		if (correctedEndTime.length() != 8
			|| correctedEndTime.charAt(2) != ':'
			|| correctedEndTime.charAt(5) != ':') {
			invalidEndTime = correctedEndTime;
			correctedEndTime = "04:30:00";
		}
		hours = 4;
		minutes = 30;
		seconds = 0;
		try {
			hours = Integer.parseInt(correctedEndTime.substring(0, 2));
			minutes = Integer.parseInt(correctedEndTime.substring(3, 5));
			seconds = Integer.parseInt(correctedEndTime.substring(6, 8));
		} catch (NumberFormatException e) {
			invalidEndTime = correctedEndTime;
			hours = 4;
			minutes = 30;
			seconds = 0;
		}
		if (hours < 0 || hours > 23 || minutes < 0 || minutes > 59 || seconds < 0 || seconds > 59) {
			invalidEndTime = correctedEndTime;
			hours = 4;
			minutes = 30;
			seconds = 0;
		}
		this.endTime = 1000 * (60 * (60 * hours + minutes) + seconds);
		// Start 23:00:00 is 82,800,000 and end 02:00:00 is 7,200,000, so the end becomes 7,200,000
		// + 86,400,000 = 93,600,000. An end equal to the start is left unchanged.
		if (this.endTime < this.startTime) {
			// an end time before the start time falls on the next day
			this.endTime += 24 * 60 * 60 * 1000;
		}

		String correctedRetryInterval;
		if (retryInterval.length() < 8) {
			// I assume retryInterval is of the form HH:MM:SS
			// but it may miss its initial 0
			correctedRetryInterval = '0' + retryInterval;
		} else {
			correctedRetryInterval = retryInterval;
		}
		if (correctedRetryInterval.length() != 8
			|| correctedRetryInterval.charAt(2) != ':'
			|| correctedRetryInterval.charAt(5) != ':') {
			invalidRetryInterval = correctedRetryInterval;
			correctedRetryInterval = "00:14:59";
		}
		hours = 0;
		minutes = 14;
		seconds = 59;
		try {
			hours = Integer.parseInt(correctedRetryInterval.substring(0, 2));
			minutes = Integer.parseInt(correctedRetryInterval.substring(3, 5));
			seconds = Integer.parseInt(correctedRetryInterval.substring(6, 8));
		} catch (NumberFormatException e) {
			invalidRetryInterval = correctedRetryInterval;
			hours = 0;
			minutes = 14;
			seconds = 59;
		}
		// An interval with zero hours and zero minutes is rejected, so "00:00:30" falls back to
		// the default.
		if (hours < 0
			|| hours > 23
			|| minutes < 0
			|| minutes > 59
			|| seconds < 0
			|| seconds > 59
			|| hours + minutes == 0) {
			invalidRetryInterval = correctedRetryInterval;
			hours = 0;
			minutes = 14;
			seconds = 59;
		}
		this.retryInterval = 1000 * (60 * (60 * hours + minutes) + seconds);
	}

	/**
	 * Each rejected value is reported together with the default used in its place and then
	 * cleared, so repeated getter calls log it only once.
	 */
	private void logInvalidSettings() {
		if (invalidStartTime != null) {
			ServerEngine.log(MyMessageFormat.format(
				Messages.getString("HotRestartWindow.InvalidStartTime"), //$NON-NLS-1$
				new String[] { invalidStartTime, "01:30:00" })); //$NON-NLS-1$
			invalidStartTime = null;
		}
		if (invalidEndTime != null) {
			ServerEngine.log(MyMessageFormat.format(
				Messages.getString("HotRestartWindow.InvalidEndTime"), //$NON-NLS-1$
				new String[] { invalidEndTime, "04:30:00" })); //$NON-NLS-1$
			invalidEndTime = null;
		}
		if (invalidRetryInterval != null) {
			ServerEngine.log(MyMessageFormat.format(
				Messages.getString("HotRestartWindow.InvalidRetryInterval"), //$NON-NLS-1$
				new String[] { invalidRetryInterval, "00:14:59" })); //$NON-NLS-1$
			invalidRetryInterval = null;
		}
	}

	final int getEndTime() {
		logInvalidSettings();
		return this.endTime;
	}

	final int getRetryInterval() {
		logInvalidSettings();
		return this.retryInterval;
	}

	final int getStartTime() {
		logInvalidSettings();
		return this.startTime;
	}

	/**
	 * True only when the end time exceeds 24 hours, as in the 93,600,000 example above.
	 */
	boolean endsNextDay()
	{
		if (this.endTime > 24 * 60 * 60 * 1000L)
		{
			return true;
		}
		return false;
	}
}
