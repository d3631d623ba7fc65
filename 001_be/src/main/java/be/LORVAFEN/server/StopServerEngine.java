/*
 * Sends a signed SHUTDOWN command to a running engine over a monitor connection. The target comes
 * from exactly two command-line parameters, HOST and MONITORPORT. When no parameters are given, it
 * comes from the license properties, read after the engine settings are loaded. Every failure is
 * logged at INFO, not thrown.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.MonitorConnection;
import be.LORVAFEN.util.CommandLineParameters;
import be.LORVAFEN.util.MyMessageFormat;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Command line shutdown of SIRA_PRISE server engine.
 */
public final class StopServerEngine {
	private StopServerEngine() {
		super();
	}
	public static void main(String[] args) {
		InetAddress host = null;
		int monitorPort = 0;
		try {
			ServerEngine e = ServerEngine.getInstance();
			CommandLineParameters p = CommandLineParameters.getCommandLineParameters(args, null, null);
			if (p.size() > 0) {
				// Any other key set fails here, e.g. HOST alone or HOST with an extra key. A
				// non-numeric port also fails, and the outer handler logs that no attempt was
				// made.
				if (!p.keySet().equals(new HashSet(Arrays.asList(new String[]{"HOST", "MONITORPORT"})))) {
					throw new IllegalArgumentException(p.keySet().toString());
				}
				host = InetAddress.getByName(p.getProperty("HOST"));
				monitorPort = Integer.parseInt(p.getProperty("MONITORPORT"));
			} else { // use defaults
				ServerEngine.engineSettings = EngineSettings.load(e.getSettingsSource());
				ServerEngine.licenseProperties = LicenseProperties.getInstance();
				host = ServerEngine.licenseProperties.getHost();
				monitorPort = ServerEngine.licenseProperties.getMonitorPort();
			}
			try {
				MonitorConnection c = new MonitorConnection(host, monitorPort, new HashSet(Arrays.asList(new String[]{"MD5WITHRSA"})), "SERVERENGINE", EngineKeys.getSigningKey());
				c.execCommand("SHUTDOWN", "SERVERENGINE", EngineKeys.getSigningKey(), true);
			} catch (Throwable t) {
				// Failures once the target is known land here, and the log names the host and port
				// that were tried.
				Logger.getLogger(StopServerEngine.class.getPackage().getName()).log(Level.INFO, MyMessageFormat.format(Messages.getString("StopServerEngine.Failed"), new Object[]{host, Integer.toString(monitorPort)}), t);
			}
		} catch (Throwable t) {
			Logger.getLogger(StopServerEngine.class.getPackage().getName()).log(Level.INFO, MyMessageFormat.format(Messages.getString("StopServerEngine.NoAttemptMade"), new String[0]), t);
		}
	}
}
