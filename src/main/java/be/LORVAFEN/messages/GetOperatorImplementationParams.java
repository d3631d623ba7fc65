package be.LORVAFEN.messages;

import java.util.List;

/**
 * Carries the operator name and the names of its argument types in a GETOPERATORIMPLEMENTATION
 * request. The list is kept as passed, not copied.
 */
public class GetOperatorImplementationParams extends MessageParams {
	private String operatorInvocationName;

	private List argumentTypeNames;

	/**
	 * Neither argument is checked. A null list only fails when write asks for its size.
	 */
	public GetOperatorImplementationParams(String operatorInvocationName, List argumentTypeNames) {
		this.operatorInvocationName = operatorInvocationName;
		this.argumentTypeNames = argumentTypeNames;
	}

	public final List getArgumentTypeNames() {
		return argumentTypeNames;
	}

	public final String getOperatorInvocationName() {
		return operatorInvocationName;
	}
}
