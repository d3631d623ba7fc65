package be.LORVAFEN.server;

import java.io.File;

/**
 * Rollback action to delete a file.
 */
final class FileRollbackAction implements Rollbackable {
	private File file;

	FileRollbackAction(File file) {
		this.file = file;
	}

	@Override
	public void rollback() {
		// The result of delete() is ignored, so a missing or undeletable file goes unreported.
		file.delete();
	}
}
