package be.LORVAFEN.server;

import be.LORVAFEN.util.Version;

/**
 * Capable of upgrading the database catalog to&nbsp;1.3.
 * 
 */
final class DatabaseCatalogUpgrader extends SystemCatalogInstaller{

	/**
	 * The singleton instance of this class.
	 */
	private static SystemCatalogInstaller INSTANCE = new DatabaseCatalogUpgrader();

	/**
	 * Retrieves the singleton instance of this class.
	 */
	static SystemCatalogInstaller getInstance() {
		return INSTANCE;
	}

	/**
	 * Constructor.
	 */
	private DatabaseCatalogUpgrader() {
		super();
	}

	/**
	 * Nothing is installed by this upgrader; all of its work happens in run.
	 */
	@Override
	void install() {
		//Do nothing
	}

	/**
	 * Returns the <code>Version</code> object for which this
	 * <code>SystemCatalogInstaller</code> is compatible.
	 * @return		never null - immutable
	 */
	@Override
	Version getVersion() {
		return Version.ONE_THREE;
	}

	@Override
	public void run() {
		
		System.out.println(Messages.getString("EngineUpgrader.Catalog")); //$NON-NLS-1$
		
		// The catalog file is opened by this fixed name, and the only change made to it is the new
		// version stamp.
		ServerDbmsFile databaseCatalog = ServerDbmsFile.open(ServerEngine.CATALOG_FILE_NAME);
		
		databaseCatalog.setVersion(Version.ONE_THREE);
		
		System.out.println(Messages.getString("EngineUpgrader.Ended")); //$NON-NLS-1$
	}
}
