package be.LORVAFEN.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Lock table that keeps read and write locks per top-level transaction.
 */
class TransactionLockTable extends LockableResource {
	/**
	 * A root whose read marker set grows past readLimit escalates to the exclusive lock. With
	 * readLimit 3, the fourth distinct marker escalates.
	 */
	private int readLimit;
	private HashMap readLocks = new HashMap();
	private int writeLimit;
	/**
	 * Both maps key the root transaction to its set of lock markers. waitingLocks holds write
	 * contenders and readLocks holds readers.
	 */
	private HashMap waitingLocks = new HashMap();

	/**
	 * Create a new lock table for transactions
	 */
	public TransactionLockTable(int readLimit, int writeLimit) {
		super();
		this.readLimit = readLimit;
		this.writeLimit = writeLimit;
	}

	/**
	 * On lock acquired
	 */
	@Override
	void onLockAcquired(Transaction transaction, boolean read) {
		// Drop all locks held by the top-level transaction
		Transaction root = transaction.getRoot();
		waitingLocks.remove(root);
		readLocks.remove(root);
	}

	/**
	 * On lock release
	 */
	@Override
	void onLockReleased(Transaction transaction, boolean read) {
		// Only a read release drops the root's waiting entry. A write release leaves both maps
		// unchanged.
		if (read) {
			waitingLocks.remove(transaction.getRoot());
		}
	}

	/**
	 * On lock wait
	 */
	@Override
	void onLockWait(Transaction process) {
		// Sanity check: if a process is waiting, then it must be the one
		// in line for the top level transaction
		Transaction root = process.getRoot();
		if (waitingLocks.size() > 1 || (waitingLocks.size() == 1 && !hasAncestorIn(root,waitingLocks.keySet())))
			throw new ServerErrorException(154,new Object[] { waitingLocks, process, this });
		if (readLocks.size() > 1 || (readLocks.size() == 1 && !hasAncestorIn(root,readLocks.keySet())))
			throw new ServerErrorException(154,new Object[] { readLocks.toString(), process, this });
	}

	/**
	 * On lock request
	 */
	@Override
	final void onLockRequest(Transaction process) {
		// Our set of read-locks must belong to the same top-level
		// transaction as this requestee
		Transaction root = process.getRoot();
		if (readLocks.size() > 1 || (readLocks.size() == 1 && !hasAncestorIn(root,readLocks.keySet())))
			throw new ServerErrorException(156,new Object[] { readLocks, process, this });
	}

	/**
	 * On lock release on owner
	 */
	@Override
	void onLockRemoved(Transaction evaluationContext) {
		// Entries are keyed by root, so only a root argument removes anything.
		waitingLocks.remove(evaluationContext);
		readLocks.remove(evaluationContext);
	}

	/**
	 * Acquire read
	 */
	final LockMode acquireRead(Transaction requester, EmptyMarker lockMarker) {
		Set waiters = getWaiters();
		Transaction root = requester.getRoot();
		synchronized (waiters) {
			Transaction exclusiveLockHolder = getOwner();
			// If we have an exclusive write lock already, promote
			// this lock to exclusive read mode
			if (exclusiveLockHolder != null && (exclusiveLockHolder == root || root.isDescendantOf(exclusiveLockHolder)))
				return LockMode.EXCLUSIVE_MODE;
			// Check the set for any of our ancestors
			boolean foundParent = hasAncestorIn(root,waiters);
			if (waiters.size() > 1 || (waiters.size() == 1 && !foundParent))
				throw new ServerErrorException(154,new Object[] { waiters, requester, this });
			// A read request fails while another transaction holds the exclusive lock
			if (exclusiveLockHolder != null)
				throw new ServerErrorException(155,new Object[] { exclusiveLockHolder });
			// Actually acquire our own lock
			Set readers;
			if (waitingLocks.containsKey(root)) {
				// Upgrade already acquired lock to be read
				readers = (Set) waitingLocks.remove(root);
				readLocks.put(root,readers);
			} else if (readLocks.containsKey(root)) {
				// This is a new read-lock from the same top-level process:
				// just add another mode to the readers count
				readers = (Set) readLocks.get(root);
			} else {
				// This is the first read-lock requested by this transaction:
				// register for transaction termination events
				readers = new HashSet();
				readLocks.put(root,readers);
				// The table registers as a listener only on a root's first read marker.
				root.addListener(this);
			}
			// Markers sit in a HashSet, so the same marker added twice counts once towards
			// readLimit.
			readers.add(lockMarker);
			// Escalation: request above transaction limit?
			if (readers.size() > readLimit) {
				// Escalate to the exclusive lock on the whole table
				acquireExclusiveLock(requester);
				return LockMode.EXCLUSIVE_MODE;
			}
		}
		return LockMode.SHARED_INTENT_MODE;
	}

	/**
	 * Acquiring a write lock
	 */
	final LockMode acquireWrite(Transaction requester, EmptyMarker lockMarker) {
		Set waiters = getWaiters();
		Transaction root = requester.getRoot();
		Transaction exclusiveLockHolder;
		synchronized (waiters) {
			exclusiveLockHolder = getOwner();
			// If we have an exclusive write lock already, then we
			// are in luck: no locking required
			if (exclusiveLockHolder != null && exclusiveLockHolder == root)
				return LockMode.EXCLUSIVE_MODE;
			// Check if we have an ancestor in the set of writers
			if (hasAncestorIn(root,waiters))
				return LockMode.SHARED_MODE;
		}
		// The post-decrement test lets the body run lockRetryCount + 1 times. A count of 2 gives
		// three attempts.
		int retrials = ServerEngine.lockRetryCount;
		do {
			boolean shouldWait = false;
			synchronized (waiters) {
				exclusiveLockHolder = getOwner();
				// No exclusive: promote for reading count
				if (exclusiveLockHolder == null) {
					if (hasAncestorIn(root,readLocks.keySet())) {
						// We have read-locks for this transaction
						Set readers = (Set) readLocks.get(root);
						readers.add(lockMarker);
						// Escalation: request above transaction limit?
						if (readers.size() > readLimit) {
							acquireExclusiveLock(root);
							return LockMode.EXCLUSIVE_MODE;
						}
						return LockMode.SHARED_INTENT_MODE;
					}
					// First check if we already are contending for a lock
					if (hasAncestorIn(root,waitingLocks.keySet())) {
						// Acquiring again: just add a new mode count
						Set writers = (Set) waitingLocks.get(root);
						writers.add(lockMarker);
						// Escalation: request above transaction limit?
						if (writers.size() > writeLimit) {
							// A write marker set that grows past writeLimit calls
							// acquireSharedLock and answers SHARED_MODE.
							acquireSharedLock(root);
							return LockMode.SHARED_MODE;
						}
						return LockMode.EXCLUSIVE_INTENT_MODE;
					}
					// Register as a contender of the exclusive lock
					Set writers = new HashSet();
					writers.add(lockMarker);
					waitingLocks.put(root,writers);
					// The first write contender of a root registers the table as that root's
					// listener.
					root.addListener(this);
					return LockMode.EXCLUSIVE_INTENT_MODE;
				} else
					shouldWait = true;
			}
			// Wait (conflict) outside the synchronized block above
			if (shouldWait)
				requester.waitFor(exclusiveLockHolder);
		} while (retrials-- > 0);
		// Reached once every attempt found an exclusive holder. The message names the last holder
		// seen.
		throw new ServerErrorException(155,new String[] { exclusiveLockHolder.getName()});
	}
}
