package be.LORVAFEN.server;

/**
 * Holds a constraint definition: its label, expression text,
 * message text and check time.
 */
final class ConstraintDefinition {
	private String constraintLabel;
	
	private String constraintExpressionText, constraintMessageText;
	
	private ConstraintCheckTime checkTime;

	/**
	 * @param label The constraint's label.
	 */
	ConstraintDefinition(String label,
			         String expressionText, String messageText, ConstraintCheckTime constraintCheckTime) {
		// All four values are stored as given, with no null checks, and are never changed
		// afterwards.
		constraintLabel = label;
		constraintExpressionText = expressionText;
		constraintMessageText = messageText;
		checkTime = constraintCheckTime;
	}

	final ConstraintCheckTime getConstraintCheckTime() {
		return checkTime;
	}

	final String getConstraintExpressionText() {
		return constraintExpressionText;
	}

	final String getConstraintLabel() {
		return constraintLabel;
	}

	final String getConstraintMessageText() {
		return constraintMessageText;
	}	
}
