/*
 * Task that captures a relvar name from a tuple and does no work of its own; its only effect is to
 * hand itself to an AddVirtualRelvarAction it is executed against.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

final class DeleteVirtualRelvarAction extends DependentTask {
	
	private ValueBuffer relvarValue;
	
	DeleteVirtualRelvarAction(TupleBuffer rvarTuple) {
		relvarValue = rvarTuple.valueBuffer(NAMES$ATTRIBUTENAMES.RELVARNAME_I);			
	}

	/**
	 * <p>Delegates to the given task if it is an AddVirtualRelvarAction.</p>
	 */
	@Override
	void execute(DependentTask dependentOn, ClientSession client) {
		if(dependentOn instanceof AddVirtualRelvarAction) {
			// Passes this task as the other task's dependentOn, so that task's execute decides the
			// outcome.
			dependentOn.execute(this, client);
		}
	}
	
	ValueBuffer getRelvarValue() {
		return relvarValue;
	}
	
	/**
	 * <p>Intentionally empty</p>
	 */
	@Override
	void doExecute(ClientSession client) {

	}
	
	/**
	 * <p>Intentionally empty</p>
	 */
	@Override
	void doCleanup(ClientSession client) {

	}
}
