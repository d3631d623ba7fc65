package be.RENROVEX.PresentationLayer;

/**
 * The id of the user, empty when there is no user.
 */
final class ArchitectureValueGetterForUserid extends ArchitectureValueGetter {

	/**
	 * One shared instance serves every caller; the getter has no fields, so concurrent requests
	 * can use it.
	 */
	private static ArchitectureValueGetter instance = new ArchitectureValueGetterForUserid();

	static ArchitectureValueGetter getInstance() {
		return instance;
	}

	private ArchitectureValueGetterForUserid() {
	}

	@Override
	String getValue(OnLinePresentationFunction userFunction) {
		UserData userData = userFunction.getUserData();
		return userData == null ? "" : userData.getUserID(); //$NON-NLS-1$
	}
}
