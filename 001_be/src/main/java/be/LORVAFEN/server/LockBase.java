/*
 * Lock shared by transactions and tracked by their root transaction: there is either one exclusive
 * holder or a set of transactions admitted by isPrepared. commit takes the exclusive slot after
 * waiting for the holder or for the other members of the set, isPrepared joins the set, and
 * prepare releases either form. Five abstract hooks let subclasses check and react. The monitor of
 * the waiting set guards the state, and waits happen outside it.
 */
package be.LORVAFEN.server;

import java.util.HashSet;
import java.util.Set;

abstract class LockBase implements TransactionParticipant {
    /**
     * Root transaction holding the lock exclusively, or null; it is set and cleared only inside
     * blocks synchronized on waitingSet.
     */
    private Transaction holder;

    /**
     * Walks from the given transaction up through getParent and returns true at the first one
     * found in the set, false when the chain ends; a child whose parent is in the set counts as
     * contained.
     */
    static boolean containsInChain(Transaction transaction, Set set) {
        Transaction tempTransaction = transaction;
        while (!set.contains(tempTransaction)) {
            tempTransaction = tempTransaction.getParent();
            if (tempTransaction == null) {
                return false;
            }
        }
        return true;
    }
    private HashSet waitingSet = new HashSet();

    final Transaction getHolder() {
        return this.holder;
    }

    final Set getWaitingSet() {
        return this.waitingSet;
    }

    final boolean isLocked() {
        boolean z;
        synchronized (this.waitingSet) {
            z = this.holder != null || this.waitingSet.size() > 0;
        }
        return z;
    }

    abstract void releaseHolder(Transaction transaction, boolean z);

    abstract void onWaiterAdded(Transaction transaction, boolean z);

    abstract void checkAcquirable(Transaction transaction);

    abstract void checkReleasable(Transaction transaction);

    abstract void onUnlock(Transaction transaction);

    /**
     * Registers this lock with the transaction and then with each ancestor, stopping at the first
     * addLock that returns false or after the root.
     */
    final void notifyNext(Transaction transaction) {
        Transaction transaction2 = transaction;
        boolean succeeded;
        do {
            succeeded = transaction2.addLock(this);
            transaction2 = transaction2.getParent();
        } while (transaction2 != null && succeeded);
    }

    /**
     * Releases the lock: if the given transaction is the exclusive holder, the holder is cleared,
     * otherwise the transaction is removed from the set; onUnlock runs in both cases under the
     * monitor.
     */
    @Override
    public final void prepare(Transaction transaction) {
        synchronized (this.waitingSet) {
            if (this.holder == transaction) {
                this.holder = null;
            } else {
                this.waitingSet.remove(transaction);
            }
            onUnlock(transaction);
        }
    }

    /**
     * Exclusive acquisition for the caller's root. A root that already holds the lock only
     * re-registers. Otherwise it loops until it can take the slot, and afterwards it calls
     * releaseHolder.
     */
    @Override
    public final void commit(Transaction transaction) {
        boolean done;
        checkAcquirable(transaction);
        Transaction oldTransaction = transaction.getRoot();
        synchronized (this.waitingSet) {
            if (this.holder != null && oldTransaction == this.holder) {
                notifyNext(transaction);
                return;
            }
        }
        done = false;
        // The do-while allows up to lockRetryLimit + 1 attempts, e.g. 4 for a limit of 3, before
        // error 153.
        int retryCount = ServerEngine.lockRetryLimit;
        boolean ready = false;
        do {
            boolean waitForHolder = false;
            boolean waitForAll = false;
            HashSet hashSet2 = null;
            synchronized (this.waitingSet) {
                if (this.holder != null) {
                    waitForHolder = true;
                } else {
                    boolean containsTransaction = containsInChain(oldTransaction, this.waitingSet);
                    // Examples: with set {A} and caller root A the caller proceeds and leaves the
                    // set to upgrade; with {B} or {A, B} it waits for all of them.
                    if (this.waitingSet.size() > 1 || (this.waitingSet.size() == 1 && !containsTransaction)) {
                        waitForAll = true;
                        hashSet2 = new HashSet(this.waitingSet);
                    } else {
                        if (containsTransaction) {
                            this.waitingSet.remove(oldTransaction);
                        }
                        this.holder = oldTransaction;
                        notifyNext(transaction);
                        done = true;
                        ready = true;
                    }
                }
            }
            // wait outside the lock, then retry
            if (waitForHolder) {
                oldTransaction.waitFor(this.holder);
            }
            if (waitForAll) {
                oldTransaction.waitForAll(hashSet2);
            }
        } while (!done && retryCount-- > 0);
        if (!done) {
            throw new LockTimeoutException(153, new Object[]{this, this.holder, this.waitingSet, transaction});
        }
        releaseHolder(oldTransaction, ready);
    }

    /**
     * Shared admission for the caller's root. It waits while another transaction holds the lock
     * exclusively and returns true only when the root is newly added. It returns false, without
     * onWaiterAdded, when the root is already the holder.
     */
    @Override
    public final boolean isPrepared(Transaction transaction) {
        boolean done;
        checkReleasable(transaction);
        Transaction oldTransaction = transaction.getRoot();
        synchronized (this.waitingSet) {
            if (this.holder != null && oldTransaction == this.holder) {
                return false;
            }
        }
        done = false;
        int retryCount = ServerEngine.lockRetryLimit;
        boolean ready = false;
        do {
            boolean waitForHolder = false;
            synchronized (this.waitingSet) {
                if (this.holder != null) {
                    waitForHolder = true;
                } else {
                    if (!containsInChain(oldTransaction, this.waitingSet)) {
                        this.waitingSet.add(oldTransaction);
                        oldTransaction.addLock(this);
                        ready = true;
                    }
                    done = true;
                }
            }
            if (waitForHolder) {
                oldTransaction.waitFor(this.holder);
            }
        } while (!done && retryCount-- > 0);
        if (!done) {
            throw new LockTimeoutException(153, new Object[]{this, this.holder, this.waitingSet, transaction});
        }
        onWaiterAdded(transaction, ready);
        return ready;
    }
}
