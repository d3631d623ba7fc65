/*
 * Represents one NEWATTRIBUTEDEFAULTVALUE tuple: a relvar name, an attribute name and the text of
 * a default-value expression. The getters expose these as RELVARNAME and ATTRIBUTENAME (both NAME)
 * and SP_EXPRESSION (STRING). Each field can be set from a Java string or decoded from a
 * ValueBuffer. setPreUpdateState rebuilds a copy through the three-argument constructor, and
 * getPreUpdateState returns that copy.
 */
package be.LORVAFEN.client.jsba;

import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;

@Relvars(relvarNames = {"NEWATTRIBUTEDEFAULTVALUE"})
public final class NewAttributeDefaultValue extends AbstractUpdatableDBObject {

	private String /*NAME*/attributeName;
	private String expressionText;
	private NewAttributeDefaultValue preUpdateSnapshot;
	private String relvarName;

	// Leaves every field null, so both names must be set before setPreUpdateState runs, because
	// the constructor it calls uppercases them.
	public NewAttributeDefaultValue() {
	}

	public NewAttributeDefaultValue(String relvarName, String attributeName, String expressionText) {
		// Only the two names are uppercased; the expression text keeps its case, and a null name
		// throws NullPointerException.
		this.relvarName = relvarName.toUpperCase();
		this.attributeName = attributeName.toUpperCase();
		this.expressionText = expressionText;
	}
	@GetterMethod(relvarNames = {"NEWATTRIBUTEDEFAULTVALUE"}, attributeDefs = {@AttributeDef(attributeName = "ATTRIBUTENAME", typeName = "NAME", requiresEscaping = false)})
	public String getAttributeName() {
		return attributeName;
	}
	// The expression is the only attribute in this class flagged requiresEscaping = true, because
	// it is free STRING text rather than a NAME.
	@GetterMethod(relvarNames = {"NEWATTRIBUTEDEFAULTVALUE"}, attributeDefs = {@AttributeDef(attributeName = "SP_EXPRESSION", typeName = "STRING", requiresEscaping = true)})
	public String getExpressionText() {
		return expressionText;
	}

	@Override
	public UpdatableDBObject getPreUpdateState() {
		return preUpdateSnapshot;
	}

	@GetterMethod(relvarNames = {"NEWATTRIBUTEDEFAULTVALUE"}, attributeDefs = {@AttributeDef(attributeName = "RELVARNAME", typeName = "NAME", requiresEscaping = false)})
	public String getRelvarName() {
		return relvarName;
	}

	public void setAttributeName(String s) {
		attributeName = s.toUpperCase();
	}

	@AttributeDef(attributeName = "ATTRIBUTENAME", typeName = "NAME", requiresEscaping = false)
	public void setAttributeName(ValueBuffer b) {
		// Stores the decoded name as returned, with no uppercasing, unlike
		// setAttributeName(String).
		attributeName = DbmsNameImplementation.getJavaString(b);
	}
	public void setExpressionText(String s) {
		expressionText = s;
	}
	@AttributeDef(attributeName = "SP_EXPRESSION", typeName = "STRING", requiresEscaping = true)
	public void setExpressionText(ValueBuffer b) {
		expressionText = DbmsStringImplementation.getJavaString(b);
	}
	@Override
	public void setPreUpdateState() {
		// The copy goes through the uppercasing constructor, so its names are always uppercase
		// even when the live fields came from a ValueBuffer.
		preUpdateSnapshot = new NewAttributeDefaultValue(relvarName, attributeName, expressionText);
	}

	public void setRelvarName(String s) {
		relvarName = s.toUpperCase();
	}
	@AttributeDef(attributeName = "RELVARNAME", typeName = "NAME", requiresEscaping = false)
	public void setRelvarName(ValueBuffer b) {
		relvarName = DbmsNameImplementation.getJavaString(b);
	}
}
