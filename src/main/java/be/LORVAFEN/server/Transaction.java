package be.LORVAFEN.server;

import static be.LORVAFEN.client.NAMES.ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.DbmsDateImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.DbmsTimeofdayImplementation;
import be.LORVAFEN.typeimplementations.FileNameIdentifier;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.Tuple;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyUniqueID;
import be.LORVAFEN.util.NotFoundException;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.JProgressBar;

/** 
 * A transaction of the server. Transactions can be nested, carry an optional
 * user and priority, and can wait for one another to finish.
 */
abstract class Transaction implements Waiter {

  /**
   * Guarded by its own monitor, which also serializes the cycle checks in waitFor and waitForAll
   * and the draining in finish.
   */
  private LinkedList waiters;

  private Set listeners;
  private String name;

  private long startTime;
  private UserId user;
  private Set tuples;
  private Transaction parent;
  private boolean autoCommit;

  /**
   * Indicates at which depth below the root transaction this one is (depth = 0
   * means, this instance is the root transaction)
   */
  private int depth = 0;

  /**
   * The priority of this transaction; null when it has none.
   */
  private Long priority;

  private HashMap valuesByKey = new HashMap();

  /**
   * Set by wakeUp under this transaction's monitor, so a wake-up that comes before the wait is
   * not lost.
   */
  private boolean woken;

  private long transactionId;

  /**
   * Anonymous root transaction. Its name is the connection plus "/ANONYMOUS", and its tuple set
   * starts empty.
   */
  Transaction(ServerConnection aConnection, boolean anAutoCommit, Long aPriority) {
    waiters = new LinkedList();
    listeners = new HashSet();
    name = aConnection.toString() + "/ANONYMOUS";
    // the transaction id is derived from the name and kept non-negative
    transactionId = MyUniqueID.getUniqueID(ByteBuffer.wrap(name.getBytes())) & 0x7FFFFFFFFFFFFFFFL;
    tuples = new HashSet();
    autoCommit = anAutoCommit;
    startTime = System.currentTimeMillis();
    priority = aPriority;
    ServerEngine.registerTransaction(this);
  }

  Transaction(ServerConnection aConnection, UserId userId, boolean anAutoCommit, Long aPriority) {
    waiters = new LinkedList();
    listeners = new HashSet();
    user = userId;
    name = aConnection.toString() + '/' + user.getUserID();
    // Same masking as the anonymous constructor. Clearing bit 63 keeps the id non-negative, so -1
    // becomes Long.MAX_VALUE.
    transactionId = MyUniqueID.getUniqueID(ByteBuffer.wrap(name.getBytes())) & 0x7FFFFFFFFFFFFFFFL;
    Map attributeValues = new HashMap();
    attributeValues.put(ATTRIBUTENAMES.USERID_I, DbmsNameImplementation
        .getValueBufferWithoutException(user.getUserID()));
    // The user tuple holds a single attribute, the user id.
    tuples = new HashSet(Arrays.asList(new TupleBuffer[] { new TupleBuffer(
        attributeValues, 0) }));
    autoCommit = anAutoCommit;
    startTime = System.currentTimeMillis();
    priority = aPriority;
    ServerEngine.registerTransaction(this);
  }

  Transaction(Transaction aParent) {
    waiters = new LinkedList();
    listeners = new HashSet();
    // A parent depth of at most 11 gives a child depth of at most 12, so nesting is capped at 13
    // levels including the root.
    if (aParent.depth > 11)
      throw new DbmsRuntimeException(524L, new String[] {});

    depth = aParent.depth + 1;
    parent = aParent;
    user = aParent.user;
    // The name is the root name, an underscore and the depth. A root "c/U" gives "c/U_1" for its
    // child, so all children at one depth under one root share a name.
    name = aParent.getRoot().name + '_' + depth;
    transactionId = MyUniqueID.getUniqueID(ByteBuffer.wrap(name.getBytes())) & 0x7FFFFFFFFFFFFFFFL;
    // The child shares the parent's tuple set object, so a change made through either is seen by
    // both.
    tuples = aParent.tuples;
    autoCommit = aParent.autoCommit;
    startTime = System.currentTimeMillis();
    priority = aParent.priority;
  }

  /**
   * Named root with no user and auto commit off. It is registered with the engine like the other
   * roots.
   */
  Transaction(String name, Long priority) {
    this.depth = 0;
    this.parent = null;
    this.user = null;
    this.waiters = new LinkedList();
    this.listeners = new HashSet();
    this.name = name;
    this.transactionId = MyUniqueID.getUniqueID(ByteBuffer.wrap(this.name.getBytes())) & 0x7FFFFFFFFFFFFFFFl;
    this.tuples = new HashSet();
    this.autoCommit = false;
    this.startTime = System.currentTimeMillis();
    this.priority = priority;
    ServerEngine.registerTransaction(this);
  }

  /**
   * Returns false when the resource was already registered, because the set keeps no duplicates.
   */
  final boolean addListener(LockableResource resource) {

    return listeners.add(resource);
  }

  final void addWaiter(Waiter aWaiter) {
    synchronized (waiters) {
      waiters.add(aWaiter);
    }
  }

  abstract void abort();

  /**
   * Ends the transaction, committing its work unless it was rolled back.
   *
   * @param progressBarHandle
   *          A progressbar; the implementations do not use it.
   */
  abstract void commit(JProgressBar progressBarHandle);

  abstract boolean isInternal();

  /**
   * Returns the set of user tuples of this transaction (empty when it is
   * anonymous).
   *
   * @return the set of tuples available from this transaction
   */
  final Set getTuples() {
    return tuples;
  }

  /**
   * Returns a set holding one tuple with the start date and time of this
   * transaction.
   *
   * @return the set of current tuples available from this transaction
   */
  Set getCurrentTuples() {
    // Date and time come from startTime, so every call yields the moment the transaction was
    // built, not the current clock.
    Map attributeValues = new HashMap();
    Date d = new Date(startTime);
    attributeValues.put(ATTRIBUTENAMES.CURRENTDATE_I, DbmsDateImplementation
        .getValueBuffer(d));
    attributeValues.put(ATTRIBUTENAMES.CURRENTTIME_I, DbmsTimeofdayImplementation
        .getValueBuffer(d));
    return new HashSet(Arrays.asList(new TupleBuffer[] { new TupleBuffer(attributeValues, 0) }));
  }

  abstract Collection fetch(Relvar aRelvar,
      PropagationMode strategy);

  abstract Collection fetchDifference(Relvar aRelvar,
      PropagationMode strategy);

  final Set getListeners() {
    return listeners;
  }

  final Long getPriority() {
    return priority;
  }

  abstract Transaction createChild();

  final String getName() {
    return name;
  }

  final Transaction getParent() {
    return parent;
  }

  abstract AbstractTypeImplementation_V0105 findType(NameIdentifier typeName) throws NotFoundException;

  /**
   * Turns a missing type into unchecked error 423, which carries the type name.
   */
  final AbstractTypeImplementation_V0105 getType(NameIdentifier typeName) {
    try {
      return findType(typeName);
    } catch (NotFoundException e) {
      throw new DbmsRuntimeException(423L, new String[] { typeName.getString() }, e);
    }
  }

  /**
   * Retrieves a value stored for the given context.
   *
   * @param contextId
   *          The context whose values are looked up.
   * @param valueId
   *          The identifier of the value.
   * @throw DbmsRuntimeException If the context or the value was not found in
   *         the valuesByKey cache.
   */
  final ValueBuffer getValue(ExpressionContext contextId,
      NameIdentifier valueId) {
    // An unknown context raises code 536. A known context that lacks the value raises code 278.
    if (valuesByKey.containsKey(contextId)) {
      Map valuesFromCachedProcess = (Map) valuesByKey.get(contextId);
      if (valuesFromCachedProcess.containsKey(valueId)) {
        return (ValueBuffer) valuesFromCachedProcess.get(valueId);
      } else {
        throw new DbmsRuntimeException(278L, new Object[] { valueId,
            valuesFromCachedProcess.keySet() });
      }
    }
    throw new DbmsRuntimeException(536L, new String[] {
        valueId.getString(), contextId.toString(),
        valuesByKey.keySet().toString() });
  }

  abstract LinkedList getOperatorSignatures(NameIdentifier operatorName);

  final Transaction getRoot() {
    // Recurses up the parent chain. The depth cap bounds this at 13 calls.
    return parent == null ? this : parent.getRoot();
  }

  final long getTransactionID() {
    return transactionId;
  }

  /**
   * @return The user that started this transaction, or null when this
   *         transaction is anonymous.
   */
  final UserId getUser() {
    return user;
  }

  abstract void rollback();

  /**
   * Waits until <code>anotherTransaction</code> wakes this transaction up,
   * at most for the server's wait timeout. Throws a DbmsRuntimeException when
   * <code>anotherTransaction</code> (in)directly waits for this transaction.
   */
  final void waitFor(Transaction anotherTransaction) {
    synchronized (waiters) {
      // Refuses to wait when anotherTransaction already waits on this one, directly or through
      // others, since both would then block each other.
      if (waitsFor(anotherTransaction)) {
        throw new DbmsRuntimeException(157L, new String[] { getName(),
            anotherTransaction.getName() });
      }
    }
    // Registered before waiting, so that finish on anotherTransaction can wake this one.
    woken = false;
    anotherTransaction.addWaiter(this);

    ServerEngine.log(MyMessageFormat.format(Messages.getString("Luw.EnteringWaitState"),
			  new Object[] { this, anotherTransaction }), this.getClass().getName(), Level.INFO);

    synchronized (this) {
      try {
        // Returns on wakeUp or when the timeout elapses. The two cases are not told apart here.
        if (!woken) {
          wait(ServerEngine.waitTimeout);
        }
      } catch (InterruptedException e) {
        throw new DbmsRuntimeException(158L, new String[] { getName() });
      }
    }

     // Unregisters in either case, so a timeout leaves no stale entry in the other transaction's
     // waiters.
     anotherTransaction.removeWaiter(this);
    ServerEngine.log(MyMessageFormat.format(Messages.getString("Luw.LeavingWaitState"),
			  new Object[] { this }), this.getClass().getName(), Level.INFO);
  }

  /**
   * Waits until the transactions of <code>transactions</code> have
   * finished, at most for the server's wait timeout.
   *
   * @throw DbmsRuntimeException When one of the transactions (in)directly
   *        waits for this transaction
   */
  final void waitForAll(HashSet transactions) {
    synchronized (waiters) {
      for (Iterator i = transactions.iterator(); i.hasNext();) {
        Transaction current = (Transaction) i.next();

        // Any transaction in the set that already waits on this one would close a cycle, so none
        // may.
        if (waitsFor(current)) {
          throw new DbmsRuntimeException(157L, new String[] {
              getName(), current.getName() });
        }
      }
    }

    woken = false;
    CompletionCounter counter = new CompletionCounter(transactions, this);

    ServerEngine.log(MyMessageFormat.format(Messages.getString("Luw.EnteringWaitState"),
		   new Object[] { this, counter }), 
			  this.getClass().getName(), Level.INFO);
    synchronized (this) {
      try {
        if (!woken) {
          wait(ServerEngine.waitTimeout);
        }
      } catch (InterruptedException e) {
        throw new DbmsRuntimeException(158L, new String[] { getName() });
      }
    }

    // Detached after the wait, whether the wait ended by wake-up or by timeout.
    counter.detach();
    ServerEngine.log(MyMessageFormat.format(Messages.getString("Luw.LeavingWaitState"),
			  new Object[] { this }), this.getClass().getName(), Level.INFO);
  }

  /**
   * @return true when this transaction has no user.
   */
  final boolean isAnonymous() {
    return user == null;
  }

  /**
   * @return true iff this Transaction has been set to auto commit.
   */
  final boolean isAutoCommit() {
    return autoCommit;
  }

  /**
   * @return true when aTransaction is the parent of this transaction or one of
   *         the parent's ancestors.
   */
  final boolean isDescendantOf(Transaction aTransaction) {
    // Returns false for the transaction itself and always false for a root.
    return parent == null ? false : parent == aTransaction
        || parent.isDescendantOf(aTransaction);
  }

  abstract boolean containsAttribute(NameIdentifier aName);

  abstract boolean containsRelation(NameIdentifier aName);

  abstract OperatorImplementation_V0104 getOperator(NameIdentifier aName,
      List argTypes) throws NotFoundException;

  final void finish() {
    synchronized (waiters) {
      // Listeners are told first, then waiters. Each entry is removed right after its call, so
      // both collections end empty and nobody is called twice by one finish.
      Iterator i = listeners.iterator();
      while (i.hasNext()) {
        ((TransactionListener) i.next()).onCompleted(this);
        i.remove();
      }
      ListIterator i2 = waiters.listIterator();
      while (i2.hasNext()) {
        ((Waiter) i2.next()).wakeUp();
        i2.remove();
      }
    }
  }

  final void removeWaiter(Waiter aWaiter) {
    synchronized (waiters) {
      waiters.remove(aWaiter);
    }
  }

  void putValues(ExpressionContext contextID, Map attributeMap) {
    // Replaces any map stored earlier for the same context. The map reference itself is kept.
    valuesByKey.put(contextID, attributeMap);
  }

  /**
   * Stores the attribute values of the tuple for the given context, so that
   * they can be retrieved with {@link #getValue(ExpressionContext, NameIdentifier)}.
   *
   * @param contextID
   *          The context instance.
   * @param t
   *          The tuple whose values are stored.
   */
  @Deprecated
  void putTuple(ExpressionContext contextID, Tuple t) {
    putValues(contextID, t.identifierValueMap());
  }

  /**
   * Stores the attribute values of tupleBuffer for the given context.
   *
   * @param contextId
   *          the contextId of the Expression
   * @param tupleBuffer
   *          the buffered tuple
   */
  void putTupleBuffer(ExpressionContext contextId, TupleBuffer tupleBuffer) {
    putValues(contextId, tupleBuffer.getAttributeIdentifierValueMap());
  }

  abstract Relvar getRelation(NameIdentifier aName) throws ServerMessageException;

  abstract StorageFile findFile(FileNameIdentifier planName);

  abstract NamedTypedDescriptor findAttribute(NameIdentifier attributeId) throws NotFoundException;

  final void setPriority(Long priority) {
    this.priority = priority;
  }

  /**
   * Returns true when anotherTransaction is among the transactions that
   * (in)directly wait for this transaction.
   */
  final boolean waitsFor(Transaction anotherTransaction) {
    boolean doWait = false;
    // Depth-first walk that stops at the first hit. A cycle among waiters would recurse without
    // end, and waitFor throws rather than add a wait that closes one.
    synchronized (waiters) {
      for (Iterator i = waiters.iterator(); i.hasNext() && !doWait;) {
        Transaction current = ((Waiter) i.next()).getTransaction();
        if (current == anotherTransaction) {
          return true;
        }
        doWait = current.waitsFor(anotherTransaction);
      }
    }
    return doWait;
  }

  @Override
  public final void wakeUp() {
    synchronized (this) {
      // Wakes the thread blocked in waitFor or waitForAll on this monitor.
      woken = true;
      notify();
    }
  }

  @Override
  public final Transaction getTransaction() {
    return this;
  }

  final LockMode getLockMode() {
    // Internal transactions always get SHARED_MODE. Other transactions get VOID_MODE only when
    // they carry a priority.
    return isInternal() ? LockMode.SHARED_MODE
        : getPriority() != null ? LockMode.VOID_MODE
            : LockMode.SHARED_MODE;
  }

  @Override
  public final String toString() {
    return name;
  }
}
