package be.LORVAFEN.server;

import be.LORVAFEN.client.Heading;
import be.LORVAFEN.client.Tuple;
import be.LORVAFEN.client.TupleContainer;
import be.LORVAFEN.util.IntersectableHashMap;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * This class acts as a thread-safe queue for tuples.
 *
 */
final class TupleQueue implements TupleContainer {

	/**
	 * This constant indicates that the queue is open.
	 */
	private static final int OPEN = 1;

	/**
	 * This constant indicates that the queue is closed.
	 */
	private static final int CLOSED = 2;

	/**
	 * The monitor used for synchronization.
	 */
	private EvaluationMonitor monitor;

	/**
	 * The failure exception.
	 */
	private Throwable failure;

	/**
	 * The state of the queue.
	 */
	private int state = OPEN;

	/**
	 * The tuples that have been added to this queue.
	 */
	private LinkedList pending = new LinkedList();

	/**
	 * The evaluator used to evaluate this queue.
	 */
	private RowProcessor evaluator;

	/**
	 * The current transaction.
	 */
	private Transaction transaction;

	/**
	 * The input map for this value.
	 */
	private IntersectableHashMap inputMap;

	/**
	 * The output map for this value.
	 */
	private IntersectableHashMap outputMap;

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param monitor
	 *            the monitor used for synchronization.
	 * @param evaluator
	 *            the evaluator used to evaluate this queue.
	 * @param ctx
	 *            the current transaction.
	 * @param inputMap
	 *            the input map for this value.
	 * @param outputMap
	 *            the output map for this value.
	 */
	TupleQueue(EvaluationMonitor monitor, RowProcessor evaluator, Transaction ctx, IntersectableHashMap inputMap,
			IntersectableHashMap outputMap) {
		this.monitor = monitor;
		this.evaluator = evaluator;
		this.transaction = ctx;
		this.inputMap = inputMap;
		this.outputMap = outputMap;
	}

	/** This method closes the queue and notifies the monitor. */
	synchronized void close() {
		// The monitor is notified so a waiting reader sees the closed state. Like fail and
		// addTupleWithoutHeadingCheck, this takes the queue lock first and then the monitor lock.
		state = CLOSED;
		synchronized (monitor) {
			// notify wakes at most one thread waiting on the monitor.
			monitor.notify();
		}
	}

	/**
	 * This method reads a tuple from the queue.
	 * 
	 * @return the next tuple in the queue.
	 * @throws SignalException
	 *             if the queue is still empty.
	 * @throws QueueClosedException
	 *             if the queue has been closed and no more tuples can be returned.
	 */
	synchronized ServerTuple nextTuple() throws SignalException, QueueClosedException {
		// Buffered tuples are always returned before a failure or closure is reported, so a reader
		// drains the queue first.
		if (pending.size() > 0) {
			ServerTuple result = (ServerTuple) pending.getFirst();
			pending.removeFirst();
			return result;
		} else {
			// A failure outranks closure. DbmsRuntimeException is rethrown as it is; any other
			// throwable is wrapped.
			if (failure != null) {
				if (failure instanceof DbmsRuntimeException) {
					throw (DbmsRuntimeException) failure;
				} else {
					throw new WrappedEngineException(failure);
				}
			} else {
				if (state == CLOSED) {
					throw new QueueClosedException();
				} else {
					// This means empty but still open: the reader may wait on the monitor and try
					// again.
					throw new SignalException();
				}
			}
		}
	}

	/**
	 * This method sets the monitor used for synchronization.
	 * 
	 * @param monitor
	 *            the monitor object that must be used.
	 */
	void setMonitor(EvaluationMonitor monitor) {
		this.monitor = monitor;
	}

	/**
	 * This method sets the failure cause. It is thrown when a tuple is read from the empty queue.
	 * 
	 * @param e
	 *            the exception that has occurred.
	 */
	synchronized void fail(Throwable e) {
		// The failure is only thrown once the pending tuples have been read.
		failure = e;
		synchronized (monitor) {
			monitor.notify();
		}
	}

	/**
	 * This method starts the evaluation.
	 */
	synchronized void start() {
		// process runs while this queue's lock is held. Locks are reentrant, so the same thread
		// can add tuples, but other threads block on the queue until process returns.
		evaluator.process(transaction, inputMap, outputMap, this);
	}

	/** This method is not supported in this class. */
	public void addTuplesWithHeadingCheck(TupleContainer newTuples) {
		throw new UnsupportedOperationException();
	}

	/** This method is not supported in this class. */
	public void addTuplesWithoutHeadingCheck(TupleContainer newTuples) {
		throw new UnsupportedOperationException();
	}

	/** This method is not supported in this class. */
	public void addTupleWithHeadingCheck(Tuple newTuple) {
		throw new UnsupportedOperationException();
	}

	/**
	 * This method appends a tuple. This method is used to put tuples in the queue by the evaluation host.
	 * 
	 * @param newTuple
	 *            the tuple that must be added to the queue.
	 */
	public synchronized void addTupleWithoutHeadingCheck(Tuple newTuple) {
		// Tuples leave in the order they were added.
		pending.addLast(newTuple);
		synchronized (monitor) {
			monitor.notify();
		}
	}

	/** This method is not supported in this class. */
	public void clear() {
		throw new UnsupportedOperationException();
	}

	/** This method is not supported in this class. */
	public boolean containsTuple(Tuple tuple) {
		throw new UnsupportedOperationException();
	}

	/** This method is not supported in this class. */
	public boolean containsTuples(TupleContainer tuples) {
		throw new UnsupportedOperationException();
	}

	/** This method is not supported in this class. */
	public Heading getHeading() {
		throw new UnsupportedOperationException();
	}

	/** This method is not supported in this class. */
	public Iterator iterator() {
		throw new UnsupportedOperationException();
	}

	/** This method is not supported in this class. */
	public String printValueEscapedWithoutTypeNames() {
		throw new UnsupportedOperationException();
	}

	/** This method is not supported in this class. */
	public String printValueEscapedWithTypeNames() {
		throw new UnsupportedOperationException();
	}

	/** This method is not supported in this class. */
	public String printValueWithoutTypeNames() {
		throw new UnsupportedOperationException();
	}

	/** This method is not supported in this class. */
	public String printValueWithTypeNames() {
		throw new UnsupportedOperationException();
	}

	/** This method is not supported in this class. */
	public String printValueXML() {
		throw new UnsupportedOperationException();
	}

	/** This method is not supported in this class. */
	public boolean removeTuple(Tuple tuple) {
		throw new UnsupportedOperationException();
	}

	/** This method is not supported in this class. */
	public int removeTuples(TupleContainer tuples) {
		throw new UnsupportedOperationException();
	}

	/** This method is not supported in this class. */
	public int size() {
		throw new UnsupportedOperationException();
	}

	/** This method is not supported in this class. */
	public Object[] toObjectArray(Class clazz) {
		throw new UnsupportedOperationException();
	}

	/** This method is not supported in this class. */
	public Object[] toObjectArrayIgnoringMissingSetters(Class clazz) {
		throw new UnsupportedOperationException();
	}

	/** This method is not supported in this class. */
	public Collection toObjectCollection(Class clazz) {
		throw new UnsupportedOperationException();
	}

	/** This method is not supported in this class. */
	public Collection toObjectCollectionIgnoringMissingSetters(Class clazz) {
		throw new UnsupportedOperationException();
	}

	/** This method is not supported in this class. */
	public Map[] toObjectsArray(Class[] classes) {
		throw new UnsupportedOperationException();
	}

	/** This method is not supported in this class. */
	public Collection toObjectsCollection(Class[] classes) {
		throw new UnsupportedOperationException();
	}
}
