/*
 * Models capture on or off as two shared instances. The private constructor allows no others, so
 * callers can compare them with ==.
 */
package be.LORVAFEN.util;

public final class DDLCapture {
	private final static int STATE_OFF = 0, STATE_ON = 1;
	private final static String[] labels = {"No DDL capture", "With DDL capture"};
	
	// singletons
	public final static DDLCapture OFF = new DDLCapture(STATE_OFF), ON = new DDLCapture(STATE_ON);
	
	public static DDLCapture getDDLCapture(boolean isCapturing) {
		return isCapturing ? ON : OFF;
	}
	
	// mutable instance member! (do not expose)
	private int num;
	
	private DDLCapture(int _num) {
		num = _num;
	}
	
	public boolean isCapturingDDL() {
		if (num == STATE_ON)
			return true;
		else
			return false;
	}
	
	public String toString() {
		// num is STATE_OFF or STATE_ON, which index labels directly.
		return labels[num];
	}
}
