/*
 * Keeps a queue of data pages whose lost space is recovered by decompressing them, and carries
 * that queue across restarts through a file. The single instance is built when the class
 * initializes. Its constructor reads any saved recovery file, turns each record into a PageId,
 * deletes the file, and starts a thread running run if entries were found. run takes entries one
 * at a time under the set's lock and decompresses each page under an exclusive lock. shutDown
 * writes whatever is still queued back to the file in the same record format.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.FileNameIdentifier;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.SnapShotIsolationMode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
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

final class DataPageLostSpaceRecoveryQueue extends TimerTask {

    /**
     * Created eagerly, so the recovery file is read on first use of this class; ServerEngine's
     * data directory and storage files must be available by then.
     */
    private static DataPageLostSpaceRecoveryQueue INSTANCE = new DataPageLostSpaceRecoveryQueue();

    private static final String RECOVERY_FILE_NAME = "DATAPAGELOSTSPACERECOVERYQUEUE.RST";

    /**
     * Insertion-ordered set of PageId; outside the constructor every access synchronizes on it.
     */
    private LinkedHashSet pendingEntries = new LinkedHashSet();

    static DataPageLostSpaceRecoveryQueue getInstance() {
        return INSTANCE;
    }

    private DataPageLostSpaceRecoveryQueue() {
        // One session serves all storage-file lookups while reading and is committed in finally
        // whatever happens.
        final Transaction trc = new SessionImpl(getClass().getName(), SnapShotIsolationMode.OFF);
        final File file = new File(ServerEngine.dataDirectory
                + File.separatorChar + RECOVERY_FILE_NAME);
        // The file is deleted after reading unless it did not exist; after a read error the
        // entries already read are kept and the rest are lost with the file.
        boolean deleteFile = true;
        try {
            try (final DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file), 32768))) {
                // File layout: an entry count, then for each entry three ints and a UTF file name,
                // in the order shutDown writes them.
                int entries = in.readInt();
                while (entries-- > 0) {
                    int pageNumber = in.readInt();
                    int storageSpaceId = in.readInt();
                    int extentMask = in.readInt();
                    String fileName = in.readUTF();
                    // The file name finds the storage file and the storage space id the space
                    // inside it; extent mask and page number complete the PageId.
                    pendingEntries.add(new PageId(ServerEngine.getStorageFile(new FileNameIdentifier(fileName), trc).findPage(storageSpaceId),
                            extentMask, pageNumber));
                }
            } catch (final FileNotFoundException e) {
                deleteFile = false;
                //no data page lost space should be restored
            } catch (final IOException e) {
                ServerEngine.log(e, Level.SEVERE);
                String errorMessage = Messages
                        .getString("CompressiblePageLostSpaceRecoveryQueue.RecoveryEntryLost");
                ServerEngine.log(errorMessage);
            }
        } finally {
            trc.commit((JProgressBar) null);
            ServerEngine.transactionEnded();
        }
        // Work starts at once on a new thread named after the class, with this object as its
        // Runnable.
        if (pendingEntries.size() > 0) {
            new Thread(this, getClass().getName()).start();
        }
        if (deleteFile && !file.delete())
            ServerEngine.log(MyMessageFormat.format(Messages
                            .getString("OldLogsZipper.DeleteFailed"), //$NON-NLS-1$
                    new String[]{file.getAbsolutePath()}));
    }

    /**
     * Writes the entries in pendingEntries to the recovery file.
     */
    void shutDown() {
        // Holding the lock keeps run from taking entries while they are written; each written
        // entry is removed, so the set is empty afterwards.
        synchronized (pendingEntries) {
            if (pendingEntries.size() > 0) {
                try (final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(ServerEngine.dataDirectory
                        + File.separatorChar + RECOVERY_FILE_NAME), 32768))) {
                    // Fields follow the order the constructor reads them: page number, storage
                    // space id, extent mask, file name.
                    out.writeInt(pendingEntries.size());
                    while (pendingEntries.size() > 0) {
                        PageId pageId = (PageId) (pendingEntries.iterator()
                                .next());
                        out.writeInt(pageId.getPageNumber());
                        out.writeInt(pageId.getStorageSpace().getStorageSpaceID());
                        out.writeInt(pageId.getExtentMask());
                        out.writeUTF(pageId.getStorageSpace().getStorageFile().getFileName().getString());
                        pendingEntries.remove(pageId);
                    }
                    out.flush();
                } catch (final IOException e) {
                    ServerEngine.log(e, Level.SEVERE);
                }
            }
        }
    }

    /**
     * Processes the pending data pages one by one with a PageCompressor.
     */
    @Override
    public void run() {
        // The DdlLogger serves both as the client session and, by cast, as the transaction for
        // page access.
        ClientSession session = new DdlLogger(
                getClass().getName());
        //this collection is waiting to be added to pendingEntries again
        Collection failed = new LinkedHashSet();
        PageId pageId = null;
        try {
            do {
                // Only the removal is locked; decompression runs outside the lock so shutDown is
                // not blocked during page work.
                synchronized (pendingEntries) {
                    if (pendingEntries.size() > 0) {
                        pageId = (PageId) (pendingEntries.iterator().next());
                        pendingEntries.remove(pageId);
                    } else {
                        pageId = null;
                    }
                }
                if (pageId != null) {
                    try {
                        // The page is fetched under an exclusive lock and decompressed; each
                        // success commits the same session, which stays in use for the next page.
                        final PageCompressor pageCompressor = (PageCompressor) ServerEngine.getPage(pageId,
                                (Transaction) session, LockMode.EXCLUSIVE_MODE);
                        pageCompressor.decompress(session);
                        session.commit((JProgressBar) null);
                    } catch (final EngineException2 e) {
                        String errorMessage = Messages
                                .getString("DataPageLostSpaceRecoveryQueue.CompressionError"); //$NON-NLS-1$
                        ServerEngine
                                .log(errorMessage,
                                        DataPageLostSpaceRecoveryQueue.class.getName(),
                                        Level.SEVERE);
                        ServerEngine.log(e, Level.SEVERE);
                        session.rollback();
                        session.commit((JProgressBar) null);
                        ServerEngine.transactionEnded();
                        session = new DdlLogger(
                                getClass().getName());
                        //add page back to pendingEntries later
                        failed.add(pageId);
                    } catch (final Exception e) {
                        String errorMessage = Messages
                                .getString("DataPageLostSpaceRecoveryQueue.CompressionError"); //$NON-NLS-1$
                        ServerEngine
                                .log(errorMessage,
                                        DataPageLostSpaceRecoveryQueue.class.getName(),
                                        Level.SEVERE);
                        ServerEngine.log(e, Level.SEVERE);
                        session.rollback();
                        session.commit((JProgressBar) null);
                        ServerEngine.transactionEnded();
                        session = new DdlLogger(
                                getClass().getName());
                    }
                }
            } while (pageId != null);
        } finally {
            synchronized (pendingEntries) {
                // Failed pages rejoin the set only after the loop ends, so one bad page cannot be
                // retried endlessly within a run; they stay queued for shutDown to save.
                pendingEntries.addAll(failed);
            }
            ServerEngine.backgroundTaskEnded();
            ServerEngine.transactionEnded();
        }
    }

}
