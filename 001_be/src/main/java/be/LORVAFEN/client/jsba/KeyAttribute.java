/*
 * Holds an attribute name and a numeric error code, giving both to the database as strings through
 * the getter interface and taking them back as strings through the FromDB setters.
 * setPreUpdateState copies the current values into a separate instance, which getPreUpdateState
 * then returns.
 */
package be.LORVAFEN.client.jsba;

public final class KeyAttribute extends AbstractUpdatableDBObject implements
		DBObjectToKeyattribute, KeyattributeToDBObject {
	private String attributeName;
	private long errorCode;
	private KeyAttribute preUpdateState;

	public KeyAttribute() {
		// Defaults to error code -1 and an empty name; every constructor and setter upper-cases
		// the name, so "id" is stored as "ID".
		this(-1L, "");
	}

	public KeyAttribute(long errorCode, String attributeName) {
		this.errorCode = errorCode;
		this.attributeName = attributeName.toUpperCase();
	}

	public final String getAttributeName() {
		return attributeName;
	}

	@Override
	public String getKeyattributeAttributename() {
		return attributeName;
	}

	@Override
	public String getKeyattributeErrorcode() {
		return Long.toString(errorCode);
	}

	public final long getErrorCode() {
		return errorCode;
	}

	@Override
	public UpdatableDBObject getPreUpdateState() {
		return preUpdateState;
	}

	public final void setAttributeName(String attributeName) {
		this.attributeName = attributeName.toUpperCase();
	}

	@Override
	public void setAttributenameFromDB(String attributeName) {
		this.attributeName = attributeName.toUpperCase();
	}

	public final void setErrorCode(long errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public void setErrorcodeFromDB(String value) {
		// Long.parseLong throws NumberFormatException for text such as "" or "12a".
		errorCode = Long.parseLong(value);
	}

	@Override
	public void setPreUpdateState() {
		preUpdateState = new KeyAttribute(errorCode, attributeName);
	}
}
