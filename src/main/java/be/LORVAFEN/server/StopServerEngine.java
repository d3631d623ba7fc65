/*
 * Command line tool that asks a running engine to shut down over its monitor port. It needs
 * exactly the parameters HOST and MONITORPORT, connects using the server key store signer and
 * offers MD5WITHRSA, then sends SHUTDOWN as the SERVERENGINE user. Failures are only logged, at
 * info level.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.DBMonitorConnection;
import be.LORVAFEN.util.MyCommandLineParameters;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.Signer;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends a SHUTDOWN command to a database server engine.
 * 
 */
public final class StopServerEngine {
	
	private StopServerEngine() {}
 	
	public static void main(String[] args) {
		InetAddress host = null;
		int port = 0;
		try {
			ServerEngine.getInstance();
			MyCommandLineParameters p =
				MyCommandLineParameters.getCommandLineParameters(args, null, null);
			// A missing or extra parameter name fails before any connection is tried, and the
			// message lists the names that were given.
			if (!p.keySet().equals(new HashSet<Object>(Arrays.asList("HOST", "MONITORPORT")))) {
				throw new IllegalArgumentException(p.keySet().toString());
			}
			host = InetAddress.getByName(p.getProperty("HOST"));
			port = Integer.parseInt(p.getProperty("MONITORPORT"));
			// This inner catch logs a failed connection or command together with the host and
			// port; argument and setup errors reach the outer catch, which reports that no attempt
			// was made.
			try {
				Signer signer = ServerKeyStoreSigner.getInstance();
				new DBMonitorConnection
					(
						host,
						port,
						new HashSet
							(
								Arrays.asList
									(
										new Object[] {"MD5WITHRSA"}
									)
							),
						"SERVERENGINE",
						signer
					).execCommand("SHUTDOWN", "SERVERENGINE", signer, true);
			} catch (Throwable t) {
				Logger.getLogger(StopServerEngine.class.getPackage().getName()).log
					(
						Level.INFO,
						MyMessageFormat.format
							(
								Messages.getString("StopServerEngine.Failed"),
								new Object[] {host, Integer.toString(port)}
							),
						t
					);
			}
		} catch (Throwable t) {
			Logger.getLogger(StopServerEngine.class.getPackage().getName()).log
				(
					Level.INFO,
					MyMessageFormat.format
						(
							Messages.getString("StopServerEngine.NoAttemptMade"),
							new String[] {}
						),
					t
				);
		}
	}
}
