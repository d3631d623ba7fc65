/*
 * Singleton upgrade step for version ONE_TWO whose upgrade method does nothing. Its run method
 * prints a start message, stamps the database file at the engine's location with ONE_TWO, and
 * prints an end message.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Version;

class VersionOneTwoUpgrader extends SchemaUpgrade {
    private static SchemaUpgrade instance = new VersionOneTwoUpgrader();

    static SchemaUpgrade getInstance() {
        return instance;
    }

    private VersionOneTwoUpgrader() {
    }

    @Override // be.LORVAFEN.server.SchemaUpgrade
    void upgrade() {
    }

    @Override // be.LORVAFEN.server.SchemaUpgrade
    Version getVersion() {
        return Version.ONE_TWO;
    }

    @Override // be.LORVAFEN.server.SchemaUpgrade
    public void run() {
        System.out.println(Messages.getString("EngineUpgrader.Catalog"));
        KeyedDatabaseFile.open(ServerEngine.getInstance().getDatabaseLocation()).setVersion(Version.ONE_TWO);
        System.out.println(Messages.getString("EngineUpgrader.Ended"));
    }
}
