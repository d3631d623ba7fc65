/*
 * Loads java.security.KeyStore instances from resources in three families: by a class through
 * MyResource's class base name, by a package path name, and by a class through MyResource's
 * package base name. In each family the shorter overloads feed one four-argument method. Type
 * defaults to "JKS", and a missing password becomes the class's simple name or the path name
 * itself. That method opens the stream, loads it, closes it and returns the store, rethrowing any
 * failure unchecked through sneakyThrow.
 */
package be.LORVAFEN.util;

import java.io.InputStream;
import java.security.KeyStore;

public abstract class MyKeyStore
{
    public static final String RESOURCETPYE = "keystore";
    public static final String SUFFIX = "." + RESOURCETPYE;    
    
    /**
     * Asks MyResource for the class base name with the resource type "keystore";
     * getKeyStoreInputStream opens the stream with it.
     */
    protected static String getKeyStoreBaseName(Class resourceClass)
    {
        return MyResource.getResourceBaseName(resourceClass, RESOURCETPYE);
    }
    
    protected static String getPackageKeyStoreBaseName(Class resourceClass)
    {
        return MyResource.getPackageResourceBaseName(resourceClass, RESOURCETPYE);   
    }

    public static final String DEFAULTKEYSTORETYPE = "JKS";
    
    public static KeyStore getKeyStore(Class resourceClass)
    {
        return getKeyStore(resourceClass, DEFAULTKEYSTORETYPE);
    }

    public static KeyStore getKeyStore(Class resourceClass, char [] keyStorePassword)
    {
        return getKeyStore(resourceClass, DEFAULTKEYSTORETYPE, keyStorePassword);
    }

    public static KeyStore getKeyStore(Class resourceClass, String keyStoreType)
    {
        // Without a password the class's simple name is used, so for a class named Foo the store
        // must have been saved with the password Foo.
        return getKeyStore(resourceClass, keyStoreType, resourceClass.getSimpleName().toCharArray());
    }

    public static KeyStore getKeyStore(Class resourceClass, String keyStoreType, char [] keyStorePassword)
    {
        try
        {
            // getInstance runs before the stream is opened, so an unknown store type fails without
            // touching the resource.
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            try
            (
                InputStream keyStoreInputStream = getKeyStoreInputStream(resourceClass)
            )
            {
                // try-with-resources closes the stream whether load returns or throws, and either
                // failure reaches the catch below.
                keyStore.load(keyStoreInputStream, keyStorePassword);
            }
            
            return keyStore;
        }    
        catch (Throwable exception)
        {
            throw sneakyThrow(exception);
        }
    }
    
    public static KeyStore getKeyStore(String packageKeyStorePathName)
    {
        return getKeyStore(packageKeyStorePathName, DEFAULTKEYSTORETYPE);
    }

    public static KeyStore getKeyStore(String packageKeyStorePathName, char [] keyStorePassword)
    {
        return getKeyStore(packageKeyStorePathName, DEFAULTKEYSTORETYPE , keyStorePassword);
    }


    public static KeyStore getKeyStore(String packageKeyStorePathName, String keyStoreType)
    {
        // Here the path name doubles as the password: for the path a/b.keystore the password is
        // the characters of a/b.keystore.
        return getKeyStore(packageKeyStorePathName, keyStoreType, packageKeyStorePathName.toCharArray());
    }

    public static KeyStore getKeyStore(String packageKeyStorePathName, String keyStoreType, char [] keyStorePassword)
    {
        try
        {
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            try
            (
                InputStream keyStoreInputStream = getKeyStoreInputStream(packageKeyStorePathName)
            )
            {
                keyStore.load(keyStoreInputStream, keyStorePassword);
            }
            
            return keyStore;
        }    
        catch (Throwable exception)
        {
            throw sneakyThrow(exception);
        }
    }
    
    public static InputStream getKeyStoreInputStream(Class resourceClass)
    {
        return MyResource.getResourceInputStream(resourceClass, getKeyStoreBaseName(resourceClass));
    }

    
    public static InputStream getKeyStoreInputStream(String packageKeyStorePathName) throws NotFoundException
    {
        return MyResource.getResourceInputStream(packageKeyStorePathName);
    }


    
    public static KeyStore getPackageKeyStore(Class resourceClass)
    {
        return getPackageKeyStore(resourceClass, DEFAULTKEYSTORETYPE);
    }

    public static KeyStore getPackageKeyStore(Class resourceClass, char [] keyStorePassword)
    {
        return getPackageKeyStore(resourceClass, DEFAULTKEYSTORETYPE, keyStorePassword);
    }
    

    public static KeyStore getPackageKeyStore(Class resourceClass, String keyStoreType)
    {
        return getPackageKeyStore(resourceClass, keyStoreType, resourceClass.getSimpleName().toCharArray());
    }

    public static KeyStore getPackageKeyStore(Class resourceClass, String keyStoreType, char [] keyStorePassword)
    {
        try
        {
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            try
            (
                InputStream keyStoreInputStream = getPackageKeyStoreInputStream(resourceClass)
            )
            {
                keyStore.load(keyStoreInputStream, keyStorePassword);
            }
            
            return keyStore;
        }    
        catch (Throwable exception)
        {
            throw sneakyThrow(exception);
        }
    }
    
    public static InputStream getPackageKeyStoreInputStream(Class resourceClass)
    {
        return MyResource.getResourceInputStream(resourceClass, getPackageKeyStoreBaseName(resourceClass));
    }       

    private MyKeyStore()
    {
        // utility class, not instantiable
    }

    // rethrows any exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so nothing is checked and the original throwable is thrown
        // unchanged despite the empty throws clause; the RuntimeException return type only lets
        // callers write throw so the compiler sees the branch end.
        throw (T) thrown;
    }
}
