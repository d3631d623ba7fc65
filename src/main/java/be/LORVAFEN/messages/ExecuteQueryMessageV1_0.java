/*
 * Version 1.0 query request that passes the query text and the order-by names, as given, to its
 * base.
 */
package be.LORVAFEN.messages;

import java.util.List;

final class ExecuteQueryMessageV1_0 extends ExecuteQueryMessage {
	ExecuteQueryMessageV1_0(ExecuteQueryMessageTypeV1_0 type, String query, List orderByAttributeNames) {
		super(type, query, orderByAttributeNames);
	}
}
