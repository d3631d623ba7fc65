package be.LORVAFEN.server;

/**
 * Rule that verifies a key constraint for each tuple, through VerifyKeyConstraintFactory.
 */
final class VerifyKeyConstraints extends ConditionRule {

	private static VerifyKeyConstraints INSTANCE = new VerifyKeyConstraints();

	static VerifyKeyConstraints getInstance() {
		return INSTANCE;
	}

	/**
	 * Private so that getInstance hands out the single instance.
	 */
	private VerifyKeyConstraints() {
		super(null, new VerifyKeyConstraintFactory());
	}
}
