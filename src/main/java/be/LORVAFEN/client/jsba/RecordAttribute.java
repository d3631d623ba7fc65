/*
 * Represents one RECORDATTRIBUTE tuple: the relvar, the record type, the attribute name and the
 * attribute's ordinal position. The getters expose RELVARNAME, RECORDTYPENAME and ATTRIBUTENAME as
 * NAME and ORDINAL as INT. Each field has a String or int setter and a ValueBuffer setter that
 * decodes a database value. The String setters and the constructor uppercase names; the
 * ValueBuffer setters store what the decoder returns. setPreUpdateState freezes a copy for
 * getPreUpdateState.
 */
package be.LORVAFEN.client.jsba;

import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;

@Relvars(relvarNames = {"RECORDATTRIBUTE"})
public final class RecordAttribute extends AbstractUpdatableDBObject {

	private String attributeName;
	private int ordinal;
	// Declared with the interface type, unlike the other fields; it is null until
	// setPreUpdateState runs.
	private UpdatableDBObject preUpdateSnapshot;
	private String/*NAME*/recordTypeName;
	private String/*NAME*/relvarName;

	public RecordAttribute() {
		// Defaults are empty names and ordinal -1, so no null reaches the uppercasing constructor.
		this("", "", -1, "");
	}

	public RecordAttribute(String relvarName, String recordTypeName, int ordinal,
		String attributeName) {
		// All three names are uppercased and the ordinal is kept as given; a null name throws
		// NullPointerException.
		this.relvarName = relvarName.toUpperCase();
		this.recordTypeName = recordTypeName.toUpperCase();
		this.ordinal = ordinal;
		this.attributeName = attributeName.toUpperCase();
	}
	@GetterMethod(relvarNames = {"RECORDATTRIBUTE"}, attributeDefs = {@AttributeDef(attributeName = "ATTRIBUTENAME", typeName = "NAME", requiresEscaping = false)})
	public String getAttributeName() {
		return attributeName;
	}
	@GetterMethod(relvarNames = {"RECORDATTRIBUTE"}, attributeDefs = {@AttributeDef(attributeName = "ORDINAL", typeName = "INT", requiresEscaping = false)})
	public int getOrdinal() {
		return ordinal;
	}
	@Override
	public UpdatableDBObject getPreUpdateState() {
		return preUpdateSnapshot;
	}
	@GetterMethod(relvarNames = {"RECORDATTRIBUTE"}, attributeDefs = {@AttributeDef(attributeName = "RECORDTYPENAME", typeName = "NAME", requiresEscaping = false)})
	public String getRecordTypeName() {
		return recordTypeName;
	}

	@GetterMethod(relvarNames = {"RECORDATTRIBUTE"}, attributeDefs = {@AttributeDef(attributeName = "RELVARNAME", typeName = "NAME", requiresEscaping = false)})
	public String getRelvarName() {
		return relvarName;
	}

	public void setAttributeName(String value) {
		attributeName = value.toUpperCase();
	}

	@AttributeDef(attributeName = "ATTRIBUTENAME", typeName = "NAME", requiresEscaping = false)
	public void setAttributeName(ValueBuffer value) {
		// Stores the decoded name without uppercasing, so names read from the database keep the
		// case the decoder returns.
		attributeName = DbmsNameImplementation.getJavaString(value);
	}

	public void setOrdinal(int value) {
		ordinal = value;
	}
	@AttributeDef(attributeName = "ORDINAL", typeName = "INT", requiresEscaping = false)
	public void setOrdinal(ValueBuffer b) {
		// Decodes an INT value; the ordinal is not range-checked here.
		ordinal = DbmsIntImplementation.getJavaInt(b);
	}
	@Override
	public final void setPreUpdateState() {
		// The copy passes through the uppercasing constructor, so its names are uppercase whatever
		// the live fields hold.
		preUpdateSnapshot = new RecordAttribute(relvarName, recordTypeName, ordinal, attributeName);
	}
	public void setRecordTypeName(String value) {
		recordTypeName = value.toUpperCase();
	}
	@AttributeDef(attributeName = "RECORDTYPENAME", typeName = "NAME", requiresEscaping = false)
	public void setRecordTypeName(ValueBuffer b) {
		recordTypeName = DbmsNameImplementation.getJavaString(b);
	}

	public void setRelvarName(String value) {
		relvarName = value.toUpperCase();
	}
	@AttributeDef(attributeName = "RELVARNAME", typeName = "NAME", requiresEscaping = false)
	public void setRelvarName(ValueBuffer b) {
		relvarName = DbmsNameImplementation.getJavaString(b);
	}
}
