package be.LORVAFEN.server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Tasks form a dependency graph. A task is ready once every predecessor has run and removed
 * itself.
 */
abstract class DependentTask {

	/**
	 * Returns true iff this task has no predecessors.
	 */
	final boolean isReady() {
		if (predecessors.size() == 0)
			return true;
		else
			return false;
	}

	/**
	 * Set active to false.
	 */
	final void deactivate() {
		active = false;
	}

	final boolean isActive() {
		return active;
	}

	abstract void execute(DependentTask other, ClientSession session);

	abstract void doExecute(ClientSession session);

	/**
	 * Executes this task if it is active, failing if a task with a recorded failure is still active, and then removes
	 * this task from the predecessors of its successors.
	 */
	final void run(ClientSession session) {
		// An inactive task skips execution but still releases its successors below.
		if (active == true) {
			if (failures != null) {
				Iterator iterator = failures.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					DependentTask failure = (DependentTask) entry.getKey();
					// Fails on the first recorded failure whose task is still active. Successors
					// are then not released.
					if (failure.active == true) {
						EngineException engineException = (EngineException) entry.getValue();
						throw new DbmsRuntimeException(engineException.getErrorCode(), engineException.getMessageArgs(), engineException);

					}
				}
			}
			doExecute(session);
		}
		Iterator iterator = successors.iterator();
		while (iterator.hasNext()) {
			DependentTask successor = (DependentTask) iterator.next();
			successor.removePredecessor(this);
		}
	}

	abstract void doCleanup(ClientSession session);

	private void removePredecessor(DependentTask task) {
		predecessors.remove(task);
	}

	final void addPredecessor(DependentTask task) {
		predecessors.addLast(task);
	}

	final void addSuccessor(DependentTask theSuccessor) {
		successors.addLast(theSuccessor);
	}

	final void addFailure(DependentTask action, EngineException exception) {
		if (failures == null) {
			// Created lazily, so null means no failures were recorded.
			failures = new HashMap();
		}
		failures.put(action, exception);
	}

	/**
	 * Deactivates this task and makes the given task a predecessor of each of this task's successors.
	 */
	final void replaceWith(DependentTask replacement) {
		// The replacement gains this task's successors. This task stays their predecessor until
		// its own run releases them, so successors wait for both tasks.
		active = false;
		Iterator iterator = successors.iterator();
		while (iterator.hasNext()) {
			DependentTask successor = (DependentTask) iterator.next();
			successor.addPredecessor(replacement);
			replacement.addSuccessor(successor);
		}
	}

	private boolean active = true;

	private LinkedList predecessors = new LinkedList();

	private LinkedList successors = new LinkedList();

	/** Used to collect possible failures. */
	private HashMap failures;
}
