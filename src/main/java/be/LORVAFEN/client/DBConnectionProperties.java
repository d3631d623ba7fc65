/*
 * Holds one shared property set for client connection settings, together with the key names and
 * their default values. It also offers two static helpers that turn a comma-separated list of
 * algorithm names into the set of names this runtime can actually load. The private constructor
 * means the instance is built only once, when the class is initialised. getInstance hands back
 * that same object on every call.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.util.MyProperties;

import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class DBConnectionProperties
extends MyProperties
{
	private static final long serialVersionUID = -3847788384670732516L;

	public static final String CRYPTOALGORITHMS = "CRYPTOALGORITHMS";
	
	public static final String DEFAULTAUTOCOMMITFORTRANSACTIONS = "DEFAULTAUTOCOMMITFORTRANSACTIONS";
	
	public static final String DEFAULTCONNECTIONIDLETIME = "DEFAULTCONNECTIONIDLETIME";

	public static final String DEFAULTENCRYPTIONALGORITHMNAMES = "DEFAULTENCRYPTIONALGORITHMNAMES";
	
	public static final String DEFAULTENCRYPTIONALGORITHMNAMESDEFAULT = "SPE";

	public static final String DEFAULTSIGNATUREALGORITHMNAMES = "DEFAULTSIGNATUREALGORITHMNAMES";
	
	public static final String DEFAULTSIGNATUREALGORITHMNAMESDEFAULT = "SPS, MD5WITHRSA, MD2WITHRSA, SHA1WITHRSA, SHA1WITHDSA";
	
	public static final String HOST = "HOST";

	public static final String HOSTDEFAULT = "127.0.0.1";

	public static final String MONITORPORT = "MONITORPORT";

	public static final String MONITORPORTDEFAULT = "50002";

	public static final String PORT = "PORT";

	public static final String PORTDEFAULT = "50000";

	public static final String SIGNINGALGORITHMS = "SIGNINGALGORITHMS";
	
	public static final String TRANSACTIONSREADONLY = "TRANSACTIONSREADONLY";
	
	public static final String USER = "USER";

	public static final String USERDEFAULT = "";

	public static final String DDLCAPTURE = "DDLCAPTURE";


	/**
	 * Splits the list on commas and trims and upper-cases each name. "SPE" is kept only if a class
	 * of that name loads from the be.LORVAFEN.security package; any other name is kept only if
	 * Cipher.getInstance accepts it. Names that cannot be loaded are dropped silently, repeats
	 * collapse into one entry, and an empty string gives an empty set. For example, "aes, aes"
	 * yields at most the single entry "AES".
	 */
	public static Set getCryptoAlgorithmNameSet(final String cryptoAlgorithms)
	{
		Set cryptoAlgorithmNameSet = new HashSet();
	
		if (cryptoAlgorithms.length() > 0)
		{
			final String[] cipherAlgorithmNames = cryptoAlgorithms.split(",");
			for (int i = 0; i < cipherAlgorithmNames.length; i++)
			{
				String cipherAlgorithmName = cipherAlgorithmNames[i].trim().toUpperCase();
				
				if (cipherAlgorithmName.equalsIgnoreCase("SPE"))
					try
					{
						// The class name is built from the upper-cased token, so " spe " in the
						// input is looked up as be.LORVAFEN.security.SPE.
						DBConnectionProperties.class.getClassLoader().loadClass("be.LORVAFEN.security." + cipherAlgorithmName);
						cryptoAlgorithmNameSet.add(cipherAlgorithmName);
					}
					catch (ClassNotFoundException e)
					{
					}
				else
					try
					{
						Cipher.getInstance(cipherAlgorithmName);
						cryptoAlgorithmNameSet.add(cipherAlgorithmName);
					}
					catch (NoSuchAlgorithmException e)
					{
					}
					catch (NoSuchPaddingException e)
					{
					}
			}
		}
	
		return cryptoAlgorithmNameSet;
	}


	public static Properties getInstance()
	{
		return instance;
	}


	/**
	 * Uses the same parsing as getCryptoAlgorithmNameSet, but a name is kept only when
	 * Signature.getInstance finds a provider for it. A name that cannot be found is skipped
	 * without any error, and an empty input returns an empty set.
	 */
	public static Set getSigningAlgorithmNameSet(final String signingAlgorithms)
	{
		Set signingAlgorithmNameSet = new HashSet();
		
		if (signingAlgorithms.length() > 0)
			
		{
			final String[] signingAlgorithmNames = signingAlgorithms.split(",");
			for (int i = 0; i < signingAlgorithmNames.length; i++)
			{
				String signingAlgorithmName = signingAlgorithmNames[i].trim().toUpperCase();
				try
				{
					Signature.getInstance(signingAlgorithmName);
					signingAlgorithmNameSet.add(signingAlgorithmName);
				}
				catch (NoSuchAlgorithmException e)
				{
				}
			}
		}
		
		return signingAlgorithmNameSet;
	}


	private DBConnectionProperties()
	{
		super(true);
	}


	/**
	 * Built once during class initialisation, and getInstance returns this object rather than a
	 * copy.
	 */
	private static final Properties instance = new DBConnectionProperties();
}
