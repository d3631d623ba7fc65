/*
 * Holds the state of one unit of work: a current-user relation, scoped value bindings, the locks
 * it owns, and the contexts waiting on it. A transaction can nest under a parent, sharing its
 * state object and user, up to a fixed depth. Waiting is done on the transaction's own monitor:
 * waitFor and waitForAll reset woken and wait with a timeout, and releaseSession wakes them;
 * releaseLocks calls releaseSession on every registered waiter after preparing each lock. Storage,
 * type lookup, commit and child creation are left to subclasses.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Set;
import java.util.logging.Level;

abstract class Transaction implements PreferenceContext {
	
	// data fields

	private Relation state;
	
	private boolean autoCommit;
	
	/**
	 * Maps each PredicateLookup scope to the values bound in it; setValues replaces a scope's map
	 * as a whole.
	 */
	private HashMap scopeMap = new HashMap();

	/**
	 * Locks held; releaseLocks prepares each one and empties the set.
	 */
	private Set locks = new HashSet();
	
	
	/**
	 * Database name + '/' + user ID (or ANONYMOUS), or, for a nested
	 * transaction, the root's name + '_' + nesting depth.<br>
	 */
	private String name;	
	
	/**
	 * 0 for a root; a child is its parent's depth plus one, capped at 12.
	 */
	private int depth = 0;
	
	private Transaction parent;
	
	private long transactionID;
	
	private Session user;
	
	/**
	 * Contexts waiting on this transaction, guarded by the list's own monitor; isWaitingFor walks
	 * them to detect a wait cycle.
	 */
	private LinkedList listeners = new LinkedList();
	
	// set by releaseSession under this monitor, so a wake-up before the wait is not lost
	private boolean woken;
	
	// constructors

	Transaction(final Database arg, final boolean readonly)
	{
		// An anonymous root: no session, so isAnonymous is true, and its current-user relation
		// starts empty.
		this.name = arg.toString() + '/' + "ANONYMOUS";
		// Each constructor hashes the name bytes and clears the sign bit, so the ID is never
		// negative: a hash of -1 becomes Long.MAX_VALUE.
		this.transactionID = (ServerEngine.hash(ByteBuffer.wrap(name.getBytes()))) & Long.MAX_VALUE;
		final Heading2 head = CurrentUserRelvar.getInstance().getHeading();
		this.state = new Relation(head);
		this.autoCommit = readonly;
	}	

	Transaction(final Database arg, final Session session, final boolean b)
	{
		this.user = session;
		this.name = arg.toString() + '/' + session.getUserID();
		this.transactionID = (ServerEngine.hash(ByteBuffer.wrap(name.getBytes()))) & Long.MAX_VALUE;
		final IntersectableHashMap t = new IntersectableHashMap();
		// The current-user relation gets one tuple, the session's user ID parsed by the USERID
		// type.
		t.put("USERID", ServerEngine.lookupType("USERID", (Transaction) null).parseValueOrFail(session.getUserID()));
		final Heading2 head = CurrentUserRelvar.getInstance().getHeading();
		this.state = new Relation(head);
		state.addTupleWithoutHeadingCheck(new Tuple2(t, head));
		this.autoCommit = b;
	}
	
	Transaction(final Transaction parent)
	{
		final int p = parent.depth;
		// A parent at depth 11 still gets a child at depth 12; a parent at depth 12 is refused
		// with 524.
		if ((p) > 11)
		{
			throw new DbmsRuntimeException(524L, new String[0]);
		}
		this.depth = p + 1;
		this.parent = parent;
		this.user = parent.user;
		this.name = parent.getRoot().name + '_' + this.depth;
		this.transactionID = (ServerEngine.hash(ByteBuffer.wrap(name.getBytes()))) & Long.MAX_VALUE;
		// The child holds the same state relation object as its parent, not a copy, and inherits
		// its user and auto-commit flag.
		this.state = parent.state;
		this.autoCommit = parent.autoCommit;
	}

	Transaction(final String name2, final boolean b)
	{
		this.depth = 0;
		this.parent = null;
		this.user = null;
		this.name = name2;
		// A named root with no session, so it counts as anonymous.
		this.transactionID = ServerEngine.hash(ByteBuffer.wrap(name.getBytes())) & Long.MAX_VALUE; 
		final Heading2 head = CurrentUserRelvar.getInstance().getHeading();
		this.state = new Relation(head);
		this.autoCommit = b;		
	}

	final boolean addLock(final LockBase arg)
	{
		// Returns false when the lock is already held, since locks is a set.
		return locks.add(arg);
	}
	
	final void addListener(final PreferenceContext context)
	{
		synchronized(listeners)
		{
			listeners.add(context);
		}
	}

	abstract boolean isReadOnly();

	abstract void commit();

	abstract void flush();
	
	final Relation getState()
	{
		return state;
	}

	abstract Relation readRelation(Relvar rv, CascadeMode mode);

	abstract Relation writeRelation(Relvar rv, CascadeMode mode);
	
	/**
	 * @return  Returns the locks.
	 */
	final Set getLocks()
	{
		return locks;
	}	
	
	/**
	 * @return  the name of this transaction
	 */
	final String getName()
	{
		return name;
	}
	
	/**
	 * @return  Returns the parent.
	 */
	final Transaction getParent()
	{
		return parent;
	}
	
	/**
	 * Returns a single value bound within the given scope
	 * 
	 * @param predicate     the scope
	 * @param key           the name of the value
	 * @return              the value bound to that name
	 */
	final TypedValue getScopedValue(final PredicateLookup predicate, final String key) {
		// An unbound scope throws 536 listing the bound scopes; a bound scope without the key
		// throws 278 listing its keys.
		if (scopeMap.containsKey(predicate)) {
			final IntersectableMap values = (IntersectableMap) scopeMap.get(predicate);
			if (values.containsKey(key)) {
				return (TypedValue) values.get(key);
			} else {
				throw new DbmsRuntimeException(278L, new Object[]{key, values
						.keySet()});
			}
		} else {
			throw new DbmsRuntimeException(536L, new String[]{key, predicate
					.toString(), scopeMap.keySet().toString()});
		}
	}

	final Transaction getRoot()
	{
		return (parent == null) ? this : parent.getRoot();
	}
	
	abstract Transaction createChild();
	
	abstract Attribute resolveCursor(TypedValue tv) throws NotFoundException;

	abstract StorageFile createIterator(TypedValue tvar);
	
	abstract Operator findOperator(String signature) throws NotFoundException;

	abstract Relvar evaluateRelation(TypedValue val) throws IndexSpaceNotFoundException;

    abstract AbstractDataType findType(String type) throws NotFoundException;

    /**
     * <p>like {@link #findType(String)}, except
     * it does not throw a checked exception</p>
     * 
     * @param type  the name of the type
     * @return      the type descriptor corresponding to {@code type}
     */
    final AbstractDataType getType(final String type)
    {
        try {
            // NotFoundException becomes DbmsRuntimeException 423 naming the type.
            return findType(type);
        } catch (final NotFoundException e) {
            throw new DbmsRuntimeException(423L, new String[] {type}, e);
        }
    }

    final long getTransactionID()
	{
		return transactionID;
	}
	
	final Session getUser()
	{
		return user;
	}	
	
	final void waitFor(final Transaction txn)
	{		
		// isWaitingFor is true when txn already waits on this, directly or through a chain;
		// waiting on it as well would close a cycle, so 157 is thrown instead.
		if (isWaitingFor(txn))
		{
			throw new DbmsRuntimeException(157L, new String[] {getName(), txn.getName()});
		}
		// woken is reset before registering, so a releaseSession that arrives before the wait
		// below sets it and the wait is skipped.
		woken = false;
		txn.addListener(this);
		ServerEngine.log(MyMessageFormat.format(Messages.getString("Luw.EnteringWaitState"), new Object[] { this, txn }), this.getClass().getName(), Level.INFO);
		synchronized(this)
		{
			try
			{
				// The wait ends on notify or after ServerEngine.lockWaitTimeout milliseconds, with
				// no error on timeout; a timeout of 0 waits until notified. An interrupt throws
				// 158.
				if (!woken)
					this.wait(ServerEngine.lockWaitTimeout);
			}
			catch(final InterruptedException e)
			{
				throw new DbmsRuntimeException(158L, new String[] {getName()});				
			}
		}
		// Deregistration follows both a wake-up and a timeout.
		txn.removeListener(this);
		ServerEngine.log(MyMessageFormat.format(Messages.getString("Luw.LeavingWaitState"), new Object[] { this }), this.getClass().getName(), Level.INFO);
	}
	
	final void waitForAll(final HashSet transactions)
	{	
		// Every transaction is checked for a cycle before any waiting starts, so a single conflict
		// aborts the whole wait with 157.
		for (final Iterator i = transactions.iterator(); i.hasNext();)
		{
			final Transaction txn = (Transaction) i.next();
			if (isWaitingFor(txn))
			{
				throw new DbmsRuntimeException(157L, new String[] {getName(), txn.getName()});
			}
		}
		woken = false;
		// The counter is given the transactions and this after woken is reset; announce runs once
		// the wait ends, by wake-up or timeout.
		final NotifyingCounter n = new NotifyingCounter(transactions, this);
		ServerEngine.log(MyMessageFormat.format(Messages.getString("Luw.EnteringWaitState"), new Object[] { this, n }), this.getClass().getName(), Level.INFO);
		synchronized(this)
		{
			try
			{
				if (!woken)
					this.wait(ServerEngine.lockWaitTimeout);
			}
			catch(final InterruptedException e)
			{
				throw new DbmsRuntimeException(158L, new String[] {getName()});				
			}
		}
		n.announce();
		ServerEngine.log(MyMessageFormat.format(Messages.getString("Luw.LeavingWaitState"), new Object[] { this }), this.getClass().getName(), Level.INFO);		
	}
	
	final boolean isAnonymous()
	{
		return (user == null) ? true : false;
	}
	
	final boolean isAutoCommit()
	{
		return autoCommit;
	}	
	
	final boolean hasAncestor(final Transaction t)
	{
		// Walks the parent chain; a root has no ancestors and a transaction is not its own
		// ancestor.
		return 
			(parent == null) ? false :
				(parent == t) ? true : 
					parent.hasAncestor(t);
	}
	
	final void releaseLocks()
	{		
		// Both loops run under the listeners monitor, so no waiter can register or deregister
		// while locks are prepared and waiters woken.
		synchronized(listeners)
		{
			for (final Iterator i = locks.iterator(); i.hasNext();)
			{
				// Each lock must also be a TransactionParticipant; it is prepared with this
				// transaction and then removed, so the set ends empty.
				final TransactionParticipant lock = (TransactionParticipant) i.next();
				lock.prepare(this);
				i.remove();
			}		
			for (final ListIterator i = listeners.listIterator(0); i.hasNext();)
			{
				final PreferenceContext user = (PreferenceContext) i.next();
				// Each waiter is woken and then removed, so the list ends empty.
				user.releaseSession();
				i.remove();
			}
		}
	}
	
	final void removeListener(final PreferenceContext context)
	{
		synchronized(listeners)
		{
			listeners.remove(context);
		}		
	}	

	void setTupleValues(final PredicateLookup p, final Tuple2 vals) {
		setValues(p, vals.getValues());
	}

	void setValues(final PredicateLookup p, final IntersectableMap vals) {
		scopeMap.put(p, vals);
	}

	abstract void finish();

	// other methods
	
	final boolean isWaitingFor(final Transaction s)
	{
		boolean flag = false;
		final Object[] snapshot;
		synchronized(listeners)
		{
			// The list is copied under its monitor and walked outside it, so the recursion into
			// other transactions never holds two listener monitors at once.
			snapshot = listeners.toArray();
		}
		for(int i = 0; i < snapshot.length && !flag; i++)
		{
			final PreferenceContext user = (PreferenceContext) snapshot[i];
			final Transaction t = user.getSession();
			// Found when a direct waiter is s; otherwise each waiter's own waiters are searched,
			// stopping at the first hit.
			if (t == s)
			{
				return true;
			}
			flag = t.isWaitingFor(s);
		}
		return flag;
	}
	    
    // interface implementation
    
    /**
     * wakes up a thread waiting on this transaction
     */
    public final void releaseSession()
    {
    	synchronized(this)
    	{
    		// Setting woken under the same monitor as the wait lets a waiter skip waiting when the
    		// wake-up came first; notify wakes a single thread.
    		woken = true;
    		this.notify();
    	}    	
    }
    
    /**
     * @return  this
     */
    public final Transaction getSession()
    {
    	// A transaction is its own session, which lets it register itself as a listener in
    	// waitFor.
    	return this;
    }

    // overriding java.lang.Object.

    public final String toString() {
        return name;
    }

}
