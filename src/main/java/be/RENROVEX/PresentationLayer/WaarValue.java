/*
 * A value that renders itself as a WAAR string for given user data.
 */
package be.RENROVEX.PresentationLayer;

public interface WaarValue {
	
	public String toWAARString(UserData userData);

}
