/*
 * Creates a keystore holding a 2048-bit RSA key pair for a given class by running the JDK keytool,
 * then exports its certificate. Both files go to the user's home directory and are named after the
 * class. An existing keystore is first renamed to the first free backup name. main repeats this
 * for four classes, and any failure is rethrown as an unchecked exception.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.ClientSideOperatorImplementationsManager;
import be.LORVAFEN.client.ClientSideTypeImplementationsManager;
import be.LORVAFEN.client.LorvaFenWebClient;
import be.LORVAFEN.util.JavaHome;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

import java.io.File;
import java.io.IOException;

final class ClientKeyStoreGenerator implements Runnable
{
	private Class clazz;
	
	public ClientKeyStoreGenerator(Class clazz)
	{
		this.clazz = clazz;
	}
	
	public static void main(String[] args)
	{
		new ClientKeyStoreGenerator(ClientSideTypeImplementationsManager.class).run();
		new ClientKeyStoreGenerator(ClientSideOperatorImplementationsManager.class).run();
		new ClientKeyStoreGenerator(ServerEngine.class).run();
		new ClientKeyStoreGenerator(LorvaFenWebClient.class).run();
	}
	
	@Override
	public void run()
	{
		// The keystore file is named after the fully qualified class name, while the certificate
		// is named after the simple name.
		String keyStoreFileName = System.getProperty("user.home") 
			+ File.separatorChar
			+ this.clazz.getName() + ".keystore";
		// The class's simple name serves as store password, key password, alias prefix and
		// certificate subject.
		String keyStorePassword = this.clazz.getSimpleName();

		System.out.println(keyStoreFileName);

		try
		{
			File keystoreFile = new File(keyStoreFileName);
			if (keystoreFile.exists())
			{
				int count = -1;
				File backup_file;
				// Probes .bak, .bak1, .bak2 and so on; with .bak and .bak1 already present, the
				// keystore is renamed to .bak2.
				for 
				(
					backup_file = new File(keyStoreFileName + ".bak" + (++count > 0 ? Integer.toString(count) : ""));
					backup_file.exists(); 
					backup_file =
					new File(keyStoreFileName + ".bak" + (++count > 0 ? Integer.toString(count) : ""))
				);
				if (!keystoreFile.renameTo(backup_file))
				{
					throw new IOException(MyMessageFormat.format("Rename to {0} failed", new String[]{backup_file.getAbsolutePath()}));
				}			
			}	
			String keyToolHome = JavaHome.getJavaHomeToolsDirName();
			String keyToolFileName = JavaHome.getKeytoolFileName(keyToolHome);
			File keyToolDirectory = new File(keyToolHome);
			Process keyToolProcess = Runtime.getRuntime().exec
			(
				new String[]
				{
					keyToolFileName, "-genkey", "-keystore", keyStoreFileName, "-storepass", keyStorePassword, "-alias" 
		        	, this.clazz.getSimpleName() + "MD5WITHRSA", "-keyalg", "RSA", "-keysize", "2048" 
		   			, "-sigalg", "MD5WITHRSA", "-keypass", keyStorePassword, "-dname"
		   			, "cn=" + this.clazz.getSimpleName(), "-validity", "7300"
	       		}, null, keyToolDirectory
			);
			// Waiting here ensures the key entry exists before the export step reads it.
			keyToolProcess.waitFor();
			// Exports the certificate for the same alias to SimpleName.crt in the home directory.
			keyToolProcess = Runtime.getRuntime().exec
			(
				new String[]{
					keyToolFileName, "-export", "-keystore", keyStoreFileName, "-storepass", keyStorePassword, "-alias" 
					, this.clazz.getSimpleName() + "MD5WITHRSA", "-keypass", keyStorePassword, "-file", 
					System.getProperty("user.home") + File.separatorChar 
					+ this.clazz.getSimpleName() + ".crt"
				}, null, keyToolDirectory
			);
			keyToolProcess.waitFor();
		}
		catch (NotFoundException | IOException | InterruptedException ex)
		{
			throw new RuntimeException(ex);
		}

		
	}
	
}
