/*
 * Catalog upgrade step held as an eagerly created singleton with an empty install. run prints
 * progress messages, opens the catalog file named by ServerEngine.CATALOG_FILE_NAME, and sets its
 * version to Version.ONE_TWO.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.Version;

/**
 * Upgrade of the catalog to Version 1.2.
 */
class UpgradeToVersion12 extends SystemCatalogInstaller {
    private static SystemCatalogInstaller instance = new UpgradeToVersion12();

    static SystemCatalogInstaller getInstance() {
        return instance;
    }

    private UpgradeToVersion12() {
        //nothing
    }

    @Override
    void install() {
        // Nothing
    }

    @Override
    Version getVersion() {
        return Version.ONE_TWO;
    }

    @Override
    public void run() {
        System.out.println(Messages.getString("EngineUpgrader.Catalog"));
        ServerDbmsFile databaseCatalogDb = ServerDbmsFile.open(ServerEngine.CATALOG_FILE_NAME);
        databaseCatalogDb.setVersion( Version.ONE_TWO );
        System.out.println(Messages.getString("EngineUpgrader.Ended"));
    }
}
