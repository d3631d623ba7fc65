/*
 * Represents one KEYATTRIBUTE tuple, an error code paired with an attribute name, as a Java
 * object. The annotated getters expose the fields as ERRORCODE (LONG) and ATTRIBUTENAME (NAME),
 * and each field also has a plain setter and a ValueBuffer setter that decodes a database value.
 * setPreUpdateState copies the current fields into a new KeyAttribute that getPreUpdateState then
 * returns, so it must run before the fields change for the old values to survive.
 */
package be.LORVAFEN.client.jsba;

import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;

@Relvars(relvarNames = {"KEYATTRIBUTE"})
public final class KeyAttribute extends AbstractUpdatableDBObject {

	private String attributeName;
	private long errorCode;
	// Null until setPreUpdateState is first called; the copy it holds has its own snapshot left
	// null.
	private KeyAttribute preUpdateSnapshot;

	public KeyAttribute() {
		// Passes error code -1 and an empty name, so the uppercasing in the two-argument
		// constructor never receives null.
		this(-1,"");
	}

	/** Constructs a new KeyAttribute object */
	public KeyAttribute(long errorCode, String attributeName) {
		this.errorCode = errorCode;
		// A null name throws NullPointerException here and in setAttributeName(String).
		this.attributeName = attributeName.toUpperCase();
	}

	@GetterMethod(relvarNames = {"KEYATTRIBUTE"}, attributeDefs = {@AttributeDef(attributeName = "ATTRIBUTENAME", typeName = "NAME", requiresEscaping = false)})
	public String getAttributeName() {
		return attributeName;
	}

	@GetterMethod(relvarNames = {"KEYATTRIBUTE"}, attributeDefs = {@AttributeDef(attributeName = "ERRORCODE", typeName = "LONG", requiresEscaping = false)})
	public long getErrorCode() {
		return errorCode;
	}

	/** Return the pre-update state of this object */
	@Override
	public UpdatableDBObject getPreUpdateState() {
		return preUpdateSnapshot;
	}

	public void setAttributeName(String s) {
		attributeName = s.toUpperCase();
	}

	@AttributeDef(attributeName = "ATTRIBUTENAME", typeName = "NAME", requiresEscaping = false)
	public void setAttributeName(ValueBuffer b) {
		// The decoded name is stored as returned, without the uppercasing that the String overload
		// applies.
		attributeName = DbmsNameImplementation.getJavaString(b);
	}

	public void setErrorCode(long l) {
		errorCode = l;
	}

	@AttributeDef(attributeName = "ERRORCODE", typeName = "LONG", requiresEscaping = false)
	public void setErrorCode(ValueBuffer b) {
		errorCode = DbmsLongImplementation.getJavaLong(b);
	}

	/** Create a snapshot as a new KeyAttribute object */
	@Override
	public void setPreUpdateState() {
		preUpdateSnapshot = new KeyAttribute(errorCode, attributeName);
	}

}
