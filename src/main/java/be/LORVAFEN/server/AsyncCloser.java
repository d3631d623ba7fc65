package be.LORVAFEN.server;

import java.util.Map;

/**
 * process must run before run, since run closes the reader stored by process.
 */
final class AsyncCloser implements MapProcessor, Runnable {
	private Transaction context;
	private TupleStreamReader completion;
	private Relvar target;

	AsyncCloser(Relvar target) {
		this.target = target;
	}
	
	public void run() {
		try {
			completion.close();
		} catch (Throwable e) {
			// A failure while closing is recorded on the reader rather than thrown, because it
			// happens on a separate thread.
			this.completion.setThrowable(e);
		}
	}

	public void process(Transaction context, Map types, Map attributes, TupleStreamReader completion) {
		this.context = context;
		this.completion = completion;
		new Thread(this).start(); // process asynchronously
	}	
}
