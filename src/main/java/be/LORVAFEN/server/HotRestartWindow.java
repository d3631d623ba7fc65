/*
 * Parses three "hh:mm:ss" texts into a start time, an end time and a retry interval, all in
 * milliseconds from midnight. A text that fails the form check is replaced by the matching default
 * text. If the text still fails parsing or the range check, fixed values are used: 01:30:00,
 * 04:30:00 and 00:14:59. Each rejected text is remembered and logged later, by whichever getter is
 * called first. An end earlier than the start is moved into the next day.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMessageFormat;

final class HotRestartWindow {

	private int startTimeMillis;
	private int endTimeMillis;
	private int retryIntervalMillis;

	private String invalidStartText;
	private String invalidEndText;
	private String invalidRetryText;

	/**
	 * @param startText a string of the form "hh:mm:ss", in which hh is a number between 0 and 23, mm a number between 0 and 59 and ss a number between 0 and 59.
	 * @param endText a string of the same form
	 * @param retryIntervalText a string of the same form
	 */
	HotRestartWindow(String startText,
					String endText,
					String retryIntervalText,
					String defaultStartTime,
					String defaultEndTime,
					String defaultRetryInterval) {

		// Only one zero is added, so "1:30:00" becomes "01:30:00", but a six-character text
		// becomes seven and then fails the length check.
		if (startText.length() < 8) startText = "0" + startText;

		// The rejected text is kept for logging; the default text put in its place is not padded.
		if ((startText.length() != 8) || (startText.charAt(2) != ':') || (startText.charAt(5) != ':')) {
			invalidStartText = startText;
			startText = defaultStartTime;
		}
		int hours, minutes, seconds;
		try {
			hours = Integer.parseInt(startText.substring(0, 2));
			minutes = Integer.parseInt(startText.substring(3, 5));
			seconds = Integer.parseInt(startText.substring(6, 8));
		} catch (NumberFormatException e) {
			invalidStartText = startText;
			hours = 1;
			minutes = 30;
			seconds = 0;
		}
		if ((hours < 0) || (hours > 23) || (minutes < 0) || (minutes > 59) || (seconds < 0) || (seconds > 59)) {
			invalidStartText = startText;
			hours = 1;
			minutes = 30;
			seconds = 0;
		}
		// Example: 01:30:00 gives (1*60+30)*60+0 = 5400 seconds, so 5 400 000 ms.
		startTimeMillis = (((hours * 60) + minutes) * 60 + seconds) * 1000;

		if (endText.length() < 8) endText = "0" + endText;

		if ((endText.length() != 8) || (endText.charAt(2) != ':') || (endText.charAt(5) != ':')) {
			invalidEndText = endText;
			endText = defaultEndTime;
		}
		try {
			hours = Integer.parseInt(endText.substring(0, 2));
			minutes = Integer.parseInt(endText.substring(3, 5));
			seconds = Integer.parseInt(endText.substring(6, 8));
		} catch (NumberFormatException e) {
			invalidEndText = endText;
			hours = 4;
			minutes = 30;
			seconds = 0;
		}
		if ((hours < 0) || (hours > 23) || (minutes < 0) || (minutes > 59) || (seconds < 0) || (seconds > 59)) {
			invalidEndText = endText;
			hours = 4;
			minutes = 30;
			seconds = 0;
		}
		endTimeMillis = (((hours * 60) + minutes) * 60 + seconds) * 1000;
		// Example: start 22:00:00 (79 200 000) and end 02:00:00 (7 200 000) make the end 93 600
		// 000. The largest result, 172 799 000, still fits in an int.
		if (endTimeMillis < startTimeMillis) endTimeMillis += (long)24 * 3600 * 1000;

		if (retryIntervalText.length() < 8) retryIntervalText = "0" + retryIntervalText;

		if ((retryIntervalText.length() != 8) || (retryIntervalText.charAt(2) != ':') || (retryIntervalText.charAt(5) != ':')) {
			invalidRetryText = retryIntervalText;
			retryIntervalText = defaultRetryInterval;
		}
		try {
			hours = Integer.parseInt(retryIntervalText.substring(0, 2));
			minutes = Integer.parseInt(retryIntervalText.substring(3, 5));
			seconds = Integer.parseInt(retryIntervalText.substring(6, 8));
		} catch (NumberFormatException e) {
			invalidRetryText = retryIntervalText;
			hours = 0;
			minutes = 14;
			seconds = 59;
		}
		// The hours+minutes test also rejects intervals shorter than one minute, such as 00:00:30.
		if ((hours < 0) || (hours > 23) || (minutes < 0) || (minutes > 59) || (seconds < 0) || (seconds > 59) || (hours + minutes == 0)) {
			invalidRetryText = retryIntervalText;
			hours = 0;
			minutes = 14;
			seconds = 59;
		}
		// The fallback 00:14:59 gives 899 000 ms.
		retryIntervalMillis = (((hours * 60) + minutes) * 60 + seconds) * 1000;
	}

	/**
	 * Clearing each text after logging it means every rejected value is reported only once.
	 */
	private void reportInvalidValues() {
		if (invalidStartText != null) {
			ServerEngine.log(MyMessageFormat.format(
					Messages.getString("HotRestartWindow.InvalidStartTime"), //$NON-NLS-1$
					new String[] {
							invalidStartText,
							"01:30:00" //$NON-NLS-1$
					}));
			invalidStartText = null;
		}
		if (invalidEndText != null) {
			ServerEngine.log(MyMessageFormat.format(
					Messages.getString("HotRestartWindow.InvalidEndTime"), //$NON-NLS-1$
					new String[] {
							invalidEndText,
							"04:30:00" //$NON-NLS-1$
					}));
			invalidEndText = null;
		}
		if (invalidRetryText != null) {
			ServerEngine.log(MyMessageFormat.format(
					Messages.getString("HotRestartWindow.InvalidRetryInterval"), //$NON-NLS-1$
					new String[] {
							invalidRetryText,
							"00:14:59" //$NON-NLS-1$
					}));
			invalidRetryText = null;
		}
	}

	final int getEndTime() {
		reportInvalidValues();
		return endTimeMillis;
	}

	final int getRetryInterval() {
		reportInvalidValues();
		return retryIntervalMillis;
	}

	final int getStartTime() {
		reportInvalidValues();
		return startTimeMillis;
	}

	/**
	 * Example: the shifted end 93 600 000 gives true, while an end of 00:00:00 that was shifted
	 * lands on exactly 86 400 000 and gives false.
	 */
	boolean spansMidnight(){
		if (endTimeMillis > 24*60*60*1000L){
			return true;
		}
		return false;
	}
}
