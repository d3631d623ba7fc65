/*
 * Attribute of RELATION type and its default size that also carries a key-index heading, a
 * relation name and a list of items. getHeading hands back that stored heading rather than one
 * derived from the type.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Heading;

import java.util.List;

final class ComputedAttribute extends Attribute {
	private KeyIndex heading;
	private String relationName;
	private List items;

	ComputedAttribute(Value sub, KeyIndex head, String relName, List fields) {
		super(sub, ServerEngine.getType("RELATION", null), ServerEngine.getType("RELATION", null).getDefaultSize());
		this.heading = head;
		this.relationName = relName;
		this.items = fields;
	}

	final String getRelationName() {
		return relationName;
	}
	
	@Override
	public Heading getHeading() {
		return heading;
	}

	final List getItems() {
		return items;
	}
}
