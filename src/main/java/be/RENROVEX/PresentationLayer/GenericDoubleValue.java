/*
 * Wraps a double; both string forms use Double.toString and ignore user data, so 2.5 always prints
 * as "2.5".
 */
package be.RENROVEX.PresentationLayer;

public class GenericDoubleValue implements WaarValue {

	private double doublevalue;

	public GenericDoubleValue(double d) {
		doublevalue = d;
	}

	public double getDouble() {
		return doublevalue;
	}
	
	@Override
	public String toString() {
		return Double.toString(doublevalue);
	}

	@Override
	public String toWAARString(UserData userData) {
		return Double.toString(doublevalue);
	}
}
