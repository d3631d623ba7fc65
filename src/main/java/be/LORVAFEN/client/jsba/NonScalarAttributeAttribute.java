/*
 * Represents one NONSCALARATTRIBUTEATTRIBUTES tuple, which pairs an attribute name with the name
 * of an attribute it contains. The getters expose the two values as ATTRIBUTENAME and
 * ATTRIBUTENAMEINHEADING, both of type NAME. Each value can be set from a String, which is
 * uppercased, or decoded from a ValueBuffer. setPreUpdateState must be called before the values
 * change, so that getPreUpdateState can return the earlier pair.
 */
package be.LORVAFEN.client.jsba;

import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;

@Relvars(relvarNames = {"NONSCALARATTRIBUTEATTRIBUTES"})
public final class NonScalarAttributeAttribute extends AbstractUpdatableDBObject {
	private String /*NAME*/attributeName;
	private String /*NAME*/containedAttributeName;
	private NonScalarAttributeAttribute preUpdateSnapshot;

	public NonScalarAttributeAttribute() {
		this("","");
	}
	// Unlike the String setters, this constructor stores both names unchanged, with no uppercasing
	// and no null check.
	public NonScalarAttributeAttribute(String attributeName, String containedAttributeName) {
		this.attributeName = attributeName;
		this.containedAttributeName = containedAttributeName;
	}

	@GetterMethod(relvarNames = {"NONSCALARATTRIBUTEATTRIBUTES"}, attributeDefs = {@AttributeDef(attributeName = "ATTRIBUTENAME", typeName = "NAME", requiresEscaping = false)})
	public String getAttributeName() {
		return attributeName;
	}

	// The contained name is exposed under the attribute name ATTRIBUTENAMEINHEADING, not under a
	// name matching the field.
	@GetterMethod(relvarNames = {"NONSCALARATTRIBUTEATTRIBUTES"}, attributeDefs = {@AttributeDef(attributeName = "ATTRIBUTENAMEINHEADING", typeName = "NAME", requiresEscaping = false)})
	public String getContainedAttributeName() {
		return containedAttributeName;
	}
	@Override
	public UpdatableDBObject getPreUpdateState() {
		return preUpdateSnapshot;
	}
	public void setAttributeName(String s) {
		attributeName = s.toUpperCase();
	}
	@AttributeDef(attributeName = "ATTRIBUTENAME", typeName = "NAME", requiresEscaping = false)
	public void setAttributeName(ValueBuffer b) {
		attributeName = DbmsNameImplementation.getJavaString(b);
	}
	public void setContainedAttributeName(String s) {
		containedAttributeName = s.toUpperCase();
	}
	@AttributeDef(attributeName = "ATTRIBUTENAMEINHEADING", typeName = "NAME", requiresEscaping = false)
	public void setContainedAttributeName(ValueBuffer b) {
		containedAttributeName = DbmsNameImplementation.getJavaString(b);
	}
	@Override
	public void setPreUpdateState() {
		// Reads the values through the getters and uses the non-uppercasing constructor, so the
		// copy keeps exactly the current case of each name.
		preUpdateSnapshot = new NonScalarAttributeAttribute(getAttributeName(), getContainedAttributeName());
	}
}
