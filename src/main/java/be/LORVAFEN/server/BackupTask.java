/*
 * Timer task that runs a server backup and records when it ran, with static helpers that save and
 * reload that time. shutDown writes two longs to a file in the data directory: the last backup
 * time, then the shutdown time. checkBackupDue reads the first long at startup and backs up at
 * once if more than a day has passed, or if the file does not exist. run and both helpers share
 * the static lastBackupTime.
 */
package be.LORVAFEN.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimerTask;
import java.util.logging.Level;

final class BackupTask extends TimerTask {
	private static long lastBackupTime;
	private static final String BACKUP_FILE_NAME = "BACKUPTASK.RST"; //$NON-NLS-1$

	public synchronized void run() {
		try {
			ServerEngine.getInstance().backup(true);
			lastBackupTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace(System.err);
			ServerEngine.log(e, Level.SEVERE);
		}
	}
	
	static void shutDown() {
		try {
			try (DataOutputStream output = new DataOutputStream(new FileOutputStream(ServerEngine.dataDirectory + File.separatorChar + BACKUP_FILE_NAME))) {
				output.writeLong(lastBackupTime);
				output.writeLong(System.currentTimeMillis()); // time of shutdown
				output.flush();
			}
		} catch (IOException e) {
			ServerEngine.log(e, Level.SEVERE);
		}
	}
	
	static void checkBackupDue(long clockDifference) {
		try (DataInputStream input = new DataInputStream(new FileInputStream(ServerEngine.dataDirectory + File.separatorChar + BACKUP_FILE_NAME))) {
			lastBackupTime = input.readLong();
			// clockDifference is added to the current time. For example, a last backup at 0 and an
			// adjusted now of 86,400,001 ms exceeds 86,400,000 ms, one full day, so a backup runs.
			if (System.currentTimeMillis() + clockDifference - lastBackupTime > (86400 * 1000)) { //time between now and last backup is more than a day
				ServerEngine.log(Messages.getString("ServerEngine.BackupAtStartup")); //$NON-NLS-1$
				ServerEngine.getInstance().backup(true);
				lastBackupTime = System.currentTimeMillis();
			}
		} catch (FileNotFoundException e) { // first boot just after a sysgen
			ServerEngine.log(Messages.getString("ServerEngine.BackupAfterSysgen")); //$NON-NLS-1$
			ServerEngine.getInstance().backup(true);
			lastBackupTime = System.currentTimeMillis();
		} catch (IOException e) {
			ServerEngine.log(e, Level.SEVERE);
			// try to go on!
			ServerEngine.log(Messages.getString("BackupTask.RecoveryEntryLost")); //$NON-NLS-1$
		}
	}
}
