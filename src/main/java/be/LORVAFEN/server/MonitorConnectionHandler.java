/*
 * Serves a monitor connection by reading one signed message and dispatching on its concrete class.
 * An end-connection message gets no reply. A textual monitor command is parsed into a compiled
 * command message. A compiled command is authenticated, evaluated by the handler registered for
 * its class, and answered with a result relation. Both command forms pass through
 * executeCompiledCommand, so the authentication step always runs before evaluation. Any failure is
 * logged and sent back as an error reply, and keepRunning is cleared afterwards.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.IllegalServerCommandException;
import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.client.ServerMonitorCommand;
import be.LORVAFEN.messages.CommunicationProtocolException;
import be.LORVAFEN.messages.DmlExecutedMessageType;
import be.LORVAFEN.messages.EndConnectionMessage;
import be.LORVAFEN.messages.ExecuteCompiledMonitorCommandMessage;
import be.LORVAFEN.messages.ExecuteCompiledMonitorCommandMessageType;
import be.LORVAFEN.messages.ExecuteMonitorCommandMessage;
import be.LORVAFEN.messages.NonLorvaFenErrorMessageType;
import be.LORVAFEN.messages.ServerMessage;
import be.LORVAFEN.messages.ServerMessageTypes;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;
import be.LORVAFEN.util.SnapShotIsolationMode;

import java.io.ByteArrayInputStream;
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
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JProgressBar;

/**
 * Handles a monitor connection: reads one request from the client, executes
 * the monitor command it carries and sends back the result.
 */
final class MonitorConnectionHandler extends ClientConnection {
	/**
	 * CONSTRUCTOR: Creates a new monitor connection handler
	 * @param socket For this connection handler
	 */
	MonitorConnectionHandler(Socket socket) {
		super(socket);
	}

	@Override
	void handleRequest() {
		// Named as the expected class when the received message matches none of the accepted
		// types.
		String executeMonitorCommandName = ExecuteMonitorCommandMessage.class.getName();
		ServerMessage request = null;
		try {
			// The inherited signature and publicKey fields are handed to the reader together with
			// the input stream.
			request = ServerMessage.readMessage(input, null, signature, publicKey);
			boolean messageValid = false;
			// No reply is sent for this case; the finally block still clears keepRunning.
			if(request instanceof EndConnectionMessage) {
				// User asks to end the session: stop processing
				messageValid = true;
			}
			if(request instanceof ExecuteMonitorCommandMessage) {
				executeMonitorCommand(request);
				messageValid = true;
			}
			if(request instanceof ExecuteCompiledMonitorCommandMessage) {
				executeCompiledCommand((ExecuteCompiledMonitorCommandMessage) request);
				messageValid = true;
			}
			// Reached only when the message is none of the three accepted classes; the protocol
			// error names the class actually received.
			if(!messageValid) {
				String actualClassName = request.getClass().getName();
				throw new CommunicationProtocolException(actualClassName, executeMonitorCommandName);
			}
		} catch (Throwable e) {
			// Catches everything, including the DbmsRuntimeException thrown by failed
			// authentication or command lookup, so each failure becomes an error reply.
			ServerEngine.log(e, Level.SEVERE);
			try {
				ServerMessageTypes typeRegistry = ServerMessageTypes.getInstance();
				// The error message type is resolved for the client's protocol version held in
				// version.
				NonLorvaFenErrorMessageType NonLorvaFenErrorMessageType = (NonLorvaFenErrorMessageType) typeRegistry.getServerMessageTypeForLorvaFenVersion(858993459,version);
				NonLorvaFenErrorMessageType.message(e.getClass().getName(), e.getMessage(),true).sendMessage(output, null,null,null);
			} catch (NotFoundException e1) {
				ServerEngine.log(e1, Level.SEVERE);
			} catch (IOException e2) {
				ServerEngine.log(e2, Level.SEVERE);
			}catch (CommunicationProtocolException e2) {
				ServerEngine.log(e2, Level.SEVERE);
			}
		}finally{
			// Runs on success and failure alike.
			keepRunning=false;
		}
	}

	/**
	 * Authenticates, logs, evaluates and replies in that order, so nothing is evaluated for a
	 * request whose authentication throws.
	 */
	private void executeCompiledCommand(ExecuteCompiledMonitorCommandMessage monitorCommandRequest) throws NotFoundException, IOException, CommunicationProtocolException  {
		authenticateUser(monitorCommandRequest);

		UserId sessionUserId= new UserId(monitorCommandRequest.getUserID());

		Object[] msgArgs = new Object[] { sessionUserId, monitorCommandRequest.getClass().getName() };
		String msgLogging = MyMessageFormat.format(Messages.getString("MonitorConnectionHandler.Request"), msgArgs); //$NON-NLS-1$
		ServerEngine.log(msgLogging, this.getClass().getName(), Level.INFO);

		MonitorCommandHandler commandHandler;
		try {
			// The handler is chosen by the exact runtime class of the request message.
			commandHandler = ServerEngine.getMonitorCommandHandler(monitorCommandRequest.getClass());
		} catch (NotFoundException e2) {
			final long msgCode = 442L;
			final String[] msgArgs1 = new String[0];
			// A missing handler becomes code 442, the same code used for an unparsable monitor
			// command text.
			throw new DbmsRuntimeException(msgCode, msgArgs1, e2);
		}
		Relation resultRelation =commandHandler.evaluate(monitorCommandRequest, sessionUserId);

		ServerMessageTypes typeRegistry = ServerMessageTypes.getInstance();
		DmlExecutedMessageType dmlExecutedMessageType = (DmlExecutedMessageType) typeRegistry.getServerMessageTypeForLorvaFenVersion(-437517843,version);
		// The reply carries the result relation's buffer and heading in a message type resolved
		// for the client version.
		dmlExecutedMessageType.getDmlExecutedMessage(resultRelation.getRelationBuffer(), resultRelation.getHeading()).sendMessage(output, null,null,null);
	}

	/**
	 * Converts the textual form into the compiled message for the parsed command and reuses
	 * executeCompiledCommand, so both forms share the same authentication and evaluation path.
	 */
	private void executeMonitorCommand(ServerMessage request) throws NotFoundException, IOException, CommunicationProtocolException {
		// this is an simple monitor command
		try {
			ExecuteMonitorCommandMessage monitorCommandRequest = (ExecuteMonitorCommandMessage) request;
			ServerMonitorCommand monitorCommand = ServerMonitorCommand.getCommandObjectFrom(monitorCommandRequest.getMonitorCommandText());
			// The compiled message copies the signature, algorithm, client-authenticated flag and
			// user id from the original request, so authentication sees the same credentials.
			executeCompiledCommand(((ExecuteCompiledMonitorCommandMessageType) ServerMessageTypes
					.getInstance().getServerMessageType(monitorCommand.getCorrespondingMessageTypeID())).message(monitorCommand.getMessageParms(), monitorCommandRequest
							.getSignature(), monitorCommandRequest.getUserAuthenticationAlgorithm(),monitorCommandRequest.isUserAuthenticatedByClient(),monitorCommandRequest.getUserID()));
		} catch (IllegalServerCommandException e2) {
			final long msgCode = 442L;
			final String[] msgArgs = new String[0];
			throw new DbmsRuntimeException(msgCode, msgArgs, e2);
		}
	}

	/**
	 * Checks that the user exists and, when required, verifies the request signature over this
	 * connection's challenge with the user's stored certificate; each failure throws
	 * DbmsRuntimeException.
	 */
	private void authenticateUser(ExecuteCompiledMonitorCommandMessage monitorCommandRequest) {
		String userID=monitorCommandRequest.getUserID();
		boolean userAuthenticatedByClient = monitorCommandRequest.isUserAuthenticatedByClient();
		String userAuthenticationAlgorithm = monitorCommandRequest.getUserAuthenticationAlgorithm();
		byte[] signature = monitorCommandRequest.getSignature();
		// With an empty user id, no lookup and no signature check run.
		if(userID.length()>0){
			NamedTypedDescriptor userIdRelvar=ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.USERID_I,null);
			// Translate the user id to a value buffer
			ValueBuffer userIDValue=userIdRelvar.getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException(userID, userIdRelvar.getHeading());
			Map <String, ValueBuffer >evaluate=new HashMap<String, ValueBuffer>();
			// The same map is reused below, with ALGORITHM added, for the certificate lookup.
			evaluate.put("USERID", userIDValue);//$NON-NLS-1$
			//Create the session on which we are gonna make the new predicate evaluation
			Transaction session= new SessionImpl(this.getClass().getName(),SnapShotIsolationMode.OFF);
			try{
				TupleCollectionBuffer result=(TupleCollectionBuffer)ServerEngine.userLookup.evaluate(session, evaluate);
				// An empty result means an unknown user, reported as code 484 with the user id.
				if(result.getTupleBufferCollection().size()<1) {
					String[] msgArgs = new String[] { userID };
					throw new DbmsRuntimeException(484L, msgArgs);
				}else{
					// Signature verification is skipped only when the inherited field trusted and
					// the request's client-authenticated flag are both true.
					if(!trusted||!userAuthenticatedByClient){
						Signature certificateSignature;
						try {
							// The client-supplied algorithm name selects the JCA Signature; an
							// unknown name yields code 483.
							certificateSignature = Signature.getInstance(userAuthenticationAlgorithm);
						} catch (NoSuchAlgorithmException e) {
							String[] msgArgs = new String[] { userAuthenticationAlgorithm };
							throw new DbmsRuntimeException(483L, msgArgs,e);
						}
						ValueBuffer algorithm=ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.ALGORITHM_I,null).getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException(userAuthenticationAlgorithm, null);
						evaluate.put("ALGORITHM", algorithm);//$NON-NLS-1$
						// Filters certificates on both user id and algorithm, so a user needs a
						// stored certificate for the exact algorithm used.
						TupleCollectionBuffer challengeResult=(TupleCollectionBuffer)ServerEngine.userCertificateLookup.evaluate(session, evaluate);
						if(challengeResult.getTupleBufferCollection().size()<1) {
							String[] msgArgs = new String[] { userID, userAuthenticationAlgorithm };
							throw new DbmsRuntimeException(485L, msgArgs);
						}else{
							// When several certificates match, only the first one the iterator
							// returns is used.
							TupleBuffer next=(TupleBuffer)challengeResult.getTupleBufferCollection().iterator().next();
							ByteBuffer temp=next.valueBuffer(NAMES$ATTRIBUTENAMES.CERTIFICATE_I).getByteBuffer();
							// Copying into a freshly allocated heap buffer sized to the limit
							// gives an array() holding exactly those bytes for the certificate
							// factory.
							ByteBuffer nio=ByteBuffer.allocate(temp.limit());
							nio.put(temp);
							X509Certificate cert = null;
							try{
								// Unparsable certificate bytes are reported as code 482.
								cert=(X509Certificate) ServerEngine.certificateFactory.generateCertificate(new ByteArrayInputStream(nio.array()));
							} catch (CertificateException e) {
								String[] msgArgs = new String[] { userID };
								throw new DbmsRuntimeException(482L, msgArgs,e);
							}
							try{
								// Key, update and verify failures, and a signature that does not
								// verify, all map to code 483 with the algorithm name.
								certificateSignature.initVerify(cert.getPublicKey());
							}catch (InvalidKeyException e) {
								throw new DbmsRuntimeException(483L, new String[] {userAuthenticationAlgorithm},e);
							}
							try {
								certificateSignature.update(this.getChallenge());
							} catch (SignatureException e) {
								throw new DbmsRuntimeException(483L, new String[] {userAuthenticationAlgorithm},e);
							}
							try {
								if(!certificateSignature.verify(signature)){
									throw new DbmsRuntimeException(483L,new String[] {userAuthenticationAlgorithm});
								}
							} catch (SignatureException e) {
								throw new DbmsRuntimeException(483L,new String[] {userAuthenticationAlgorithm},e);
							}
						}
					}
				}
			}finally{
				// Commit and transactionEnded run even when authentication throws, so the lookup
				// session is always ended.
				session.commit((JProgressBar) null);
				ServerEngine.transactionEnded();
			}
		}
	}

}
