/*
 * Wraps a long; both string forms use Long.toString, so 1000000 prints as "1000000", without
 * grouping and regardless of user data.
 */
package be.RENROVEX.PresentationLayer;

public class GenericLongValue implements WaarValue {

	private long longinteger;

	public GenericLongValue(long l) {
		longinteger = l;
	}

	public long getLonginteger() {
		return longinteger;
	}

	@Override
	public String toString() {
		return Long.toString(longinteger);
	}


	@Override
	public String toWAARString(UserData userData) {
		return Long.toString(longinteger);
	}
}
