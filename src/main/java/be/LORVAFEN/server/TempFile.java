/*
 * Exception carrying a file and an optional parent link; its message is the file's absolute path.
 * deleteRecursively removes the file and then every ancestor in the chain.
 */
package be.LORVAFEN.server;

import java.io.File;

final class TempFile extends ServerException2 {
	private static final long serialVersionUID = 5336182348429641409L;

	private TempFile parent;
	private File file;

	TempFile(File file) {
		super(file.getAbsolutePath());
		this.file = file;
	}

	TempFile(File file, TempFile parent) {
		super(file.getAbsolutePath());
		this.file = file;
		this.parent = parent;
	}

	/**
	 * Deletes the child before its parent, since File.delete removes a directory only when it is
	 * empty; a null parent ends the chain.
	 */
	void deleteRecursively() {
		file.delete();
		if (parent != null) {
			parent.deleteRecursively();
		}
	}

	TempFile getParent() {
		return parent;
	}

	File getFile() {
		return file;
	}
}
