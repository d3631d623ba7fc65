package be.RENROVEX.PresentationLayer;

/**
 * The id of the user's session, which the pages send back as a request parameter.
 */
final class ArchitectureValueGetterForUSERSESSIONID extends ArchitectureValueGetter {

	private static ArchitectureValueGetter instance = new ArchitectureValueGetterForUSERSESSIONID();

	static ArchitectureValueGetter getInstance() {
		return instance;
	}

	private ArchitectureValueGetterForUSERSESSIONID() {
	}

	@Override
	String getValue(OnLinePresentationFunction userFunction) {
		UserData userData = userFunction.getUserData();
		// A missing user and a user without a session both give an empty string rather than a
		// number.
		return userData == null || userData.getUserSession() == null ? "" : Long.toString(userData.getUserSession().getSessionID()); //$NON-NLS-1$
	}
}
