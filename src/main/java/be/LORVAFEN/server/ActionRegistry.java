/*
 * Creates one shared instance when the class loads and hands ConditionRule the delete and add
 * record-type action factories, in that order.
 */
package be.LORVAFEN.server;

final class ActionRegistry extends ConditionRule {

	private static ActionRegistry instance = new ActionRegistry();

	static ActionRegistry getInstance() {
		return instance;
	}

	private ActionRegistry() {
		super(new DeleteRecordTypeActionFactory(), new AddRecordTypeActionFactory());
	}
}
