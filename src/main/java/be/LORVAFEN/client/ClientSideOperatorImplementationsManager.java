package be.LORVAFEN.client;

import be.LORVAFEN.messages.CommunicationProtocolException;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0105;
import be.LORVAFEN.typeimplementations.OperatorImplementationsManager;
import be.LORVAFEN.typeimplementations.Tuple;
import be.LORVAFEN.util.MyByteBufferInputStream;
import be.LORVAFEN.util.NotFoundException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.List;

import lombok.SneakyThrows;

/**
 * @explanation ...
 *   | This class derives from OperatorImplementationsManager and remotely retrieves OperatorImplementations.
 */
public final class ClientSideOperatorImplementationsManager extends
		OperatorImplementationsManager {

	/**
	 * @invar ...
	 *   | instance != null
	 */
	private static final ClientSideOperatorImplementationsManager instance = 
		new ClientSideOperatorImplementationsManager();

	/**
	 * HOST, PORT and MONITORPORT come from the type implementations manager's properties, so both
	 * client-side managers reach the same server. A non-numeric port makes parseInt throw while
	 * the static instance is built, and the class then fails to initialize.
	 */
	private static LorvaFenServer createServer() {
		ClientSideTypeImplementationsManagerProperties properties = ClientSideTypeImplementationsManagerProperties.getInstance();
		return new LorvaFenServer(properties.getProperty("HOST","localhost"),
								   Integer.parseInt(properties.getProperty("PORT",DBConnectionProperties.PORTDEFAULT)),
								   Integer.parseInt(properties.getProperty("MONITORPORT",DBConnectionProperties.MONITORPORTDEFAULT)));
	}

	/**
	 * @post ...
	 *   | result == instance
	 */
	public static ClientSideOperatorImplementationsManager getClientSideInstance() {
		return instance;
	}

	private final LorvaFenServer server;

	private ClientSideOperatorImplementationsManager() {
		super();
		// The server is resolved once, when the singleton is built; later changes to the
		// properties are not seen.
		this.server = ClientSideOperatorImplementationsManager.createServer();
	}

	/**
	 * Load an OperatorImplementation of the given signature remotely from the server.
	 *
	 * @throws NotFoundException
	 *         Contacting the server fails or the implementation's class is not available.
	 */
	@SneakyThrows
	private OperatorImplementation_V0105 fetchRemoteImplementation(NameIdentifier operatorName, List parameterTypeNames) {
		// Every remote fetch opens a new monitor connection. Every listed failure leaves as a
		// NotFoundException carrying the operator name, thrown undeclared through @SneakyThrows.
		try {
			DBMonitorConnection connection = new DBMonitorConnection(this.server.getInetAddress(),this.server.getMonitorport());
			// Only the first tuple of the reply is used. An empty reply makes next() throw
			// NoSuchElementException, which is not turned into NotFoundException.
			Tuple tuple = connection.execCommand(
				new ServerOperatorImplementationCommand(operatorName,parameterTypeNames),
				"CLIENTSIDEOPERATORIMPLEMENTATIONSMANAGER",
				ClientSideOperatorImplementationsManagerSigner.getInstance(),true).iterator().next();
			// The reply is read with the attribute names of ServerTypeImplementationCommand.
			ByteBuffer implementation = tuple.valueBuffer(ServerTypeImplementationCommand.ATTRIBUTENAME_IMP_I).getByteBuffer();
			try (ObjectInputStream impis = new ObjectInputStream(new MyByteBufferInputStream(implementation))) {
				try {
					// The cast assumes the server serialized an OperatorImplementation_V0105;
					// another class gives a ClassCastException, which is not caught here.
					return (OperatorImplementation_V0105) impis.readObject();
				} catch (ClassNotFoundException cnfe) {
					// skip the class image's length descriptor; the image itself is not loaded
					ByteBuffer classfileImage = tuple.valueBuffer(ServerTypeImplementationCommand.ATTRIBUTENAME_CLASSIMG_I).getByteBuffer();
					classfileImage.position(4);
					// The cause is chained, so the missing class name stays visible.
					throw new NotFoundException(operatorName.getString(), cnfe);
				}
			}
		} catch (UnknownHostException uhe) {
			// UnknownHostException is an IOException, so this clause must stay before the
			// IOException clause or the compiler rejects that one.
			throw new NotFoundException(operatorName.getString(), uhe);
		} catch (CommunicationProtocolException cpe) {
			throw new NotFoundException(operatorName.getString(), cpe);
		} catch (IOException ioe) {
			throw new NotFoundException(operatorName.getString(), ioe);
		} catch (DBException dbe) {
			throw new NotFoundException(operatorName.getString(), dbe);
		}
	} // end fetchRemoteImplementation
	
	/**
	 * Looks for the implementation locally first and fetches it from the server otherwise.
	 *
	 * @throws NotFoundException
	 *         | There is no local OperatorImplementation of the given
	 *         | operatorname for the given parametertypes
	 *         | and the fetching of a remote implementation over the
	 *         | network failed.
	 */
	@Override
	protected OperatorImplementation_V0105 findImplementation(NameIdentifier operatorName, List parameterTypeNames) {
		// Lookup order: the class named after operator and parameter types, then the fallback,
		// then the server. The network is used only when both local lookups miss.
		try {
			return this.getImplementationByClassName(this.getFullImplementingClassName(operatorName, parameterTypeNames));
		} catch (NotFoundException e) {
			try {
				return this.findFallbackImplementation(operatorName, parameterTypeNames);
			} catch (NotFoundException nfe) {
				return this.fetchRemoteImplementation(operatorName, parameterTypeNames);
			}
		}
	}

	/**
	 * Hands out the same singleton, typed as the base manager.
	 */
	public static OperatorImplementationsManager getInstance() {
		return ClientSideOperatorImplementationsManager.getClientSideInstance();
	}

}
