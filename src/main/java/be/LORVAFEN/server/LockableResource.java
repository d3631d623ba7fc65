package be.LORVAFEN.server;

import java.util.HashSet;
import java.util.Set;

/** Abstract superclass for lockable objects*/
abstract class LockableResource implements TransactionListener {

	// returns true if any transaction in the specified hash set (referenceSet) is an ancestor of tx or tx itself
	static boolean hasAncestorIn(Transaction tx, Set referenceSet) {
		// tx itself is checked first; tx must not be null.
		Transaction transaction = tx;
		do {
			if (referenceSet.contains(transaction)) {
				return true;
			}
			transaction = transaction.getParent();
		} while (transaction != null);
		return false;
	}

	/**
	 * owner and waiters are read and changed while holding the waiters monitor.
	 */
	private Transaction owner;
	private HashSet waiters = new HashSet(); // root transactions sharing this resource

	final Transaction getOwner() {
		return owner;
	}

	final Set getWaiters() {
		return waiters;
	}

	final boolean isLocked() {
		synchronized (waiters) {
			return owner != null || waiters.size() > 0;
		}
	}

	abstract void onLockAcquired(Transaction tx, boolean lockChanged);

	abstract void onLockReleased(Transaction tx, boolean wasWaiting);

	abstract void onLockWait(Transaction tx);

	abstract void onLockRequest(Transaction tx);

	abstract void onLockRemoved(Transaction tx);

	// Registers this resource with tx and its ancestors, stopping as soon as a registration returns false
	final void notifyAncestors(Transaction tx) {
		boolean existOneNonFinalTx = true;
		Transaction transaction = tx;
		do {
			existOneNonFinalTx = transaction.addListener(this);
			transaction = transaction.getParent();
		} while (transaction != null && existOneNonFinalTx);
	}

	// Releases whatever lock tx holds on this resource
	@Override
	public final void onCompleted(Transaction tx) {
		synchronized (waiters) {
			// onLockRemoved runs whether tx was the owner or a sharer.
			if (owner == tx) {
				owner = null;
			} else {
				waiters.remove(tx);
			}
			onLockRemoved(tx);
		}
	}
	
	// Acquires the exclusive lock for the root transaction of tx, waiting for other holders and retrying a limited number of times
	@Override
	public final void acquireExclusiveLock(Transaction tx) {
		onLockWait(tx);
		// Locks are held per root transaction, so nested transactions share their root's lock.
		Transaction transaction = tx.getRoot();
		synchronized (waiters) {
			// exclusive lock already held by this root transaction
			if ((owner != null) && (transaction == owner)) {
				notifyAncestors(tx);
				return;
			}
		}
		boolean lockAcquired = false;
		boolean ownersDone = false;
		// The post-decrement allows lockRetryCount + 1 passes; for example a count of 3 allows
		// four attempts.
		int triesLeft = ServerEngine.lockRetryCount;
		do {
			boolean ourLockChanged = false;
			boolean waitForAll = false;
			HashSet localTransactions = null;
			synchronized (waiters) {
				if (owner != null) {
					ourLockChanged = true;
				} else {
					boolean ourLook = hasAncestorIn(transaction, waiters);
					// take the exclusive lock when no other transaction shares the resource
					if ((waiters.size() <= 1) && ((waiters.size() != 1) || ourLook)) {
						if (ourLook)
							waiters.remove(transaction);
						lockAcquired = true;
						owner = transaction;
						ownersDone = true;
						notifyAncestors(tx);
					} else {
						// Copy the sharers so the wait happens outside the monitor.
						localTransactions = new HashSet(waiters);
						waitForAll = true;
					}
				}
			}
			if (ourLockChanged) {
				transaction.waitFor(owner);
			}
			if (waitForAll) {
				transaction.waitForAll(localTransactions);
			}
		} while (!ownersDone && (triesLeft-- > 0));
		// Running out of attempts leaves owner and waiters unchanged for this root.
		if (!ownersDone) {
			throw new LockFailedException(153L, new Object[] { this, owner, waiters, tx });
		}

		onLockAcquired(transaction, lockAcquired);
	}

	// Acquires a shared lock for the root transaction of tx; returns true if it was newly added
	@Override
	public final boolean acquireSharedLock(Transaction tx) {
		onLockRequest(tx);
		Transaction transaction = tx.getRoot();
		synchronized (waiters) {
			boolean alreadyKnown = owner != null;
			// The exclusive owner already covers reading, so nothing is added and false is
			// returned.
			if (alreadyKnown && (transaction == owner)) {
				return false;
			}
		}
		boolean ownersDone = false;
		boolean lockChanged = false;
		int i = ServerEngine.lockRetryCount;

		do {
			boolean ourLookChanged = false;
			synchronized (waiters) {
				if (owner != null) {
					ourLookChanged = true;
				} else {
					// A root already in the sharer set is not added twice, and lockChanged stays
					// false.
					if (!hasAncestorIn(transaction, waiters)) {
						waiters.add(transaction);
						// Only the root is registered as a listener here, while the exclusive path
						// registers the ancestors too.
						transaction.addListener(this);
						lockChanged = true;
					}
					ownersDone = true;
				}
			}
			if (ourLookChanged) {
				transaction.waitFor(owner);
			}
		} while (!ownersDone && (i-- > 0));
		if (!ownersDone) {
			throw new LockFailedException(153L, new Object[] { this, owner, waiters, tx });
		}
		onLockReleased(tx, lockChanged);
		return lockChanged;
	}

}
