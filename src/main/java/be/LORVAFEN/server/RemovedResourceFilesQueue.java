package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.SnapShotIsolationMode;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.swing.JProgressBar;

/**
 * Background task that deletes queued directories once they are empty and then queues their parent directories.
 * <p/>
 * The pending queue is saved to a file on shutdown and reloaded on startup.
 */
final class RemovedResourceFilesQueue extends TimerTask {

	private static final String QUEUE_FILE_NAME = "REMOVEDRESOURCEFILESQUEUE.RST";
	private static final RemovedResourceFilesQueue INSTANCE = new RemovedResourceFilesQueue();

	static RemovedResourceFilesQueue getInstance() {
		return INSTANCE;
	}

	private LinkedHashSet pendingFiles;

	/**
	 * Reloads the queue saved by shutDown. A missing or unreadable file is logged and the entries
	 * read so far are kept; the startup task is ended either way.
	 */
	private RemovedResourceFilesQueue() {
		pendingFiles = new LinkedHashSet();

		//resume unfinished work
		final Transaction s = new SessionImpl(RemovedResourceFilesQueue.class.getName(), SnapShotIsolationMode.OFF);
		File entriesFile = new File(ServerEngine.dataDirectory + File.separatorChar + QUEUE_FILE_NAME);
		// 1 << 15 gives a 32768-byte read buffer.
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(entriesFile), 1 << 15))) {
			int entryCount = in.readInt();
			while (entryCount-- > 0) pendingFiles.add(new File(in.readUTF()));
		} catch (IOException e) {
			ServerEngine.log(e, Level.SEVERE);
			ServerEngine.log(Messages.getString("RemovedResourceFilesQueue.RecoveryEntryLost"));
		}
		finally {
			s.commit((JProgressBar) null);
			ServerEngine.backgroundTaskEnded();
		}
		if (pendingFiles.size() > 0) startThread();

		//delete the recovery file after loading it
		if (!entriesFile.delete())
			ServerEngine
					.log(MyMessageFormat.format(Messages.getString("OldLogsZipper.DeleteFailed"), new String[] {entriesFile.getAbsolutePath()}));
	}

	private boolean running = false;

	private void startThread() {
		running = true;
		new Thread(this, getClass().getName()).start();
	}

	/**
	 * Starts a worker only while none is marked running; the check and the add share the queue's
	 * lock.
	 */
	void enqueue(File... files) {
		synchronized (pendingFiles) {
			pendingFiles.addAll(Arrays.asList(files));
			if (!running) startThread();
		}
	}

	/**
	 * Writes the count, then each absolute path, in the format the constructor reads. The queue is
	 * emptied as it is written.
	 */
	void shutDown() {
		//save the pending queue to the recovery file
		synchronized (pendingFiles) {
			try (DataOutputStream out = new DataOutputStream(new FileOutputStream(ServerEngine.dataDirectory +
					File.separatorChar + QUEUE_FILE_NAME))) {
				out.writeInt(pendingFiles.size());
				while (pendingFiles.size() > 0) {
					File nextFile = (File) pendingFiles.iterator().next();
					out.writeUTF(nextFile.getAbsolutePath());
					pendingFiles.remove(nextFile);
				}
			} catch (IOException e) {
				ServerEngine.log(e, Level.SEVERE);
			}
		}
	}

	/**
	 * Deletes the queued directories that are empty and queues their parent directories for a later run.
	 */
	@Override
	public void run() {

		// Parents wait here until the run ends, so a parent is not checked in the same pass as its
		// child.
		Collection nextQueue = new LinkedHashSet(); //parent directories of deleted directories
		try {
			// Takes one entry at a time under the lock, so enqueue can add files while a directory
			// is being checked. The loop ends when the queue is found empty.
			for (File directory = null; ; ) {
				synchronized (pendingFiles) {
					if (pendingFiles.size() > 0) {
						directory = (File) pendingFiles.iterator().next();
						pendingFiles.remove(directory);
					} else directory = null;
				}
				try {
					// Only existing, empty directories are deleted; files, missing paths and
					// non-empty directories leave the queue with no action. A failure on one entry
					// is logged and the loop goes on.
					if (directory != null && directory.exists() && directory.isDirectory() && directory.list().length == 0) {
						if (!directory.delete())
							ServerEngine.log(MyMessageFormat.format(Messages.getString("OldLogsZipper.DeleteFailed"),
									new String[] {directory.getAbsolutePath()}));
						else //move to the parent folder to be checked for deletion
							nextQueue.add(directory.getAbsoluteFile().getParentFile());
					}
				} catch (Exception e) {
					ServerEngine.log(Messages.getString("RemovedResourceFilesQueue.CompressionError"), RemovedResourceFilesQueue.class.getName(),
							Level.SEVERE);
					ServerEngine.log(e, Level.SEVERE);
				}
				if (directory == null) break;
			}
		} finally {
			synchronized (pendingFiles) {
				// Runs even if the loop threw, so parents of deleted directories are always queued
				// for a later run.
				running = false;
				if (pendingFiles.size() > 0) startThread();
				pendingFiles.addAll(nextQueue);
			}
			ServerEngine.backgroundTaskEnded();
		}
	}

}
