/*
 * Keeps an insertion-ordered set of data page ids waiting for lost-space recovery, and works
 * through them on a background thread. The single instance is built at class load; it reloads the
 * pages that saveQueue wrote to a file in the data directory, and starts a worker if any were
 * found. enqueue adds pages and starts a worker when none is running. run drains the set one page
 * at a time, each page in its own transaction. saveQueue writes the remaining pages back to disk.
 * Outside the constructor, every access to pendingPages happens while holding its lock.
 */
package be.LORVAFEN.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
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
 * This queue keeps track of the data pages that have to be analyzed for Lost
 * Space.
 *
 */
final class LostSpaceRecoveryQueue extends TimerTask {

    /**
     * The only instance.
     */
    private static LostSpaceRecoveryQueue instance = new LostSpaceRecoveryQueue();

    /**
     * Returns the one and only instance.
     * @return the one and only instance.
     */
    static LostSpaceRecoveryQueue getInstance() {
        return instance;
    }
    
    /**
     * Are we currently running a background compression?
     */
    private boolean workerRunning = false;

    /**
     * Constructor.
     */
    private LostSpaceRecoveryQueue() {
        super();
        // The set must exist before the loading block adds to it; LinkedHashSet keeps pages in the
        // order they were read or enqueued.
        pendingPages = new LinkedHashSet();
        {
            //Load the queue from disk.
            SessionState ss = new LocalTransaction(
                    LostSpaceRecoveryQueue.class.getName(),
                    false);
            try {
                File f = new File(ServerEngine.dataDirectory
                        + File.separatorChar
                        + "DATAPAGELOSTSPACERECOVERYQUEUE.RST");
                DataInputStream dis = new DataInputStream(new BufferedInputStream(
                        new FileInputStream(f), 32 * 1024));
                // The record layout follows saveQueue's write order: an int count, then for each
                // page its page number, storage space id, extent index and file store name. The
                // name is resolved through the FILENAME attribute to a file store, and that
                // store's storage space rebuilds the PageId.
                int size = dis.readInt();
                while (size-- > 0) {
                    int pageNumber = dis.readInt();
                    int storageSpaceId = dis.readInt();
                    int extent = dis.readInt();
                    String filestoreName = dis.readUTF();
                    Value filestoreVal = ServerEngine
                            .getAttribute("FILENAME", (SessionState) null).getValue(filestoreName);
                    pendingPages.add(new PageId(ServerEngine.getFileStore(filestoreVal, ss).getStorageSpace(storageSpaceId), extent, pageNumber));
                }
                dis.close();
                // The file is deleted once it has been read, so the same pages are not loaded
                // again unless saveQueue writes them back.
                f.delete();
                
                if (pendingPages.size() > 0 ) {
                    startWorker();
                }
            } catch (IOException ioe) {
                // A missing or unreadable file is only logged; the queue then starts with whatever
                // pages were read before the failure.
                ServerEngine.log(ioe, Level.SEVERE);
            } finally {
                // The lookup transaction is committed in every case, including after an I/O
                // failure.
                ss.commit();
            }
        }
    }
    
    /**
     * Start the worker thread.
     *
     */
    private void startWorker() {
        // The flag is set before the thread starts; run clears it once the queue is empty, so
        // enqueue starts a new worker only when none is running.
        workerRunning = true;
        new Thread(this).start();
    }

    /**
     * Enqueue a collection of PageIds
     * 
     * @param pageIdsToEnqueue
     */
    void enqueue(Collection pageIdsToEnqueue) {
        // The add and the workerRunning check use the same lock that run holds when it clears the
        // flag. So a page added just as the worker finds the set empty still gets a new worker.
        synchronized (pendingPages) {
            pendingPages.addAll(pageIdsToEnqueue);
            if ( ! workerRunning ) {
                startWorker();
            }
        }
    }

    /**
     * The enqueued pages, in insertion order.
     */
    private LinkedHashSet pendingPages;
    
    /**
     * Save the current queue.
     *
     */
    void saveQueue() {
        synchronized (pendingPages) {
            try {
                DataOutputStream dos = new DataOutputStream(
                        new BufferedOutputStream(new FileOutputStream(
                                ServerEngine.dataDirectory
                                        + File.separatorChar
                                        + "DATAPAGELOSTSPACERECOVERYQUEUE.RST"),
                                32 * 1024));
                dos.writeInt(pendingPages.size());
                // Pages are written in insertion order and each is removed as it is written, so
                // the in-memory set is empty once the save finishes.
                while(pendingPages.size()>0) {
                    PageId pageId = (PageId) pendingPages.iterator().next();
                    dos.writeInt(pageId.getPageNumber());
                    dos.writeInt(pageId.getOwner().getStorageSpaceID());
                    dos.writeInt(pageId.getExtentIndex());
                    dos.writeUTF(pageId.getOwner().getFileStore().getFileName());
                    pendingPages.remove(pageId);
                }
                dos.flush();
                dos.close();
            } catch (IOException ioe) {
                ServerEngine.log(ioe, Level.SEVERE);
            }
        }
    }
    
    @Override
    public void run() {
        Transaction ss = new DdlLogger(
                LostSpaceRecoveryQueue.class.getName(),
                false);
        // Pages whose recovery throws CompressionException are collected here and added back to
        // the set in the finally block, where they wait for the next enqueue or save. Pages that
        // fail with any other exception are dropped.
        Collection recoveryErrors = new LinkedHashSet();
        try {
            PageId pageId;
            do {
                pageId = null;
                synchronized (pendingPages) {
                    if (pendingPages.size() > 0) {
                        pageId = (PageId) pendingPages.iterator().next();
                        pendingPages.remove(pageId);
                    } else {
                        // Clearing the flag under the lock when the set is empty ends the loop and
                        // lets the next enqueue start a new worker.
                        workerRunning = false;
                    }
                }
                if (pageId != null) {
                    try {
                        // Get the data page in this recovery session (and not
                        // the originating session)
                        SpaceContext sc = (SpaceContext) ServerEngine.getPage(pageId,
                                ss,
                                PageAccessMode.RECOVERY);
                        sc.recoverLostSpace(ss);
                        ss.commit();
                    } catch (CompressionException ce) {
                        ServerEngine
                                .log(Messages
                                                .getString("DataPageLostSpaceRecoveryQueue.CompressionError"),
                                        LostSpaceRecoveryQueue.class.getName(),
                                        Level.SEVERE);
                        ServerEngine.log(ce, Level.SEVERE);

                        // After a failure, the session's work is rolled back and then committed. A
                        // fresh DdlLogger replaces the session so the next page runs in a new
                        // transaction.
                        ss.rollback();
                        ss.commit();
                        ss = new DdlLogger(
                                LostSpaceRecoveryQueue.class.getName(),
                                false);
                        recoveryErrors.add(pageId);
                    } catch (Exception e) {
                        ServerEngine
                                .log(Messages
                                                .getString("DataPageLostSpaceRecoveryQueue.CompressionError"),
                                        LostSpaceRecoveryQueue.class.getName(),
                                        Level.SEVERE);
                        ServerEngine.log(e, Level.SEVERE);

                        ss.rollback();
                        ss.commit();
                        ss = new DdlLogger(
                                LostSpaceRecoveryQueue.class.getName(),
                                false);
                    }
                }
            } while (pageId != null);
        } finally {
            synchronized (pendingPages) {
                pendingPages.addAll(recoveryErrors);
            }
            // This runs on every exit from run, including when an exception escapes the loop.
            ServerEngine.backgroundTaskEnded();
        }
    }

}
