/*
 * Serves one client socket. handleRequest reads a message and, for a start-transaction request,
 * authenticates the user, creates a root transaction and hands control to processMessages, which
 * dispatches each later message to a handler until currentTransaction becomes null. Transactions
 * form a chain linked by getParent(): sub-transactions and assignment children are pushed onto it
 * and popped with abort() followed by getParent(). Handlers catch their own failures and reply
 * with non-fatal errors, while anything that escapes to processMessages rolls back the whole
 * chain. The state field is shared with cancel() and kill() from other threads under this object's
 * monitor.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.IllegalServerCommandException;
import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.client.ServerAssignmentCommand;
import be.LORVAFEN.client.ServerCommand;
import be.LORVAFEN.client.ServerInquireCommand;
import be.LORVAFEN.messages.CommitRollbackMessage;
import be.LORVAFEN.messages.CommittedMessageType;
import be.LORVAFEN.messages.CommunicationProtocolException;
import be.LORVAFEN.messages.ConstraintViolatedErrorMessage;
import be.LORVAFEN.messages.ConstraintViolatedErrorMessageType;
import be.LORVAFEN.messages.DmlExecutedMessageType;
import be.LORVAFEN.messages.EndConnectionMessage;
import be.LORVAFEN.messages.EndTransactionMessage;
import be.LORVAFEN.messages.ErrorMessageException;
import be.LORVAFEN.messages.ExecuteAssignmentMessage;
import be.LORVAFEN.messages.ExecuteDMLMessage;
import be.LORVAFEN.messages.ExecuteQueryMessage;
import be.LORVAFEN.messages.NonLorvaFenErrorMessageType;
import be.LORVAFEN.messages.ServerMessage;
import be.LORVAFEN.messages.LorvaFenErrorMessageType;
import be.LORVAFEN.messages.StartSubTransactionMessage;
import be.LORVAFEN.messages.StartTransactionMessage;
import be.LORVAFEN.messages.TransactionEndedMessage;
import be.LORVAFEN.messages.TransactionEndedMessageType;
import be.LORVAFEN.messages.TransactionStartedMessageType;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyCollection;
import be.LORVAFEN.util.NotFoundException;
import be.LORVAFEN.util.SnapShotIsolationMode;
import be.LORVAFEN.util.Version;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Replies use the inherited output, cipher and version fields, and each reply's message type is
 * looked up through ServerEngine by that version.
 */
final class ServerConnection extends ClientConnection {
	/**
	 * Absolute time in milliseconds, set to the start of each wait for input plus idleTimeout.
	 */
	private long expiryTime;
	/**
	 * Innermost transaction of the chain; null means no transaction is open, and that ends
	 * processMessages().
	 */
	private Transaction currentTransaction;
	/**
	 * Read and written only inside synchronized methods, so the worker thread and callers of
	 * cancel() or kill() see a consistent value; it is null until the first read.
	 */
	private SessionState state;

	ServerConnection(Socket socket) {
		super(socket);
	}

	/**
	 * Runs the command in a child of the current transaction, which must be internal. On success
	 * the child is committed and an empty DML-executed reply is sent; on failure it is rolled back
	 * and an error goes out. In both cases the child is then aborted and its parent becomes
	 * current again.
	 */
	private void executeAssignmentCommand(ServerAssignmentCommand serverAssignmentCommand) {
		// Assignments are refused with error 510 before any child is created, so the chain is left
		// unchanged.
		if (!this.currentTransaction.isInternal()) {
			throw new DbmsRuntimeException(510L, new String[0]);
		}
		// The child isolates the assignment: rolling it back on failure leaves the parent's
		// earlier work in place.
		this.currentTransaction = this.currentTransaction.createChild();
		try {
			executeCommand(serverAssignmentCommand);
			// The child is committed before the reply, so the client learns of success only after
			// the commit has returned.
			this.currentTransaction.commit(null);
			((DmlExecutedMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(DmlExecutedMessageType.MESSAGETYPEID, version)).getDmlExecutedMessage(null, null).sendMessage(output, null, null, cipher);
		}
		catch (ErrorNumberException errorNumberException) {
			// An ErrorNumberException from an assignment goes back as a constraint-violation
			// message. In every failure branch, rollback() is called before commit(), and a
			// throw from commit() is only logged so the error reply still goes out.
			ServerEngine.log(MyMessageFormat.format(Messages.getString("Connection.ExceptionOnCommand"), new String[] { serverAssignmentCommand.getFullCommandText(), this.currentTransaction.getName() }));
			ConstraintViolatedErrorMessage serverErrorMessage = ((ConstraintViolatedErrorMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(ConstraintViolatedErrorMessageType.MESSAGETYPEID, version)).message(errorNumberException.getErrorNumber(), errorNumberException.getMessage());
			this.currentTransaction.rollback();
			try {
				this.currentTransaction.commit(null);
			}
			catch (Throwable throwable) {
				ServerEngine.log(throwable, Level.SEVERE);
			}
			sendErrorResponse(errorNumberException, serverErrorMessage);
		}
		catch (DbmsRuntimeException dbmsRuntimeException) {
			// A DbmsRuntimeException keeps its own error number in the reply, unlike the
			// constraint-violation form above.
			ServerEngine.log(MyMessageFormat.format(Messages.getString("Connection.ExceptionOnCommand"), new String[] { serverAssignmentCommand.getFullCommandText(), this.currentTransaction.getName() }));
			this.currentTransaction.rollback();
			try {
				this.currentTransaction.commit(null);
			}
			catch (Throwable throwable) {
				ServerEngine.log(throwable, Level.SEVERE);
			}
			sendError(dbmsRuntimeException, false);
		}
		catch (Throwable throwable) {
			// Any other failure is sent as a non-Lorva-Fen error; every catch here ends normally,
			// so the unwinding below always runs.
			ServerEngine.log(MyMessageFormat.format(Messages.getString("Connection.ExceptionOnCommand"), new String[] { serverAssignmentCommand.getFullCommandText(), this.currentTransaction.getName() }));
			this.currentTransaction.rollback();
			try {
				this.currentTransaction.commit(null);
			}
			catch (Throwable commitFailure) {
				ServerEngine.log(commitFailure, Level.SEVERE);
			}
			sendErrorMessage(throwable, false);
		}
		// Shared tail for success and every failure branch: pop the child so its parent is current
		// again.
		this.currentTransaction.abort();
		this.currentTransaction = this.currentTransaction.getParent();
		// The cast requires every internal transaction to be a ClientSession. A catalog update
		// outside auto-commit is committed straight away, and in auto-commit mode the commit below
		// covers it.
		if (this.currentTransaction.isInternal()) {
			ClientSession clientSession = (ClientSession) this.currentTransaction;
			if (clientSession.getUpdateSubject() == UpdateSubject.CATALOG && !clientSession.isAutoCommit()) {
				clientSession.commit(null);
			}
		}
		if (this.currentTransaction.isAutoCommit()) {
			this.currentTransaction.commit(null);
		}
	}

	/**
	 * A negative transaction id means the current one. Transactions nested inside the target are
	 * aborted one by one, and the target itself stays current. When commit is false, rollback() is
	 * called on each before commit().
	 */
	private void handleCommitRollback(CommitRollbackMessage commitRollbackMessage) {
		try {
			boolean commit = commitRollbackMessage.isCommit();
			long transactionId = commitRollbackMessage.getTransactionID();
			DbmsRuntimeException dbmsRuntimeException = null;
			// A negative id selects the current transaction, so the loop below runs once.
			if (transactionId < 0L) {
				transactionId = this.currentTransaction.getTransactionID();
			} else {
				Transaction transaction;
				// Walks up the parent chain looking for the requested id; transaction is null if
				// no ancestor matches.
				for (transaction = this.currentTransaction; transaction != null && transaction.getTransactionID() != transactionId; transaction = transaction.getParent()) {
				}
				// For an unknown id the work is forced to roll back. Because no id in the chain
				// matches, the loop below unwinds every transaction, leaving currentTransaction
				// null, and the error is thrown only afterwards.
				if (transaction == null) {
					this.currentTransaction.getRoot();
					commit = false;
					dbmsRuntimeException = new DbmsRuntimeException(526L, new Object[] { Long.toString(transactionId) });
				}
			}
			// Example with chain 1, 2, 3 and 3 current: for id 2, transaction 3 is committed
			// (after rollback when commit is false) and aborted, then 2 becomes current and the
			// loop stops without committing 2; for id 3, only 3 is committed and it stays current.
			do {
				if (!commit) {
					this.currentTransaction.rollback();
				}
				this.currentTransaction.commit(null);
				// On a match, continue jumps to the loop test, which then stops the loop, so the
				// target is never aborted.
				if (this.currentTransaction.getTransactionID() == transactionId) continue;
				this.currentTransaction.abort();
				this.currentTransaction = this.currentTransaction.getParent();
			} while (this.currentTransaction != null && this.currentTransaction.getTransactionID() != transactionId);
			// Thrown after the unwinding, so an unknown id still clears the chain before the error
			// reply.
			if (dbmsRuntimeException != null) {
				throw dbmsRuntimeException;
			}
			((CommittedMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(CommittedMessageType.MESSAGETYPEID, version)).message(commit).sendMessage(output, null, null, cipher);
		}
		catch (DbmsRuntimeException dbmsRuntimeException) {
			sendError(dbmsRuntimeException, false);
		}
		catch (Throwable throwable) {
			sendErrorMessage(throwable, false);
		}
	}

	private void handleEndTransaction(EndTransactionMessage endTransactionMessage) {
		// Unlike handleCommitRollback, the target here is committed and aborted too, and its
		// parent becomes current.
		boolean commit = endTransactionMessage.isCommit();
		long transactionId = endTransactionMessage.getTransactionID();
		try {
			DbmsRuntimeException dbmsRuntimeException = null;
			if (transactionId < 0L) {
				transactionId = this.currentTransaction.getTransactionID();
			} else {
				Transaction transaction;
				for (transaction = this.currentTransaction; transaction != null && transaction.getTransactionID() != transactionId; transaction = transaction.getParent()) {
				}
				if (transaction == null) {
					// An unknown id never sets done by a match, so the loop runs until the parent
					// is null, rolling back and popping every transaction.
					this.currentTransaction.getRoot();
					commit = false;
					dbmsRuntimeException = new DbmsRuntimeException(526L, new Object[] { Long.toString(transactionId) });
				}
			}
			// Example with chain 1, 2, 3 and 3 current: for id 2, transaction 3 is committed and
			// aborted, then 2 is committed and aborted, and 1 is left current; for id 1 the chain
			// empties and processMessages ends.
			boolean done = false;
			do {
				if (!commit) {
					this.currentTransaction.rollback();
				}
				this.currentTransaction.commit(null);
				if (this.currentTransaction.getTransactionID() == transactionId) {
					done = true;
				}
				this.currentTransaction.abort();
				this.currentTransaction = this.currentTransaction.getParent();
				// Reaching the root also stops the loop, even if the target was never found.
				if (this.currentTransaction != null) continue;
				done = true;
			} while (!done);
			if (dbmsRuntimeException != null) {
				throw dbmsRuntimeException;
			}
			TransactionEndedMessage transactionEndedMessage = ((TransactionEndedMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(TransactionEndedMessageType.MESSAGETYPEID, version)).message(commit);
			// Send failures for this reply are dropped here rather than reported through
			// sendErrorMessage.
			try {
				transactionEndedMessage.sendMessage(output, null, null, cipher);
			}
			catch (IOException iOException) {
			}
			catch (CommunicationProtocolException communicationProtocolException) {
			}
		}
		catch (DbmsRuntimeException dbmsRuntimeException) {
			sendError(dbmsRuntimeException, false);
		}
		catch (Throwable throwable) {
			sendErrorMessage(throwable, false);
		}
	}

	private void handleExecuteAssignment(ExecuteAssignmentMessage executeAssignmentMessage) {
		// The reconstituted command runs through the same path as a textual assignment, including
		// the rule that the current transaction must be internal.
		executeAssignmentCommand(ServerAssignmentCommand.reconstituteAssignmentCommand(executeAssignmentMessage.getCommandsData()));
	}

	/**
	 * Failures here are logged and sent back as non-fatal errors, so the transaction stays open
	 * and the message loop goes on.
	 */
	private void handleExecuteDml(ExecuteDMLMessage executeDMLMessage) {
		String command = executeDMLMessage.getDmlCommand();
		// Surrounding whitespace is removed before parsing, and the trimmed text is what gets
		// logged on failure.
		command = command.trim();
		try {
			try {
				// getCommandObjectFrom may throw both without declaring them
				if (false) {
					throw (NotFoundException) null;
				}
				if (false) {
					throw (IllegalServerCommandException) null;
				}
				// The result is treated as either an assignment or an inquiry; any other subtype
				// fails the cast below and is reported through the Throwable branch.
				ServerCommand serverCommand = ServerCommand.getCommandObjectFrom(command);
				if (serverCommand instanceof ServerAssignmentCommand) {
					ServerAssignmentCommand serverAssignmentCommand = (ServerAssignmentCommand) serverCommand;
					executeAssignmentCommand(serverAssignmentCommand);
				} else {
					ServerInquireCommand serverInquireCommand = (ServerInquireCommand) serverCommand;
					this.executeInquireCommand(serverInquireCommand);
				}
			}
			catch (NotFoundException notFoundException) {
				// A name that cannot be resolved and text that is not a valid command both map to
				// error 110, with the cause kept.
				throw new DbmsRuntimeException(110L, new String[0], notFoundException);
			}
			catch (IllegalServerCommandException illegalServerCommandException) {
				throw new DbmsRuntimeException(110L, new String[0], illegalServerCommandException);
			}
		}
		catch (DbmsRuntimeException dbmsRuntimeException) {
			ServerEngine.log(MyMessageFormat.format(Messages.getString("Connection.ExceptionOnCommand"), new String[] { command, this.currentTransaction.getName() }));
			sendError(dbmsRuntimeException, false);
		} catch (Throwable throwable) {
			ServerEngine.log(MyMessageFormat.format(Messages.getString("Connection.ExceptionOnCommand"), new String[] { command, this.currentTransaction.getName() }));
			sendErrorMessage(throwable, false);
		}
	}

	/**
	 * In auto-commit mode commit() runs after every query, whether it failed or not.
	 */
	private void handleExecuteQuery(ExecuteQueryMessage executeQueryMessage) {
		String query = executeQueryMessage.getQuery();
		List orderByAttributeNames = executeQueryMessage.getOrderByAttributeNames();
		try {
			// The query goes straight to the InquireRelationCommand singleton rather than through
			// ServerEngine.getExecutor(), and the order-by names travel inside the command.
			Relation relation = InquireRelationCommand.getInstance().execute(new ServerInquireCommand(query, orderByAttributeNames), this.currentTransaction);
			((DmlExecutedMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(DmlExecutedMessageType.MESSAGETYPEID, version)).getDmlExecutedMessage(relation.getRelationBuffer(), relation.getHeading()).sendMessage(output, null, null, cipher);
		}
		catch (DbmsRuntimeException dbmsRuntimeException) {
			ServerEngine.log(MyMessageFormat.format(Messages.getString("Connection.ExceptionOnCommand"), new String[] { query, this.currentTransaction.getName() }));
			sendError(dbmsRuntimeException, false);
		} catch (Throwable throwable) {
			ServerEngine.log(MyMessageFormat.format(Messages.getString("Connection.ExceptionOnCommand"), new String[] { query, this.currentTransaction.getName() }));
			sendErrorMessage(throwable, false);
		}
		// An exception from this commit is not caught here; it escapes to processMessages, which
		// then rolls back the whole chain.
		if (this.currentTransaction.isAutoCommit()) {
			this.currentTransaction.commit(null);
		}
	}

	/**
	 * Runs on the worker thread until a handler or the fatal path below leaves currentTransaction
	 * null. Handlers send their own replies; only exceptions that escape them (read failures,
	 * cancellation, protocol errors, auto-commit failures) reach the catches below.
	 */
	private void processMessages() {
		while (this.currentTransaction != null) {
			try {
				ServerMessage serverMessage = this.readMessage();
				boolean handled = false;
				// Each type is checked in turn, and handled records whether any handler ran.
				if (serverMessage instanceof StartSubTransactionMessage) {
					StartSubTransactionMessage startSubTransactionMessage = (StartSubTransactionMessage) serverMessage;
					this.handleStartSubTransaction(startSubTransactionMessage);
					handled = true;
				}
				if (serverMessage instanceof ExecuteDMLMessage) {
					ExecuteDMLMessage executeDMLMessage = (ExecuteDMLMessage) serverMessage;
					this.handleExecuteDml(executeDMLMessage);
					handled = true;
				}
				if (serverMessage instanceof ExecuteQueryMessage) {
					ExecuteQueryMessage executeQueryMessage = (ExecuteQueryMessage) serverMessage;
					this.handleExecuteQuery(executeQueryMessage);
					handled = true;
				}
				if (serverMessage instanceof ExecuteAssignmentMessage) {
					ExecuteAssignmentMessage executeAssignmentMessage = (ExecuteAssignmentMessage) serverMessage;
					this.handleExecuteAssignment(executeAssignmentMessage);
					handled = true;
				}
				if (serverMessage instanceof CommitRollbackMessage) {
					CommitRollbackMessage commitRollbackMessage = (CommitRollbackMessage) serverMessage;
					this.handleCommitRollback(commitRollbackMessage);
					handled = true;
				}
				if (serverMessage instanceof EndTransactionMessage) {
					EndTransactionMessage endTransactionMessage = (EndTransactionMessage) serverMessage;
					this.handleEndTransaction(endTransactionMessage);
					handled = true;
				}
				if (!handled) {
					// An unknown message is reported as a protocol error naming ExecuteDMLMessage
					// as the expected class; the Throwable catch below then treats it as fatal.
					throw new CommunicationProtocolException(serverMessage.getClass().getName(), ExecuteDMLMessage.class.getName());
				}
			}
			catch (DbmsRuntimeException dbmsRuntimeException) {
				// Escaping DbmsRuntimeExceptions, including 415 after a cancel, are sent as fatal
				// errors after the whole chain is rolled back, which also ends this loop.
				LorvaFenErrorMessageType lorvaFenErrorMessageType = (LorvaFenErrorMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(LorvaFenErrorMessageType.MESSAGETYPEID, version);
				this.rollbackAndSendError(dbmsRuntimeException, lorvaFenErrorMessageType.message(dbmsRuntimeException.getErrorNumber(), dbmsRuntimeException.getMessage(), true));
			}
			catch (Throwable throwable) {
				// Every other escaping throwable, I/O failures included, takes the same fatal
				// path, using the exception's class name and message.
				NonLorvaFenErrorMessageType nonLorvaFenErrorMessageType = (NonLorvaFenErrorMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(NonLorvaFenErrorMessageType.MESSAGETYPEID, version);
				this.rollbackAndSendError(throwable, nonLorvaFenErrorMessageType.message(throwable.getClass().getName(), throwable.getMessage(), true));
			}
		}
	}

	/**
	 * Runs the inquiry through ServerEngine's executor in the current transaction and sends back
	 * the resulting relation buffer and heading.
	 */
	private void executeInquireCommand(ServerInquireCommand serverInquireCommand) {
		try {
			Relation relation = this.executeCommand(serverInquireCommand);
			((DmlExecutedMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(DmlExecutedMessageType.MESSAGETYPEID, version)).getDmlExecutedMessage(relation.getRelationBuffer(), relation.getHeading()).sendMessage(output, null, null, cipher);
		}
		catch (ErrorNumberException errorNumberException) {
			// Only this branch rolls back and commits before replying; the ErrorNumberException is
			// wrapped in an InternalErrorException and sent as a non-Lorva-Fen error.
			ServerEngine.log(MyMessageFormat.format(Messages.getString("Connection.ExceptionOnCommand"), new String[] { serverInquireCommand.getFullCommandText(), this.currentTransaction.getName() }));
			this.currentTransaction.rollback();
			try {
				this.currentTransaction.commit(null);
			}
			catch (Throwable throwable) {
				ServerEngine.log(throwable, Level.SEVERE);
			}
			this.sendErrorMessage(new InternalErrorException(errorNumberException), false);
		}
		catch (DbmsRuntimeException dbmsRuntimeException) {
			// The other two branches only log and reply, leaving the transaction's changes in
			// place.
			ServerEngine.log(MyMessageFormat.format(Messages.getString("Connection.ExceptionOnCommand"), new String[] { serverInquireCommand.getFullCommandText(), this.currentTransaction.getName() }));
			this.sendError(dbmsRuntimeException, false);
		} catch (Throwable throwable) {
			ServerEngine.log(MyMessageFormat.format(Messages.getString("Connection.ExceptionOnCommand"), new String[] { serverInquireCommand.getFullCommandText(), this.currentTransaction.getName() }));
			this.sendErrorMessage(throwable, false);
		}
		// As in handleExecuteQuery, a failure of this commit escapes to processMessages.
		if (this.currentTransaction.isAutoCommit()) {
			this.currentTransaction.commit(null);
		}
	}

	/**
	 * The previous current transaction is saved so that any failure, including one while sending
	 * the reply, puts it back as current.
	 */
	private void handleStartSubTransaction(StartSubTransactionMessage startSubTransactionMessage) {
		Transaction transaction = this.currentTransaction;
		try {
			// Error 525 covers both refusals: a read-only sub-transaction, and a current
			// transaction that is not internal.
			if (startSubTransactionMessage.isReadOnlyTransaction()) {
				throw new DbmsRuntimeException(525L, new String[0]);
			}
			if (!this.currentTransaction.isInternal()) {
				throw new DbmsRuntimeException(525L, new String[0]);
			}
			// The new DdlLogger is built on the current transaction and becomes the innermost one;
			// its id goes back to the client.
			this.currentTransaction = new DdlLogger(this.currentTransaction);
			((TransactionStartedMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(TransactionStartedMessageType.MESSAGETYPEID, version)).message(this.currentTransaction.getTransactionID()).sendMessage(output, null, null, cipher);
		}
		catch (DbmsRuntimeException dbmsRuntimeException) {
			this.currentTransaction = transaction;
			this.sendError(dbmsRuntimeException, false);
		} catch (Throwable throwable) {
			this.currentTransaction = transaction;
			this.sendErrorMessage(throwable, false);
		}
	}

	/**
	 * The state is WAITING_FOR_INPUT only while blocked on the read. If cancel() ran during the
	 * read, markActive() throws 415 instead of returning the message.
	 */
	private ServerMessage readMessage() throws IOException, CommunicationProtocolException, ErrorMessageException {
		// Also restarts the idle expiry before blocking on the read.
		this.markWaitingForInput();
		ServerMessage serverMessage = ServerMessage.readMessage(this.input, this.cipher, this.signature, this.publicKey);
		this.markActive();
		return serverMessage;
	}

	/**
	 * The finally block steps to the parent even when commit() throws, so the loop always
	 * terminates. It leaves currentTransaction null, which ends processMessages().
	 */
	private void rollbackAndSendError(Throwable throwable, ServerMessage serverMessage) {
		do {
			this.currentTransaction.rollback();
			try {
				this.currentTransaction.commit(null);
			}
			catch (Throwable commitFailure) {
				ServerEngine.log(commitFailure, Level.SEVERE);
			} finally {
				this.currentTransaction.abort();
				this.currentTransaction = this.currentTransaction.getParent();
			}
		} while (this.currentTransaction != null);
		// The reply is sent only after every transaction is unwound, so the connection is left
		// with no open transaction.
		this.sendErrorResponse(throwable, serverMessage);
	}

	private void sendProtocolError(CommunicationProtocolException communicationProtocolException) {
		LorvaFenErrorMessageType lorvaFenErrorMessageType = (LorvaFenErrorMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(LorvaFenErrorMessageType.MESSAGETYPEID, version);
		// Protocol errors go out as error 492 with the fatal flag false.
		this.sendErrorResponse(communicationProtocolException, lorvaFenErrorMessageType.message(492L, communicationProtocolException.getMessage(), false));
	}

	private void sendError(DbmsRuntimeException dbmsRuntimeException, boolean fatal) {
		LorvaFenErrorMessageType lorvaFenErrorMessageType = (LorvaFenErrorMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(LorvaFenErrorMessageType.MESSAGETYPEID, version);
		// The fatal flag is passed through unchanged; every caller in this class passes false.
		this.sendErrorResponse(dbmsRuntimeException, lorvaFenErrorMessageType.message(dbmsRuntimeException.getErrorNumber(), dbmsRuntimeException.getMessage(), fatal));
	}

	private Relation executeCommand(ServerCommand serverCommand) throws ErrorNumberException {
		// The executor is chosen from the command object by ServerEngine and runs against the
		// current transaction.
		return ServerEngine.getExecutor(serverCommand).execute(serverCommand, this.currentTransaction);
	}

	/**
	 * Sets currentTransaction to a new root transaction and returns it, after the reply with its
	 * id is sent. A non-empty user id is first looked up, and its signature checked unless both
	 * the connection's trusted flag and the client's own-authentication flag are set. An empty
	 * user id skips both steps.
	 */
	private Transaction handleStartTransaction(StartTransactionMessage startTransactionMessage) throws IOException, CommunicationProtocolException {
		String userId = startTransactionMessage.getUserID();
		boolean authenticatedByClient = startTransactionMessage.isUserAuthenticatedByClient();
		String algorithm = startTransactionMessage.getUserAuthenticationAlgorithm();
		byte[] signatureBytes = startTransactionMessage.getSignature();
		if (userId.length() > 0) {
			Map<String, ValueBuffer> parameters = new HashMap<String, ValueBuffer>();
			NamedTypedDescriptor userIdAttribute = ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.USERID_I, null);
			ValueBuffer userIdValue = userIdAttribute.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException(userId, userIdAttribute.getHeading());
			parameters.put("USERID", userIdValue);
			// A separate short-lived session with snapshot isolation off runs the user and
			// certificate lookups; the finally block below commits it on every path.
			Transaction transaction = new SessionImpl(this.getClass().getName(), SnapShotIsolationMode.OFF);
			try {
				RelationBuffer users = (RelationBuffer) ServerEngine.userLookup.evaluate(transaction, parameters);
				MyReadOnlyCollection userTuples = users.getTupleBufferCollection();
				// Error 484 when no user row matches the id.
				if (userTuples.size() < 1) {
					throw new DbmsRuntimeException(484L, new String[] { userId });
				}
				// Verification runs when either flag is false, so a client on a connection flagged
				// trusted that did not authenticate the user is still checked.
				if (!trusted || !authenticatedByClient) {
					Signature verifier;
					try {
						// An algorithm name the security providers do not know becomes error 483.
						verifier = Signature.getInstance(algorithm);
					}
					catch (NoSuchAlgorithmException noSuchAlgorithmException) {
						throw new DbmsRuntimeException(483L, new String[] { algorithm }, noSuchAlgorithmException);
					}
					parameters.put("ALGORITHM", DbmsNameImplementation.getValueBufferWithoutException(algorithm));
					// Certificates are looked up by both user id and algorithm; error 485 if none
					// match.
					RelationBuffer certificates = (RelationBuffer) ServerEngine.userCertificateLookup.evaluate(transaction, parameters);
					MyReadOnlyCollection certificateTuples = certificates.getTupleBufferCollection();
					if (certificateTuples.size() < 1) {
						throw new DbmsRuntimeException(485L, new String[] { userId, algorithm });
					}
					// Only the first matching certificate row is used.
					TupleBuffer tupleBuffer = (TupleBuffer) certificateTuples.iterator().next();
					ValueBuffer valueBuffer = tupleBuffer.valueBuffer(NAMES$ATTRIBUTENAMES.CERTIFICATE_I);
					ByteBuffer byteBuffer = valueBuffer.getByteBuffer();
					// Copies into a fresh heap buffer sized to the source limit, so array() gives
					// a byte array of that length for the certificate parser.
					ByteBuffer certificateBytes = ByteBuffer.allocate(byteBuffer.limit());
					certificateBytes.put(byteBuffer);
					X509Certificate x509Certificate;
					try {
						// A certificate that cannot be parsed becomes error 482.
						x509Certificate = (X509Certificate) ServerEngine.certificateFactory.generateCertificate(new ByteArrayInputStream(certificateBytes.array()));
					}
					catch (CertificateException certificateException) {
						throw new DbmsRuntimeException(482L, new String[] { userId }, certificateException);
					}
					// The user's key checks only this signature; readMessage() keeps verifying
					// later messages with the client's key in publicKey.
					try {
						verifier.initVerify(x509Certificate.getPublicKey());
					}
					catch (InvalidKeyException invalidKeyException) {
						throw new DbmsRuntimeException(483L, new String[] { algorithm }, invalidKeyException);
					}
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					// The signed bytes are the user id written with writeSmallUTF, so the client
					// must sign exactly that encoding with the same algorithm.
					MyDataOutputStream.writeSmallUTF(userId, new DataOutputStream(byteArrayOutputStream));
					byte[] signedData = byteArrayOutputStream.toByteArray();
					try {
						verifier.update(signedData);
					}
					catch (SignatureException signatureException) {
						throw new DbmsRuntimeException(483L, new String[] { algorithm }, signatureException);
					}
					try {
						// A signature that does not verify, like every other verification failure,
						// becomes error 483.
						if (!verifier.verify(signatureBytes)) {
							throw new DbmsRuntimeException(483L, new String[] { algorithm });
						}
					}
					catch (SignatureException signatureException) {
						throw new DbmsRuntimeException(483L, new String[] { algorithm }, signatureException);
					}
				}
			} finally {
				// Runs on success and on failure, so the lookup session is always committed and
				// ServerEngine.transactionEnded() is called before any error propagates.
				transaction.commit(null);
				ServerEngine.transactionEnded();
			}
			// Read-only requests get a SessionImpl with the requested snapshot isolation mode;
			// others get a DdlLogger with the capture-DDL flag. Both carry the auto-commit flag.
			if (startTransactionMessage.isReadOnlyTransaction()) {
				this.currentTransaction = new SessionImpl(this, new UserId(userId), startTransactionMessage.isAutoCommit(), startTransactionMessage.getSnapShotIsolationMode());
			} else {
				this.currentTransaction = new DdlLogger(this, new UserId(userId), startTransactionMessage.isAutoCommit(), startTransactionMessage.isCaptureDDL());
			}
		} else if (startTransactionMessage.isReadOnlyTransaction()) {
			this.currentTransaction = new SessionImpl(this, startTransactionMessage.isAutoCommit(), startTransactionMessage.getSnapShotIsolationMode());
		} else {
			this.currentTransaction = new DdlLogger(this, startTransactionMessage.isAutoCommit(), startTransactionMessage.isCaptureDDL());
		}
		((TransactionStartedMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(TransactionStartedMessageType.MESSAGETYPEID, version)).message(this.currentTransaction.getTransactionID()).sendMessage(output, null, null, cipher);
		// The field is already set here; handleRequest stores the returned value into it again.
		return this.currentTransaction;
	}

	private synchronized void markActive() {
		// A cancel that arrived while the thread was waiting for input turns into error 415 here,
		// after the message has been read.
		if (this.state == SessionState.CANCELLED) {
			throw new DbmsRuntimeException(415L, new Object[] { this });
		}
		this.state = SessionState.ACTIVE;
	}

	private synchronized void markWaitingForInput() {
		// Error 415 if a cancel or kill happened before the wait began.
		if (this.state == SessionState.CANCELLED) {
			throw new DbmsRuntimeException(415L, new Object[] { this });
		}
		this.state = SessionState.WAITING_FOR_INPUT;
		// Example: with idleTimeout 60000 and a wait starting at time T, expiryTime becomes T plus
		// 60000.
		this.expiryTime = System.currentTimeMillis() + idleTimeout;
	}

	@Override
	void handleRequest() {
		try {
			ServerMessage serverMessage = this.readMessage();
			if (serverMessage instanceof StartTransactionMessage) {
				if (ServerEngine.firstStartLock != null) {
					// Waits until no other thread holds this lock
					synchronized (ServerEngine.firstStartLock) {
					}
				}
				if (ServerEngine.secondStartLock != null) {
					// Waits until no other thread holds this lock
					synchronized (ServerEngine.secondStartLock) {
					}
				}
				try {
					// A failed start is logged and answered with a fatal error, but keepRunning is
					// untouched, so the connection can still take another request.
					this.currentTransaction = this.handleStartTransaction((StartTransactionMessage) serverMessage);
				}
				catch (DbmsRuntimeException dbmsRuntimeException) {
					ServerEngine.log(dbmsRuntimeException, Level.SEVERE);
					this.sendErrorResponse(dbmsRuntimeException, ((LorvaFenErrorMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(LorvaFenErrorMessageType.MESSAGETYPEID, version)).message(dbmsRuntimeException.getErrorNumber(), dbmsRuntimeException.getMessage(), true));
					return;
				}
				catch (Throwable throwable) {
					ServerEngine.log(throwable, Level.SEVERE);
					this.sendErrorResponse(throwable, ((NonLorvaFenErrorMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(NonLorvaFenErrorMessageType.MESSAGETYPEID, version)).message(throwable.getClass().getName(), throwable.getMessage(), true));
					return;
				}
				// Returns only once the chain is empty; transactionEnded() then pairs with this
				// transaction's start.
				this.processMessages();
				this.currentTransaction = null;
				ServerEngine.transactionEnded();
			} else if (serverMessage instanceof EndConnectionMessage) {
				// Clearing keepRunning is the only effect; no reply is sent.
				this.keepRunning = false;
			} else {
				throw new CommunicationProtocolException(serverMessage.getClass().getName(), StartTransactionMessage.class.getName());
			}
		}
		catch (IOException iOException) {
			// I/O failures and unexpected throwables stop the connection, while protocol errors
			// below only count an idle cycle and keep it open.
			this.logError(iOException);
			this.keepRunning = false;
		}
		catch (ErrorMessageException errorMessageException) {
			// The client sent an error message where a start-transaction message was expected;
			// this is reported as a protocol error naming that message's class.
			this.sendProtocolError(new CommunicationProtocolException(errorMessageException.getServerErrorMessage().getClass().getName(), StartTransactionMessage.class.getName()));
			++this.idleCycles;
		}
		catch (CommunicationProtocolException communicationProtocolException) {
			this.sendProtocolError(communicationProtocolException);
			++this.idleCycles;
		}
		catch (Throwable throwable) {
			this.logError(throwable);
			this.keepRunning = false;
		}
	}

	/**
	 * Cancelling is refused while a command is running and allowed while waiting for input.
	 * markWaitingForInput() or markActive() then throw 415 on this thread.
	 */
	synchronized void cancel() {
		if (this.state == SessionState.ACTIVE) {
			throw new CancelRejectedException();
		}
		this.state = SessionState.CANCELLED;
		// Only the innermost transaction is rolled back here. The chain itself is unwound by the
		// worker thread when error 415 reaches processMessages.
		if (this.currentTransaction != null) {
			this.currentTransaction.rollback();
		}
	}

	long getExpiryTime() {
		return this.expiryTime;
	}

	final Transaction getCurrentTransaction() {
		return this.currentTransaction;
	}

	final synchronized SessionState getState() {
		return this.state;
	}

	/**
	 * Unlike cancel(), this never refuses: the state becomes CANCELLED even while a command is
	 * running, and the worker thread sees error 415 at its next markWaitingForInput() or
	 * markActive().
	 */
	synchronized void kill() {
		this.state = SessionState.CANCELLED;
		if (this.currentTransaction != null) {
			this.currentTransaction.rollback();
		}
	}

	/**
	 * Replaces output with a new buffered stream on the socket and sends a single error built from
	 * code. The message type is taken for Version.ONE_ZERO with a null cipher, whatever the
	 * connection's version field holds. Only positive codes are logged. The finally block closes
	 * the socket on every path, including after a send failure.
	 */
	void closeWithError(int code) {
		try {
			this.output = new DataOutputStream(new BufferedOutputStream(this.socket.getOutputStream()));
			DbmsRuntimeException dbmsRuntimeException = new InvalidIntegerException(code);
			if (code > 0) {
				ServerEngine.log(dbmsRuntimeException, Level.SEVERE);
			}
			((LorvaFenErrorMessageType) ServerEngine.getServerMessageTypeForLorvaFenVersion(LorvaFenErrorMessageType.MESSAGETYPEID, Version.ONE_ZERO)).message(dbmsRuntimeException.getErrorNumber(), dbmsRuntimeException.getMessage(), false).sendMessage(this.output, null, null, null);
			this.output.close();
		}
		catch (IOException iOException) {
			try {
				this.socket.close();
			}
			catch (IOException closeFailure) {
			}
		}
		catch (CommunicationProtocolException communicationProtocolException) {
			try {
				this.socket.close();
			}
			catch (IOException iOException) {
			}
		}
		finally {
			try {
				this.socket.close();
			}
			catch (IOException iOException) {}
		}
	}

	@Override
	public String toString() {
		// Gives the remote address and port; this text is also the argument of the 415 errors
		// built from this object.
		return String.valueOf(this.socket.getInetAddress().toString()) + ':' + this.socket.getPort();
	}
}
