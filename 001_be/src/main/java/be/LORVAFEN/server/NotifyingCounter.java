/*
 * Waits for a set of transactions to signal. The constructor removes the owner from the given set,
 * which changes the caller's set, and registers as a listener on the rest. Each onNotified call
 * counts one signal; when the count reaches the number of waiters, the owner's session is released
 * and the set is cleared. With three transactions including the owner, the release happens on the
 * second notification. announce unregisters from all waiters still in the set.
 */
package be.LORVAFEN.server;

import java.util.Iterator;
import java.util.Set;

final class NotifyingCounter implements PreferenceContext {
    private int notifiedCount = 0;
    private Set waiters;
    private Transaction owner;

    NotifyingCounter(Set set, Transaction transaction) {
        this.waiters = set;
        this.owner = transaction;
        Iterator it = set.iterator();
        while (it.hasNext()) {
            Transaction s = (Transaction) it.next();
            if (s != transaction) {
                s.addListener(this);
            } else {
                it.remove();
            }
        }
    }

    void announce() {
        Iterator it = waiters.iterator();
        while (it.hasNext()) {
            ((Transaction) it.next()).removeListener(this);
        }
    }

    @Override
    public synchronized void onNotified() {
        notifiedCount++;
        if (notifiedCount == waiters.size()) {
            owner.releaseSession();
            waiters.clear();
        }
    }

    @Override
    public final Transaction getOwner() {
        return owner;
    }

    public String toString() {
        return waiters.toString();
    }
}
