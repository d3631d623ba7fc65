package be.LORVAFEN.messages;

import java.util.List;

/**
 * Asks for the implementation of the named operator for the named argument types (a List of
 * String).
 */
public abstract class GetOperatorImplementationMessage extends ExecuteCompiledMonitorCommandMessage {
	private String operatorInvocationName;

	/**
	 * Untyped. read fills it with Strings, and write casts each element to String.
	 */
	private List argumentTypeNames;

	/**
	 * The header fields go to the base class. Both operator fields are stored as passed.
	 */
	GetOperatorImplementationMessage(GetOperatorImplementationMessageType type, String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature, String operatorInvocationName, List argumentTypeNames) {
		super(type, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
		this.operatorInvocationName = operatorInvocationName;
		this.argumentTypeNames = argumentTypeNames;
	}

	public final String getOperatorInvocationName() {
		return operatorInvocationName;
	}

	public final List getArgumentTypeNames() {
		return argumentTypeNames;
	}
}
