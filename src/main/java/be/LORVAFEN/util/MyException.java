package be.LORVAFEN.util;

import java.util.IdentityHashMap;
import java.util.Map;

public final class MyException {

	/**
	 * How the texts of the causes are separated from the message and from each other.
	 */
	public enum LineBreakStyle {
		SPACES (" ");

		private final String separator;

		LineBreakStyle (final String aSeparator) {
			separator = aSeparator;
		}

		public String getSeparator() {
			return separator;
		}
	}

	/**
	 * Appends the text of aThrowable and of each of its causes down to the root cause: the
	 * message, or the class name when there is none. A text equal to the one before it (as when a
	 * wrapper repeats its cause's toString) is not repeated. A null or empty message gives the
	 * cause texts only.
	 */
	public static String appendRootCauseTextsToMessage (final String aMessage, final Throwable aThrowable, final LineBreakStyle aStyle) {
		final StringBuilder ret = new StringBuilder (aMessage == null ? "" : aMessage);
		// Visited causes are marked by identity, so a cause cycle ends the loop instead of running
		// forever.
		final Map<Throwable, Throwable> lSeen = new IdentityHashMap<Throwable, Throwable>();
		// Starting from aMessage drops a first cause text equal to the message: message "x" with
		// cause "x" gives "x".
		String lPrevious = aMessage;
		for (Throwable t = aThrowable; t != null && !lSeen.containsKey (t); t = t.getCause()) {
			lSeen.put (t, t);
			final String lText = t.getMessage() == null || t.getMessage().length() == 0 ? t.getClass().getName() : t.getMessage();
			if (!lText.equals (lPrevious)) {
				// No separator goes before the first text when the message is null or empty.
				if (ret.length() > 0)
					ret.append (aStyle.getSeparator());
				ret.append (lText);
			}
			lPrevious = lText;
		}
		return ret.toString();
	}

	private MyException() {}
}
