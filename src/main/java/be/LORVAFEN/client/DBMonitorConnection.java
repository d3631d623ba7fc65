package be.LORVAFEN.client;

import be.LORVAFEN.messages.AuthenticationOKMessage;
import be.LORVAFEN.messages.ClientAuthenticationMessageType;
import be.LORVAFEN.messages.ClientHelloMessageType;
import be.LORVAFEN.messages.CommunicationProtocolException;
import be.LORVAFEN.messages.DmlExecutedMessage;
import be.LORVAFEN.messages.ExecuteCompiledMonitorCommandMessageType;
import be.LORVAFEN.messages.ExecuteMonitorCommandMessageType;
import be.LORVAFEN.messages.ServerHelloMessage;
import be.LORVAFEN.messages.ServerMessage;
import be.LORVAFEN.messages.ServerMessageTypes;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.NotFoundException;
import be.LORVAFEN.util.Signer;
import be.LORVAFEN.util.Version;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Client side of a monitor session. The constructors open the socket and run the handshake, in which
 * the client may prove its id with its signer; no cipher is offered. The server serves one request
 * per connection, so execCommand closes the connection when it finishes and each instance serves
 * one command.
 */
public final class DBMonitorConnection {
	private Signer signer;
	private Signature signingProtocol;
	private Socket socket;
	private DataInputStream input;
	private DataOutputStream output;
	private Version version;
	private byte[] challenge;
	private Set alternativeSigningProtocols;

	/**
	 * An anonymous session: no signature algorithms, an empty client id and no signer.
	 */
	public DBMonitorConnection(InetAddress ip, int port) throws IOException, CommunicationProtocolException, DBException {
		// If the server still names a signature algorithm, signing with the null signer throws
		// NullPointerException. The constructor below then closes the socket and rethrows it.
		this(ip, port, new HashSet(), "", null);
	}

	public DBMonitorConnection(InetAddress ip, int port, Set clientSigningProtocols, String clientID, Signer signer)
			throws IOException, CommunicationProtocolException, DBException {
		this.signer = signer;
		// Created outside the try, so if connecting fails there is nothing to close.
		socket = new Socket(ip, port);
		try {
			output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			handshake(clientSigningProtocols, clientID);
		} catch (IOException | CommunicationProtocolException | DBException | RuntimeException e) {
			// RuntimeException is caught too, so an unchecked failure in the handshake also closes
			// the socket. The exception then propagates unchanged.
			closeStreams();
			throw e;
		}
	}

	/**
	 * Returns the bytes writeSmallUTF puts on the wire for the text. For servers before 1.5 the
	 * signature is made over these bytes.
	 */
	private static byte[] getSmallUTFBytes(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MyDataOutputStream.writeSmallUTF(text, new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	/**
	 * Each close has its own try, so a failure on one stream does not keep the others or the socket
	 * open.
	 */
	private void closeStreams() {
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
			// socket is set before any stream exists, so it is never null here.
			socket.close();
		} catch (IOException ignore) {
		}
	}

	/**
	 * The server's hello decides the session signing protocol. When it chooses one, the client
	 * signs the server's challenge (versions before 1.5: its id) and the server must answer with
	 * AuthenticationOK.
	 */
	private void handshake(Set clientSigningProtocols, String clientID) throws IOException, CommunicationProtocolException, DBException {
		ServerMessageTypes messageTypes = ServerMessageTypes.getInstance();
		// The hello is sent and read with no signing protocol, because none is agreed until the
		// server answers.
		try {
			((ClientHelloMessageType) messageTypes.getServerMessageType(ClientHelloMessageType.MESSAGETYPEID)).message(clientSigningProtocols,
					new HashSet(), 0L, messageTypes.getThisPackagesLorvaFenVersion(), clientID).sendMessage(output, null, null, null);
			ServerMessage replyMessage = ServerMessage.readMessage(input, null, null, null);
			if (!(replyMessage instanceof ServerHelloMessage))
				throw new CommunicationProtocolException(replyMessage.getClass().getName(), ServerHelloMessage.class.getName());
			ServerHelloMessage reply = (ServerHelloMessage) replyMessage;
			// version selects the message layouts for every later request. challenge and the
			// alternative names are kept for signForUser.
			version = reply.getVersion();
			challenge = reply.getChallenge();
			alternativeSigningProtocols = reply.getAlternativeSignatureNames();
			// An empty name means the server asks for no client signature. signingProtocol then
			// stays null and later requests go unsigned.
			if (reply.getSignatureName().length() > 0) {
				signingProtocol = Signature.getInstance(reply.getSignatureName());
				// From 1.5 on, the signature covers the challenge the server just sent rather than
				// a fixed id.
				byte[] signedData = version.isAtLeast(Version.ONE_FIVE) ? challenge : getSmallUTFBytes(clientID);
				((ClientAuthenticationMessageType) messageTypes.getServerMessageTypeForLorvaFenVersion(ClientAuthenticationMessageType.MESSAGETYPEID,
						version)).message(clientID, signer.sign(signingProtocol, signedData)).sendMessage(output, null, null, null);
				replyMessage = ServerMessage.readMessage(input, null, null, null);
				if (!(replyMessage instanceof AuthenticationOKMessage))
					throw new CommunicationProtocolException(replyMessage.getClass().getName(), AuthenticationOKMessage.class.getName());
			}
		} catch (ErrorMessageException eme) {
			// A server error reply reaches the caller as DBException.
			throw new DBException(eme);
		} catch (NotFoundException | GeneralSecurityException e) {
			// NotFoundException from a message lookup or the signer, and any JCA failure such as
			// an unknown algorithm name, become a protocol error.
			throw new CommunicationProtocolException(Messages.getString("DBConnection.SigningFailed"), e);
		}
	}

	/**
	 * Sends the command text to the server, which parses it.
	 * 
	 * @see #execCommand(ServerMonitorCommand, String, Signer, boolean)
	 */
	public Relation execCommand(String commandText, String userID, Signer userSigner, boolean userAuthenticatedByClient)
			throws IOException, CommunicationProtocolException, DBException {
		try {
			// One-element array that signForUser fills with the algorithm name.
			String[] algorithm = new String[1];
			byte[] userSignature = signForUser(userID, userSigner, algorithm);
			// The message type takes the command text first and the user id last.
			return execute(((ExecuteMonitorCommandMessageType) ServerMessageTypes.getInstance().getServerMessageTypeForLorvaFenVersion(
					ExecuteMonitorCommandMessageType.MESSAGETYPEID, version)).message(commandText, userSignature, algorithm[0],
					userAuthenticatedByClient, userID));
		} catch (NotFoundException e) {
			throw new CommunicationProtocolException(commandText, e);
		} finally {
			closeStreams();
		}
	}

	/**
	 * Sends the command as the message type it names, on behalf of the user. With a user id and a
	 * user signer, the server's challenge is signed with the first of the server's signature
	 * algorithms the signer can sign with; otherwise no signature is sent, and the server accepts
	 * the user only from a trusted client that vouches for it. The connection is closed afterwards.
	 * 
	 * @return the result relation
	 */
	public Relation execCommand(ServerMonitorCommand command, String userID, Signer userSigner, boolean userAuthenticatedByClient)
			throws IOException, CommunicationProtocolException, DBException {
		try {
			String[] algorithm = new String[1];
			byte[] userSignature = signForUser(userID, userSigner, algorithm);
			// The message type is taken from the command's own ID. If it is not an
			// ExecuteCompiledMonitorCommandMessageType, the cast throws ClassCastException and the
			// finally still closes the connection.
			return execute(((ExecuteCompiledMonitorCommandMessageType) ServerMessageTypes.getInstance().getServerMessageTypeForLorvaFenVersion(
					command.getCorrespondingMessageTypeID(), version)).message(command.getMessageParms(), userSignature, algorithm[0],
					userAuthenticatedByClient, userID));
		} catch (NotFoundException e) {
			throw new CommunicationProtocolException(command.getFullCommandText(), e);
		} finally {
			closeStreams();
		}
	}

	private Relation execute(ServerMessage request) throws IOException, CommunicationProtocolException, DBException {
		try {
			// Signed with the protocol agreed in the handshake, or unsigned when none was agreed.
			request.sendMessage(output, signingProtocol, signer, null);
			ServerMessage reply = ServerMessage.readMessage(input, null, null, null);
			if (!(reply instanceof DmlExecutedMessage))
				throw new CommunicationProtocolException(reply.getClass().getName(), DmlExecutedMessage.class.getName());
			return ((DmlExecutedMessage) reply).getRelation();
		} catch (ErrorMessageException eme) {
			throw new DBException(eme);
		}
	}

	/**
	 * @param algorithm
	 *            receives the name of the algorithm used, or "" when nothing was signed
	 * @return the signature, or an empty one
	 */
	private byte[] signForUser(String userID, Signer userSigner, String[] algorithm) throws IOException {
		algorithm[0] = "";
		// Both a non-empty user id and a signer are needed; otherwise no algorithm is tried.
		if (userID.length() > 0 && userSigner != null) {
			byte[] signedData = version.isAtLeast(Version.ONE_FIVE) ? challenge : getSmallUTFBytes(userID);
			// Names are tried in the set's iteration order, and the first one that resolves and
			// signs wins.
			for (Iterator it = alternativeSigningProtocols.iterator(); it.hasNext();) {
				String name = (String) it.next();
				try {
					// NotFoundException is thrown by sign without being declared.
					if (false) {
						// Unreachable, but Java rejects a catch of a checked exception that the
						// try body cannot throw. This line makes the catch below legal.
						throw (NotFoundException) null;
					}
					// An algorithm the JCA does not know, or one for which sign throws
					// NotFoundException, is skipped and the next one tried.
					byte[] signature = userSigner.sign(Signature.getInstance(name), signedData);
					algorithm[0] = name;
					return signature;
				} catch (NoSuchAlgorithmException | NotFoundException ignore) {
				}
			}
		}
		// Also reached when no algorithm worked, leaving algorithm[0] as "".
		return new byte[0];
	}
}
