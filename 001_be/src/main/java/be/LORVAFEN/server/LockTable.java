package be.LORVAFEN.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Extends LockBase with intention locking: for each root transaction it keeps a set of
 * ServerVisitor holders in one of two maps, one for exclusive-intent and one for shared-intent
 * requests. requestLock asks for exclusive intent and tryLock for shared intent. When a
 * transaction's set grows past its limit, the request escalates to the whole lock via commit
 * (exclusive) or isPrepared (shared). The hooks refuse exclusive access while other transactions
 * hold intents and drop a transaction's intent entries once it owns the whole lock or releases it.
 */
class LockTable extends LockBase {
    /**
     * Most exclusive-intent holders a transaction may have before escalation to EXCLUSIVE; e.g.
     * with 2, adding a third holder triggers commit.
     */
    private int sharedLimit;
    /**
     * Root transaction to a set of ServerVisitor holders with exclusive intent.
     */
    private HashMap grantedHolders = new HashMap();
    /**
     * Most shared-intent holders a transaction may have in waitingHolders before tryLock escalates
     * through isPrepared and returns SHARED.
     */
    private int exclusiveLimit;
    /**
     * Root transaction to a set of ServerVisitor holders with shared intent.
     */
    private HashMap waitingHolders = new HashMap();

    public LockTable(int sharedLimit, int exclusiveLimit) {
        this.sharedLimit = sharedLimit;
        this.exclusiveLimit = exclusiveLimit;
    }

    @Override
    void releaseHolder(Transaction oldHolder, boolean isNewHolder) {
        Transaction transaction = oldHolder.getRoot();
        this.waitingHolders.remove(transaction);
        this.grantedHolders.remove(transaction);
    }

    @Override
    void onWaiterAdded(Transaction oldHolder, boolean isNewHolder) {
        if (isNewHolder) {
            this.waitingHolders.remove(oldHolder.getRoot());
        }
    }

    @Override
    void checkAcquirable(Transaction oldHolder) {
        Transaction transaction = oldHolder.getRoot();
        if (this.waitingHolders.size() > 1 || (this.waitingHolders.size() == 1 && !containsInChain(transaction, this.waitingHolders.keySet()))) {
            throw new ServerErrorException2(154, new Object[]{this.waitingHolders, oldHolder, this});
        } else if (this.grantedHolders.size() > 1 || (this.grantedHolders.size() == 1 && !containsInChain(transaction, this.grantedHolders.keySet()))) {
            throw new ServerErrorException2(154, new Object[]{this.grantedHolders.toString(), oldHolder, this});
        }
    }

    @Override
    final void checkReleasable(Transaction oldHolder) {
        if (this.grantedHolders.size() > 1 || (this.grantedHolders.size() == 1 && !containsInChain(oldHolder.getRoot(), this.grantedHolders.keySet()))) {
            throw new ServerErrorException2(156, new Object[]{this.grantedHolders, oldHolder, this});
        }
    }

    @Override
    void onUnlock(Transaction oldHolder) {
        this.waitingHolders.remove(oldHolder);
        this.grantedHolders.remove(oldHolder);
    }

    /**
     * Exclusive-intent request: returns EXCLUSIVE if the root or one of its ancestors already
     * holds the lock. Otherwise it adds newHolder to the root's set and returns EXCLUSIVE_INTENT,
     * unless that set grows past sharedLimit.
     */
    final LockMode requestLock(Transaction oldHolder, ServerVisitor newHolder) {
        Set waiters = getWaitingSet();
        Transaction transaction = oldHolder.getRoot();
        synchronized (waiters) {
            Transaction holder = getHolder();
            if (holder != null && (holder == transaction || transaction.isDescendantOf(holder))) {
                return LockMode.EXCLUSIVE;
            }
            boolean containsTransaction = containsInChain(transaction, waiters);
            // Another transaction in the waiting set gives error 154; another exclusive holder
            // gives error 155; neither case waits.
            if (waiters.size() > 1 || (waiters.size() == 1 && !containsTransaction)) {
                throw new ServerErrorException2(154, new Object[]{waiters, oldHolder, this});
            } else if (holder != null) {
                throw new ServerErrorException2(155, new Object[]{holder});
            } else {
                Set holders;
                // A shared-intent set moves into grantedHolders, which upgrades it; notifyNext
                // runs only when the root had no set.
                if (this.waitingHolders.containsKey(transaction)) {
                    holders = (Set) this.waitingHolders.remove(transaction);
                    this.grantedHolders.put(transaction, holders);
                } else if (this.grantedHolders.containsKey(transaction)) {
                    holders = (Set) this.grantedHolders.get(transaction);
                } else {
                    holders = new HashSet();
                    this.grantedHolders.put(transaction, holders);
                    notifyNext(transaction);
                }
                holders.add(newHolder);
                if (holders.size() > this.sharedLimit) {
                    commit(oldHolder);
                    return LockMode.EXCLUSIVE;
                }
                return LockMode.EXCLUSIVE_INTENT;
            }
        }
    }

    /**
     * Shared-intent request: a root that already holds the lock exclusively gets EXCLUSIVE, and
     * one already in the waiting set gets SHARED. Otherwise it waits while another transaction
     * holds the lock, then adds newHolder to the root's exclusive-intent set, its shared-intent
     * set or a new shared-intent set.
     */
    final LockMode tryLock(Transaction transaction, ServerVisitor newHolder) {
        boolean waitForHolder = false;
        Set waiters = getWaitingSet();
        Transaction oldTransaction = transaction.getRoot();
        Transaction oldHolder;
        synchronized (waiters) {
            oldHolder = getHolder();
            if (oldHolder != null && oldHolder == oldTransaction) {
                return LockMode.EXCLUSIVE;
            } else if (containsInChain(oldTransaction, waiters)) {
                return LockMode.SHARED;
            }
        }
        int retryCount = ServerEngine.lockRetryLimit;
        do {
            synchronized (waiters) {
                oldHolder = getHolder();
                if (oldHolder != null) {
                    waitForHolder = true;
                } else if (containsInChain(oldTransaction, this.grantedHolders.keySet())) {
                    Set holders = (Set) this.grantedHolders.get(oldTransaction);
                    holders.add(newHolder);
                    if (holders.size() > this.sharedLimit) {
                        commit(oldTransaction);
                        return LockMode.EXCLUSIVE;
                    }
                    return LockMode.EXCLUSIVE_INTENT;
                } else if (containsInChain(oldTransaction, this.waitingHolders.keySet())) {
                    Set holders = (Set) this.waitingHolders.get(oldTransaction);
                    holders.add(newHolder);
                    // E.g. with exclusiveLimit 3, a fourth holder makes the root join the waiting
                    // set as a whole.
                    if (holders.size() > this.exclusiveLimit) {
                        isPrepared(oldTransaction);
                        return LockMode.SHARED;
                    }
                    return LockMode.SHARED_INTENT;
                } else {
                    Set holders = new HashSet();
                    holders.add(newHolder);
                    this.waitingHolders.put(oldTransaction, holders);
                    notifyNext(oldTransaction);
                    return LockMode.SHARED_INTENT;
                }
            }
            if (waitForHolder) {
                transaction.waitFor(oldHolder);
            }
        } while (retryCount-- > 0);
        // Reached only after every attempt found an exclusive holder; error 155 names it.
        throw new ServerErrorException2(155, new String[]{oldHolder.getName()});
    }
}
