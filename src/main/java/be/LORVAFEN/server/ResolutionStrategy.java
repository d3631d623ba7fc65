/*
 * Resolves a pair of tasks in the order canResolveFirst allows; if the first task is not accepted,
 * the pair is swapped and the preference is inverted.
 */
package be.LORVAFEN.server;

abstract class ResolutionStrategy {

	final ReplacementPreference resolve(DependentTask task1, DependentTask task2, Waiter waiter)
			throws EngineException {
		if (canResolveFirst(task1))
			return resolveOrdered(task1, task2, waiter);
		else
			return resolveOrdered(task2, task1, waiter).inverse();
	}

	abstract boolean canResolveFirst(DependentTask task);

	abstract ReplacementPreference resolveOrdered(DependentTask task1, DependentTask task2, Waiter waiter)
			throws EngineException;
}
