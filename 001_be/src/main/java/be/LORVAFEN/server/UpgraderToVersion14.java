/*
 * A singleton SchemaUpgrade that reports Version.ONE_FOUR. Its upgrade step does nothing, and run
 * always throws UnsupportedOperationException with a localized message.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Version;

/**
 * Upgrader to version 1.4.
 * Running it is not supported.
 */

final class UpgraderToVersion14 extends SchemaUpgrade {
    private static SchemaUpgrade INSTANCE = new UpgraderToVersion14();

    static SchemaUpgrade getInstance() {
		return INSTANCE;
	}

    private UpgraderToVersion14() {
	}

    @Override
    void upgrade() {
	}

    @Override
    Version getVersion() {
		return Version.ONE_FOUR;
	}

    @Override
    public void run() {
       throw new UnsupportedOperationException(Messages.getString("EngineUpgrader01030104.Unsupported")); 
    }
}
