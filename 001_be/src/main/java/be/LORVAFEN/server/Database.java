package be.LORVAFEN.server;

import be.LORVAFEN.client.AbstractRelation;
import be.LORVAFEN.client.CommunicationProtocolException;
import be.LORVAFEN.client.ErrorMessageException;
import be.LORVAFEN.client.IllegalServerCommandException;
import be.LORVAFEN.client.ServerAssignmentCommand;
import be.LORVAFEN.client.ServerCommand;
import be.LORVAFEN.client.ServerInquireCommand;
import be.LORVAFEN.client.Version;
import be.LORVAFEN.messages.AuthenticationOKMessageType;
import be.LORVAFEN.messages.ClientAuthenticationMessage;
import be.LORVAFEN.messages.ClientAuthenticationMessageType;
import be.LORVAFEN.messages.ClientHelloMessage;
import be.LORVAFEN.messages.ClientHelloMessageType;
import be.LORVAFEN.messages.CommitRollbackMessage;
import be.LORVAFEN.messages.CommittedMessageType;
import be.LORVAFEN.messages.ConstraintViolatedErrorMessage;
import be.LORVAFEN.messages.ConstraintViolatedErrorMessageType;
import be.LORVAFEN.messages.DmlExecutedMessageType;
import be.LORVAFEN.messages.EndConnectionMessage;
import be.LORVAFEN.messages.EndTransactionMessage;
import be.LORVAFEN.messages.ExecuteAssignmentMessage;
import be.LORVAFEN.messages.ExecuteDMLMessage;
import be.LORVAFEN.messages.ExecuteDMLMessageType;
import be.LORVAFEN.messages.ExecuteQueryMessage;
import be.LORVAFEN.messages.NonLorvaFenErrorMessageType;
import be.LORVAFEN.messages.ServerHelloMessageType;
import be.LORVAFEN.messages.ServerMessage;
import be.LORVAFEN.messages.LorvaFenErrorMessageType;
import be.LORVAFEN.messages.StartSubTransactionMessage;
import be.LORVAFEN.messages.StartTransactionMessage;
import be.LORVAFEN.messages.StartTransactionMessageType;
import be.LORVAFEN.messages.TransactionEndedMessage;
import be.LORVAFEN.messages.TransactionEndedMessageType;
import be.LORVAFEN.messages.TransactionStartedMessageType;
import be.LORVAFEN.util.ProprietaryOrJCECipher;
import be.LORVAFEN.util.ProprietaryOrJCECipherCallbackObject;
import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;

/** Contains administration for a LORVAFEN-connection with a client.
 * 
 * <p>One object of this class is the manager of exactly one connection with one client.
 * It performs the handshake and authentication, and then processes the client's transactions
 * and their commands until the client ends the connection.
 *  
 * @see Transaction
 */
final class Database implements ProprietaryOrJCECipherCallbackObject, Runnable {
	private static final int MAX_ERRORS = 10;
	private long idleTimeout; 

	/** Reference to the socket object */
	private Socket socket;
	
	/** Reference to the inputstream */
	private DataInputStream input;

	/** Reference to the outputstream */
	private DataOutputStream output;

	/** LORVAFEN version the client requests to communicate in */
	private Version clientVersion;

	/** The crypto protocol that will encrypt and decrypt all messages on this connection. */
	private ProprietaryOrJCECipher cryptoProtocol;

	/** The signature protocol used to verify the messages on this connection. */
	private Signature signatureProtocol;
	
	/** Public key to authenticate messages sent with signatureProtocol */
	private PublicKey clientPublicKey;

	/** Client ID of the authenticated client on this connection */
	private String clientId;

	/** True if the client is trusted to authenticate its users itself. */
	private boolean trusted = false;

	/** Processing state of this connection */
	private ConnectionState state;
		
	/** Current active transaction within this connection (if any) */
	private Transaction transaction;

	/** Keeps track of the number of erroneous messages received on the current connection */
	private int errorCount = 0;
	
	/** If true then the client is still connected. Reset on receiving an {@link EndConnectionMessage}
	 * or when reading from the client fails.
	 * */
	private boolean connected = true;

	/** Time in msec. since 1970 until which the client message currently awaited is expected */
	private long deadline;

	/** Create the relevant objects to handle communication.
	 * 
	 * <p>After this constructor the connection has to be established with the client and authentication and encryption procedures must be set up.
	 * None of the subsequent communication steps are performed in this constructor. 
	 *
	 * @param	s
	 *          The socket documenting the connection between server & client. 
	 */
	Database (Socket s){
		socket = s;
	}

	/** Reads the next message; a Start Transaction message starts a new transaction and processes it,
	 * an End Connection message ends the connection, anything else is reported as a protocol error.
	 */
	private void handleConnectionMessage(){
		try{
			ServerMessage currentMessage;
			currentMessage = readRequest();
			if (currentMessage instanceof StartTransactionMessage) {
				// wait until the server monitor is released before starting the transaction
				if (ServerEngine.monitor != null) synchronized (ServerEngine.monitor) {ServerEngine.monitor.getClass();}
				try{
					transaction = startTransaction((StartTransactionMessage) currentMessage);
				}
				catch (DbmsRuntimeException ex) {ServerEngine.log(ex, Level.SEVERE);
					ServerMessage msg = ((LorvaFenErrorMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(1497858657, clientVersion)).message(ex.getErrorNumber(), ex.getMessage(), true);
					sendErrorReply(ex, msg);
					return;
				}
				catch (Throwable ex) {ServerEngine.log(ex, Level.SEVERE);
					ServerMessage msg = ((NonLorvaFenErrorMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(858993459, clientVersion)).message(ex.getClass().getName(), ex.getMessage(), true);
					sendErrorReply(ex, msg);
					return;
				}
				// Returns only once no transaction is left, after which the connection waits again
				// for a Start Transaction or End Connection message.
				processTransactionMessages();
				transaction = null;
			}
			else if (currentMessage instanceof EndConnectionMessage) {
				// Shutting down a connection
				connected = false;
			}
			else throw new CommunicationProtocolException(currentMessage.getClass().getName(), StartTransactionMessageType.class.getName());
		} catch (IOException ex) {
			connected = false;
		} catch (ErrorMessageException ex) {	// this error message will be sent to the client
			// A client error message where a Start Transaction was expected counts as a protocol
			// error and toward the MAX_ERRORS limit.
			reportProtocolError(new CommunicationProtocolException(ex.getServerErrorMessage().getClass().getName(), StartTransactionMessageType.class.getName()));
			errorCount++;
		} catch (CommunicationProtocolException ex) {
			reportProtocolError(ex);
			errorCount++;
		} catch (Throwable t){
			connected = false;
		}
	}

	/** Execute an assignment in a child transaction that is committed right away.
	 * @param sac command to execute
	 */
	private void executeAssignment(ServerAssignmentCommand sac) {
		// Error 510: an assignment needs a read-write transaction.
		if (!transaction.isReadWrite()) throw new DbmsRuntimeException(510L, new String[0]);
		// The assignment runs in its own child so a failure rolls back only this statement and
		// leaves the enclosing transaction usable.
		transaction = transaction.createChildTransaction();
		try{
			AbstractRelation r = executeCommand(sac);
			transaction.commit();
			((DmlExecutedMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(-437517843, clientVersion)).getDmlExecutedMessage(r).sendMessage(output, null, null, cryptoProtocol);
		}
		catch (ConstraintViolationException ex) {	// non-fatal error, not a protocol error
			ServerEngine.log(MyMessageFormat.format(Messages.getString("Connection.ExceptionOnCommand"), new String[] {sac.getFullCommandText(), transaction.getName()}));
			ConstraintViolatedErrorMessage msg = ((ConstraintViolatedErrorMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(201806116, clientVersion)).message(ex.getConstraintName(), ex.getMessage());
			// Rollback is carried out by marking and then committing; a failure of that commit is
			// only logged so the client still gets the original error.
			transaction.markForRollback();
			try {
				transaction.commit();
			} catch (Throwable ex2) {
				ServerEngine.log(ex2, Level.SEVERE);
			}
			sendErrorReply(ex, msg);
		}
		catch (DbmsRuntimeException ex) {	// non-fatal error, not a protocol error
			ServerEngine.log(MyMessageFormat.format(Messages.getString("Connection.ExceptionOnCommand"), new String[] {sac.getFullCommandText(), transaction.getName()}));
			transaction.markForRollback();
			try {
				transaction.commit();
			} catch (Throwable ex2) {
				ServerEngine.log(ex2, Level.SEVERE);
			}
			reportError(ex, false);
		}
		catch (Throwable ex) {	// non-fatal error, not a protocol error
			ServerEngine.log(MyMessageFormat.format(Messages.getString("Connection.ExceptionOnCommand"), new String[] {sac.getFullCommandText(), transaction.getName()}));
			transaction.markForRollback();
			try {
				transaction.commit();
			} catch (Throwable ex2) {
				ServerEngine.log(ex2, Level.SEVERE);
			}
			reportUnexpectedError(ex, false);
		}
		// Reached on success and on every handled failure, so the child is always ended and the
		// current transaction is always restored to its parent.
		transaction.end();
		transaction = transaction.getParent();
		if (transaction.isReadWrite()) { // at this isolation level the parent is committed right away unless it auto-commits
			ActionContext act = (ActionContext) transaction;
			// Under COMMIT_ON_STATEMENT the parent commits after each assignment; an
			// auto-committing parent is left to the line below so it is not committed twice.
			if (act.getIsolationLevel() == IsolationLevel.COMMIT_ON_STATEMENT && !act.isAutoCommit()) {
				act.commit();
			}
		}
		if (transaction.isAutoCommit()) transaction.commit();
	}

	/** Commits, or rolls back when the message asks for it, the transactions up to the one with the given id,
	 * which stays open. A negative id means the current transaction. An unknown id rolls back all transactions and reports error 526.
	 */
	private void handleCommitRollback(CommitRollbackMessage msg) {
		try {
			boolean commit = msg.isCommit();
			long uniqueTransactionID = msg.getTransactionID();
			DbmsRuntimeException ere = null;
			Transaction t;
			// A negative id names the current transaction.
			if (uniqueTransactionID < 0) {
				uniqueTransactionID = transaction.getTransactionID();
			}
			else {
				// find the transaction to cancel
				for (t = transaction;t != null && t.getTransactionID() != uniqueTransactionID;t = t.getParent());
				if (t == null) {
					// An unknown id rolls back every open transaction; error 526 is raised only
					// after the loop below has ended them all, so no Committed reply is sent.
					transaction.markAllForRollback();
					commit = false;
					ere = new DbmsRuntimeException(526L, new Object[] {Long.toString(uniqueTransactionID)});
				}
			}
			for (;;) {
				if (!commit) transaction.markForRollback();
				transaction.commit();
				// The transaction with the requested id is committed but not ended, so it stays
				// current; its descendants are ended on the way up.
				if (transaction.getTransactionID() != uniqueTransactionID) {
					transaction.end();
					transaction = transaction.getParent();
				}
				// Stops at the requested transaction, or when the chain is used up after an
				// unknown id.
				if (transaction == null || transaction.getTransactionID() == uniqueTransactionID) break;
			}
			if (ere != null) throw ere;
			((CommittedMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(-1070394899, clientVersion)).message(commit).sendMessage(output, null, null, cryptoProtocol);
		}
		catch (DbmsRuntimeException ex) {
			reportError(ex, false);
		} catch (Throwable t2) {
			reportUnexpectedError(t2, false);
		}
	}

	/** Ends the transaction with the given id, or the current one if the id is negative, together with all its subtransactions.
	 *  They are committed when the commit-field of {@code msg} is {@code true}, rolled back otherwise.
	 *  An unknown id rolls back and ends all transactions and reports error 526.
	 *  @param msg message requesting rollback or commit of the transaction with {@code transactionID}.
	 */
	private void handleEndTransaction(EndTransactionMessage msg) {
		boolean commit = msg.isCommit();
		long uniqueTransactionID = msg.getTransactionID();
		try {
			DbmsRuntimeException ere = null;
			Transaction t;
			if (uniqueTransactionID < 0) {
				uniqueTransactionID = transaction.getTransactionID();
			}
			else {
				// find the transaction to cancel
				for (t = transaction;t != null && t.getTransactionID() != uniqueTransactionID;t = t.getParent());
				if (t == null) {
					transaction.markAllForRollback();
					commit = false;
					ere = new DbmsRuntimeException(526L, new Object[] {Long.toString(uniqueTransactionID)});
				}
			}
			boolean ok = false;	/* end transactions up to and including the requested one, or all of them */
			for (;;) {
				if (!commit) transaction.markForRollback();
				transaction.commit();
				// Unlike commit/rollback, the requested transaction is ended too, so its parent
				// becomes current; ending the top-level one leaves no transaction and ends
				// processTransactionMessages.
				if (transaction.getTransactionID() == uniqueTransactionID) ok = true;
				transaction.end();
				transaction = transaction.getParent();
				if (transaction == null) ok = true;
				if (ok) break;
			}
			if (ere != null) throw ere;
			TransactionEndedMessage tem = ((TransactionEndedMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(26090989, clientVersion)).message(commit);
			// Send failures are ignored because the work is already committed or rolled back and
			// cannot be reported in a way the client could act on.
			try {tem.sendMessage(output, null, null, cryptoProtocol);}
			catch (IOException ex) {}
			catch (CommunicationProtocolException ex) {}	// ignore error if any as all data is already committed.
		} catch (DbmsRuntimeException ex) {reportError(ex, false);} catch (Throwable t2) {reportUnexpectedError(t2, false);}
	}


	/** Executes the assignment command of the given message.
	 */
	private void handleExecuteAssignment(ExecuteAssignmentMessage eam) {
		ServerAssignmentCommand sac = eam.getAssignmentCommand();
		executeAssignment(sac);
	}
	
	/** Parse the received String and dispatch to executeInquire or executeAssignment.
	 * 
	 * @param msg the Execute Dml message received from the client.
	 */
	private void handleExecuteDml(ExecuteDMLMessage msg) {
		// The command is trimmed before parsing, so surrounding whitespace never causes a parse
		// failure.
		String dmlCommand = msg.getDmlCommand().trim();
		try {
			try {
				ServerCommand cmd = ServerCommand.getCommandObjectFrom(dmlCommand);
				if (cmd instanceof ServerAssignmentCommand) {
					executeAssignment((ServerAssignmentCommand) cmd);
				}
				else {
					// Any command that is not an assignment is assumed to be an inquire; another
					// command type would fail the cast and be reported as an unexpected error.
					executeInquire((ServerInquireCommand) cmd);
				}
				
			} catch (NotFoundException ex3) {
				// Both parse failures are reported to the client as error 110.
				throw new DbmsRuntimeException(110L, new String[0], ex3);
			} catch (IllegalServerCommandException e) {
				throw new DbmsRuntimeException(110L, new String[0], e);
			}
			
		}
		catch (DbmsRuntimeException ex) {	// non-fatal error
			ServerEngine.log(MyMessageFormat.format(Messages.getString("Connection.ExceptionOnCommand"), new String[] {dmlCommand, transaction.getName()})); //$NON-NLS-1$
			reportError(ex, false);	// don't exit 
		} catch (Throwable ex) {	// non-fatal error
			ServerEngine.log(MyMessageFormat.format(Messages.getString("Connection.ExceptionOnCommand"), new String[] {dmlCommand, transaction.getName()})); //$NON-NLS-1$
			reportUnexpectedError(ex, false);
		}
	}

	/** Parse and execute the query and send the resulting relation to the client.
	 * The transaction is committed afterwards if it auto-commits.
	 */
	private void handleExecuteQuery(ExecuteQueryMessage msg) {
		String dmlCommand = msg.getQuery();
		try {
			ServerCommand cmd = ServerCommand.getCommandObjectFrom(dmlCommand);
			AbstractRelation r = CommandProcessor.getInstance().execute(cmd, transaction);
			((DmlExecutedMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(-437517843, clientVersion)).getDmlExecutedMessage(r).sendMessage(output, null, null, cryptoProtocol);
		} catch (DbmsRuntimeException ex) {	// non-fatal error
			ServerEngine.log(MyMessageFormat.format(Messages.getString("Connection.ExceptionOnCommand"), new String[] {dmlCommand, transaction.getName()})); //$NON-NLS-1$
			reportError(ex, false);
		}
		catch (Throwable ex) {	// non-fatal error
			ServerEngine.log(MyMessageFormat.format(Messages.getString("Connection.ExceptionOnCommand"), new String[] {dmlCommand, transaction.getName()})); //$NON-NLS-1$
			reportUnexpectedError(ex, false);
		}
		// The auto-commit runs after errors too, and a failure of it escapes to
		// processTransactionMessages, which rolls back every open transaction.
		if (transaction.isAutoCommit()) transaction.commit();
	}

	/** Processes the messages of the current transaction until no transaction is left.
	 * Errors escaping a handler roll back and end all open transactions.
	 */
	private void processTransactionMessages() {
		while (this.transaction!=null) {
			try{
				// The checks are independent ifs rather than else-ifs; each message class is
				// expected to match at most one of them.
				boolean knownMessage = false;	// If still false after dispatching, the message is not valid within a transaction.
				ServerMessage currentMessage = readRequest();
				if (currentMessage instanceof StartSubTransactionMessage) {
					knownMessage = true;
					handleStartSubTransaction((StartSubTransactionMessage) currentMessage);
				}
				if (currentMessage instanceof ExecuteDMLMessage) {
					knownMessage = true;
					handleExecuteDml((ExecuteDMLMessage) currentMessage);
				}
				if (currentMessage instanceof ExecuteQueryMessage) {
					knownMessage = true;
					handleExecuteQuery((ExecuteQueryMessage) currentMessage);
				}
				if (currentMessage instanceof ExecuteAssignmentMessage) {
					knownMessage = true;
					handleExecuteAssignment((ExecuteAssignmentMessage) currentMessage);
				}
				if (currentMessage instanceof CommitRollbackMessage) {
					knownMessage = true;
					handleCommitRollback((CommitRollbackMessage) currentMessage);
				}
				if (currentMessage instanceof EndTransactionMessage) {
					knownMessage = true;
					handleEndTransaction((EndTransactionMessage) currentMessage);
				}
				// Any message not valid within a transaction is a protocol error here and, through
				// the catch below, rolls back all open transactions.
				if (!knownMessage) throw new CommunicationProtocolException(currentMessage.getClass().getName(), ExecuteDMLMessageType.class.getName());
			} catch (DbmsRuntimeException ex){	
				// An error escaping a handler is treated as fatal for the transaction chain: all
				// transactions are rolled back and ended before the error is sent.
				rollbackAndReport(ex, ((LorvaFenErrorMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(1497858657, clientVersion)).message(ex.getErrorNumber(), ex.getMessage(), true));
			} catch(Throwable ex) {
				rollbackAndReport(ex, ((NonLorvaFenErrorMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(858993459, clientVersion)).message(ex.getClass().getName(), ex.getMessage(), true));
			}
		}
	}

	/** Execute the given command and send Executed message containing the relation to the client.
	 * The transaction is committed afterwards if it auto-commits.
	 */
	private void executeInquire(ServerInquireCommand sic) {
		try{
			AbstractRelation r = executeCommand(sic);
			((DmlExecutedMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(-437517843, clientVersion)).getDmlExecutedMessage(r).sendMessage(output, null, null, cryptoProtocol);
		} catch (ConstraintViolationException ex) {
			ServerEngine.log(MyMessageFormat.format(Messages.getString("Connection.ExceptionOnCommand"), new String[] {sic.getFullCommandText(), transaction.getName()})); //$NON-NLS-1$
			transaction.markForRollback();
			try{
				transaction.commit();
			} catch (Throwable ex2){
				ServerEngine.log(ex2, Level.SEVERE);
			}
			reportError(new ExecutionException(ex),false);
		} catch (DbmsRuntimeException ex) {	// non-fatal error
			ServerEngine.log(MyMessageFormat.format(Messages.getString("Connection.ExceptionOnCommand"), new String[] {sic.getFullCommandText(), transaction.getName()})); //$NON-NLS-1$
			reportError(ex, false);
		} catch (Throwable ex) {	// non-fatal error
			ServerEngine.log(MyMessageFormat.format(Messages.getString("Connection.ExceptionOnCommand"), new String[] {sic.getFullCommandText(), transaction.getName()})); //$NON-NLS-1$
			reportUnexpectedError(ex, false);
		}
		// As with queries, a failing auto-commit escapes to processTransactionMessages and rolls
		// back all open transactions.
		if (transaction.isAutoCommit()) transaction.commit();
	}

	/** Create a new transaction as a child of the current transaction and report its id to the client.
	 * 
	 * <p>A read-write child requires the current transaction to be read-write.
	 * On failure the current transaction stays in place.
	 */
	private void handleStartSubTransaction(StartSubTransactionMessage msg) {
		// Kept so the current transaction can be restored if the child cannot be created or its id
		// cannot be sent.
		Transaction oldTransaction = transaction;
		try {
			if (msg.isReadOnlyTransaction()) {
				transaction = new LocalTransaction(transaction);
			}
			else {
				// Error 525: a read-write child cannot be started under a read-only transaction.
				if (!transaction.isReadWrite()) throw new DbmsRuntimeException(525L, new String[0]);
				transaction = new DdlLogger(transaction); 
			}
			((TransactionStartedMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(531345901, clientVersion)).message(transaction.getTransactionID()).sendMessage(output, null, null, cryptoProtocol);
		} catch (DbmsRuntimeException ex) {	// non-fatal error, not a protocol error
			transaction = oldTransaction;
			reportError(ex, false);
			}
		catch (Throwable ex) {	// non-fatal error, not a protocol error
			transaction = oldTransaction;
			reportUnexpectedError(ex, false);
		}
	}

	/** Read a message from the current connection.
	 * 
	 * <p>The connection is marked as awaiting a message while reading ({@link #markBusy()})
	 * and as processing afterwards ({@link #markIdle()}).
	 * @return the message read
	 */
	private ServerMessage readRequest() throws IOException, ErrorMessageException, CommunicationProtocolException {
		// markBusy and markIdle throw error 415 once the connection is cancelled, so a cancel
		// takes effect at the next read.
		markBusy();
		ServerMessage sm = ServerMessage.readMessage(input, cryptoProtocol, signatureProtocol, clientPublicKey);
		markIdle();
		return sm;
	}

	/** All outstanding transactions are rolled back and ended, then the error is reported to the client.
	 */
	private void rollbackAndReport(Throwable t, ServerMessage msg) {
		// Ends every open transaction up to the top-level one even when a rollback commit fails,
		// leaving transaction null so processTransactionMessages stops.
		do {
			transaction.markForRollback();
			try {
				transaction.commit();
			} catch (Throwable t2) {
				ServerEngine.log(t2, Level.SEVERE);
			} finally {
				transaction.end();
				transaction = transaction.getParent();
			}
		} while (transaction !=null);
		sendErrorReply(t, msg);
	}
		
	/** Reports a protocol error to the client without rolling back any transaction. */
	private void reportProtocolError(CommunicationProtocolException ex) {
		// Protocol errors are always sent as error 492 and are not marked fatal.
		sendErrorReply(ex, ((LorvaFenErrorMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(1497858657, clientVersion)).message(492L, ex.getMessage(), false));
	}

	/** Reports a LORVAFEN error to the client. */
	private void reportError(DbmsRuntimeException ex, boolean fatal) {
		sendErrorReply(ex, ((LorvaFenErrorMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(1497858657, clientVersion)).message(ex.getErrorNumber(), ex.getMessage(), fatal));
	}

	private void reportUnexpectedError(Throwable t, boolean fatal) {
		sendErrorReply(t, ((NonLorvaFenErrorMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(858993459, clientVersion)).message(t.getClass().getName(), t.getMessage(), fatal));
	}

	/** Common code for errors: logs the error and sends the given error message to the client.
	 * Failures to send are only logged.
	 */
	private void sendErrorReply(Throwable t, ServerMessage msg) {
		// The error is logged before sending, so it is recorded even if the client can no longer
		// be reached.
		ServerEngine.log(t, Level.SEVERE);
		try {
			msg.sendMessage(output, null, null, cryptoProtocol);
		} catch (IOException ex2) {
			ServerEngine.log(ex2, Level.SEVERE);
		} catch (CommunicationProtocolException ex2) {
			ServerEngine.log(ex2, Level.SEVERE);
		}
	}

	/** Performs the client hello / server hello exchange and, when a signature protocol is agreed,
	 * authenticates the client by means of its registered certificate. */
	private void performHandshake () throws CommunicationProtocolException, SocketException, IOException {
		String className = ClientHelloMessageType.class.getName();
		try {
			// The client hello is read with no cipher, signature or key because none has been
			// negotiated yet; the server hello below is likewise sent in the clear.
			ServerMessage sm = ServerMessage.readMessage(input, null, null, null);
			if (!(sm instanceof ClientHelloMessage)) throw new CommunicationProtocolException(sm.getClass().getName(), className);
			ClientHelloMessage m = (ClientHelloMessage) sm;
			clientVersion = ServerEngine.negotiateVersion(m.getClientLorvaFenVersion());
			idleTimeout = ServerEngine.negotiateIdleTime(m.getIdleTime());
			signatureProtocol = ServerEngine.selectSignatureProtocol(m.getClientSignatureProtocolNames());
			cryptoProtocol = ServerEngine.selectCryptoProtocol(m.getClientCryptoProtocolNames());
			
			// The negotiated idle time also becomes the socket read timeout, so a client silent
			// for longer than it makes the blocking read fail with an exception instead of hanging
			// this thread.
			socket.setSoTimeout((int) idleTimeout);
			if (cryptoProtocol != null) cryptoProtocol.setPrivateAndPublicKey(this);

			((ServerHelloMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(464515565, clientVersion)).message(signatureProtocol, cryptoProtocol, idleTimeout, clientVersion, ServerEngine.serverName).sendMessage(output, null, null, null);
			if (signatureProtocol != null) {
				className = ClientAuthenticationMessageType.class.getName();
				// From here on messages are decrypted with the negotiated cipher, but no signature
				// is checked yet because the client's public key is only known after this message.
				sm = ServerMessage.readMessage(input, cryptoProtocol, null, null);
				if (!(sm instanceof ClientAuthenticationMessage)) throw new CommunicationProtocolException(sm.getClass().getName(), ClientAuthenticationMessageType.class.getName());
				ClientAuthenticationMessage cam = (ClientAuthenticationMessage) sm;

				clientId = cam.getClientID();
				TypedValue t_CLIENTID = ServerEngine.getAttributeType("CLIENTID", (Transaction)null).parseValue(clientId); //$NON-NLS-1$
				TypedValue t_ALGORITHM = ServerEngine.getAttributeType("ALGORITHM", (Transaction)null).parseValue(signatureProtocol.getAlgorithm()); //$NON-NLS-1$
				IntersectableHashMap<String, TypedValue> key = new IntersectableHashMap<String, TypedValue>();
				key.put("CLIENTID", t_CLIENTID); //$NON-NLS-1$
				key.put("ALGORITHM", t_ALGORITHM); //$NON-NLS-1$

				Transaction t = new LocalTransaction("CLIENTCERTIFICATE", false); //$NON-NLS-1$
				Relation r;
				try {
					r=(Relation) ServerEngine.clientRelvar.select(t, key, null);	
				} finally {
					// Every select on the catalog relvars is followed by a commit, even when the
					// select throws, so the short-lived lookup transaction is always ended.
					t.commit();
				}
				if (r.size()<1) throw new DbmsRuntimeException(481, new String[] {clientId});
	
				Tuple2 clientRow = (Tuple2) r.iterator().next();
				try {
					r=(Relation) ServerEngine.clientCertificateRelvar.select(t, key, null);
				} finally {
					t.commit();
				}

				if (r.size()<1) throw new DbmsRuntimeException(487, new String[] {clientId, signatureProtocol.getAlgorithm()});
	
				Tuple2 row = (Tuple2) r.iterator().next();
				ScalarValueBuffer v = (ScalarValueBuffer) row.getValue("CERTIFICATE").getValueBuffer(); //$NON-NLS-1$
				ByteBuffer b = v.getByteBuffer();
				// The stored certificate starts with a four-byte length prefix that is skipped
				// here; the certificate is taken to be everything that remains in the buffer.
				b.getInt();
				// read the client's certificate that follows the length prefix
				ByteBuffer certificateBuf = ByteBuffer.allocate(b.remaining());
				certificateBuf.put(b);
				X509Certificate certificate;
				try{
					certificate = (X509Certificate) ServerEngine.certificateFactory.generateCertificate(new ByteArrayInputStream(certificateBuf.array()));
				} catch (CertificateException ex1) {
					throw new DbmsRuntimeException(482, new String[] {clientId}, ex1);
				}
				clientPublicKey = certificate.getPublicKey();
				try {
					signatureProtocol.initVerify(clientPublicKey);
				} catch (InvalidKeyException ex2) {
					throw new DbmsRuntimeException(483, new String[] {}, ex2);
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				// The signature covers the client id written with writeSmallUTF, so the client
				// must sign exactly that encoding and not the raw string bytes.
				MyDataOutputStream.writeSmallUTF(clientId, dos);
				byte[] toBeAuthenticated = baos.toByteArray();
				try {
					signatureProtocol.update(toBeAuthenticated);
				} catch (SignatureException ex3) {
					throw new DbmsRuntimeException(483, new String[] {}, ex3);
				}
				try {
					if (!signatureProtocol.verify(cam.getSignature())) throw new DbmsRuntimeException(483, new String[] {});
				} catch (SignatureException ex4) {
					throw new DbmsRuntimeException(483, new String[] {}, ex4);
				}
				// Only a client whose TRUSTAUTHENTICATION attribute is true may later vouch for
				// its users, which lets startTransaction skip the user signature check.
				trusted = DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) clientRow.getValue("TRUSTAUTHENTICATION").getValueBuffer()); //$NON-NLS-1$
				((AuthenticationOKMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(135352576, clientVersion)).message().sendMessage(output, null, null, cryptoProtocol);
			}
		}
		catch (ErrorMessageException ex1) {
			throw new CommunicationProtocolException(ex1.getServerErrorMessage().getClass().getName(), className);
		}
	}

    /** Executes the given command within the current transaction.
	 */
	private AbstractRelation executeCommand(ServerCommand command) throws ConstraintViolationException {
		return ServerEngine.getCommandExecutor(command).execute(command, transaction);
	}	
		
	/** Create a new top-level transaction and report its id to the client.
	 * 
	 * <p>When a user id is given, the user must exist and, unless a trusted client already authenticated the user,
	 * the signature of the user id is verified against the user's certificate.
	 */
	private Transaction startTransaction(StartTransactionMessage msg) throws IOException, CommunicationProtocolException {
		String id = msg.getUserID();	// client may have authenticated the user
		boolean userAuthenticatedByClient = msg.isUserAuthenticatedByClient();
		String algorithm = msg.getUserAuthenticationAlgorithm();
		byte[] signature = msg.getSignature();
		// An empty user id starts an anonymous transaction with no lookup and no signature check.
		if (id.length()>0) { // authentication required
			TypedValue t_USERID = ServerEngine.getAttributeType("USERID", (Transaction)null).parseValue(id); //$NON-NLS-1$
			IntersectableHashMap<String, TypedValue> key = new IntersectableHashMap<String, TypedValue>();
			key.put("USERID", t_USERID); //$NON-NLS-1$
			Transaction t = new LocalTransaction("CONNECTION", false); //$NON-NLS-1$
			Relation r;
			try {
				r=(Relation) ServerEngine.userRelvar.select(t, key, null);	
			} finally {
				t.commit();
			}
			if (r.size()<1) throw new DbmsRuntimeException(484, new String[] {id});

			// The user signature is skipped only when the client is trusted and also states that
			// it authenticated the user; either one alone is not enough.
			if (!trusted || !userAuthenticatedByClient) {
				// check signature
				Signature s;
				try {
					s = Signature.getInstance(algorithm);
				} catch (NoSuchAlgorithmException e1) {
					throw new DbmsRuntimeException(483, new String[] {}, e1);
				}

				TypedValue t_ALGORITHM = ServerEngine.getAttributeType("ALGORITHM", (Transaction)null).parseValue(algorithm); //$NON-NLS-1$

				key.put("ALGORITHM", t_ALGORITHM); //$NON-NLS-1$
	
				try {
					r=(Relation) ServerEngine.userCertificateRelvar.select(t, key, null);
				} finally {
					t.commit();
				}

				if (r.size()<1) throw new DbmsRuntimeException(485, new String[] {id, algorithm});
	
				Tuple2 row = (Tuple2) r.iterator().next();
				ScalarValueBuffer v = (ScalarValueBuffer) row.getValue("CERTIFICATE").getValueBuffer(); //$NON-NLS-1$
				ByteBuffer b = v.getByteBuffer();
				// Unlike the client certificate, the length prefix here sizes the buffer; put
				// throws BufferOverflowException if more bytes remain than the prefix states.
				ByteBuffer certificateBuf = ByteBuffer.allocate(b.getInt());
				certificateBuf.put(b);
				X509Certificate certificate;
				try{
					certificate = (X509Certificate) ServerEngine.certificateFactory.generateCertificate(new ByteArrayInputStream(certificateBuf.array()));
				} catch (CertificateException ex1) {
					throw new DbmsRuntimeException(482, new String[] {id}, ex1);
				}
				// The user's key is kept local so the client's public key that readRequest uses to
				// verify every later message stays in place.
				PublicKey userPublicKey = certificate.getPublicKey();
				try {
					s.initVerify(userPublicKey);
				} catch (InvalidKeyException ex2) {
					throw new DbmsRuntimeException(483, new String[] {}, ex2);
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				MyDataOutputStream.writeSmallUTF(id, dos);
				byte[] toBeAuthenticated = baos.toByteArray();
				try {
					s.update(toBeAuthenticated);
				} catch (SignatureException ex3) {
					throw new DbmsRuntimeException(483, new String[] {}, ex3);
				}
				try {
					if (!s.verify(signature)) throw new DbmsRuntimeException(483, new String[] {});
				} catch (SignatureException ex4) {
					throw new DbmsRuntimeException(483, new String[] {}, ex4);
				}
			}
			if (msg.isReadOnlyTransaction()) {	// readOnlyTransaction
				transaction = new LocalTransaction(this, new Session(id), msg.isAutoCommit());
			}
			else {
				transaction = new DdlLogger(this, new Session(id), msg.isAutoCommit(), msg.isCaptureDDL());
			}
		}
		else {	// Anonymous
			if (msg.isReadOnlyTransaction()) {	// readOnlyTransaction
				transaction = new LocalTransaction(this, msg.isAutoCommit());
			}
			else {	
				transaction = new DdlLogger(this, msg.isAutoCommit(), msg.isCaptureDDL());
			}
		}	
		((TransactionStartedMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(531345901, clientVersion)).message(transaction.getTransactionID()).sendMessage(output, null, null, cryptoProtocol);
		return transaction;
	}


	/** Marks the connection as processing a message received from the client.
	 * Fails with error 415 if the connection was cancelled. */
	private synchronized void markIdle() {
		if (state == ConnectionState.CANCELLED) throw new DbmsRuntimeException(415L, new Object[] {this});
		state = ConnectionState.PROCESSING;
	}

	/** Marks the connection as awaiting a message from the client and sets the deadline for it
	 * to the current time plus the idle timeout.
	 * Fails with error 415 if the connection was cancelled. */
	private synchronized void markBusy() {
		if (state == ConnectionState.CANCELLED) throw new DbmsRuntimeException(415L, new Object[] {this});
		state = ConnectionState.AWAITING_MESSAGE;
		deadline = System.currentTimeMillis() + idleTimeout;
	}

	/** Mark this connection as cancelled and mark the current transaction, if any, for rollback.
	 * 
	 * @throws ConnectionInUseException if a message is being processed.
	 */
	synchronized void cancel() {
		try {
			// A connection that is processing a message cannot be cancelled;
			// ConnectionInUseException is rethrown unchanged through sneakyThrow without being
			// declared.
			if (state == ConnectionState.PROCESSING) throw new ConnectionInUseException();
			state = ConnectionState.CANCELLED;
			// Only marks the transaction; the rollback happens when the owning thread next commits
			// it.
			if (transaction != null) transaction.markForRollback();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/** Returns the deadline time in msec. since 1970.
	 * 
	 * @return the time until which the awaited client message is expected
	 */
	long getDeadline() {
		return deadline;
	}
	
	/**
	 * Not synchronized, so another thread may see a transaction that is being replaced.
	 */
	final Transaction getTransaction() {
		return transaction;
	}

	/** Return the state of the connection.
	 * 
	 * @return the current state of the connection
	 */
	final synchronized ConnectionState getState() {
		return state;
	}

	/** Marks this connection as cancelled and the current transaction, if any, for rollback. 
	 */
	synchronized void markCancelled() {
		state = ConnectionState.CANCELLED;
		if (transaction != null) transaction.markForRollback();
	}

	/** Notify the client of the problem and close the connection. 
	 * @param errorCode error code for the server error sent to the client
	 */
	void sendFatalError(int errorCode) {
		try {
			// Opens its own output stream because it is used when no connection was set up; the
			// message is sent with version 1.0 and no encryption since nothing was negotiated.
			output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			DbmsRuntimeException ex = new ServerErrorException (errorCode);
			ServerEngine.log(ex, Level.SEVERE);
			((LorvaFenErrorMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(1497858657, Version.ONE_ZERO)).message(ex.getErrorNumber(), ex.getMessage(), false).sendMessage(output, null, null, null);
			output.close();
		} catch (IOException ex) {
			try {
				socket.close();
			} catch (IOException ex1) {
			}
		} catch (CommunicationProtocolException ex) {
			try {
				socket.close();
			} catch (IOException ex1) {
			}
		} finally {
			try {
				socket.close();
			} catch (IOException ex) {
			}
		}
	}
		
	/** Performs the handshake and then processes the client's messages until the connection ends
	 * or too many erroneous messages were received.
	 */
	@Override
	public void run() {
		try {
			input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			try{
				performHandshake();
				// The connection ends after MAX_ERRORS protocol errors even if the client is still
				// connected; errorCount is never reset.
				while (connected && errorCount < MAX_ERRORS) {
					handleConnectionMessage();
				}
			} catch (DbmsRuntimeException ex) {
				// Errors that end the connection, including a failed handshake, are sent as fatal.
				reportError(ex, true);
			} catch (Throwable ex) {
				reportUnexpectedError(ex, true);
			} finally {
				try {
					input.close();
				} catch (IOException ex) {ServerEngine.log(ex, Level.SEVERE);}
				try {
					output.close();
				} catch (IOException ex) {ServerEngine.log(ex, Level.SEVERE);}
			}
	
		} catch (IOException ex) {
			ServerEngine.log(ex, Level.SEVERE);
		} finally {
			try {
				socket.close();
			} catch (IOException ex) {
				ServerEngine.log(ex, Level.SEVERE);
			}
			// Always runs, so the connection is removed from the server even when the streams
			// could not be opened.
			ServerEngine.removeConnection(this);
		}
	}

	/**
	 * This string is used for identification purposes.
	 * 
	 * <p>It contains host:port of the client connected to this connection.
	 */
	@Override public String toString() {
		// Used as the parameter of error 415, so the client's address and port identify the
		// cancelled connection.
		return socket.getInetAddress().toString() + ':' + socket.getPort();
	}

	/** Rethrows the given throwable without requiring it to be declared. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased at run time, so the original throwable is thrown as is; the
		// declared return value is never produced.
		throw (T) thrown;
	}
}
