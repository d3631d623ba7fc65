package be.LORVAFEN.messages;

import java.util.List;

/**
 * <p>Represents the ExecuteQuery message, which represents a messages
 * that can be sent by clients to the server to execute a query.</p>
 *
 */

public abstract class ExecuteQueryMessage extends ServerInputMessage {
    private String query;
    /**
     * Attribute names used for ordering; the list is kept by reference and not checked.
     */
    private List orderByAttributeNames;

    ExecuteQueryMessage(ExecuteQueryMessageTypeV1_0 t, String query,
			List orderByAttributeNames) {
	super(t);
	this.query = query;
	this.orderByAttributeNames = orderByAttributeNames;
    }

    /**
     * Package-private, so only code in this package sees the ordering.
     */
    final List getOrderByAttributeNames() {
	return orderByAttributeNames;
    }

    public final String getQuery() {
	return query;
    }
}
