/*
 * Resolves type implementations for the client: loadTypeImplementation first searches the class
 * path through the inherited findTypeImplementationInCP and, when that throws NotFoundException,
 * fetches a serialized implementation from the database server. Host, ports, the
 * client-authentication flag and the signature algorithm names come from
 * ClientSideTypeImplementationsManagerProperties and are read when the single instance is built.
 * The remote path opens a monitor connection, runs a ServerTypeImplementationCommand, takes the
 * implementation attribute of the first result tuple and deserializes it. Network, protocol, I/O
 * and database failures, and a class that is missing locally, are all rethrown as
 * NotFoundException carrying the type name.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.messages.CommunicationProtocolException;
import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.Tuple;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.util.MyByteBufferInputStream;
import be.LORVAFEN.util.MyString;
import be.LORVAFEN.util.NotFoundException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import lombok.SneakyThrows;

/**
 * This class derives from TypeImplementationsManager and remotely retrieves TypeImplementations.
 * 
 * Type implementations that are not on the class path are fetched from the database
 * server over a monitor connection.
 */
public final class ClientSideTypeImplementationsManager extends TypeImplementationsManager {

	/**
	 * The single instance is built during class initialization, so the properties singleton and
	 * createServer run at that moment; an exception there surfaces as a class initialization
	 * error.
	 */
	private static final TypeImplementationsManager instance = new ClientSideTypeImplementationsManager();

	/**
	 * A missing HOST falls back to localhost and missing ports to the DBConnectionProperties
	 * defaults; a non-numeric port value makes Integer.parseInt throw NumberFormatException.
	 */
	private static LorvaFenServer createServer() {
		ClientSideTypeImplementationsManagerProperties properties = 
			ClientSideTypeImplementationsManagerProperties.getInstance();
		return new LorvaFenServer(properties.getProperty("HOST", "localhost"),
								   Integer.parseInt(properties.getProperty("PORT", DBConnectionProperties.PORTDEFAULT)),
								   Integer.parseInt(properties.getProperty("MONITORPORT", DBConnectionProperties.MONITORPORTDEFAULT)));
	}

	public static TypeImplementationsManager getInstance() {
		return ClientSideTypeImplementationsManager.instance;
	}

	/**
	 * Whether the monitor connection authenticates the client.
	 */
	private boolean authenticateClient = Boolean.valueOf(ClientSideTypeImplementationsManagerProperties.getInstance()
															.getProperty(ClientSideTypeImplementationsManagerProperties.AUTHENTICATECLIENT,
															ClientSideTypeImplementationsManagerProperties.AUTHENTICATECLIENTDEFAULT)).booleanValue();

	/**
	 * @invar ...
	 *   | server != null
	 */
	private final LorvaFenServer server;

	/**
	 * @invar ...
	 *   | (forall String s ; signatureAlgorithmNames.contains(s) ; s instanceof String)
	 */
	private Set signatureAlgorithmNames;
	
	private ClientSideTypeImplementationsManager() {
		this.server = ClientSideTypeImplementationsManager.createServer();
		// The comma-separated property, by default the single name MD5WITHRSA, is split in entry
		// order and kept as a set, so repeated names collapse to one.
		this.signatureAlgorithmNames = 
			new HashSet(MyString
				.getNamesInEntryOrder(ClientSideTypeImplementationsManagerProperties
										.getInstance()
											.getProperty(ClientSideTypeImplementationsManagerProperties.SIGNATUREALGORITHMNAMES,
														 ClientSideTypeImplementationsManagerProperties.SIGNATUREALGORITHMNAMESDEFAULT),','));
	}

	@SneakyThrows
	private DBMonitorConnection createMonitorConnection() {
		// With authentication on, the connection also gets the algorithm names, the manager label
		// and the signer; otherwise only the address and the monitor port are passed.
		return authenticateClient
			? new DBMonitorConnection(this.server.getInetAddress(), 
									  this.server.getMonitorport(),
									  this.signatureAlgorithmNames,
									  "CLIENTSIDETYPEIMPLEMENTATIONSMANAGER",
									  ClientSideTypeImplementationsManagerSigner.getInstance())
			: new DBMonitorConnection(this.server.getInetAddress(),
									  this.server.getMonitorport());
	}

	/**
	 * @throws NotFoundException
	 *         The typeimplementation cannot be retrieved on the server.
	 */
	@SneakyThrows
	private AbstractTypeImplementation_V0105 fetchRemoteImplementation(NameIdentifier typeIdentifier) {
		String typeName = typeIdentifier.getString();
		try {
			DBMonitorConnection connection = createMonitorConnection();
			// Only the first tuple of the result is used; an empty result makes next() throw
			// NoSuchElementException, which the catches below do not convert.
			Tuple tuple = connection
									.execCommand(new ServerTypeImplementationCommand(typeIdentifier),
												 "CLIENTSIDETYPEIMPLEMENTATIONSMANAGER",
												 ClientSideTypeImplementationsManagerSigner.getInstance(),
												 true).iterator().next();
			ByteBuffer implementation = tuple.
											valueBuffer(ServerTypeImplementationCommand.ATTRIBUTENAME_IMP_I)
												.getByteBuffer();
			
			// Try-with-resources closes both streams whether deserialization succeeds or fails; an
			// object of another class makes the cast throw ClassCastException.
			try (MyByteBufferInputStream mbbis = new MyByteBufferInputStream(implementation);
				 ObjectInputStream impis = new ObjectInputStream(mbbis);) {
				
				// Return the deserialized instance:
				return (AbstractTypeImplementation_V0105) impis.readObject();
			} catch (ClassNotFoundException cnfe) {
				// The implementation's class is not available locally:
				throw new NotFoundException(typeName, cnfe);
			}
		} catch (UnknownHostException uhe) {
			// Each failure is wrapped with the type name so callers see NotFoundException, which
			// @SneakyThrows lets through without a throws clause.
			throw new NotFoundException(typeName, uhe);
		} catch (CommunicationProtocolException cpe) {
			throw new NotFoundException(typeName, cpe);
		} catch (IOException ioe) {
			throw new NotFoundException(typeName, ioe);
		} catch (DBException dbe) {
			throw new NotFoundException(typeName, dbe);
		}
	} // end fetchRemoteImplementation

	/**
	 * @throws NotFoundException
	 *         | Neither on the clientside classpath,
	 *         | nor on the remoteside,
	 *         | could a class be found to implement the typeName.
	 */
	@Override
	protected AbstractTypeImplementation_V0105 loadTypeImplementation(NameIdentifier typeNameIdentifier) {
		try {
			// The class path is tried first, so a local implementation wins over the server's copy
			// and no connection is opened.
			return this.findTypeImplementationInCP(typeNameIdentifier, this.getSearchPathNames());
		} catch (NotFoundException nfe) {
			return this.fetchRemoteImplementation(typeNameIdentifier);
		}
	}
}
