/*
 * Holds a relvar name and a numeric error code for a key, with string getters for the database and
 * FromDB setters that parse them back. setPreUpdateState keeps a copy for getPreUpdateState.
 */
package be.LORVAFEN.client.jsba;

public final class Key extends AbstractUpdatableDBObject implements
		DBObjectToKey, KeyToDBObject {
	private long errorCode;
	private Key preUpdateState;
	private String relvarName;

	public Key() {
		// Defaults to an empty relvar name and error code -1.
		this("", -1L);
	}

	public Key(String relvarName, long errorCode) {
		this.relvarName = relvarName.toUpperCase();
		this.errorCode = errorCode;
	}

	public final long getErrorCode() {
		return errorCode;
	}

	@Override
	public String getKeyErrorcode() {
		// Formats the long as decimal text, for example -1 becomes "-1".
		return Long.toString(errorCode);
	}

	@Override
	public String getKeyRelvarname() {
		return relvarName;
	}

	@Override
	public UpdatableDBObject getPreUpdateState() {
		return preUpdateState;
	}

	public final String getRelvarName() {
		return relvarName;
	}

	public final void setErrorCode(long errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public void setErrorcodeFromDB(String value) {
		// Long.parseLong throws NumberFormatException on non-numeric text.
		errorCode = Long.parseLong(value);
	}

	@Override
	public void setPreUpdateState() {
		preUpdateState = new Key(relvarName, errorCode);
	}

	public final void setRelvarName(String relvarName) {
		this.relvarName = relvarName.toUpperCase();
	}

	@Override
	public void setRelvarnameFromDB(String relvarName) {
		this.relvarName = relvarName.toUpperCase();
	}
}
