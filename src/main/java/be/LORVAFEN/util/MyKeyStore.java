/*
 * Loads KeyStore objects from resources located through MyResource. The overloads funnel into
 * three loaders: by Class, by resource name, and by a Class's package. Each fills in "JKS" as the
 * default type and a password taken from the class's simple name or the resource name. Every
 * loader creates the KeyStore, opens the resource stream, loads it with the password and closes
 * the stream.
 */
package be.LORVAFEN.util;

import be.LORVAFEN.util.MyResource;
import be.LORVAFEN.util.NotFoundException;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public abstract class MyKeyStore {
	/**
	 * Passed to MyResource to build the base names for class and package lookups.
	 */
	public static final String RESOURCETYPE = "keystore";

	public static final String SUFFIX = ".keystore";


	protected static String resourceBaseName(Class cls) {
		return MyResource.getResourceBaseName(cls, RESOURCETYPE); 
	}

	protected static String packageResourceBaseName(Class cls) {
		return MyResource.getPackageResourceBaseName(cls, RESOURCETYPE); 
	}


	/**
	 * For a class whose simple name is Foo this loads a JKS keystore with password "Foo".
	 */
	public static KeyStore getKeyStore(Class cls) throws NotFoundException, IOException,
	KeyStoreException, NoSuchAlgorithmException, CertificateException {
		return getKeyStore(cls, "JKS");
	}


	public static KeyStore getKeyStore(Class cls, char[] password) throws NotFoundException,
	IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		return getKeyStore(cls, "JKS", password);
	}


	public static KeyStore getKeyStore(Class cls, String type) throws NotFoundException,
	IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		// The password defaults to the class's simple name
		return getKeyStore(cls, type, cls.getSimpleName().toCharArray()); 
	}


	public static KeyStore getKeyStore(Class cls, String type, char[] password)
	throws NotFoundException, IOException, KeyStoreException, NoSuchAlgorithmException,
	CertificateException {

		// Creating the instance first means an unsupported type fails with KeyStoreException
		// before any stream is opened.
		KeyStore result = KeyStore.getInstance(type);

		InputStream is = getKeyStoreInputStream(cls);
		// The finally block closes the stream whether load succeeds or throws, for example on a
		// wrong password.
		try {
			result.load(is, password);
		} finally {
			is.close();
		}

		return result;
	}

	/**
	 * The string both locates the resource and, when no password is given, serves as the password.
	 */
	public static KeyStore getKeyStore(String resourceName) throws NotFoundException, IOException,
	KeyStoreException, NoSuchAlgorithmException, CertificateException {
		return getKeyStore(resourceName, "JKS");
	}


	public static KeyStore getKeyStore(String resourceName, char[] password) throws NotFoundException,
	IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		return getKeyStore(resourceName, "JKS", password);
	}


	public static KeyStore getKeyStore(String resourceName, String type) throws NotFoundException,
	IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		// The password defaults to the resource name
		return getKeyStore(resourceName, type, resourceName.toCharArray()); 
	}


	/**
	 * Same steps as the Class-based loader, but the resource is found by name alone.
	 */
	public static KeyStore getKeyStore(String resourceName, String type, char[] password)
	throws NotFoundException, IOException, KeyStoreException, NoSuchAlgorithmException,
	CertificateException {

		KeyStore result = KeyStore.getInstance(type);

		InputStream is = getKeyStoreInputStream(resourceName);
		try {
			result.load(is, password);
		} finally {
			is.close();
		}

		return result;
	}


	/**
	 * Returns an open stream that the caller must close, as the loaders do in their finally
	 * blocks.
	 */
	public static InputStream getKeyStoreInputStream(Class cls)
	throws NotFoundException {
		return MyResource.getResourceInputStream(cls, resourceBaseName(cls));
	}

	public static InputStream getKeyStoreInputStream(String resourceName)
	throws NotFoundException {
		return MyResource.getResourceInputStream(resourceName);
	}

	/**
	 * Like getKeyStore(Class), but the resource is found through MyResource's package-level base
	 * name.
	 */
	public static KeyStore getPackageKeyStore(Class cls) throws NotFoundException,
	IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		return getPackageKeyStore(cls, "JKS");
	}


	public static KeyStore getPackageKeyStore(Class cls, char[] password)
	throws NotFoundException, IOException, KeyStoreException, NoSuchAlgorithmException,
	CertificateException {
		return getPackageKeyStore(cls, "JKS", password);
	}


	public static KeyStore getPackageKeyStore(Class cls, String type)
	throws NotFoundException, IOException, KeyStoreException, NoSuchAlgorithmException,
	CertificateException {
		// The password defaults to the class's simple name
		return getPackageKeyStore(cls, type, cls.getSimpleName().toCharArray());
	}


	public static KeyStore getPackageKeyStore(Class cls, String type, char[] password)
	throws NotFoundException, IOException, KeyStoreException, NoSuchAlgorithmException,
	CertificateException {

		KeyStore result = KeyStore.getInstance(type);

		InputStream is = getPackageKeyStoreInputStream(cls);
		try {
			result.load(is, password);
		} finally {
			is.close();
		}

		return result;
	}


	public static InputStream getPackageKeyStoreInputStream(Class cls)
	throws NotFoundException {
		return MyResource.getResourceInputStream(cls, packageResourceBaseName(cls));
	}
	
	
	/**
	 * Together with abstract, the private constructor prevents instances; every member is static.
	 */
	private MyKeyStore() {
	}
}
