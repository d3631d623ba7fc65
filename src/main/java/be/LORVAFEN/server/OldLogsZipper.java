/*
 * Archives old server logs. The constructor fixes a cutoff stamp two calendar months before the
 * given date. run then packs each SYSTEM.*.TXT and server.*.log file in the server log directory
 * whose embedded date sorts before that stamp into one zip named after the stamp. Originals are
 * deleted only after the zip closes successfully; if zipping fails, the partial zip is closed and
 * deleted and the logs stay in place. Failures are logged rather than thrown.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.ConjunctFileNameFilterSet;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MySimpleDateFormat;
import be.LORVAFEN.util.MyZip;
import be.LORVAFEN.util.PrefixFilter;
import be.LORVAFEN.util.SuffixFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.zip.ZipOutputStream;

final class OldLogsZipper implements Runnable {

	OldLogsZipper(Date limit) {

		GregorianCalendar cutoffDate = new GregorianCalendar(); cutoffDate.setTime(limit);
		int cutoffMonth = cutoffDate.get( Calendar.MONTH );
		// Steps back two months by hand and borrows a year when needed: March (MONTH 2) becomes
		// January (0), and February (1) becomes December (11) of the previous year.
		if ( cutoffMonth >= 2 )
			cutoffMonth -= 2;
		else {
			cutoffMonth += 10;
			cutoffDate.set( Calendar.YEAR, cutoffDate.get( Calendar.YEAR ) - 1 );
		}
		cutoffDate.set( Calendar.MONTH, cutoffMonth );

		// The stamp starts with the eight-digit date, so the date part of each file name can be
		// compared with it as a plain string.
		cutoffStamp = MySimpleDateFormat.format("yyyyMMdd.HHmmss", cutoffDate.getTime(), TimeZone.getDefault());

	}
	@Override
	public void run() {
		ServerEngine.log( MyMessageFormat.format( Messages.getString( "OldLogsZipper.Archiving" ), new String [] { cutoffStamp } ) ); //$NON-NLS-1$

		String logFileName = ServerEngine.logDirectory + File.separatorChar + "server." + cutoffStamp + archiveSuffix; //$NON-NLS-1$
		ZipOutputStream logZip;
		try {
			java.io.File zippedFile = new java.io.File(logFileName);
			logZip = new ZipOutputStream(new FileOutputStream( zippedFile  ) );
			LinkedList<File> filesToDelete = new LinkedList<File>();
			try {
				// MyZip.zip may throw IOException without declaring it
				if (false) {
					throw (IOException) null;
				}
				String[] serverlogs;
				serverlogs = new File( ServerEngine.logDirectory ).list( new ConjunctFileNameFilterSet(new PrefixFilter( "SYSTEM." ), new SuffixFilter( ".TXT" ) ) );  //$NON-NLS-1$ //$NON-NLS-2$
				for ( int i = 0; i < serverlogs.length; i++ ) {
					String sfile = serverlogs[i];
					// The date is read as the eight characters after the first eleven. A file from
					// the cutoff day itself still counts as older: its eight-character date is
					// then a proper prefix of the longer stamp, so it compares less.
					String sdate = sfile.substring(systemPrefixLength, systemPrefixLength + 8);
					if (sdate.compareTo(cutoffStamp) < 0) {
						File f = new File(ServerEngine.logDirectory + File.separatorChar + sfile);
						MyZip.zip(f, logZip);
						filesToDelete.addLast(f);

					}
				}
				serverlogs = new File( ServerEngine.logDirectory ).list( new ConjunctFileNameFilterSet(new PrefixFilter( "server." ), new SuffixFilter( ".log" ) ) );  //$NON-NLS-1$ //$NON-NLS-2$
				for ( int i = 0; i < serverlogs.length; i++ ) {
					String sfile = serverlogs[i];
					String sdate = sfile.substring(serverPrefixLength, serverPrefixLength + 8);
					if (sdate.compareTo(cutoffStamp) < 0) {
						File f = new File(ServerEngine.logDirectory + File.separatorChar + sfile);
						MyZip.zip(f, logZip);
						filesToDelete.addLast(f);

					}
				}
				try {
					logZip.close();
					ServerEngine.log( MyMessageFormat.format( Messages.getString( "OldLogsZipper.Succcess" ), new String[] { logFileName } ) ); //$NON-NLS-1$
					// Deleting only after the close succeeds keeps the originals whenever the
					// archive might be incomplete. A failed delete is logged, and the loop goes on
					// with the next file.
					for ( File f : filesToDelete ) {
						if ( ! f.delete() )
							ServerEngine.log( MyMessageFormat.format( Messages.getString( "OldLogsZipper.DeleteFailed" ), new String[] { f.getAbsolutePath() } ) ); //$NON-NLS-1$
					}
				}
				catch ( IOException e ) {
					ServerEngine.log( e, Level.SEVERE );
				}
			} catch (IOException ioex) {
				ServerEngine.log( ioex, Level.SEVERE );

				try {
					logZip.close();
					if ( ! zippedFile.delete() )
						ServerEngine.log( MyMessageFormat.format( Messages.getString( "OldLogsZipper.DeleteFailed" ), new String[] { zippedFile.getAbsolutePath() } ) ); //$NON-NLS-1$
				} catch (IOException zex) {
					ServerEngine.log( zex, Level.SEVERE );
				}
			}

		} catch (FileNotFoundException e) {
			ServerEngine.log( e, Level.SEVERE );
		}
	}

	private static final int serverPrefixLength = "server.".length();
	private static final int systemPrefixLength = "SYSTEM.ERR.".length();
	static final private String archiveSuffix = ".logs.zip"; //$NON-NLS-1$
	private String cutoffStamp;
}
