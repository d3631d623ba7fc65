/*
 * Wraps a user ID string, which toString and toWAARString both return unchanged, ignoring the user
 * data.
 */
package be.RENROVEX.PresentationLayer;

public class UserIDValue implements WaarValue {

	private String userID;
	
	public UserIDValue(String val) {
		userID = val;
	}
	
	public String getUserID() {
		return userID;
	}

	public String toString() {
		return userID;
	}

	@Override
	public String toWAARString(UserData userData) {
		return userID;
	}

}
