package be.LORVAFEN.server;

import java.io.IOException;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** A file-writing logger that does not block.
 *  log messages are buffered in memory with a background async thread clearing the buffers.
 */
class AsyncFileLogger extends Logger implements Runnable {

///////////////////////////////////////////////////////////////////////////////
	//constructor and logging administration
	AsyncFileLogger(String logDirPath, int perFileLogSize, int logFileCount) {
		// The logger is named after this package and has no resource bundle.
		super(AsyncFileLogger.class.getPackage().getName(), null);
		try {
			// The pattern rotates over logFileCount files of at most perFileLogSize bytes each and
			// starts fresh rather than appending. %g is the generation and %u the unique number,
			// e.g. "<dir>/server.<infix>.%g%u.log".
			java.util.logging.FileHandler fileHandler = new java.util.logging.FileHandler(logDirPath+"/server."+ServerEngine.getLogFileInfix()+".%g%u"+logFileSuffix, perFileLogSize, logFileCount, false);
			fileHandler.setFormatter(new LogRecordFormatter());
			this.addHandler(fileHandler);
		} catch (SecurityException e) {
			Logger.getLogger("").log(Level.SEVERE, "", e);
		} catch (IOException e) {
			Logger.getLogger("").log(Level.SEVERE, "", e);
		} //file
		// This call works because the pendingRecords field initializer has already run, right
		// after super().
		this.log(new LogRecord(Level.INFO, Messages.getString("Logger.Started")));
		// The writer thread starts here, so records queued by log are written in batches off the
		// caller's thread.
		new Thread(this, this.getClass().getName()).start(); // make sure to batch writes to the log-file
	} // AsyncFileLogger(String logDirPath, int perFileLogSize, int logFileCount)
	
	/**
	 * Each record is removed under the lock but written outside it, so callers of log never wait
	 * on file I/O. The loop stops when the queue is empty. Once closed, it does nothing unless
	 * ignoreCloseFlag is set.
	 */
	private void drainQueue( boolean ignoreCloseFlag) {
		LogRecord lr = null;
		if (ignoreCloseFlag || !this.closed) {
			do {
				synchronized (this.pendingRecords) {
					try {
						lr = (LogRecord)this.pendingRecords.removeFirst();
					} catch (NoSuchElementException nse) {//nothing in the queue
						lr = null;
					}
				}
				if (lr != null) {
					// super.log writes through the handlers; calling this.log here would queue the
					// record again.
					super.log(lr);
				}
			} while (lr != null);
		}
	} // void drainQueue()
	
	/** Method close.
	 */
	void close() {
		// The order matters: mark closed, wake the writer so its loop can end, drain what is left,
		// then flush the handlers.
		this.closed = true;
		synchronized (this.pendingRecords) {
			this.pendingRecords.notify();
		} // synchronized
		//empty the queue
		this.drainQueue(true);
		for (java.util.logging.Handler aHandler : this.getHandlers()) {
			aHandler.flush();
		} // for				
		// This record is written directly, so it is not stuck in a queue that nobody drains any
		// more.
		super.log(new LogRecord(Level.INFO, Messages.getString("Logger.Closed")));
	} // void close()
	
	// All logging requests pend a log record in this queue after which the log
	// record is written to file
	private final LinkedList pendingRecords = new LinkedList();
	static final String logFileSuffix = ".log";

	/**
	 * This overrides Logger.log, so every logging call on this logger only queues the record and
	 * wakes the writer.
	 */
	public void log(LogRecord record) {
		synchronized (this.pendingRecords) {
			this.pendingRecords.addLast(record);
			this.pendingRecords.notify();
		}// synchronized
	} // public void log(LogRecord record)
	
	public void run() {
		while (!this.closed) {
			this.drainQueue(false);
			// a logging burst has passed
			this.lastFlushTime = System.currentTimeMillis();
			synchronized (this.pendingRecords) {
				// wait for logging entries to appear in the queue, unless close came while draining
				try {
					if (!this.closed) {
						this.pendingRecords.wait();
					}
				} catch (InterruptedException e) {
					Logger.getLogger("").log(Level.SEVERE, "", e);
				} // try-catch
			} // synchronized
			// force flushing to disk only twice a second otherwise a lot of small writes etc may 
			// put things on a grinding halt. Sleeping the difference between the current time and 
			// the last time we wrote batched log data allows us to spread the writes throughout 
			// the second allowing other threads to write. Interrupts are meaningless, so ignored
			if (System.currentTimeMillis()-this.lastFlushTime < AsyncFileLogger.loggerTimeSlice) {
				try {
					// For example, if the writer wakes 120 ms after the last drain, it sleeps 380
					// ms more before the next batch.
					Thread.sleep(AsyncFileLogger.loggerTimeSlice - (System.currentTimeMillis() - this.lastFlushTime));
				} catch (InterruptedException e) {}
			}
		} // while
	} // void run()
	
	private long lastFlushTime; // allow to spool writes over two writes a second
	private static final long loggerTimeSlice = 500; // two writes a second
	private boolean closed = false;
///////////////////////////////////////////////////////////////////////////////
}
