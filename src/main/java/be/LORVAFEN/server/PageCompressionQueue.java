package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.FileNameIdentifier;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.SnapShotIsolationMode;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.swing.JProgressBar;

/**
 * Queue of database pages that are to be compressed in a separate thread.<br>
 *
 * At shutdown the queue is written to a file, which is read back and deleted
 * when the queue is constructed. If it contained pages, a thread is started
 * to compress them.
 */
final class PageCompressionQueue extends TimerTask {
	
	/**
	 * Lives in the data directory and exists only between a shutdown with queued pages and the
	 * next start.
	 */
	private static final String QUEUE_FILE_NAME= "DATAPAGECOMPRESSIONQUEUE.RST";
	
	/**
	 * The singleton instance of this class.
	 */
	private static final PageCompressionQueue INSTANCE= new PageCompressionQueue();
	
	/**
	 * Duplicates are ignored and order is kept. Guarded by synchronizing on pages, except while
	 * the constructor fills it before its thread starts.
	 */
	private LinkedHashSet pages= new LinkedHashSet();

	/**
	 * Returns the singleton instance of this class.
	 */
	static PageCompressionQueue getInstance() {
		return INSTANCE;
	} // getInstance
	
	private PageCompressionQueue() {
		// Recover the pages that were queued at the last shutdown.
		Transaction context= new SessionImpl(
			getClass().getName(), SnapShotIsolationMode.OFF);
		File queueFile= new File(ServerEngine.dataDirectory + File.separatorChar
			+ QUEUE_FILE_NAME);
		boolean fileExists= true;
		try (DataInputStream dis= new DataInputStream(
				new BufferedInputStream(new FileInputStream(queueFile), 32768))) {
			// Format: a count, then for each page its number, storage space id, extent number and
			// UTF file name, in the order shutDown writes them.
			int size= dis.readInt();
			while (size-- > 0) {
				int pageNumber= dis.readInt();
				int storageSpaceId= dis.readInt();
				int extentNumber= dis.readInt();
				String fileName= dis.readUTF();
				StorageFile spaceFile= ServerEngine.getStorageFile(
					new FileNameIdentifier(fileName), context);
				PageId pageId= new PageId(spaceFile.findPage(storageSpaceId),
					extentNumber, pageNumber);
				pages.add(pageId);
			}
		} catch (FileNotFoundException e) {
			// No file means nothing was queued and nothing needs deleting.
			fileExists= false;
		} catch (IOException e) {
			// Entries read before the error are kept; the rest are lost.
			ServerEngine.log(e, Level.SEVERE);
			ServerEngine.log(
				Messages.getString("CompressiblePageCompressionQueue.RecoveryEntryLost"));
		} finally {
			context.commit((JProgressBar) null);
			ServerEngine.transactionEnded();
		}
		// Recover previously interrupted actions.
		if (pages.size() > 0) {
			// A thread starts only when recovered pages are waiting.
			new Thread(this, this.getClass().getName()).start();
		}
		// Delete the queue file, whether there was something in it or not.
		if (fileExists && ! queueFile.delete()) {
			ServerEngine.log(MyMessageFormat.format(
				Messages.getString("OldLogsZipper.DeleteFailed"),
				new String [] {queueFile.getAbsolutePath()}));
		}
	} // constructor
	
	/**
	 * Writes the queued pages to the queue file.
	 */
	void shutDown() {
		// Persist the queue.
		synchronized (pages) {
			// An empty queue writes no file, so the next start finds none.
			if (pages.size() > 0) {
				try (DataOutputStream dos= new DataOutputStream(new FileOutputStream(
						ServerEngine.dataDirectory + File.separatorChar + QUEUE_FILE_NAME))) {
					dos.writeInt(pages.size());
					// The queue is drained while it is written, and it is empty afterwards.
					while (pages.size() > 0) {
						PageId pagePointer= (PageId) pages.iterator().next();
						dos.writeInt(pagePointer.getPageNumber());
						dos.writeInt(pagePointer.getStorageSpace().getStorageSpaceID());
						dos.writeInt(pagePointer.getExtentMask());
						dos.writeUTF(pagePointer.getStorageSpace().getStorageFile().getFileName().getString());
						pages.remove(pagePointer);
					}
					dos.flush();
				} catch (IOException e) {
					// On an error, entries already removed from the queue are lost.
					ServerEngine.log(e, Level.SEVERE);
				}
			}
		}
	} // shutDown

	@Override
	public void run() {
		ClientSession session= new DdlLogger(this.getClass().getName());
		// Pages whose compression failed with an engine error are queued again.
		Collection retry= new LinkedHashSet();
		try {
			while (true) {
				PageId pagePointer= null;
				// One page is taken under the lock, and compression runs outside it so others can
				// still queue pages.
				synchronized (pages) {
					if (pages.size() > 0) {
						pagePointer= (PageId) pages.iterator().next();
						pages.remove(pagePointer);
					}
				}
				if (pagePointer != null) {
					try {
						PageCompressor page= (PageCompressor) ServerEngine.getPage(
							pagePointer, (Transaction) session, LockMode.EXCLUSIVE_MODE);
						page.compress(session);
						session.commit((JProgressBar) null);
					} catch (EngineException2 e) {
						ServerEngine.log(
							Messages.getString("DataPageCompressionQueue.CompressionError"),
							this.getClass().getName(), Level.SEVERE);
						ServerEngine.log(e, Level.SEVERE);
						// Make sure the transaction on the stack closes properly.
						session.rollback();
						session.commit((JProgressBar) null);
						ServerEngine.transactionEnded();
						// Create a new session, as the current one is now invalid.
						session= new DdlLogger(this.getClass().getName());
						// Retries wait until the loop ends, so a page that keeps failing cannot
						// loop forever.
						retry.add(pagePointer);
					} catch (Exception e) {
						ServerEngine.log(
							Messages.getString("DataPageCompressionQueue.CompressionError"),
							this.getClass().getName(), Level.SEVERE);
						ServerEngine.log(e, Level.SEVERE);
						// Make sure the transaction on the stack closes properly.
						session.rollback();
						session.commit((JProgressBar) null);
						ServerEngine.transactionEnded();
						// Create a new session, as the current one is now invalid.
						session= new DdlLogger(this.getClass().getName());
					}
				} else break;
			}
		} finally {
			synchronized (pages) {
				// Failed pages go back to the queue for the next run or for shutDown to persist.
				pages.addAll(retry);
			}
			ServerEngine.backgroundTaskEnded();
			ServerEngine.transactionEnded();
		}
	} // run
	
} // PageCompressionQueue
