package be.RENROVEX.PresentationLayer;

/**
 * The verification token of the user's session, which the pages send back with the session id.
 */
final class ArchitectureValueGetterForUSERSESSIONTOKEN extends ArchitectureValueGetter {

	private static ArchitectureValueGetter instance = new ArchitectureValueGetterForUSERSESSIONTOKEN();

	static ArchitectureValueGetter getInstance() {
		return instance;
	}

	private ArchitectureValueGetterForUSERSESSIONTOKEN() {
	}

	@Override
	String getValue(OnLinePresentationFunction userFunction) {
		UserData userData = userFunction.getUserData();
		// The token is written as a decimal long, so a negative token shows a leading minus sign,
		// e.g. "-42".
		return userData == null || userData.getUserSession() == null ? "" : Long.toString(userData.getUserSession().getSessionVerificationToken()); //$NON-NLS-1$
	}
}
