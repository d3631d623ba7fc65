/*
 * Monitor command that writes text listings of the journal files falling within a requested time
 * range. It gathers matching file names, plus the filter's latest file name if non-empty, into a
 * sorted set. It then reads each journal batch by batch. For each transaction it writes the name,
 * and for every relvar touched it writes the heading, inserted tuples and deleted tuples into a
 * new file beside the journal. The relation returned is empty, since the output lives on disk. A
 * session created first is committed, and the engine is told the transaction ended, in a finally
 * block whatever happens.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.messages.ExecuteCompiledMonitorCommandMessage;
import be.LORVAFEN.messages.PrintJournalsMessage;
import be.LORVAFEN.typeimplementations.DbmsTupleImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.SnapShotIsolationMode;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.swing.JProgressBar;

final class PrintJournalsCommand extends MonitorCommandHandler {
	
	private static PrintJournalsCommand INSTANCE = new PrintJournalsCommand();

	static PrintJournalsCommand getInstance() {
		return INSTANCE;
	}

	private PrintJournalsCommand() {
		/* intentionally empty */
	}
	
	@Override
	Relation evaluate(
			ExecuteCompiledMonitorCommandMessage msg,
			UserId session) {
		// The session is used only by the outer finally block, which commits it and reports the
		// transaction ended even if printing throws.
		final SessionImpl ddlLogger = new SessionImpl(getClass().getName(), SnapShotIsolationMode.OFF);
		try {
			final PrintJournalsMessage printJournalsMessage = (PrintJournalsMessage)msg;
			final long fromTime = printJournalsMessage.getFrom().getTime();
			final long toTime = printJournalsMessage.getTo().getTime();
			// The filter selects files by the from and to instants in milliseconds. It also
			// exposes a latest file name, which is added separately below when non-empty.
			final JournalFileFilter journalFileFilter = new JournalFileFilter(fromTime, toTime);
			final File[] journalFiles =
				new File(ServerEngine.journalDirectory).
					listFiles(journalFileFilter);
			ServerEngine.log(
					MyMessageFormat.format(
							Messages.getString("ServerEngine.JournalFilesFound"), //$NON-NLS-1$
							new Integer[]{
									new Integer(journalFiles.length)}));
			// A TreeSet sorts the names and drops duplicates, so the latest file is printed once
			// even if listFiles also returned it.
			final TreeSet journalFileSet = new TreeSet();
			if (journalFileFilter.getLatestFileName().length() > 0) {
				journalFileSet.add(journalFileFilter.getLatestFileName());
			}
			for (int i = 0; i < journalFiles.length; i++) {
				journalFileSet.add(journalFiles[i].getName());
			}
			// Every output file of one run shares this suffix; for example, journal J1 is listed
			// into J1.PRINT.<timestamp>.TXT in the journal directory.
			final String fileNamePostfix =
				new StringBuilder(".PRINT.").append(ServerEngine.getTimestamp()).append(".TXT").toString();
			for (final Iterator fileNameIt = journalFileSet.iterator();
			fileNameIt.hasNext();) {
				final String curFileName = (String)fileNameIt.next();
				ServerEngine.log(
						MyMessageFormat.format(
								Messages.getString("ServerEngine.PrintingFromFile"), //$NON-NLS-1$
								new String[]{
										curFileName}),
										ServerEngine.class.getName(),
										Level.INFO);
				final JournalFile curFile = new JournalFile(curFileName);
				final DataOutputStream out;
				// If an output file cannot be opened, the whole command aborts with a
				// RuntimeException; files already printed stay on disk.
				try {
					out =
						new DataOutputStream(
								new BufferedOutputStream(
										new FileOutputStream(
												new StringBuilder(String.valueOf(ServerEngine.journalDirectory)).
												append(File.separatorChar).
												append(curFileName).
												append(fileNamePostfix).
												toString())));
				} catch (FileNotFoundException e) {
					throw new RuntimeException(e);
				}
				try {
					// The loop has no exit condition. It ends only when an exception leaves it,
					// and an EOFException is taken as the normal end of a file.
					while(true) {
						final Collection transCol = curFile.readNext().getEntries();
						for (final Iterator transIt = transCol.iterator(); transIt.hasNext();) {
							final JournalEntry curTrans = (JournalEntry)transIt.next();
							// writeBytes emits one byte per character, keeping the low eight bits,
							// and each line ends with CRLF.
							out.writeBytes(
									new StringBuilder("\r\n")
										.append(curTrans.getTransactionName())
										.append("\r\n")
										.toString()); //$NON-NLS-1$
							for (final Iterator relvarEntryIt = curTrans.getRelvars().entrySet().iterator();
							relvarEntryIt.hasNext();) {
								final Map.Entry relvarEntry = (Map.Entry)relvarEntryIt.next();
								final RelvarDefinition curRelvarDefinition = (RelvarDefinition)relvarEntry.getValue();
								final Heading heading = curRelvarDefinition.getHeading();
								// The relvar line is two spaces, the relvar name, then the printed
								// heading inside braces.
								out.writeBytes(
										new StringBuilder("  ")
											.append(relvarEntry.getKey())
											.append(" { ")
											.append(heading.print())
											.append(" } \r\n")
											.toString()); //$NON-NLS-1$
								// The post-condition grant is printed as insertions and the
								// pre-condition grant as deletions. A null grant, an empty-access
								// grant or a zero-size union prints no section header at all.
								final AccessGrant insertions =
									curRelvarDefinition.getPostCondition();
								if ((insertions != null) && !insertions.isEmptyAccess()) {
									final Collection insertionCol = insertions.getUnion();
									if (insertionCol.size() > 0) {
										out.writeBytes(
												new StringBuilder("  ").
												append(relvarEntry.getKey()).
												append(" Insertions \r\n").
												toString());	 //$NON-NLS-1$
										for (final Iterator insertionIt = insertionCol.iterator();
										insertionIt.hasNext();) {
											final TupleBuffer curInsertion =
												(TupleBuffer)insertionIt.next();
											// Each tuple is rendered in external representation
											// against the relvar's heading and indented four
											// spaces.
											out.writeBytes(
													new StringBuilder("    ").
														append(DbmsTupleImplementation.getInstance().valueToExternalRepresentation(curInsertion, heading)).
														append("\r\n").toString()); //$NON-NLS-1$
										}
									}
								}
								final AccessGrant deletions =
									curRelvarDefinition.getPreCondition();
								if ((deletions != null) && !deletions.isEmptyAccess()) {
									final Collection deletionCol = deletions.getUnion();
									if (deletionCol.size() > 0) {
										out.writeBytes(
												new StringBuilder("  ").
												append(relvarEntry.getKey()).
												append(" Deletions \r\n").
												toString());	 //$NON-NLS-1$
										for (final Iterator deletionIt = deletionCol.iterator();
										deletionIt.hasNext();) {
											final TupleBuffer curDeletion =
												(TupleBuffer)deletionIt.next();
											out.writeBytes(
													new StringBuilder("    ")
														.append(DbmsTupleImplementation.getInstance().valueToExternalRepresentation(curDeletion, heading))
														.append("\r\n").toString()); //$NON-NLS-1$
										}
									}
								}
							}
						}
					}
				} catch (EOFException e) {
					/* ignore, next file */
				} catch (Exception e) {
					/* ignore, next file, log what happened */
					ServerEngine.log(e, Level.INFO);
				} finally {
					// Any other exception stops this file, is logged at INFO, and the loop moves
					// to the next file. Closing here flushes the buffered stream so partial output
					// is kept; a failure to close is only logged.
					try {
						out.close();
					} catch (IOException e) {
						/* ignore */
						ServerEngine.log(e, Level.INFO);
					}
				}
			}
			// An empty heading with an empty body, because the command's real output is the files.
			return new Relation(
					new Heading(
							new TreeMap(),
							false),
					new RelationBuffer(new HashSet()));
		} finally {
			// Commits without a progress bar.
			ddlLogger.commit((JProgressBar) null);
			ServerEngine.transactionEnded();
		}
	}

}
