/*
 * Catalog upgrade step held as an eagerly created singleton. install does nothing. run prints
 * progress messages, opens the catalog file, and stamps it with Version.ONE_ONE.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.Version;

/**
 * Upgrade from Version 1.0 to 1.1.
 */
class UpgradeToVersion11 extends SystemCatalogInstaller {
    private static SystemCatalogInstaller instance = new UpgradeToVersion11();

    static SystemCatalogInstaller getInstance() {
        return instance;
    }

    private UpgradeToVersion11() {
        //nothing
    }

    @Override
    void install() {
        // Nothing
    }

    @Override
    Version getVersion() {
        return Version.ONE_ONE;
    }

    @Override
    public void run() {
        System.out.println(Messages.getString("EngineUpgrader.Catalog"));
        System.out.println(Messages.getString("EngineUpgrader1011.compressionQueue"));
        System.out.println(Messages.getString("EngineUpgrader1011.lostSpaceQueue"));
        // The catalog is opened by its fixed name; the only change made to it is the version set
        // on the next line.
        ServerDbmsFile databaseCatalogDb = ServerDbmsFile.open(ServerEngine.CATALOG_FILE_NAME);
        databaseCatalogDb.setVersion( Version.ONE_ONE );
        System.out.println(Messages.getString("EngineUpgrader.Ended"));
    }
}
