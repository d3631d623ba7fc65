package be.LORVAFEN.util;

public class MyFixedLengthFormatter {

	/**
	 * Left-pads with '0' to aLength characters: (5, "42") gives "00042". A longer text is returned
	 * whole, never cut.
	 */
	public static String prependZeroes (final int aLength, final String aText) {
		// A negative aLength makes this constructor throw NegativeArraySizeException.
		final StringBuilder ret = new StringBuilder (aLength);
		for (int i = aText.length(); i < aLength; i++)
			ret.append ('0');
		return ret.append (aText).toString();
	}

	protected MyFixedLengthFormatter() {
		// static methods only; subclassed by FixedLengthFormatter
	}
}
