/*
 * A client session that writes DDL command text to a per-transaction journal file and queues the
 * actions each command executed until the transaction ends. Commands are written only when the
 * root session's logEnabled flag is set, and the file is opened on the first logged command.
 * recordChanges queues the last command's actions, discardChanges drops them, and commitChanges
 * either moves them up to the parent session or, at the root, hands this session to the server
 * journal. persistChanges writes the queued entries only while they are still pending, so it has
 * an effect only before commitChanges clears them. closeStream must be called to flush the 16 KB
 * buffer to disk.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.ServerCommand;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;

final class DdlLogger extends ClientSession {
	/**
	 * UTF-8 when the platform supports it, otherwise the platform default; its name goes into the
	 * file's header line.
	 */
	private static Charset charset =
		Charset.isSupported("UTF-8") ? Charset.forName("UTF-8") : Charset.defaultCharset();

	private BufferedOutputStream fileStream;

	/**
	 * JournalEntry objects in command order; addLast keeps that order when entries move to the
	 * parent.
	 */
	private LinkedList pendingActions;

	/**
	 * Only the root session's value is read by logCommand; the constructors taking a Transaction
	 * or a source name leave it false.
	 */
	private boolean logEnabled;

	DdlLogger(ServerConnection a_connection, boolean autoCommit, boolean logEnabled) {
		super(a_connection, autoCommit);
		pendingActions = new LinkedList();
		this.logEnabled = logEnabled;
	}

	DdlLogger(ServerConnection a_connection, UserId a_user, boolean autoCommit, boolean logEnabled) {
		super(a_connection, a_user, autoCommit);
		pendingActions = new LinkedList();
		this.logEnabled = logEnabled;
	}

	DdlLogger(Transaction a_evaluationContext) {
		super(a_evaluationContext);
		pendingActions = new LinkedList();
	}

	DdlLogger(String a_sourceName) {
		super(a_sourceName);
		pendingActions = new LinkedList();
	}

	/**
	 * Open an output stream and write the charset header.
	 */
	private void openLogFile(String subdir) {
		// With transaction ID T and user BOB the path is user.home/SIRA_PRISE/server/BOB/TDDL.SPS;
		// an empty subdir drops the user segment.
		File aDdlJournal =
			new File(System.getProperty("user.home")
				+ File.separatorChar
				+ "SIRA_PRISE"
				+ File.separatorChar
				+ "server"
				+ (subdir.length() > 0 ? (File.separatorChar + subdir) : "")
				+ File.separatorChar
				+ getTransactionID()
				+ "DDL.SPS");

		// If the directory cannot be created, the failure is logged and fileStream stays null, so
		// logCommand skips writing.
		if (!aDdlJournal.getParentFile().exists()) {
			if (!aDdlJournal.getParentFile().mkdirs()) {
				ServerEngine.log(
					new FileNotFoundException(
						aDdlJournal.getAbsolutePath()),
					Level.SEVERE);
				fileStream = null;
				return;
			}
		}

		try {
			fileStream = new BufferedOutputStream(new FileOutputStream(aDdlJournal), 16384);
			// The header is encoded with the platform default charset, while the command lines
			// below it use charset.
			fileStream.write(("* charset=" + charset.name() + "\r\n").getBytes());
		} catch (FileNotFoundException e) {
			ServerEngine.log(e, Level.SEVERE);
			fileStream = null;
		} catch (IOException e) {
			ServerEngine.log(e, Level.SEVERE);
			fileStream = null;
		}
	}

	/**
	 * Log a command to the DDL journal file, if logging is enabled at the root session.
	 */
	@Override
	void logCommand(ServerCommand a_command) {
		// The cast assumes the root session is also a DdlLogger.
		DdlLogger rootLogger = (DdlLogger)getRoot();
		if (!rootLogger.logEnabled)
			return;

		if (fileStream == null)
			openLogFile(isAnonymous() ? "" : getUser().getUserID());
		// A second null check covers an open that failed; the command is then not logged and
		// nothing is thrown.
		if (fileStream == null)
			return;
		try {
			// Each command becomes one line ending in CR LF.
			fileStream.write(a_command.getFullCommandText().getBytes(charset));
			fileStream.write('\r');
			fileStream.write('\n');
		} catch (IOException e) {
			ServerEngine.log(e, Level.SEVERE);
		}
	}

	@Override
	final void closeStream() {
		if (fileStream != null) {
			try {
				fileStream.close();
			} catch (IOException e) {
				ServerEngine.log(e, Level.SEVERE);
			} finally {
				// After a close, a later logCommand opens the file again, and FileOutputStream
				// truncates it.
				fileStream = null;
			}
		}
	}

	@Override
	Transaction copy() {
		return new DdlLogger(this);
	}

	/**
	 * Store the actions executed by the last command as a pending journal entry.
	 */
	@Override
	void recordChanges() {
		final Map actions = getActions();
		// Commands that executed no actions add no entry.
		if (actions.size() > 0)
			pendingActions.addLast(new JournalEntry(getName(), actions));
	}

	@Override
	void discardChanges() {
		pendingActions.clear();
	}

	/**
	 * Pass the pending actions to the parent session, or, at the root, register this session with
	 * the journal.
	 */
	@Override
	void commitChanges() {
		if (getParent() == null) {
			// I'm the root
			if (pendingActions.size() > 0) {
				ServerEngine.journal.writeRetrieve(this);
			}
		} else {
			((DdlLogger)getParent()).pendingActions.addAll(pendingActions);
		}
		pendingActions.clear();
	}

	@Override
	void persistChanges() {
		if (getParent() == null && pendingActions.size() > 0) {
			ServerEngine.journal.writeBegin(this);
			ServerEngine.journal.writeTransaction(pendingActions, this);
		}
	}
}
