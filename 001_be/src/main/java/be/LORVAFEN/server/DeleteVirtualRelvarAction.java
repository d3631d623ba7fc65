/*
 * Action for dropping a virtual relvar: execute and rollback do nothing, and combineWith hands the
 * action to an AddVirtualRelvarAction to resolve.
 */
package be.LORVAFEN.server;

final class DeleteVirtualRelvarAction extends Action {
	private Value relvarName;
	
	DeleteVirtualRelvarAction(Restriction delete) {
		this.relvarName = delete.getAttributeValue("RELVARNAME");
	}

	@Override
	void combineWith(Action action, Session session) {
		if (action instanceof AddVirtualRelvarAction) {
			action.combineWith(this, session);
		}
	}
	
	Value getRelvarName() {
		return relvarName;
	}
	
	@Override
	void execute(Session transaction) {
	}

	@Override
	void rollback(Session transaction) {
	}
}
