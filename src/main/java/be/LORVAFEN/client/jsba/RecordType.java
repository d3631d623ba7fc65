/*
 * Represents one RECORDTYPE tuple: the relvar and record type it belongs to, a maximum length, a
 * file name and a storage space id. The getters expose the names as NAME, the file name as
 * FILENAME and the two numbers as INT. Each field has a plain setter, which uppercases strings,
 * and a ValueBuffer setter that decodes a database value as it is. setPreUpdateState builds a copy
 * through the five-argument constructor so that getPreUpdateState can return the earlier state.
 */
package be.LORVAFEN.client.jsba;

import be.LORVAFEN.typeimplementations.DbmsFilenameImplementation;
import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;

@Relvars(relvarNames = {"RECORDTYPE"})
public final class RecordType extends AbstractUpdatableDBObject {

	private String fileName;
	private int maximumLength;
	private RecordType preUpdateSnapshot;
	private String recordTypeName;
	private String relvarName;
	private int storageSpaceId;

	public RecordType() {
		// Uses empty strings for the three names and -1 for both numbers, so the constructor's
		// uppercasing never meets null.
		this("", "", -1, "", -1);
	}

	public RecordType(String relvarName, String recordTypeName, int maximumLength, String fileName,
		int storageSpaceId) {
		this.relvarName = relvarName.toUpperCase();
		this.recordTypeName = recordTypeName.toUpperCase();
		this.maximumLength = maximumLength;
		// The file name is uppercased like the other names; a null file name throws
		// NullPointerException.
		this.fileName = fileName.toUpperCase();
		this.storageSpaceId = storageSpaceId;
	}

	@GetterMethod(relvarNames = {"RECORDTYPE"}, attributeDefs = {@AttributeDef(attributeName = "FILENAME", typeName = "FILENAME", requiresEscaping = false)})
	public String getFileName() {
		return fileName;
	}
	@GetterMethod(relvarNames = {"RECORDTYPE"}, attributeDefs = {@AttributeDef(attributeName = "MAXIMUMLENGTH", typeName = "INT", requiresEscaping = false)})
	public int getMaximumLength() {
		return maximumLength;
	}
	@Override
	public UpdatableDBObject getPreUpdateState() {
		return preUpdateSnapshot;
	}
	@GetterMethod(relvarNames = {"RECORDTYPE"}, attributeDefs = {@AttributeDef(attributeName = "RECORDTYPENAME", typeName = "NAME", requiresEscaping = false)})
	public String getRecordTypeName() {
		return recordTypeName;
	}
	@GetterMethod(relvarNames = {"RECORDTYPE"}, attributeDefs = {@AttributeDef(attributeName = "RELVARNAME", typeName = "NAME", requiresEscaping = false)})
	public String getRelvarName() {
		return relvarName;
	}
	@GetterMethod(relvarNames = {"RECORDTYPE"}, attributeDefs = {@AttributeDef(attributeName = "STORAGESPACEID", typeName = "INT", requiresEscaping = false)})
	public int getStorageSpaceID() {
		return storageSpaceId;
	}
	public void setFileName(String value) {
		fileName = value.toUpperCase();
	}
	@AttributeDef(attributeName = "FILENAME", typeName = "FILENAME", requiresEscaping = false)
	public void setFileName(ValueBuffer b) {
		// Decodes through the FILENAME type's implementation rather than the NAME one, and stores
		// the result without uppercasing.
		fileName = DbmsFilenameImplementation.getJavaString(b);
	}

	public void setMaximumLength(int value) {
		maximumLength = value;
	}
	@AttributeDef(attributeName = "MAXIMUMLENGTH", typeName = "INT", requiresEscaping = false)
	public void setMaximumLength(ValueBuffer b) {
		maximumLength = DbmsIntImplementation.getJavaInt(b);
	}
	@Override
	public final void setPreUpdateState() {
		// Carries all five values into a new RecordType; the copy's names are uppercased by the
		// constructor.
		preUpdateSnapshot = new RecordType(relvarName, recordTypeName, maximumLength, fileName, storageSpaceId);
	}
	public void setRecordTypeName(String value) {
		recordTypeName = value.toUpperCase();
	}

	@AttributeDef(attributeName = "RECORDTYPENAME", typeName = "NAME", requiresEscaping = false)
	public void setRecordTypeTame(ValueBuffer b) {
		recordTypeName = DbmsNameImplementation.getJavaString(b);
	}
	public void setRelvarName(String value) {
		relvarName = value.toUpperCase();
	}

	@AttributeDef(attributeName = "RELVARNAME", typeName = "NAME", requiresEscaping = false)
	public void setRelvarName(ValueBuffer b) {
		relvarName = DbmsNameImplementation.getJavaString(b);
	}

	public void setStorageSpaceID(int value) {
		storageSpaceId = value;
	}
	@AttributeDef(attributeName = "STORAGESPACEID", typeName = "INT", requiresEscaping = false)
	public void setStorageSpaceID(ValueBuffer b) {
		// Decodes an INT value; no range check is applied to the id.
		storageSpaceId = DbmsIntImplementation.getJavaInt(b);
	}
}
