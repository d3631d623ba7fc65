package be.LORVAFEN.server;

/**
 * Returns ADD_DATABASE_CONSTRAINT actions for the default set of
 * database constraints.
 */
final class DefaultConstraintCatalog extends ConditionRule {
	/**
	 * Created when the class loads, so getInstance always returns this one instance.
	 */
	private static DefaultConstraintCatalog instance =
	         new DefaultConstraintCatalog();
	
	static DefaultConstraintCatalog getInstance() {
		return instance;
	}
	
	private DefaultConstraintCatalog() {
		super(null, new AddDatabaseConstraintFactory());
	}
}
