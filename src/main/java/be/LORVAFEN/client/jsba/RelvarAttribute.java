/*
 * Represents one RELVARATTRIBUTE tuple, which names a relvar and one of its attributes. Both
 * values are exposed as NAME attributes, RELVARNAME and ATTRIBUTENAME. They can be set from Java
 * strings, which are uppercased, or decoded from ValueBuffers, which store the decoded value
 * unchanged. setPreUpdateState must run before an update so that getPreUpdateState returns the
 * earlier pair.
 */
package be.LORVAFEN.client.jsba;

import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;

@Relvars(relvarNames = {"RELVARATTRIBUTE"})
public final class RelvarAttribute extends AbstractUpdatableDBObject {

	private String attributeName;
	private RelvarAttribute preUpdateSnapshot;
	private String relvarName;

	public RelvarAttribute() {
		this("", "");
	}

	/** Constructs a new RelvarAttribute object */
	public RelvarAttribute(String relvarName, String attributeName) {
		// Both names are uppercased; a null for either throws NullPointerException.
		this.attributeName = attributeName.toUpperCase();
		this.relvarName = relvarName.toUpperCase();
	}
	@GetterMethod(relvarNames = {"RELVARATTRIBUTE"}, attributeDefs = {@AttributeDef(attributeName = "ATTRIBUTENAME", typeName = "NAME", requiresEscaping = false)})
	public String getAttributeName() {
		return attributeName;
	}
	@Override
	public UpdatableDBObject getPreUpdateState() {
		return preUpdateSnapshot;
	}
	@GetterMethod(relvarNames = {"RELVARATTRIBUTE"}, attributeDefs = {@AttributeDef(attributeName = "RELVARNAME", typeName = "NAME", requiresEscaping = false)})
	public String getRelvarName() {
		return relvarName;
	}
	public void setAttributeName(String s) {
		attributeName = s.toUpperCase();
	}
	@AttributeDef(attributeName = "ATTRIBUTENAME", typeName = "NAME", requiresEscaping = false)
	public void setAttributeName(ValueBuffer b) {
		// Keeps the decoded name as returned, with no uppercasing.
		attributeName = DbmsNameImplementation.getJavaString(b);
	}

	@Override
	public final void setPreUpdateState() {
		// Passes the current names through the uppercasing constructor, so the copy always holds
		// uppercase names.
		preUpdateSnapshot = new RelvarAttribute(relvarName, attributeName);
	}

	public void setRelvarName(String s) {
		relvarName = s.toUpperCase();
	}

	@AttributeDef(attributeName = "RELVARNAME", typeName = "NAME", requiresEscaping = false)
	public void setRelvarName(ValueBuffer b) {
		relvarName = DbmsNameImplementation.getJavaString(b);
	}
}
