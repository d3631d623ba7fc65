/*
 * Carries a query text and the attribute names to order its result by; the list is raw-typed and
 * both values are stored as given.
 */
package be.LORVAFEN.messages;

import java.util.List;

public abstract class ExecuteQueryMessage extends ServerInputMessage {
	private String query;
	private List orderByAttributeNames;

	ExecuteQueryMessage(ExecuteQueryMessageType type, String query, List orderByAttributeNames) {
		super(type);

		this.query = query;
		this.orderByAttributeNames = orderByAttributeNames;
	}

	public final List getOrderByAttributeNames() {
		return orderByAttributeNames;
	}

	public final String getQuery() {
		return query;
	}

}

// Local Variables:
// mode: java
// c-basic-offset: 4
// tab-width: 4
// End:
