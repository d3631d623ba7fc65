package be.LORVAFEN.server;

import be.LORVAFEN.client.LorvaFenServer;
import be.LORVAFEN.util.MyCipherInputStream;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyProperties;
import be.LORVAFEN.util.MyProperties$SKIPAUTOLOAD;
import be.LORVAFEN.util.MyResource;
import be.LORVAFEN.util.NotFoundException;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.util.logging.Level;

class LicenseProperties extends MyProperties {

	/**
	 * Built when the class is first used; the constructor reads the server public key and
	 * installation, so those must be ready by then, and an exception thrown there fails class
	 * initialization.
	 */
	private static final LicenseProperties instance = new LicenseProperties();

	private static final long serialVersionUID = 1168340919473821703L;

	/**
	 * <p>Returns the singleton instance of this class.</p>
	 */
	static LicenseProperties getInstance() {
		return instance;
	}

	/** <p>The server for this instance is running on. This property is drawn from the license file.</p> */
	private LorvaFenServer server;

	/** <p>The IP address the host name of this instance resolves to. This property is derived from the host name property.</p>*/
	private InetAddress serverAddress;
	
	/** <p>The server for this instance's backup. This property is drawn from the license file.</p> */
	private LorvaFenServer backupServer;

	/** <p>The IP address the backup host name of this instance resolves to. This property is derived from the backup host name property.</p>*/
	private InetAddress backupAddress;
	
	/** <p>The maximum number of allowed connections. This property is drawn from the license file.</p> */
	private int connections;
	
	/** <p>The expiration moment. This property is drawn from the license file.</p> */
	private long expiresAt;
	
	/** <p>The version of the license file format.</p> */
	private int licenseVersion = 1;

	/**
	 * <p>The key used in the properties file to store the installation id property.</p>
	 */
	final static String INSTALLATION_ID_KEY = "INSTALLATIONID";

	/**
	 * <p>Loads the properties from the encrypted license resource named after this class.
	 * If that resource is not found or the certificate cannot be read, default values are used.</p>
	 */
	private LicenseProperties() {
		super(new MyProperties$SKIPAUTOLOAD());

		// Starts empty so the key checks below see only what the license resource supplied.
		clear();
		boolean useDefaults = true;
		try {
			RSAPublicKey licensePublicKey = ServerEngine.getPublicKey();

			String resourceName = MyProperties.getPropertiesBaseName(LicenseProperties.class);
			try {				
				// A missing license resource raises NotFoundException, which leaves useDefaults
				// true.
				InputStream delegateStream = MyResource.getResourceInputStream(LicenseProperties.class, resourceName);
				// Raw bytes pass the installation cipher first and the license key layer second;
				// the wrapping order fixes that sequence.
				InputStream dinputStream = new MyCipherInputStream(delegateStream, ServerEngine.installation.getCipherKey(), ServerEngine.installation.getCipherSalt());
				InputStream inputStream = new MyCipherInputStream(dinputStream, licensePublicKey.getPublicExponent(), licensePublicKey.getModulus());

				try {
					load(inputStream);
				} finally {
					inputStream.close();
				}
				//if we reach this far without an exception or a NotFoundException, the license file was found and loaded
				useDefaults = false;
			} catch (NotFoundException x) {
				//do nothing
			} catch (IOException e) {
				// A license resource that exists but cannot be read aborts construction instead of
				// falling back to defaults.
				ServerEngine.log(MyMessageFormat.format("IO Exception loading properties for {0}", new String[] {resourceName}));
				ServerEngine.log(e, Level.SEVERE);
				throw new DbmsRuntimeException(393, new String[] {e.getMessage()}, e);
			}
		} catch (CertificateException e) {
			// Certificate problems, unlike a failed read of the license itself, only log and fall
			// back to defaults.
			ServerEngine.log(MyMessageFormat.format(Messages.getString("LicenseProperties.CertificateException"), new String[] {}));
			ServerEngine.log(e, Level.SEVERE);
			useDefaults = true;
		} catch (NotFoundException e) {
			ServerEngine.log(MyMessageFormat.format(Messages.getString("LicenseProperties.CertificateNotFound"), new String[] {}));
			ServerEngine.log(e, Level.SEVERE);
			useDefaults = true;
		} catch (IOException e) {
			ServerEngine.log(MyMessageFormat.format(Messages.getString("LicenseProperties.CertificateIOException"), new String[] {}));
			ServerEngine.log(e, Level.SEVERE);
			useDefaults = true;
		}

		if(useDefaults) {
			//use the default settings
			useDefaults();			
		} else {
			//use the values read from the license file
			if(containsKey("HOST") && containsKey("PORT") && containsKey("MONITORPORT") && containsKey("CONNECTIONS") && containsKey("EXPIRESAT")) {
				// All five keys must be present; values that do not parse as numbers throw
				// NumberFormatException.
				String serv = getProperty("HOST");
				server = new LorvaFenServer(serv, Integer.parseInt(getProperty("PORT")), Integer.parseInt(getProperty("MONITORPORT")));
				// The host must resolve now; failure throws error 394 before the installation id
				// is even checked.
				resolveServerAddress();
				connections = Integer.parseInt(getProperty("CONNECTIONS"));
				expiresAt = Long.parseLong(getProperty("EXPIRESAT"));

				// The license applies only to the installation whose id it holds; a mismatch
				// throws 547, as a missing key does.
				if(getProperty(INSTALLATION_ID_KEY).equals(ServerEngine.installation.getInstallationId())) {				
					// A backup is optional, but a backup host without both backup ports is
					// rejected.
					if(containsKey("BACKUPHOST")) {
						if(containsKey("BACKUPPORT") && containsKey("BACKUPMONITORPORT")) {
							String bserv = getProperty("BACKUPHOST");
							backupServer = new LorvaFenServer(bserv, Integer.parseInt(getProperty("BACKUPPORT")), Integer.parseInt(getProperty("BACKUPMONITORPORT")));
							
							try {
								backupAddress = backupServer.getInetAddress();
							} catch (UnknownHostException e) {
								throw new DbmsRuntimeException(394, new String[] {bserv}, e);
							}
						} else {
							throw new DbmsRuntimeException(547, new String[] {toString()});
						}				
					}	
				} else {
					throw new DbmsRuntimeException(547, new String[] {toString()});
				}
			} else {
				throw new DbmsRuntimeException(547, new String[] {toString()});
			}
		}
	}
	
	private void useDefaults() {
		//use default values
		server = new LorvaFenServer("localhost", Integer.parseInt("50000"), Integer.parseInt("50002"));
		resolveServerAddress();
		connections = 1;
		expiresAt = Long.MAX_VALUE;
	}
	
	private void resolveServerAddress() {
		try {
			serverAddress = server.getInetAddress();
		} catch (UnknownHostException e) {
			throw new DbmsRuntimeException(394, new String[] {server.getServer()}, e);
		}
	}
		
	final LorvaFenServer getBackupServer() {
		// Null when the license names no backup host; backupAddress is then null too.
		return backupServer;
	}

	InetAddress getBackupAddress() {
		return backupAddress;
	}
	
	int getBackupMonitorPort() {
		// -1 means no backup server is configured.
		return backupServer==null?-1:backupServer.getMonitorport();
	}
	
	int getBackupPort() {
		return backupServer==null?-1:backupServer.getPort();
	}

	int getConnections() {
		return connections;
	}

	long getExpiresAt() {
		return expiresAt;
	}
	
	int getMonitorPort() {
		return server.getMonitorport();
	}
	
	int getPort() {
		return server.getPort();
	}

	final LorvaFenServer getServer() {
		return server;
	}

	InetAddress getServerAddress() {
		return serverAddress;
	}
	
	int getLicenseVersion() {
		// Always 1; the constructor never changes it.
		return licenseVersion;
	}
}
