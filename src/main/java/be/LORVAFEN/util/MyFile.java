package be.LORVAFEN.util;

import java.io.File;

public final class MyFile {

	/**
	 * The path of aFile relative to the directory aRoot, with '/' separators as zip entry names
	 * need: file /a/b/c.txt under root /a gives "b/c.txt". A file outside aRoot gives its bare
	 * name.
	 */
	public static String getPathFromRootForSubPath (final File aFile, final File aRoot) {
		// normalize is purely syntactic: ".." is removed, but symbolic links are not resolved.
		final String lRoot = aRoot.getAbsoluteFile().toPath().normalize().toString();
		final String lPath = aFile.getAbsoluteFile().toPath().normalize().toString();
		// The separator check stops root /a/b from matching /a/bc. A file equal to the root also
		// gives its bare name.
		if (lPath.length() > lRoot.length() && lPath.startsWith (lRoot) && lPath.charAt (lRoot.length()) == File.separatorChar)
			return lPath.substring (lRoot.length() + 1).replace (File.separatorChar, '/');
		return aFile.getName();
	}

	private MyFile() {}
}
