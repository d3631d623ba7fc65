/*
 * Opens named resources as streams. A class-relative lookup tries the class path and then falls
 * back to a file under the working directory or the home directory; a file-only lookup is also
 * available. Both throw NotFoundException when nothing opens. ensureSuffix builds base names from
 * a class or package name with a given suffix.
 */
package be.LORVAFEN.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public abstract class MyResource {

	/**
	 * Makes the name end in a dot plus the lowercased suffix. With suffix "properties", "a.b.Foo"
	 * gives "a.b.Foo.properties" and "a.b.Fooproperties" gives "a.b.Foo.properties", while
	 * "a.b.Foo.properties" comes back unchanged.
	 */
	private static String ensureSuffix(String aSuffix, String aName) {
		String lSuffix = aSuffix.toLowerCase();
		String lDottedSuffix = new StringBuilder().append ('.').append (lSuffix).toString();
		if (aName.toLowerCase().endsWith (lSuffix)) {
			if (aName.length() > aSuffix.length() && aName.charAt (aName.length()-lDottedSuffix.length()) != '.')
				return new StringBuilder().append (aName.substring (0, aName.length()-aSuffix.length())).append (lDottedSuffix).toString();
			else
				return aName;
		} else
			return new StringBuilder().append (aName).append (lDottedSuffix).toString();
	}

	public static String getPackageResourceBaseName (Class aClass, String aSuffix) {
		return ensureSuffix (aSuffix, aClass.getPackage().getName());
	}

	public static String getResourceBaseName (Class aClass, String aSuffix) {
		return ensureSuffix (aSuffix, aClass.getName());
	}

	public static InputStream getResourceInputStream (Class aClass, String aPathName) throws NotFoundException {
		try {
			InputStream ret;
			// An absolute name gets only the class path lookup, never the file fallback.
			if (aPathName.charAt (0) == '/')
				ret = aClass.getResourceAsStream (aPathName);
			else {
				String lPackageName = aClass.getPackage().getName();
				// A name starting with the package, as "a.b.conf.txt" in package "a.b", is tried
				// as "/a/b/conf.txt" and then as "/a.b.conf.txt".
				if (aPathName.startsWith (lPackageName)) {
					ret = aClass.getResourceAsStream (new StringBuilder().append ('/').append (lPackageName.replace ('.', '/')).append ('/').append (aPathName.substring (lPackageName.length()+1)).toString());
					if (ret == null)
						ret = aClass.getResourceAsStream (new StringBuilder().append ('/').append (aPathName).toString());
				} else
					ret = aClass.getResourceAsStream (aPathName);
				// The class path gave nothing, so the name is tried as a file.
				if (ret == null)
					ret = getResourceInputStream (aPathName);
			}
			if (ret == null)
				throw new NotFoundException (aPathName);
			return ret;
		} catch (Throwable e) {
			// Every failure, NotFoundException included, leaves unwrapped.
			throw sneakyThrow (e);
		}
	}

	public static InputStream getResourceInputStream (String aPathName) throws NotFoundException {
		InputStream ret;
		// Tries user.dir, then user.home; a SecurityException counts as not found.
		if (aPathName.charAt (0) != '/') {
			File lFile = new File (new StringBuilder().append (System.getProperty ("user.dir")).append (File.separatorChar).append (aPathName).toString());
			try {
				ret = new BufferedInputStream (new FileInputStream (lFile));
			} catch (FileNotFoundException | SecurityException e) {
				try {
					lFile = new File (new StringBuilder().append (System.getProperty ("user.home")).append (File.separatorChar).append (aPathName).toString());
					ret = new BufferedInputStream (new FileInputStream (lFile));
				} catch (FileNotFoundException | SecurityException e1) {
					throw new NotFoundException (aPathName);
				}
			}
		} else
			throw new NotFoundException (aPathName);
		return ret;
	}

	private MyResource() {
		// intentionally empty
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow (Throwable aThrowable) throws T {
		// The cast is erased, so the throwable is rethrown as is; the return type only lets
		// callers write throw.
		throw (T) aThrowable;
	}

}
