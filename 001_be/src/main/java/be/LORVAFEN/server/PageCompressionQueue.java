package be.LORVAFEN.server;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.TimerTask;
import java.util.logging.Level;

/**
 * This class builds a queue of data pages which will be compressed by a background thread.
 *
 */
final class PageCompressionQueue extends TimerTask {

	/**
	 * The singleton instance of this class.
	 */
	private static PageCompressionQueue instance = new PageCompressionQueue();

	/**
	 * This method returns the singleton instance of this class.
	 * 
	 * @return the singleton instance of this class.
	 */
	static PageCompressionQueue getInstance() {
		// The instance is created during class initialization, so the queue saved at the last
		// shutdown is reloaded the first time this class is used.
		return instance;
	}

	/**
	 * The data pages which must be compressed.
	 */
	private LinkedHashSet pendingPages;

	/**
	 * A boolean flag which indicates if the compression thread has been started.
	 */
	private boolean running = false;

	/**
	 * Creates a new instance of this class, reloading the queue that was saved at the last shutdown.
	 */
	private PageCompressionQueue() {
		// Insertion order is compression order, and a page enqueued twice is held once.
		pendingPages = new LinkedHashSet();
		Transaction transaction = new LocalTransaction(PageCompressionQueue.class.getName(), false);
		try {
			// The record layout read here must match the order written by save(): a count, then
			// per page its page number, storage space id, extent index and file name.
			File source = new File(ServerEngine.dataDirectory + File.separatorChar + "DATAPAGECOMPRESSIONQUEUE.RST");
			DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(source), 32768));
			int n = dis.readInt();
			while (n-- > 0) {
				int pageNumber = dis.readInt();
				int ssid = dis.readInt();
				int extentIndex = dis.readInt();
				String fileName = dis.readUTF();
				TypedValue lp = ServerEngine.lookupType("FILENAME", null).parseValue(fileName);
				pendingPages.add(new PageId(ServerEngine.getDatabaseFile(lp, transaction).getStorageSpace(ssid),
						extentIndex, pageNumber));
			}
			// If the file is absent or unreadable, the IOException is logged and the queue starts
			// empty. The file is only deleted after a full read, so a later boot does not load the
			// same pages again.
			dis.close();
			source.delete();
			if (pendingPages.size() > 0) {
				// The worker is only started when pages were actually reloaded.
				startWorker();
			}
		} catch (IOException ex) {
			ServerEngine.logException(ex, Level.SEVERE);
		} finally {
			// The transaction ends even when loading fails.
			transaction.commit();
		}
	}

	/**
	 * Starts the background compression thread.
	 */
	private void startWorker() {
		running = true;
		// The run method of this TimerTask runs on its own thread, not on a Timer.
		new Thread(this).start();
	}

	/**
	 * Adds data pages to the queue.
	 * 
	 * @param p
	 *            the pages that should be added.
	 */
	void enqueue(Collection p) {
		// The flag is tested and set under the queue lock, so concurrent enqueues start at most
		// one worker.
		synchronized (pendingPages) {
			pendingPages.addAll(p);
			// Start the worker thread if it has not been started:
			if (!running) startWorker();
		}
	}

	/**
	 * This method saves the compression queue to disk before the server shuts down. The contents of the queue will be
	 * reenqueued when the server is booted again.
	 */
	void save() {
		// The lock is held for the whole write, so the count written first always equals the
		// number of records that follow.
		synchronized (pendingPages) {
			try {
				DataOutputStream dos = new DataOutputStream(
						new FileOutputStream(ServerEngine.dataDirectory + File.separatorChar + "DATAPAGECOMPRESSIONQUEUE.RST"));
				dos.writeInt(pendingPages.size());
				// The queue is drained while it is written, so it is empty after a save that
				// finishes.
				while (pendingPages.size() > 0) {
					PageId pid = (PageId) pendingPages.iterator().next();
					dos.writeInt(pid.getPageNumber());
					dos.writeInt(pid.getOwner().getStorageSpaceID());
					dos.writeInt(pid.getExtentIndex());
					dos.writeUTF(pid.getOwner().getFile().getFileName());
					pendingPages.remove(pid);
				}
				dos.flush();
				dos.close();
			} catch (IOException ex) {
				ServerEngine.logException(ex, Level.SEVERE);
			}
		}
	}

	/**
	 * This method is executed by a dedicated background thread. It compresses data pages one after the other, until the
	 * queue is emptied.
	 */
	@Override
	public void run() {
		// Create a background transaction:
		ActionContext ctx = new DdlLogger(PageCompressionQueue.class.getName(), false);
		// Pages whose compression failed; they are put back in the queue at the end.
		Collection failed = new LinkedHashSet();
		try {
			PageId p;
			do {
				// Take the next data page:
				synchronized (pendingPages) {
					if (pendingPages.size() > 0) {
						p = (PageId) pendingPages.iterator().next();
						pendingPages.remove(p);
					} else {
						p = null;
						// The queue is empty, so the next enqueue must start a new worker.
						running = false;
					}
				}
				if (p != null) try {
					// Lock and compress the page:
					SpaceContext om = (SpaceContext) ServerEngine.lockPage(p, ctx, LockMode.EXCLUSIVE);
					om.compress(ctx);
					// Release all locks and take the next page:
					ctx.commit();
				} catch (AbstractServerException t) {
					// Abort the transaction:
					ServerEngine.logMessage(Messages.getString("DataPageCompressionQueue.CompressionError"),
							PageCompressionQueue.class.getName(), Level.SEVERE);
					ServerEngine.logException(t, Level.SEVERE);
					// The context is rolled back and committed to end it, then replaced, since the
					// next page needs a live context.
					ctx.rollback();
					ctx.commit();
					ctx = new DdlLogger(PageCompressionQueue.class.getName(), false);
					// Reenqueue the page:
					failed.add(p);
				} catch (Exception t) {
					// Abort the transaction:
					ServerEngine.logMessage(Messages.getString("DataPageCompressionQueue.CompressionError"),
							PageCompressionQueue.class.getName(), Level.SEVERE);
					// Other exceptions are logged, and the page is not added back.
					ServerEngine.logException(t, Level.SEVERE);
					ctx.rollback();
					ctx.commit();
					ctx = new DdlLogger(PageCompressionQueue.class.getName(), false);
				}
			} while (p != null);
		} finally {
			synchronized (pendingPages) {
				// Pages that failed wait in the queue for the next run or the next save.
				pendingPages.addAll(failed);
			}
			ServerEngine.pageCompressionDone();
		}
	}
}
