/*
 * Gathers the fields of a license request from command-line parameters, prompting on standard
 * input for each one that is missing. It validates and normalizes the values into the same
 * parameter map and hands that map to ServerEngine.writeLicenseRequestFile. Fields are taken in a
 * fixed order: host, port, monitor port, connections and years, then the optional backup host and
 * ports. Any failure, including a bad number or an unresolvable host, ends main by rethrowing the
 * original throwable.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.CommandLineParameters;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;

/**
 * Command-line tool that collects the parameters of a license request, asking on standard input for those not given as arguments, and prints the
 * name of the file the request was written to.
 */
public final class RequestLicense {

	static final String INSTALLATION_ID_KEY = "INSTALLATIONID";

	public static final String BACKUP_HOST_KEY = "BACKUPHOST";

	public static final String BACKUP_MONITOR_PORT_KEY = "BACKUPMONITORPORT";

	public static final String BACKUP_PORT_KEY = "BACKUPPORT";

	public static final String CONNECTIONS_KEY = "CONNECTIONS";

	public static final String EXPIRES_AT_KEY = "EXPIRESAT";

	public static final String YEARS_KEY = "YEARS";

	public static void main(String args[]) {
		try {
			CommandLineParameters commandLine = CommandLineParameters.getCommandLineParameters(args, null, null);
			BufferedReader stdin = new BufferedReader(new InputStreamReader(new BufferedInputStream(System.in)));
			final String host;
			// Each field follows the same pattern: a value given on the command line wins;
			// otherwise the prompt is printed and one line is read.
			if (!commandLine.containsKey("HOST")) {
				System.out.println(Messages.getString("ServerEngine.Enterhost"));
				host = stdin.readLine();
			} else
				host = commandLine.getProperty("HOST");
			InetAddress address = InetAddress.getByName(host);
			// The host is stored back as its numeric address, so a host name given here reaches
			// the request file as the resolved IP text.
			commandLine.put("HOST", address.getHostAddress());
			final String portString;
			if (!commandLine.containsKey("PORT")) {
				System.out.println(Messages.getString("ServerEngine.EnterPort"));
				portString = stdin.readLine();
			} else
				portString = commandLine.getProperty("PORT");
			// At end of input readLine returns null, and parseInt then throws
			// NumberFormatException.
			int port = Integer.parseInt(portString);
			if (port < 1 || port > 65535)
				throw new Exception(Messages.getString("ServerEngine.InvalidPort"));
			// Numbers are stored back in canonical form; for example, an entered "08080" parses to
			// 8080 and is stored as "8080". Ports, connections and years all accept the range 1 to
			// 65535.
			commandLine.put("PORT", Integer.toString(port));
			final String monitorPortString;
			if (!commandLine.containsKey("MONITORPORT")) {
				System.out.println(Messages.getString("ServerEngine.EnterMonitorPort"));
				monitorPortString = stdin.readLine();
			} else
				monitorPortString = commandLine.getProperty("MONITORPORT");
			int monitorPort = Integer.parseInt(monitorPortString);
			if (monitorPort < 1 || monitorPort > 65535)
				throw new Exception(Messages.getString("ServerEngine.InvalidPort"));
			// The monitor port must differ from the service port; if both are 8080, the PortsEqual
			// message is thrown.
			if (monitorPort == port)
				throw new Exception(Messages.getString("ServerEngine.PortsEqual"));
			commandLine.put("MONITORPORT", Integer.toString(monitorPort));
			final String connectionsString;
			if (!commandLine.containsKey("CONNECTIONS")) {
				System.out.println(Messages.getString("ServerEngine.EnterConnections"));
				connectionsString = stdin.readLine();
			} else
				connectionsString = commandLine.getProperty("CONNECTIONS");
			int connections = Integer.parseInt(connectionsString);
			if (connections < 1 || connections > 65535)
				throw new Exception(Messages.getString("ServerEngine.InvalidConnections"));
			commandLine.put("CONNECTIONS", Integer.toString(connections));
			final String yearsString;
			if (!commandLine.containsKey("YEARS")) {
				System.out.println(Messages.getString("ServerEngine.EnterYears"));
				yearsString = stdin.readLine();
			} else
				yearsString = commandLine.getProperty("YEARS");
			int years = Integer.parseInt(yearsString);
			if (years < 1 || years > 65535)
				throw new Exception(Messages.getString("ServerEngine.InvalidDuration"));
			commandLine.put("YEARS", Integer.toString(years));
			final String isBackup;
			// The backup question is asked only when neither BACKUPHOST nor BACKUPPORT was given;
			// either one on the command line means a backup is wanted. Only an answer of Y, in
			// either case, enables it.
			if (!commandLine.containsKey("BACKUPHOST") && !commandLine.containsKey("BACKUPPORT")) {
				System.out.println(Messages.getString("ServerEngine.backup1"));
				System.out.println(Messages.getString("ServerEngine.backup2"));
				System.out.println(Messages.getString("ServerEngine.backup3"));
				isBackup = stdin.readLine();
			} else
				isBackup = "Y";
			if (isBackup.equalsIgnoreCase("Y")) {
				final String backupHost;
				if (!commandLine.containsKey("BACKUPHOST")) {
					System.out.println(Messages.getString("ServerEngine.EnterBackupHost"));
					backupHost = stdin.readLine();
				} else
					backupHost = commandLine.getProperty("BACKUPHOST");
				final InetAddress backupAddress = InetAddress.getByName(backupHost);
				// InetAddress.equals compares IP addresses, so the backup host is rejected when it
				// resolves to the main host's address, even under a different name.
				if (address.equals(backupAddress))
					throw new DbmsRuntimeException(403L, new Object[]{address, backupAddress});
				commandLine.put("BACKUPHOST", backupAddress.getHostAddress());
				final String backupPortS;
				if (!commandLine.containsKey("BACKUPPORT")) {
					System.out.println(Messages.getString("ServerEngine.EnterBackupPort"));
					backupPortS = stdin.readLine();
				} else
					backupPortS = commandLine.getProperty("BACKUPPORT");
				int backupPort = Integer.parseInt(backupPortS);
				if (backupPort < 1 || backupPort > 65535)
					throw new Exception(Messages.getString("ServerEngine.InvalidPort"));
				commandLine.put("BACKUPPORT", Integer.toString(backupPort));
				final String backupMonitorPortS;
				if (!commandLine.containsKey("BACKUPMONITORPORT")) {
					System.out.println(Messages.getString("ServerEngine.EnterBackupMonitorPort"));
					backupMonitorPortS = stdin.readLine();
				} else
					backupMonitorPortS = commandLine.getProperty("BACKUPMONITORPORT");
				int backupMonitorPort = Integer.parseInt(backupMonitorPortS);
				if (backupMonitorPort < 1 || backupMonitorPort > 65535)
					throw new Exception(Messages.getString("ServerEngine.InvalidPort"));
				// The backup monitor port is checked only against the backup port, not against the
				// main host's ports.
				if (backupMonitorPort == backupPort)
					throw new Exception(Messages.getString("ServerEngine.PortsEqual"));
				commandLine.put("BACKUPMONITORPORT", Integer.toString(backupMonitorPort));
			}
			System.out.println(Messages.getString("ServerEngine.FileName") + ServerEngine.writeLicenseRequestFile(commandLine));
		} catch (Throwable e) {
			// Catching Throwable and rethrowing it through sneakyThrow lets checked exceptions
			// such as IOException leave main unchanged, even though main declares none.
			throw sneakyThrow(e);
		}
	}

	// rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
