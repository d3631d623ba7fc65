package be.RENROVEX.PresentationLayer;

import java.security.SecureRandom;
import java.util.HashMap;

/**
 * An instance of this class contains all data necessary for one user session:<ul>
 * <li>{@link #sessionID}: the unique ID of the session
 * <li>{@link #userdata}: the {@link UserData} object of the user
 * <li>{@link #functionStack}: the stack of functions called by the user</ul>
 */
class  UserSession {
	
	/**
	 * Plain HashMap without synchronization. getFromContext returns null both for an absent name
	 * and for a stored null.
	 */
	private HashMap<String, Object> contextData = new HashMap<String, Object>();
	private PresentationFunctionStack functionStack;
	private long sessionID;
	private long sessionVerificationToken;
	/**
	 * Remains null until setUserData is called.
	 */
	private UserData userdata;
	
	UserSession(long sessionID) {
		this.sessionID = sessionID;
		// Drawn from SecureRandom separately from sessionID, so it cannot be derived from the ID.
		this.sessionVerificationToken = new SecureRandom().nextLong();
		functionStack = new PresentationFunctionStack();
	}
	
	Object getFromContext(String name) {
		return this.contextData.get(name);
	}
	
	PresentationFunctionStack getFunctionStack() {
		return this.functionStack;
	}
	
	long getSessionID() {
		return this.sessionID;
	}
	
	long getSessionVerificationToken() {
		return this.sessionVerificationToken;
	}
	
	UserData getUserdata() {
		return this.userdata;
	}
	
	void saveInContext(String name, Object value) {
		contextData.put(name, value);
	}
	
	void setUserData(UserData userData) {
		this.userdata = userData;
	}

}
