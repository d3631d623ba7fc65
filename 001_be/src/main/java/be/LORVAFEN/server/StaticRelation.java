package be.LORVAFEN.server;

/**
 * This class is a singleton base relation.
 * 
 *
 */
final class StaticRelation extends BaseRelation {

	/**
	 * The instance of this class.
	 */
	private static StaticRelation instance = new StaticRelation();

	/**
	 * This method returns the instance of this class.
	 * 
	 * @return the instance of this class.
	 */
	static StaticRelation getInstance() {
		return instance;
	}

	/**
	 * Creates a new instance of this class.
	 */
	private StaticRelation() {
		// The one instance is built during class initialization, with a null first argument and
		// empty content.
		super(null, new RelationContent());
	}
}
