/*
 * An action context that appends the full text of each written command to a per-transaction log
 * file and buffers row changes for later handoff. The log file is opened lazily on the first
 * writeCommand, when the root context is enabled, and closeWriter releases it. recordChanges
 * queues a ChangeSet whenever rows were inserted or deleted. replayPending pushes those changes
 * into the parent context, or at top level withdraws them from the server's pending registry.
 * commitPending registers and stores them only at top level.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.ServerCommand;
import be.LORVAFEN.util.IntersectableMap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;

final class DdlLogger extends ActionContext {

    /**
     * Uses UTF-8 where supported and the platform default otherwise; the chosen charset name is
     * written as the file's first line.
     */
    private static Charset CHARSET = Charset.isSupported("UTF-8") ? Charset.forName("UTF-8") : Charset.defaultCharset();

    private BufferedOutputStream writer;
    private LinkedList pendingChanges;
    /**
     * writeCommand checks only the root context's flag; the transaction-copy and ID constructors
     * leave it false.
     */
    private boolean enabled;

    DdlLogger(ClientConnection clientConnection, boolean readOnly, boolean enabled) {
        super(clientConnection, readOnly);
        this.pendingChanges = new LinkedList();
        this.enabled = enabled;
    }

    DdlLogger(ClientConnection clientConnection, Session session,
            boolean readOnly, boolean enabled) {
        super(clientConnection, session, readOnly);
        this.pendingChanges = new LinkedList();
        this.enabled = enabled;
    }

    DdlLogger(Transaction transaction) {
        super(transaction);
        this.pendingChanges = new LinkedList();
    }

    DdlLogger(String transactionID, boolean readOnly) {
        super(transactionID, readOnly);
        this.pendingChanges = new LinkedList();
    }

    // Opens the per-transaction DDL log file, placed in a per-user subdirectory unless the user ID is empty
    private void openLogFile(String userID) {
        // The file name is the transaction ID with DDL.SPS appended, and mkdirs creates any
        // missing folders first.
        File logFile = new File(ServerEngine.dataDirectory + (userID.length() > 0 ? File.separatorChar + userID : "") + File.separatorChar + this.getTransactionID() + "DDL.SPS");
        logFile.getParentFile().mkdirs();
        try {
            this.writer = new BufferedOutputStream(new FileOutputStream(logFile), 16384);
            this.writer.write(("* charset=" + CHARSET.name() + "\r\n").getBytes());
        } catch(FileNotFoundException fnfe) {
            // writer is left null, so the next writeCommand tries the open again.
            ServerEngine.logException(fnfe, Level.SEVERE);
            this.writer = null;
        } catch(IOException ioe) {
            ServerEngine.logException(ioe, Level.SEVERE);
            this.writer = null;
        }
    }

    @Override
    void writeCommand(ServerCommand cmd) {
        if(((DdlLogger) this.getRoot()).enabled) {
            if(this.writer == null)
                this.openLogFile(this.isAnonymous() ? "" : this.getUser().getUserID());
            // If opening failed, writer is still null here and the command is not logged.
            if(this.writer == null)
                return;
            try {
                this.writer.write(cmd.getFullCommandText().getBytes(CHARSET));
                // Each command is terminated with CR LF.
                this.writer.write((char)0x0D);
                this.writer.write((char)0x0A);
            } catch(IOException ioe) {
                ServerEngine.logException(ioe, Level.SEVERE);
            }
        }
    }

    @Override
    final void closeWriter() {
        if(this.writer != null) {
            try {
                this.writer.close();
            } catch(IOException ioe) {
                ServerEngine.logException(ioe, Level.SEVERE);
            } finally {
                // Cleared even when close fails, so a later writeCommand opens a fresh file.
                this.writer = null;
            }
        }
    }

    @Override
    Transaction copy() {
        return new DdlLogger(this);
    }

    @Override
    void recordChanges() {
        IntersectableMap inserted = this.getInsertedRows();
        IntersectableMap deleted = this.getDeletedRows();
        if(deleted.size() > 0 || inserted.size() > 0)
            this.pendingChanges.addLast(new ChangeSet(this.getName(), deleted, inserted));
    }

    @Override
    void discardPending() {
        this.pendingChanges.clear();
    }

    @Override
    void replayPending() {
        // In a nested context, each queued change is applied to the parent in order, deletes
        // before inserts, and the parent then records it in its own queue.
        if(this.getParent() != null) {
            Iterator iter = this.pendingChanges.iterator();
            while(iter.hasNext()) {
                ChangeSet change = (ChangeSet) iter.next();
                ((ActionContext) this.getParent()).deleteRows(change.getDeletedRows());
                ((ActionContext) this.getParent()).insertRows(change.getInsertedRows());
                ((ActionContext) this.getParent()).recordChanges();
            }
        } else if(this.pendingChanges.size() > 0) {
            // At top level the queue is withdrawn from the registry instead; the queue is emptied
            // in both cases.
            ServerEngine.pendingRegistry.removePending(this);
        }
        this.pendingChanges.clear();
    }

    @Override
    void commitPending() {
        // Only a top-level context with queued changes registers itself and stores them; nested
        // contexts hand theirs upward through replayPending.
        if(this.getParent() == null && this.pendingChanges.size() > 0) {
            ServerEngine.pendingRegistry.addPending(this);
            ServerEngine.pendingRegistry.storePending(this.pendingChanges, this);
        }
    }
}
