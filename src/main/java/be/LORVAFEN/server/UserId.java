package be.LORVAFEN.server;

final class UserId {
	private String a_userId;

	UserId(String a_id) {
		super();
		a_userId = a_id;
	}

	/**
	 * @return the Id of the user.
	 */
	String getUserID() {
		return a_userId;
	}

	/**
	 * Returns the raw id without decoration, so it can be placed directly in text.
	 */
	@Override
	public String toString() {
		return a_userId;
	}

}
