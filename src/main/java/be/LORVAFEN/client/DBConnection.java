package be.LORVAFEN.client;

import be.LORVAFEN.messages.AuthenticationOKMessage;
import be.LORVAFEN.messages.ClientAuthenticationMessageType;
import be.LORVAFEN.messages.ClientHelloMessageType;
import be.LORVAFEN.messages.CommitRollbackMessageType;
import be.LORVAFEN.messages.CommittedMessage;
import be.LORVAFEN.messages.CommunicationProtocolException;
import be.LORVAFEN.messages.DmlExecutedMessage;
import be.LORVAFEN.messages.EndTransactionMessageType;
import be.LORVAFEN.messages.ExecuteAssignmentMessageType;
import be.LORVAFEN.messages.ExecuteDMLMessageType;
import be.LORVAFEN.messages.ExecuteQueryMessageType;
import be.LORVAFEN.messages.ServerHelloMessage;
import be.LORVAFEN.messages.ServerMessage;
import be.LORVAFEN.messages.ServerMessageTypes;
import be.LORVAFEN.messages.StartSubTransactionMessageType;
import be.LORVAFEN.messages.StartTransactionMessageType;
import be.LORVAFEN.messages.TransactionEndedMessage;
import be.LORVAFEN.messages.TransactionStartedMessage;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.util.DDLCapture;
import be.LORVAFEN.util.JCECipher;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.NotFoundException;
import be.LORVAFEN.util.ProprietaryOrJCECipher;
import be.LORVAFEN.util.SPE;
import be.LORVAFEN.util.Signer;
import be.LORVAFEN.util.SnapShotIsolationMode;
import be.LORVAFEN.util.UserPrivateKeyProvider;
import be.LORVAFEN.util.Version;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;

/**
 * A connection to a LORVAFEN server. The constructors open the socket and run the handshake: the
 * client offers its signature and cipher names, idle time, protocol version and client id; the
 * server chooses. If it chooses a signature, the client proves its id by signing the server's
 * challenge (versions before 1.5: its id) and every later request is signed; if it chooses a
 * cipher, every later message is encrypted. A failing handshake throws IOException,
 * CommunicationProtocolException or DBException, undeclared.
 * <p>
 * On a connection one transaction runs at a time, possibly with nested sub-transactions. The
 * arguments the constructors leave out come from {@link DBConnectionProperties}: the signature and
 * cipher names, the idle time, and whether transactions auto-commit by default.
 */
public abstract class DBConnection implements AutoCloseable {

	/**
	 * Rethrows any throwable, checked or not, without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Because of erasure the cast checks nothing, so any throwable leaves unchanged and
		// undeclared. Callers write "throw sneakyThrow(e)" so the compiler sees the path end; the
		// method never returns.
		throw (T) thrown;
	}

	/**
	 * A missing property counts as false, as does any value other than "true" in any case.
	 */
	private static boolean getDefaultBooleanProperty(String key) {
		return Boolean.valueOf(DBConnectionProperties.getInstance().getProperty(key, "false")).booleanValue();
	}

	private static long getDefaultIdleTime() {
		// A missing property means 0. A non-numeric value throws NumberFormatException before any
		// socket is opened.
		return Long.parseLong(DBConnectionProperties.getInstance().getProperty(DBConnectionProperties.DEFAULTCONNECTIONIDLETIME, "0"));
	}

	private static Set getDefaultSignatureAlgorithmNames() {
		Properties properties = DBConnectionProperties.getInstance();
		return DBConnectionProperties.getSigningAlgorithmNameSet(properties.getProperty(DBConnectionProperties.DEFAULTSIGNATUREALGORITHMNAMES,
				DBConnectionProperties.DEFAULTSIGNATUREALGORITHMNAMESDEFAULT));
	}

	private static Set getDefaultCryptoAlgorithmNames() {
		Properties properties = DBConnectionProperties.getInstance();
		return DBConnectionProperties.getCryptoAlgorithmNameSet(properties.getProperty(DBConnectionProperties.DEFAULTENCRYPTIONALGORITHMNAMES,
				DBConnectionProperties.DEFAULTENCRYPTIONALGORITHMNAMESDEFAULT));
	}

	private final LorvaFenServer server;
	private final String clientID;
	private final Signer signer;
	private final boolean defaultTransactionAutoCommit;

	private Socket socket;
	private DataInputStream input;
	private DataOutputStream output;

	/** The signature every request is signed with, or null. */
	private Signature signature;
	/** The cipher every message is encrypted with, or null. */
	private ProprietaryOrJCECipher cipher;
	private Version version;
	/**
	 * The idle time granted by the server, which may differ from the one requested.
	 */
	private long idleTime;
	private long expiryTime;
	private byte[] challenge;
	/**
	 * The signature algorithms the server accepts for certifying users in startTransaction.
	 */
	private Set alternativeSignatureNames;

	/**
	 * The open transactions, outermost first. Each one after the first is nested in the one
	 * before it.
	 */
	private final LinkedList openTransactions = new LinkedList();

	/** Whether a command ran since the current transaction was started, committed or rolled back. */
	private boolean commitNeeded;

	/**
	 * All other constructors end here. The fields are set before connect, which uses them. A
	 * failed handshake closes whatever was opened and rethrows the exception unchanged.
	 */
	DBConnection(LorvaFenServer server, Set signatureAlgorithmNames, String clientID, boolean defaultTransactionAutoCommit, long idleTime,
			Set cryptoAlgorithmNames, Signer signer) {
		this.server = server;
		this.clientID = clientID;
		this.signer = signer;
		this.defaultTransactionAutoCommit = defaultTransactionAutoCommit;
		try {
			connect(signatureAlgorithmNames, idleTime, cryptoAlgorithmNames);
		} catch (IOException | CommunicationProtocolException | DBException e) {
			disconnect();
			throw sneakyThrow(e);
		}
	}

	DBConnection(LorvaFenServer server, Set signatureAlgorithmNames, String clientID, boolean defaultTransactionAutoCommit, long idleTime,
			Signer signer) {
		// The overloads fill each argument they leave out from DBConnectionProperties at
		// construction time, so a property change affects only connections built afterwards.
		this(server, signatureAlgorithmNames, clientID, defaultTransactionAutoCommit, idleTime, getDefaultCryptoAlgorithmNames(), signer);
	}

	DBConnection(LorvaFenServer server, Set signatureAlgorithmNames, String clientID, boolean defaultTransactionAutoCommit,
			Set cryptoAlgorithmNames, Signer signer) {
		this(server, signatureAlgorithmNames, clientID, defaultTransactionAutoCommit, getDefaultIdleTime(), cryptoAlgorithmNames, signer);
	}

	DBConnection(LorvaFenServer server, Set signatureAlgorithmNames, String clientID, boolean defaultTransactionAutoCommit, Signer signer) {
		this(server, signatureAlgorithmNames, clientID, defaultTransactionAutoCommit, getDefaultIdleTime(), getDefaultCryptoAlgorithmNames(), signer);
	}

	DBConnection(LorvaFenServer server, Set signatureAlgorithmNames, String clientID, long idleTime, Set cryptoAlgorithmNames,
			Signer signer) {
		this(server, signatureAlgorithmNames, clientID, getDefaultBooleanProperty(DBConnectionProperties.DEFAULTAUTOCOMMITFORTRANSACTIONS), idleTime,
				cryptoAlgorithmNames, signer);
	}

	DBConnection(LorvaFenServer server, Set signatureAlgorithmNames, String clientID, long idleTime, Signer signer) {
		this(server, signatureAlgorithmNames, clientID, getDefaultBooleanProperty(DBConnectionProperties.DEFAULTAUTOCOMMITFORTRANSACTIONS), idleTime,
				getDefaultCryptoAlgorithmNames(), signer);
	}

	DBConnection(LorvaFenServer server, Set signatureAlgorithmNames, String clientID, Set cryptoAlgorithmNames, Signer signer) {
		this(server, signatureAlgorithmNames, clientID, getDefaultBooleanProperty(DBConnectionProperties.DEFAULTAUTOCOMMITFORTRANSACTIONS),
				getDefaultIdleTime(), cryptoAlgorithmNames, signer);
	}

	DBConnection(LorvaFenServer server, Set signatureAlgorithmNames, String clientID, Signer signer) {
		this(server, signatureAlgorithmNames, clientID, getDefaultBooleanProperty(DBConnectionProperties.DEFAULTAUTOCOMMITFORTRANSACTIONS),
				getDefaultIdleTime(), getDefaultCryptoAlgorithmNames(), signer);
	}

	DBConnection(LorvaFenServer server, String clientID, boolean defaultTransactionAutoCommit, long idleTime, Set cryptoAlgorithmNames,
			Signer signer) {
		this(server, getDefaultSignatureAlgorithmNames(), clientID, defaultTransactionAutoCommit, idleTime, cryptoAlgorithmNames, signer);
	}

	DBConnection(LorvaFenServer server, String clientID, boolean defaultTransactionAutoCommit, long idleTime, Signer signer) {
		this(server, getDefaultSignatureAlgorithmNames(), clientID, defaultTransactionAutoCommit, idleTime, getDefaultCryptoAlgorithmNames(), signer);
	}

	DBConnection(LorvaFenServer server, String clientID, boolean defaultTransactionAutoCommit, Set cryptoAlgorithmNames, Signer signer) {
		this(server, getDefaultSignatureAlgorithmNames(), clientID, defaultTransactionAutoCommit, getDefaultIdleTime(), cryptoAlgorithmNames, signer);
	}

	DBConnection(LorvaFenServer server, String clientID, boolean defaultTransactionAutoCommit, Signer signer) {
		this(server, getDefaultSignatureAlgorithmNames(), clientID, defaultTransactionAutoCommit, getDefaultIdleTime(), getDefaultCryptoAlgorithmNames(),
				signer);
	}

	DBConnection(LorvaFenServer server, String clientID, long idleTime, Set cryptoAlgorithmNames, Signer signer) {
		this(server, getDefaultSignatureAlgorithmNames(), clientID, idleTime, cryptoAlgorithmNames, signer);
	}

	DBConnection(LorvaFenServer server, String clientID, long idleTime, Signer signer) {
		this(server, getDefaultSignatureAlgorithmNames(), clientID, idleTime, signer);
	}

	DBConnection(LorvaFenServer server, String clientID, Set cryptoAlgorithmNames, Signer signer) {
		this(server, getDefaultSignatureAlgorithmNames(), clientID, cryptoAlgorithmNames, signer);
	}

	DBConnection(LorvaFenServer server, String clientID, Signer signer) {
		this(server, getDefaultSignatureAlgorithmNames(), clientID, signer);
	}

	/**
	 * Opens the socket and runs the client side of the handshake.
	 */
	private void connect(Set signatureAlgorithmNames, long requestedIdleTime, Set cryptoAlgorithmNames)
			throws IOException, CommunicationProtocolException, DBException {
		// The data port, not the monitor port.
		socket = new Socket(server.getInetAddress(), server.getPort());
		output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		ServerMessageTypes messageTypes = ServerMessageTypes.getInstance();
		try {
			// The hello is sent and answered in the clear, neither signed nor encrypted.
			((ClientHelloMessageType) messageTypes.getServerMessageType(ClientHelloMessageType.MESSAGETYPEID)).message(signatureAlgorithmNames,
					cryptoAlgorithmNames, requestedIdleTime, messageTypes.getThisPackagesLorvaFenVersion(), clientID).sendMessage(output, null, null,
					null);
			// The reply is read in the clear, since nothing is negotiated yet. A reply other than
			// the server hello ends the handshake.
			ServerMessage reply = ServerMessage.readMessage(input, null, null, null);
			if (!(reply instanceof ServerHelloMessage)) {
				throw new CommunicationProtocolException(reply.getClass().getName(), ServerHelloMessage.class.getName());
			}
			ServerHelloMessage serverHello = (ServerHelloMessage) reply;
			version = serverHello.getVersion();
			idleTime = serverHello.getIdleTime();
			challenge = serverHello.getChallenge();
			alternativeSignatureNames = serverHello.getAlternativeSignatureNames();
			// An empty signature name leaves signature null: no client authentication, and later
			// requests go unsigned.
			if (serverHello.getSignatureName().length() > 0) {
				signature = Signature.getInstance(serverHello.getSignatureName());
			}
			if (serverHello.getCipherName().length() > 0) {
				// "SPE", in any case, selects the proprietary cipher; any other name must be a JCE
				// transformation. An unknown name throws a GeneralSecurityException, reported as a
				// CommunicationProtocolException with the SigningFailed message.
				cipher = serverHello.getCipherName().equalsIgnoreCase("SPE") ? new SPE() : new JCECipher(Cipher.getInstance(serverHello.getCipherName()));
				byte[] cipherInfo = serverHello.getCipherInfo();
				// A cipher info encrypted with this client's public key is decrypted with the
				// matching private key, the one kept for the chosen signature.
				if (serverHello.getCipherInfoCipherName().length() > 0) {
					cipherInfo = signer.decryptSecret(signature, serverHello.getCipherInfoCipherName(), cipherInfo);
				}
				// Set before authenticating, because the authentication message and every later
				// message already use this cipher.
				cipher.setPublishedInfo(cipherInfo);
			}
			if (signature != null) {
				// From version 1.5 the server's challenge is signed; before that, the client id in
				// writeSmallUTF encoding. The version must already have been read from the hello.
				byte[] signedData = version.isAtLeast(Version.ONE_FIVE) ? challenge : getSmallUTFBytes(clientID);
				((ClientAuthenticationMessageType) messageTypes.getServerMessageTypeForLorvaFenVersion(ClientAuthenticationMessageType.MESSAGETYPEID,
						version)).message(clientID, signer.sign(signature, signedData)).sendMessage(output, null, null, cipher);
				// The authentication reply is decrypted with the negotiated cipher; anything but
				// AuthenticationOK fails the handshake.
				reply = ServerMessage.readMessage(input, cipher, null, null);
				if (!(reply instanceof AuthenticationOKMessage)) {
					throw new CommunicationProtocolException(reply.getClass().getName(), AuthenticationOKMessage.class.getName());
				}
			}
			// For example, an idle time of 30000 granted at time T gives an expiry of T + 30000;
			// an idle time of 0 gives the current time.
			expiryTime = System.currentTimeMillis() + idleTime;
		} catch (ErrorMessageException eme) {
			// An error reply from the server during the handshake becomes a DBException.
			throw new DBException(eme);
		} catch (NotFoundException | GeneralSecurityException e) {
			throw new CommunicationProtocolException(Messages.getString("DBConnection.SigningFailed"), e);
		}
	}

	/**
	 * The bytes are the text in writeSmallUTF encoding, not its plain characters.
	 */
	private static byte[] getSmallUTFBytes(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MyDataOutputStream.writeSmallUTF(text, new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	/**
	 * Sends the request, signed and encrypted as negotiated, and reads the reply. An error reply
	 * arrives as ErrorMessageException.
	 */
	private ServerMessage exchange(ServerMessage request) throws IOException, CommunicationProtocolException, ErrorMessageException {
		request.sendMessage(output, signature, signer, cipher);
		// Moved forward once the request is sent, before the reply is awaited.
		expiryTime = System.currentTimeMillis() + idleTime;
		return ServerMessage.readMessage(input, cipher, null, null);
	}

	private static ServerMessage expect(ServerMessage reply, Class expectedClass) throws CommunicationProtocolException {
		if (!expectedClass.isInstance(reply)) {
			throw new CommunicationProtocolException(reply.getClass().getName(), expectedClass.getName());
		}
		return reply;
	}

	/**
	 * For requests inside a transaction: an I/O or protocol failure leaves the connection unusable,
	 * so it is dropped and reported as closed.
	 */
	private ConnectionClosedException connectionLost(Exception cause) {
		// disconnect also forgets the open transactions, so no rollback is attempted afterwards.
		disconnect();
		return new ConnectionClosedException(cause);
	}

	private void checkOpen() throws ConnectionClosedException {
		if (!isOpen()) {
			// A closed connection is reported as a ConnectionClosedException wrapping an
			// IOException with the server's name.
			throw new ConnectionClosedException(new IOException(server.toString()));
		}
	}

	/**
	 * Ends the open transactions with a rollback. Failures are not reported: a connection that
	 * cannot be used any more is dropped.
	 */
	final void abortTransactions() {
		// Ending the outermost transaction also ends every transaction nested in it.
		if (isOpen() && !openTransactions.isEmpty()) {
			try {
				endTransaction(false, ((DBTransaction) openTransactions.getFirst()).getTransactionID());
			} catch (Exception e) {
				// The server ends the transactions even when it reports an error, and a lost
				// connection has been dropped already.
			}
		}
		// Cleared even when the rollback failed or the connection was closed.
		openTransactions.clear();
	}

	/**
	 * Closes the connection, or gives it back; the subclass decides.
	 */
	@Override
	public abstract void close();

	/**
	 * Commits the current transaction if a command ran since it was started, committed or rolled
	 * back.
	 */
	public final void commitIfNeeded() throws ConnectionClosedException {
		if (commitNeeded) {
			commitTransaction();
		}
	}

	/**
	 * Commits the current (innermost) transaction, which stays open. A server error, such as a
	 * violated constraint, is thrown as ErrorMessageException.
	 */
	public final void commitTransaction() throws ConnectionClosedException {
		// An id of -1 names the current transaction, and no nested transactions are dropped
		// locally.
		commitOrRollback(true, -1L);
	}

	/**
	 * The commit or rollback runs inside the transaction, which stays open. A server error passes
	 * through as ErrorMessageException although it is not declared. A missing message type for
	 * this version drops the connection.
	 */
	private void commitOrRollback(boolean commit, long transactionID) throws ConnectionClosedException {
		checkOpen();
		try {
			expect(exchange(((CommitRollbackMessageType) ServerMessageTypes.getInstance().getServerMessageTypeForLorvaFenVersion(
					CommitRollbackMessageType.MESSAGETYPEID, version)).message(commit, transactionID)), CommittedMessage.class);
		} catch (IOException | CommunicationProtocolException | NotFoundException e) {
			throw connectionLost(e);
		} catch (ErrorMessageException e) {
			throw sneakyThrow(e);
		} finally {
			// Cleared even on failure, so a failed commit is not retried by commitIfNeeded.
			commitNeeded = false;
		}
		// Transactions nested in the named one have been ended by the server.
		if (transactionID >= 0L) {
			// Not inclusive: the named transaction itself stays open.
			endNestedTransactions(transactionID, false);
		}
	}

	/**
	 * Drops the transactions nested in the one with the given id, and that one too if inclusive.
	 */
	private void endNestedTransactions(long transactionID, boolean inclusive) {
		// With [A, B, C] open and the id of B, this leaves [A, B]; inclusive, it leaves [A]. An id
		// that is not open changes nothing.
		int position = indexOfOpenTransaction(transactionID);
		if (position >= 0) {
			while (openTransactions.size() > position + (inclusive ? 0 : 1)) {
				openTransactions.removeLast();
			}
		}
	}

	private int indexOfOpenTransaction(long transactionID) {
		int position = 0;
		for (Iterator i = openTransactions.iterator(); i.hasNext(); position++) {
			if (((DBTransaction) i.next()).getTransactionID() == transactionID) {
				return position;
			}
		}
		// -1 when no open transaction has the id.
		return -1;
	}

	/**
	 * Each close is tried on its own, so one failure does not skip the rest. Closing a socket
	 * stream closes the socket too. The explicit socket close covers a handshake that failed
	 * before the streams were built.
	 */
	final void disconnect() {
		try {
			if (input != null) {
				input.close();
			}
		} catch (IOException ignore) {
		}
		try {
			if (output != null) {
				output.close();
			}
		} catch (IOException ignore) {
		}
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException ignore) {
		}
		// Cleared so that a later abortTransactions sends nothing.
		openTransactions.clear();
	}

	/**
	 * Does not check that the connection is open; callers do.
	 */
	private void endTransaction(boolean commit, long transactionID) throws ConnectionClosedException {
		try {
			expect(exchange(((EndTransactionMessageType) ServerMessageTypes.getInstance().getServerMessageTypeForLorvaFenVersion(
					EndTransactionMessageType.MESSAGETYPEID, version)).message(commit, transactionID)), TransactionEndedMessage.class);
		} catch (IOException | CommunicationProtocolException | NotFoundException e) {
			throw connectionLost(e);
		} catch (ErrorMessageException e) {
			throw sneakyThrow(e);
		} finally {
			// The server ends the transaction and those nested in it even when it reports an error.
			endNestedTransactions(transactionID, true);
			commitNeeded = false;
		}
	}

	/**
	 * Ends the transaction with the given id, and the ones nested in it, with a commit or a
	 * rollback. A transaction that is no longer open, because one it was nested in ended, is not
	 * sent to the server again.
	 */
	public final void endTransactionChecked(boolean commit, long transactionID) throws ConnectionClosedException {
		checkOpen();
		// An id that is no longer open is skipped without contacting the server.
		if (indexOfOpenTransaction(transactionID) >= 0) {
			endTransaction(commit, transactionID);
		}
	}

	/**
	 * Runs a command given as text. The result is the relation of an inquiry, or null for an
	 * assignment.
	 */
	public final Relation execDml(String commandText) throws ConnectionClosedException, ErrorMessageException {
		checkOpen();
		try {
			return execute(((ExecuteDMLMessageType) ServerMessageTypes.getInstance().getServerMessageTypeForLorvaFenVersion(
					ExecuteDMLMessageType.MESSAGETYPEID, version)).message(commandText));
		} catch (NotFoundException e) {
			throw connectionLost(e);
		}
	}

	/**
	 * Runs a command object: an assignment is sent as ExecuteAssignment, an inquiry as
	 * ExecuteQuery with its ordering. The result is as for execDml.
	 */
	public final Relation execServerCommand(ServerCommand command) throws ConnectionClosedException, ErrorMessageException {
		checkOpen();
		try {
			ServerMessageTypes messageTypes = ServerMessageTypes.getInstance();
			// The message type comes from the command's type code. Any command that is not an
			// assignment must be a ServerInquireCommand, or the cast below throws
			// ClassCastException.
			if (command instanceof ServerAssignmentCommand) {
				return execute(((ExecuteAssignmentMessageType) messageTypes.getServerMessageTypeForLorvaFenVersion(command.getTypeCode(), version))
						.message(((ServerAssignmentCommand) command).getCmdDataWrappers()));
			}
			ServerInquireCommand inquireCommand = (ServerInquireCommand) command;
			return execute(((ExecuteQueryMessageType) messageTypes.getServerMessageTypeForLorvaFenVersion(command.getTypeCode(), version)).message(
					inquireCommand.getExpressionText(), inquireCommand.getOrderByAttributeNames()));
		} catch (NotFoundException e) {
			throw connectionLost(e);
		}
	}

	private Relation execute(ServerMessage request) throws ConnectionClosedException, ErrorMessageException {
		try {
			Relation result = ((DmlExecutedMessage) expect(exchange(request), DmlExecutedMessage.class)).getRelation();
			// Set only after a successful reply; an error reply leaves the flag as it was.
			commitNeeded = true;
			return result;
		} catch (IOException | CommunicationProtocolException e) {
			throw connectionLost(e);
		}
	}

	final Signer getSigner() {
		return signer;
	}

	final Signature getSignature() {
		return signature;
	}

	final ProprietaryOrJCECipher getCipher() {
		return cipher;
	}

	final DataOutputStream getOutputStream() {
		return output;
	}

	final String getClientID() {
		return clientID;
	}

	/**
	 * The time at which the server drops the connection unless it receives a message first.
	 */
	public final long getExpiryTime() {
		return expiryTime;
	}

	/**
	 * The protocol version agreed with the server in the handshake.
	 */
	public final Version getSpecificationVersionForServer() {
		return version;
	}

	final boolean isDefaultTransactionAutoCommit() {
		return defaultTransactionAutoCommit;
	}

	public final boolean isOpen() {
		// False before connect and after disconnect.
		return socket != null && !socket.isClosed();
	}

	/**
	 * Rolls back the transaction with the given id, which stays open; the transactions nested in it
	 * are ended.
	 */
	public final void rollbackTransaction(long transactionID) throws ConnectionClosedException {
		commitOrRollback(false, transactionID);
	}

	/**
	 * Starts a transaction with the default auto-commit and read-only settings.
	 */
	public final DBTransaction startTransaction() throws IOException, CommunicationProtocolException, DBException {
		// The read-only default is read from the properties at each call.
		return startTransaction(defaultTransactionAutoCommit,
				TransactionMode.getTransactionMode(getDefaultBooleanProperty(DBConnectionProperties.TRANSACTIONSREADONLY)));
	}

	public final DBTransaction startTransaction(boolean autoCommit, TransactionMode mode) throws IOException, CommunicationProtocolException,
			DBException {
		// An empty user id, algorithm and signature start an uncertified transaction, owned by the
		// client id.
		return startTransaction("", "", new byte[0], autoCommit, mode);
	}

	/**
	 * Starts a transaction certified for the user with the default auto-commit and read-only
	 * settings.
	 * 
	 * @throws NotFoundException
	 *             if the user's key store holds no key for any signature algorithm the server
	 *             accepts
	 */
	public final DBTransaction startTransaction(String userID, UserPrivateKeyProvider userKey) throws NotFoundException, IOException,
			CommunicationProtocolException, DBException {
		return startTransaction(userID, userKey, defaultTransactionAutoCommit,
				TransactionMode.getTransactionMode(getDefaultBooleanProperty(DBConnectionProperties.TRANSACTIONSREADONLY)));
	}

	/**
	 * Starts a transaction certified for the user: the user's private key signs the user id, with
	 * the first of the server's signature algorithms for which the key store holds a key.
	 * 
	 * @throws NotFoundException
	 *             if there is no such algorithm
	 */
	public final DBTransaction startTransaction(String userID, UserPrivateKeyProvider userKey, boolean autoCommit, TransactionMode mode)
			throws NotFoundException, IOException, CommunicationProtocolException, DBException {
		// The user id is signed in writeSmallUTF encoding, the same encoding the client id has
		// before version 1.5.
		byte[] userIDBytes = getSmallUTFBytes(userID);
		// Tried in the set's iteration order. An algorithm unknown to the JVM, or one the user's
		// key store has no key for, is skipped.
		for (Iterator i = alternativeSignatureNames.iterator(); i.hasNext();) {
			String algorithm = (String) i.next();
			byte[] userSignature;
			try {
				// NotFoundException is thrown by sign without being declared.
				if (false) {
					// This unreachable throw lets the compiler accept catching the checked
					// NotFoundException, which the try block does not declare.
					throw (NotFoundException) null;
				}
				userSignature = userKey.sign(Signature.getInstance(algorithm), userIDBytes);
			} catch (NoSuchAlgorithmException | NotFoundException e) {
				continue;
			}
			return startTransaction(userID, algorithm, userSignature, autoCommit, mode);
		}
		// Also thrown when the server offered no algorithms.
		throw new NotFoundException(userID);
	}

	private DBTransaction startTransaction(String userID, String algorithm, byte[] userSignature, boolean autoCommit, TransactionMode mode)
			throws IOException, CommunicationProtocolException, DBException {
		// A closed connection is reported here as an IOException, not a ConnectionClosedException.
		if (!isOpen()) {
			throw new IOException(server.toString());
		}
		try {
			ServerMessage reply = exchange(((StartTransactionMessageType) ServerMessageTypes.getInstance().getServerMessageTypeForLorvaFenVersion(
					StartTransactionMessageType.MESSAGETYPEID, version)).message(userID, false, algorithm, userSignature, mode.isReadOnly(), autoCommit,
					DDLCapture.getDDLCapture(getDefaultBooleanProperty(DBConnectionProperties.DDLCAPTURE)), SnapShotIsolationMode.OFF));
			// An empty user id makes the client id the owner.
			DBTransaction transaction = new DBTransaction(userID.length() > 0 ? userID : clientID, autoCommit, this,
					((TransactionStartedMessage) expect(reply, TransactionStartedMessage.class)).getTransactionID(), mode);
			// A new top-level transaction replaces the whole local list; the transactions listed
			// before are not ended on the server from here.
			openTransactions.clear();
			openTransactions.addLast(transaction);
			commitNeeded = false;
			return transaction;
		} catch (NotFoundException e) {
			// Here a missing message type leaves the connection open, unlike the in-transaction
			// requests.
			throw new CommunicationProtocolException(server.toString(), e);
		} catch (ErrorMessageException e) {
			throw new DBException(e);
		}
	}

	/**
	 * Starts a transaction nested in the innermost open one. The server refuses read-only ones.
	 */
	final DBTransaction startSubTransaction(boolean autoCommit, TransactionMode mode) throws ConnectionClosedException {
		// Precondition: a transaction is open. The new one is nested in the innermost; with none
		// open, getLast throws NoSuchElementException.
		checkOpen();
		try {
			ServerMessage reply = exchange(((StartSubTransactionMessageType) ServerMessageTypes.getInstance().getServerMessageTypeForLorvaFenVersion(
					StartSubTransactionMessageType.MESSAGETYPEID, version)).message(mode.isReadOnly(), autoCommit));
			DBTransaction transaction = new DBTransaction((DBTransaction) openTransactions.getLast(), autoCommit,
					((TransactionStartedMessage) expect(reply, TransactionStartedMessage.class)).getTransactionID(), mode);
			openTransactions.addLast(transaction);
			commitNeeded = false;
			return transaction;
		} catch (IOException | CommunicationProtocolException | NotFoundException e) {
			throw connectionLost(e);
		} catch (ErrorMessageException e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public String toString() {
		// For example "host/client", using the server's own toString.
		return server + "/" + clientID;
	}
}
