package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMessageFormat;

import java.io.File;

/**
 * Rollback action for a disk file created during a transaction. The rollback consists of
 * removing the file.
 */
final class InsertedDiskFileRollback implements Rollbackable {
	private File file;
	
	// Wraps a File object with this rollback instance
	InsertedDiskFileRollback(File wrappee) {
		this.file = wrappee;
	}
	/**
	 * Removing the original file.
	 */
	@Override
	public void rollback() {
		// A failed delete is only logged. No exception is thrown, so the remaining rollback
		// continues.
		if (! file.delete()) ServerEngine.log(MyMessageFormat.format(Messages.getString("InsertedDiskFile.RollbackDeleteFailed"),new String[] {file.getAbsolutePath()}));
	}
}
