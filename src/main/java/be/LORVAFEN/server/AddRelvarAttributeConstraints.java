package be.LORVAFEN.server;

/**
 * Rule that creates an AddRelvarAttributeAction for each tuple, through AddRelvarAttributeActionFactory.
 */
final class AddRelvarAttributeConstraints extends ConditionRule {

	/**
	 * The single shared instance, handed out by getInstance.
	 */
	private static AddRelvarAttributeConstraints INSTANCE = new AddRelvarAttributeConstraints();

	static AddRelvarAttributeConstraints getInstance() {
		return INSTANCE;
	}

	private AddRelvarAttributeConstraints() {
		super(null, new AddRelvarAttributeActionFactory());
	}
}
