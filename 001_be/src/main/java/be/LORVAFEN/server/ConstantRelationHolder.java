/*
 * Singleton operator set built once from a VirtualDeleteActionFactory and an
 * AddVirtualRelvarActionFactory, shared through getInstance.
 */
package be.LORVAFEN.server;

final class ConstantRelationHolder extends OperatorSet {
	
	private static ConstantRelationHolder INSTANCE = new ConstantRelationHolder();
	
	static ConstantRelationHolder getInstance() {
		return INSTANCE;
	}
	
	private ConstantRelationHolder() {
		super(new VirtualDeleteActionFactory(), new AddVirtualRelvarActionFactory());
	}
}
