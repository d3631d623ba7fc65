package be.fenlanix;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Abstracts an inputstream loading base path lookup
 */
public abstract class MyResource {

	private static String ensureExtension( String resExt, String base ) {
		String lowerBase = base.toLowerCase();
		String lowerExt = resExt.toLowerCase();

		String dotRes = '.' + lowerExt;

		// The match ignores case: "Fooproperties" becomes "Foo.properties", "Foo.PROPERTIES" is
		// kept, and "properties" alone is returned unchanged.
		if (lowerBase.endsWith( lowerExt )) {
			if (base.length() > resExt.length() &&
				base.charAt( base.length() - dotRes.length() ) != '.') {
				return base.substring( 0, base.length() - resExt.length() ) + dotRes;
			} else {
				return base;
			}
		} else {
			return base + dotRes;
		}
	}

	private static InputStream getUserHomeResourceStream( String resourceName )
		throws NotFoundException {
		try {
			return new BufferedInputStream(
				new FileInputStream(
					new File(
						System.getProperty( "user.home" ) +
							File.separatorChar +
							resourceName ) ) );
		} catch (FileNotFoundException e) {
			// A missing file and a denied access are both reported as not found.
			throw new NotFoundException();
		} catch (SecurityException e) {
			throw new NotFoundException();
		}
	}

	public static String getPackageResourceBaseName( Class clazz, String resourceType ) {
		return ensureExtension( resourceType, clazz.getPackage().getName() );
	}

	public static String getResourceBaseName( Class clazz, String resourceType ) {
		return ensureExtension( resourceType, clazz.getName() );
	}

	/**
	 * Get resource as Inputstream. Tries the classpath first (a name starting
	 * with the class's package name is turned into an absolute resource path),
	 * then falls back to {@link #getResourceInputStream(String)} with the
	 * name as given.
	 * 
	 * @param clazz
	 * @param resourceName
	 * @return
	 * @throws NotFoundException
	 */
	public static InputStream getResourceInputStream( Class clazz, String resourceName )
		throws NotFoundException {
		InputStream result = null;
		String localPackageName = clazz.getPackage().getName();
		String resourcePath = resourceName;
		// A name like "com.x.Foo.properties" in package com.x becomes "/com/x/Foo.properties". The
		// leading slash makes the lookup absolute on the classpath.
		if (resourceName.startsWith( localPackageName )) {
			resourcePath =
				'/' +
					localPackageName.replace( '.', '/' ) +
					'/' +
					resourceName.substring( localPackageName.length() + 1 );
		}
		result = clazz.getResourceAsStream( resourcePath );
		if (result == null) {
			// The file-system fallback uses the name as given, not the rewritten path.
			result = getResourceInputStream( resourceName );
		}
		return result;
	}

	/**
	 * Get resource as Inputstream from a file relative to the working
	 * directory, or else relative to the user home. Names starting with /
	 * are not found.
	 * 
	 * @param requestedLocation
	 * @return
	 * @throws NotFoundException
	 */
	public static InputStream getResourceInputStream( String requestedLocation )
		throws NotFoundException {
		InputStream result = null;
		// Absolute names are never looked up on disk and end in NotFoundException.
		if (requestedLocation.charAt( 0 ) != '/') {
			// The working directory is tried first. The user home is tried only when this file
			// cannot be opened.
			File drive = new File( System.getProperty( "user.dir" ) + File.separatorChar + requestedLocation );
			try {
				result = new BufferedInputStream( new FileInputStream( drive ) );
			} catch (SecurityException x) {
				// go try to get it in our user home
				result = getUserHomeResourceStream( requestedLocation );
			} catch (FileNotFoundException x) {
				// go try to get it in our user home
				result = getUserHomeResourceStream( requestedLocation );
			}
		}
		if (result == null) {
			throw new NotFoundException();
		} else {
			return result;
		}
	}

	/**
	 * Private constructor as only static stuff is provided.
	 */
	private MyResource() {
		super();
	}

}
