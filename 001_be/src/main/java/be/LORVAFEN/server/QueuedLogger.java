/*
 * Logger whose log method only appends records to an in-memory queue; a background thread started
 * by the constructor drains the queue into the handlers. The thread waits on the queue's monitor
 * while it is empty and, after each wake, pauses so drain cycles start at least 500 ms apart,
 * batching bursts. close stops that loop, drains what is left on the caller's thread and flushes
 * every handler.
 */
package be.LORVAFEN.server;

import java.io.IOException;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Logger that queues its records and passes them on to its handlers
 * from a background thread.
 */
class QueuedLogger extends java.util.logging.Logger implements Runnable {

    private LinkedList pendingRecords;
    private volatile boolean closed;
    private long lastWakeTime;

    QueuedLogger(String filePrefix, int maxFileSize, int maxOldFiles) {
        super(QueuedLogger.class.getPackage().getName(), null);
        pendingRecords = new LinkedList();
        closed = false;   
        try {            
            // %g is the rotation generation and %u the unique number; files hold at most
            // maxFileSize bytes, maxOldFiles are kept, and existing files are not appended to.
            FileHandler fh = new FileHandler(filePrefix + "/server." + ServerEngine.getInstanceName() + ".%g%u.log", maxFileSize, maxOldFiles, false);
            fh.setFormatter(new LogFormatter());
            addHandler(fh);
        } catch (SecurityException e) {
            // If the file handler cannot be created, the failure goes to the root logger and
            // construction carries on without it.
            java.util.logging.Logger.getLogger("").log(Level.SEVERE, "", e);
        } catch (IOException e) {
            java.util.logging.Logger.getLogger("").log(Level.SEVERE, "", e);
        }
        // Goes through the overridden log, so the start record waits in the queue until the thread
        // below drains it.
        log(new LogRecord(Level.INFO, Messages.getString("Logger.Started")));
        new Thread(this).start();
    }
    
	private void flushRecords(boolean takeTeeth) {
        LogRecord queued = null;
        if (takeTeeth || !closed) {
            do {
                synchronized (pendingRecords) {
                    try {
                        // Only the removal holds the lock; super.log runs outside it, so callers
                        // of log are not blocked while a handler writes.
                        queued = (LogRecord)pendingRecords.removeFirst();
                    } catch (NoSuchElementException e) {
                        queued = null;
                    }
                }
                if (queued != null) {
                    super.log(queued);
                }
            } while (queued != null);
        }
	}

    void close() {
        // closed is set and the thread woken before draining, so the loop exits instead of
        // waiting; flushRecords(true) still drains although closed is set.
        closed = true;
        synchronized (pendingRecords) {
            pendingRecords.notify();
        }
        flushRecords(true);
        Handler[] el = getHandlers();
        for (int ctr = 0; ctr < el.length; ctr++) {
            el[ctr].flush();
        }
        super.log(new LogRecord(Level.INFO, Messages.getString("Logger.Closed")));
    }
    
    @Override
    public void log(LogRecord record) {
        synchronized (pendingRecords) {
            pendingRecords.addLast(record);
            pendingRecords.notify();
        }
    }

	@Override
	public void run() {
		while (!closed) {
			flushRecords(false);
            lastWakeTime = System.currentTimeMillis();
            synchronized (pendingRecords) {
                try {
					if (!closed && pendingRecords.isEmpty()) {
						pendingRecords.wait();
					}
				} catch (InterruptedException e) {
					java.util.logging.Logger.getLogger("").log(Level.SEVERE, "", e);
				}
			}
            // If the wait ended 120 ms after lastWakeTime, the thread sleeps 380 ms more; after
            // 500 ms or longer it does not sleep.
            if (System.currentTimeMillis() - lastWakeTime < 500) {
				try {
					Thread.sleep(500 - (System.currentTimeMillis() - lastWakeTime));	
				} catch (InterruptedException e) {
					// no problem...
				}
			}
		}
	}
}
