package be.LORVAFEN.server;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Upgrade SIRA_PRISE server engine system tables (and/or other intricacies regarding DBMS system files).
 */
public final class UpgradeServerEngine {
	public UpgradeServerEngine() {
		super();
	}

	public static void main(String[] args) {
		try {
			ServerEngine.getInstance().upgrade();
		} catch (Throwable t) {
			// Failures are only logged and main returns normally, so a failed upgrade shows up
			// only in the log.
			Logger.getLogger(UpgradeServerEngine.class.getPackage().getName()).log(Level.INFO, Messages.getString("UpgradeServerEngine.Failed"), t);
		}
	}
}
