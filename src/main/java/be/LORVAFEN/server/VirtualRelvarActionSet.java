package be.LORVAFEN.server;

/**
 * Singleton rule holding the factories for delete and add virtual relvar actions.
 */
final class VirtualRelvarActionSet extends ConditionRule {
	/**
	 * Created when the class loads; every caller shares this one instance.
	 */
	private static VirtualRelvarActionSet instance = new VirtualRelvarActionSet();

	static VirtualRelvarActionSet getInstance() {
		return instance;
	}

	private VirtualRelvarActionSet() {
		super(
			new DeleteVirtualRelvarFactory(),
			new AddVirtualRelvarFactory());
	}
}
