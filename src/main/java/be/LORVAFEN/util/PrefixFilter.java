/*
 * Accepts a file name starting with any of the given prefixes, matching case exactly where the
 * separator is '/' and ignoring case elsewhere.
 */
package be.LORVAFEN.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.LinkedList;

public class PrefixFilter implements FilenameFilter {

	private LinkedList prefixes;
	
	
	public PrefixFilter (String aPrefix) {		
		prefixes = new LinkedList (Arrays.asList (new String[] { aPrefix }));
	}
	
	public PrefixFilter (String ... aPrefix) {
		prefixes = new LinkedList (Arrays.asList (aPrefix));		
	}
	
	@Override
	public boolean accept (File dir, String name) {
		boolean ret = false;
		int nameSize = name.length();
		for (String prefix: (LinkedList<String>)prefixes)  {   
			int prefixSize = prefix.length();
			// The length test keeps substring from running past a short name; the loop keeps going
			// after a match.
			ret |= nameSize >= prefixSize && (File.separatorChar == '/' ?
					name.substring(0, prefixSize).equals (prefix) :
					name.substring(0, prefixSize).equalsIgnoreCase (prefix));
		}
		return ret;
	}
	
}
