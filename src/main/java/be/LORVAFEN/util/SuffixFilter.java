package be.LORVAFEN.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * SuffixFilter: implements FilenameFilter, accepts the files whose names end
 * with the suffix passed when the filter is initialized.
 */
public class SuffixFilter implements FilenameFilter {
	/**
	 * What we want the suffix to look like.
	 */
	private String suffix;

	/**
	 * Construct the class based on an expected extension.
	 * 
	 * @param ext
	 *            The suffix to filter by.
	 */
	public SuffixFilter(final String ext) {
		suffix = ext;
	}

	/**
	 * Decide whether or not we want to accept a file based on the following
	 * conditions: 1. The filename is not shorter than the suffix 2. The suffix
	 * matches the end of the filename (case-insensitive unless the file
	 * separator is '/')
	 * 
	 * @param dir
	 *            The directory of the file
	 * @param name
	 *            The filename to evaluate
	 * 
	 * @return true/false, whether or not a filename matched
	 */
	@Override
	public boolean accept(final File dir, final String name) {
		final int nameLength = name.length();
		final int suffixLength = suffix.length();

		// A name shorter than the suffix cannot end with it and would make substring throw; an
		// empty suffix accepts every name.
		if (nameLength < suffixLength) {
			return false;
		} else {
			String part;
			// With a '/' separator matching is exact; elsewhere "A.TXT" matches the suffix ".txt".
			if (File.separatorChar == '/') {
				part = name.substring(nameLength - suffixLength, nameLength);
				if (part.equals(suffix)) {
					return true;
				}
			} else {
				part = name.substring(nameLength - suffixLength, nameLength);
				if (part.equalsIgnoreCase(suffix)) {
					return true;
				}
			}
		}

		return false;
	}

}
