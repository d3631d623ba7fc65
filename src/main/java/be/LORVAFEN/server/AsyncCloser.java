/*
 * Closes a tuple stream reader on its own thread. process stores the context and reader and starts
 * a new thread; run then closes that reader, and any Throwable it raises is handed back to the
 * reader through setThrowable.
 */
package be.LORVAFEN.server;

import java.util.Map;

final class AsyncCloser implements MapProcessor, Runnable {
	private Transaction context;
	private TupleStreamReader reader;
	private Relvar target;

	AsyncCloser(Relvar target) {
		this.target = target;
	}
	
	public void run() {
		try {
			reader.close();
		} catch (Throwable e) {
			this.reader.setThrowable(e);
		}
	}

	public void process(Transaction context, Map sourceMap, Map destinationMap, TupleStreamReader reader) {
		this.context = context;
		this.reader = reader;
		new Thread(this).start(); // process asynchronously
	}	
}
