/*
 * Passes a result heading, operator name and argument list unchanged to the relational invocation
 * result details it extends.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.RelationalOperatorInvocationResultDetails;

import java.util.LinkedList;

final class OperatorInvocationDetails extends RelationalOperatorInvocationResultDetails {
	
	OperatorInvocationDetails(Heading rt, String operatorName, LinkedList arguments) {
		super(rt, operatorName, arguments);
	}
}
