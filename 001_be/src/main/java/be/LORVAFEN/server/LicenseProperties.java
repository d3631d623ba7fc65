/*
 * Holds the server's address, ports, connection count and expiry, loaded once into a single shared
 * instance when the class initializes. The constructor reads a resource through two nested cipher
 * streams, the inner keyed by the installation key and the outer by the public key from
 * ServerEngine. It then checks the required keys and the installation id and parses the values
 * into fields. A missing resource or an unreadable public key falls back to fixed defaults. A
 * malformed or mismatched file throws ServerRuntimeException, which escapes the static initializer
 * and fails class loading.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyCipherInputStream;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyProperties;
import be.LORVAFEN.util.MyResource;
import be.LORVAFEN.util.NotFoundException;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.util.logging.Level;
import java.util.logging.Logger;

class LicenseProperties extends MyProperties {

	private static final long serialVersionUID = 1168340919473821703L;
	/**
	 * Built eagerly, so any exception from the constructor surfaces as ExceptionInInitializerError
	 * on first use of the class.
	 */
	private static final LicenseProperties instance = new LicenseProperties();

	private InetAddress host;
	private int port;
	private int monitorPort;
	private int connections;
	private long expiresAt;

	private InetAddress backupHost;
	private int backupPort;
	private int backupMonitorPort;

	static LicenseProperties getInstance() {
		return instance;
	}

	private LicenseProperties() {
		super(new MyProperties.SKIPAUTOLOAD());
		// Empties any entries before the decrypted load below, so only that load fills the table.
		clear();
		try {
			final RSAPublicKey lorvafenPublicKey = ServerEngine.getPublicKey();
			final String resourceBaseName = this.getPropertiesBaseName(LicenseProperties.class);
			boolean useDefaults;
			try {
				// Data passes from the resource through the installation-key layer, then through
				// the public-key layer, before load parses it.
				final InputStream stream = new MyCipherInputStream(
						new MyCipherInputStream(
							MyResource.getResourceInputStream(LicenseProperties.class, resourceBaseName),
							ServerEngine.installation.getInstallationKey().getExponent(),
							ServerEngine.installation.getInstallationKey().getModulus()
						),
						lorvafenPublicKey.getPublicExponent(),
						lorvafenPublicKey.getModulus()
				);
				try {
					this.load(stream);
					useDefaults = false;
				} catch (IOException e) {
					Logger.getLogger(LicenseProperties.class.getName()).log(Level.SEVERE, MyMessageFormat.format("IO Exception loading properties for {0}", new String[] {resourceBaseName}), e);
					throw new ServerRuntimeException(393L, new String[] {e.getMessage()}, e);
				} finally {
					try {
						stream.close();
					} catch (IOException e) {
						// A close failure is only logged and does not change the outcome.
						Logger.getLogger(LicenseProperties.class.getName()).log(Level.SEVERE, MyMessageFormat.format("IO Exception closing properties stream for {0}", new String[] {resourceBaseName}), e);
					}
				}
			} catch (NotFoundException e) {
				useDefaults = true;
				// no license file: fall back to the defaults
			}
			
			if (useDefaults) {
				useDefaults();
			} else {
				// If any of these five keys is absent, the whole file is rejected with error 547,
				// which carries the properties text.
				if (!this.containsKey("HOST") || !this.containsKey("PORT") || !this.containsKey("MONITORPORT") || !this.containsKey("CONNECTIONS") || !this.containsKey("EXPIRESAT")) {
					throw new ServerRuntimeException(547L, new String[] {this.toString()});
				}
				final String hostName = this.getProperty("HOST");
				try {
					this.host = InetAddress.getByName(hostName);
				} catch (UnknownHostException e) {
					throw new ServerRuntimeException(394L, new String[] {hostName}, e);
				}
				// A parse failure throws NumberFormatException out of the constructor; no range
				// checks apply to ports or counts.
				this.port = Integer.parseInt(this.getProperty("PORT"));
				this.monitorPort = Integer.parseInt(this.getProperty("MONITORPORT"));
				this.connections = Integer.parseInt(this.getProperty("CONNECTIONS"));
				this.expiresAt = Long.parseLong(this.getProperty("EXPIRESAT"));
				// The file must name this installation, else error 547.
				if (!this.getProperty("INSTALLATIONID").equals(ServerEngine.installation.getInstallationId())) {
					throw new ServerRuntimeException(547L, new String[] {this.toString()});
				}
				// A backup host makes both backup ports mandatory; without one, the ports are set
				// to -1 and backupHost keeps its null default.
				if (this.containsKey("BACKUPHOST")) {
					final String backupHostName = this.getProperty("BACKUPHOST");
					try {
						this.backupHost = InetAddress.getByName(backupHostName);
					} catch (UnknownHostException e) {
						throw new ServerRuntimeException(394L, new String[] {backupHostName}, e);
					}
					if (!this.containsKey("BACKUPPORT") || !this.containsKey("BACKUPMONITORPORT")) {
						throw new ServerRuntimeException(547L, new String[] {this.toString()});
					}
					this.backupPort = Integer.parseInt(this.getProperty("BACKUPPORT"));
					this.backupMonitorPort = Integer.parseInt(this.getProperty("BACKUPMONITORPORT"));
				} else {
					this.backupPort = -1;
					this.backupMonitorPort = -1;
				}
			}
		} catch (CertificateException e) {
			// Certificate problems are logged and the defaults are used, unlike errors in the file
			// itself, which throw.
			Logger.getLogger(LicenseProperties.class.getName()).log(Level.SEVERE, MyMessageFormat.format("Certificate Exception reading LORVAFEN certificate", new String[0]), e);
			useDefaults();
		} catch (NotFoundException e) {
			Logger.getLogger(LicenseProperties.class.getName()).log(Level.SEVERE, MyMessageFormat.format("LORVAFEN certificate not found", new String[0]), e);
			useDefaults();
		} catch (IOException e) {
			Logger.getLogger(LicenseProperties.class.getName()).log(Level.SEVERE, MyMessageFormat.format("I/O Exception reading LORVAFEN certificate", new String[0]), e);
			useDefaults();
		}
	}
	
	/**
	 * Defaults are the loopback address, port 50000, monitor port 50002, one connection, no
	 * backup, and expiresAt set to the largest long.
	 */
	private void useDefaults() {
		try {
			this.host = InetAddress.getByName("127.0.0.1");
		} catch (UnknownHostException e) {
			throw new ServerRuntimeException(394L, new String[] {"127.0.0.1"}, e);
		}
		this.port = Integer.parseInt("50000");
		this.monitorPort = Integer.parseInt("50002");
		this.connections = 1;
		this.expiresAt = Long.MAX_VALUE;
		this.backupHost = null;
		this.backupPort = -1;
		this.backupMonitorPort = -1;
	}

	/**
	 * Null when no backup host is configured.
	 */
	InetAddress getBackupHost() {
		return backupHost;
	}

	/**
	 * -1 when no backup host is configured.
	 */
	int getBackupMonitorPort() {
		return backupMonitorPort;
	}

	int getBackupPort() {
		return backupPort;
	}

	int getConnections() {
		return connections;
	}

	/**
	 * Long.MAX_VALUE under the defaults; otherwise the EXPIRESAT value as parsed.
	 */
	long getExpiresAt() {
		return expiresAt;
	}

	InetAddress getHost() {
		return host;
	}

	int getMonitorPort() {
		return monitorPort;
	}

	int getPort() {
		return port;
	}
	
	/**
	 * Constant 1 regardless of the file's contents.
	 */
	int getLicenseVersion() {
		return 1;
	}

}
