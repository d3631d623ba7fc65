/*
 * Queues the tuples delivered to it and hands them out in arrival order through nextTuple. Each
 * change a waiting consumer must see (a new tuple, a failure, or closing) is made under this
 * object's lock and is followed by notify on the listener while holding the listener's monitor, as
 * Object.notify requires. startEvaluation runs the MapProcessor with the stored transaction and
 * attribute maps and passes it this reader.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Tuple;

import java.util.LinkedList;
import java.util.Map;

/**
 * Buffers tuples produced by a MapProcessor and hands them out one by one,
 * notifying the listener whenever something changes.
 */
final class TupleStreamReader {
	private static final int CLOSED_STATE = 2;
	private static final int OPEN = 1;
	
	private EmptyMarker2 listener;
	private Throwable failure;
	private Map rightAttributes;
	private Map leftAttributes;

	private MapProcessor evaluator;

	private LinkedList pendingTuples = new LinkedList();
	private Transaction session;
	/**
	 * The state only matters once the queue is empty, where it chooses which exception nextTuple
	 * throws.
	 */
	private int state = OPEN;

	TupleStreamReader(EmptyMarker2 l, MapProcessor mp, Transaction s, Map lefts, Map rights) {
		listener = l;
		evaluator = mp;
		session = s;
		leftAttributes = lefts;
		rightAttributes = rights;
	}

	synchronized void close() {
		state = CLOSED_STATE;
		synchronized (listener) {
			listener.notify();
		}
	}

	/**
	 * @return next tuple
	 * @throws ServerAbortException
	 * @throws ConflictException
	 */
	synchronized Tuple nextTuple() throws ConflictException, ServerAbortException {
		// Queued tuples are served first, even after close or a failure.
		if (pendingTuples.size() > 0) {
			Tuple ret = (Tuple) pendingTuples.getFirst();
			pendingTuples.removeFirst();
			return ret;
		}
		// With no recorded failure, an empty queue throws ConflictException if closed and
		// ServerAbortException otherwise. A recorded failure is rethrown as is when it is a
		// DbmsRuntimeException, and is wrapped otherwise.
		if (failure == null) {
			if (state == CLOSED_STATE) {
				throw new ConflictException();
			}
			throw new ServerAbortException();
		}
		if (failure instanceof DbmsRuntimeException) {
			throw (DbmsRuntimeException) failure;
		}
		throw new WrappedServerException(failure);
	}

	void setListener(EmptyMarker2 l) {
		this.listener = l;
	}

	synchronized void setThrowable(Throwable e) {
		this.failure = e;
		synchronized (listener) {
			listener.notify();
		}
	}

	synchronized void startEvaluation() {
		evaluator.process(session, leftAttributes, rightAttributes, this);
	}

	public synchronized void addTuple(Tuple t) {
		pendingTuples.addLast(t);
		synchronized (listener) {
			listener.notify();
		}
	}
}
