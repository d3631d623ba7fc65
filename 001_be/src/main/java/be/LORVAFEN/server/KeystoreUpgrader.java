/*
 * Upgrade step to version ONE_THREE that converts the keystore by running keytool three times in
 * the catalog directory: once to change the store password and then once for each of two key
 * aliases, all against a keystore file in the engine home directory. Only when all three commands
 * exit with status 0 is that file renamed to the engine's keystore name. Afterwards the catalog
 * file's version is set to ONE_THREE, even when a conversion step failed or keytool was not found,
 * unless starting or waiting for a command threw.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Version;
import be.LORVAFEN.util.NotFoundException;

import java.io.File;
import java.io.IOException;

final class KeystoreUpgrader extends SchemaUpgrade {
	
	/**
	 * Single shared instance; the private constructor leaves getInstance as the only way to obtain
	 * it.
	 */
	private static SchemaUpgrade INSTANCE = new KeystoreUpgrader();
	
	static SchemaUpgrade getInstance() {
		return INSTANCE;
	}
	
	private KeystoreUpgrader() {
	}

	/**
	 * Intentionally empty; the conversion and version update are done in run.
	 */
	@Override
	void upgrade() {
	}

	@Override
	Version getVersion() {
		return Version.ONE_THREE;
	}

	@Override
	public void run() {
		
		System.out.println(Messages.getString("EngineUpgrader.Catalog")); //$NON-NLS-1$
		
		String catalogDirectoryName = SysGen_CP.getCatalogDirectoryName();
		
		try {
			String keyToolCommand = SysGen_CP.findKeyTool(catalogDirectoryName);
			
			System.out.println(Messages.getString("EngineUpgrader01020103.ConvertingKeystore")); //$NON-NLS-1$
			
			String tempKeystoreName = ServerEngine.homeDirectory + File.separatorChar + "sp.keystore"; //$NON-NLS-1$
			
			// The key commands authenticate with the store password set by this first command, so
			// the three must run in this order. Argument arrays make exec pass each value as its
			// own argument, with no shell parsing.
			String[] changeStorePasswordCommand = new String[] {keyToolCommand, "-storepasswd", "-new", "ServerEngine", "-keystore", tempKeystoreName, "-storepass", "LORVAFEN"};	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			String[] changeKeyPasswordCommand = new String[] {keyToolCommand, "-keypasswd", "-alias", "SERVERENGINEMD5WITHRSA", "-keypass", "LORVAFEN", "-new", "ServerEngine", "-keystore", tempKeystoreName, "-storepass", "ServerEngine"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
			String[] changeCertPasswordCommand = new String[] {keyToolCommand, "-keypasswd", "-alias", "REGISTERX509CERTIFICATEMD5WITHRSA", "-keypass", "LORVAFEN", "-new", "ServerEngine", "-keystore", tempKeystoreName, "-storepass", "ServerEngine"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
			
			try {
				File catalogDirectory = new File(catalogDirectoryName);
				
				// waitFor blocks until each keytool process ends, so the commands never overlap.
				// All three run before any status is checked, so a failed first command does not
				// stop the other two.
				int storePasswordStatus = Runtime.getRuntime().exec(changeStorePasswordCommand, null, catalogDirectory).waitFor();
				
				int keyPasswordStatus = Runtime.getRuntime().exec(changeKeyPasswordCommand, null, catalogDirectory).waitFor();
				
				int certPasswordStatus = Runtime.getRuntime().exec(changeCertPasswordCommand, null, catalogDirectory).waitFor();
				
				if (storePasswordStatus != 0) {
					System.out.println(Messages.getString("EngineUpgrader01020103.StorePasswordConversionFailed")); //$NON-NLS-1$
				}
				
				if (keyPasswordStatus != 0 || certPasswordStatus != 0) {
					System.out.println(Messages.getString("EngineUpgrader01020103.KeyPasswordConversionFailed")); //$NON-NLS-1$
				}
				
				// After any non-zero status the rename is skipped and the converted file keeps its
				// temporary name.
				if (storePasswordStatus == 0 && keyPasswordStatus == 0 && certPasswordStatus == 0) {
					String engineKeystore = ServerEngine.homeDirectory + File.separatorChar + ServerEngine.class.getName() + ".keystore"; //$NON-NLS-1$
					
					if (!new File(tempKeystoreName).renameTo(new File(engineKeystore))) {
						System.out.println(Messages.getString("EngineUpgrader01020103.KeystoreRenameFailed")); //$NON-NLS-1$
					}
				}
			} catch (IOException caughtException) {
				// Launch or wait failures are printed and rethrown unchecked, which also skips the
				// version update below.
				caughtException.printStackTrace(System.err);
				
				throw new RuntimeException(caughtException);
			} catch (InterruptedException caughtException) {
				caughtException.printStackTrace(System.err);
				
				throw new RuntimeException(caughtException);
			}
		} catch (NotFoundException caughtException) {
			// A missing keytool only prints a message; run still goes on to set the catalog
			// version.
			System.out.println(Messages.getString("EngineUpgrader01020103.KeyToolNotFound")); //$NON-NLS-1$
		}			
		
		KeyedDatabaseFile.open(ServerEngine.getInstance().getCatalogFile()).setVersion(Version.ONE_THREE);
		
		System.out.println(Messages.getString("EngineUpgrader.Ended")); //$NON-NLS-1$
	}
}
