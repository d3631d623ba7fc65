package be.fenlanix;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * This class contains static methods that are useful when handling resources
 * in general (i.e. message bundles, icon directories, etc.)
 */
public abstract class MyResource {

	/**
	 * Makes the name end in "." plus the lowercase type. With type "properties", "a.Foo" becomes
	 * "a.Foo.properties", "a.FooProperties" becomes "a.Foo.properties", and "a.Foo.properties" is
	 * returned unchanged.
	 */
	private static String getResourceBaseName(String resourceTypeName, String resourceName) {
		String lowerCaseResourceTypeName = resourceTypeName.toLowerCase();
		String dotSuffix = '.' + lowerCaseResourceTypeName;
		if (resourceName.toLowerCase().endsWith(lowerCaseResourceTypeName))
			if (resourceName.length() <= resourceTypeName.length() ||
					resourceName.charAt(resourceName.length() - dotSuffix.length()) == '.')
				return resourceName;
			else
				return resourceName.substring(0, resourceName.length() - resourceTypeName.length()) + dotSuffix;
		else
			return resourceName + dotSuffix;
	}	
	
	/**
	 * A missing file and a SecurityException are both reported as NotFoundException.
	 */
	private static InputStream tryInUserHomeDirectory(String resourceName) throws NotFoundException {
		try {
			return new BufferedInputStream(
					new FileInputStream(
							new File(System.getProperty("user.home") +
									File.separatorChar + resourceName)));
		} catch (FileNotFoundException e) {
			throw new NotFoundException();
		} catch (SecurityException e) {
			throw new NotFoundException();
		}
	}
	
	public static String getPackageResourceBaseName(Class<? extends Object> clazz, String resourceTypeName) {
		return getResourceBaseName(resourceTypeName, clazz.getPackage().getName());
	}
	
	public static String getResourceBaseName(Class<? extends Object> clazz, String resourceTypeName) {
		return getResourceBaseName(resourceTypeName, clazz.getName());
	}
	
	/**
	 * Method that returns an input stream for a resource.
	 * The resource is first looked up relative to the given class; if it is not found there,
	 * it may be a file name in the current directory or in the home path of the user.
	 * @param resourceName something like <code>${javaName(ApplicationClass.class.getName())}.properties</code>
	 * @return an input stream to read from the resource
	 * @throws NotFoundException if the resource has not been found
	 */
	public static InputStream getResourceInputStream(final Class<?> clazz, final String resourceName) throws NotFoundException {
		final String clazzPackageName = clazz.getPackage().getName();
		String modifiedResourceName;
		// A name that starts with the package becomes an absolute classpath path. For example,
		// "be.fenlanix.Foo.properties" becomes "/be/fenlanix/Foo.properties". Other names are
		// resolved relative to the class's package.
		if (resourceName.startsWith(clazzPackageName)) {
			modifiedResourceName = "/" + clazzPackageName.replace('.', '/')
					+ '/' + resourceName.substring(clazzPackageName.length()+1);
		}
		else
			modifiedResourceName = resourceName;
		InputStream in = clazz.getResourceAsStream(modifiedResourceName);
		// The file fallback uses the unmodified name.
		if (in == null)
			in = getResourceInputStream(resourceName);
		return in;
	}

	/**
	 * Method that returns an input stream for a resource.
	 * The resourceName may be a file name in the home path of the user, or in the current directory.
	 * @param resourceName something like <code>${javaName(ApplicationClass.class.getName())}.properties</code>
	 * @return an input stream to read from the resource
	 * @throws NotFoundException if the file has not been found
	 */
	public static InputStream getResourceInputStream(String resourceName) throws NotFoundException {
		InputStream inputStream = null;
		// Names starting with '/' are never looked up as files. An empty name throws
		// StringIndexOutOfBoundsException here.
		if (resourceName.charAt(0) != '/') {
			// The current directory is tried first, then the user's home directory.
			File resourceFile = new File(System.getProperty("user.dir") +
				File.separatorChar + resourceName);
			try {
				inputStream = new BufferedInputStream(
					new FileInputStream(resourceFile));
			} catch (FileNotFoundException e) {
				inputStream = tryInUserHomeDirectory(resourceName);
			}
			catch (SecurityException e) {
				inputStream = tryInUserHomeDirectory(resourceName);
			}
		}
		// If inputStream still null, then has been found nowhere
		if (inputStream == null)
			throw new NotFoundException();
		return inputStream;
	}
	
	private MyResource() {
		// Important not to allow for this being instantiated!
	}
}
