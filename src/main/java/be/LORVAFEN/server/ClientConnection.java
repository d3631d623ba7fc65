/*
 * Serves one client socket. run builds buffered streams over the socket, performs the handshake
 * once, then calls the subclass's handleRequest repeatedly until keepRunning is false or
 * idleCycles reaches the limit. The handshake reads the client hello and negotiates the protocol
 * version, idle timeout and cipher. It may encrypt the cipher's publish info with a client public
 * key, then sends the server hello with a fresh challenge and, when a signature was chosen,
 * verifies the client's signed reply. Any throwable ends the connection with a fatal error
 * message, after which streams and socket are closed and the engine is told the connection ended.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.messages.AuthenticationOKMessageType;
import be.LORVAFEN.messages.ClientAuthenticationMessage;
import be.LORVAFEN.messages.ClientHelloMessage;
import be.LORVAFEN.messages.CommunicationProtocolException;
import be.LORVAFEN.messages.EndConnectionMessage;
import be.LORVAFEN.messages.ErrorMessageException;
import be.LORVAFEN.messages.NonLorvaFenErrorMessageType;
import be.LORVAFEN.messages.ServerHelloMessageType;
import be.LORVAFEN.messages.ServerMessage;
import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.MyReadOnlyCollection;
import be.LORVAFEN.util.NotFoundException;
import be.LORVAFEN.util.ProprietaryOrJCECipher;
import be.LORVAFEN.util.ProprietaryOrJCECipherCallbackObject;
import be.LORVAFEN.util.SnapShotIsolationMode;
import be.LORVAFEN.util.Version;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.JProgressBar;

/**
 * Passed as the callback object to the negotiated cipher while handshake generates its key pair;
 * subclasses supply only handleRequest.
 */
abstract class ClientConnection implements ProprietaryOrJCECipherCallbackObject,
        Runnable {

    /**
     * Upper bound on idleCycles; run stops calling handleRequest once idleCycles reaches 10.
     */
    private static final int MAX_IDLE_CYCLES = 10;

    /**
     * One SecureRandom shared by all connections, used here only to build challenges.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Called by handshake only when the negotiated version is at least 1.5; the result becomes the
     * challenge field that the client must sign.
     */
    static byte[] generateChallenge() {
        //14 random printable characters
        byte[] res = new byte[14];
        for (int i = 0; i < res.length; i++) {
            // 32 plus a value from 0 to 63 gives byte values 32 to 95, all printable ASCII; for
            // example nextInt returning 33 yields 65, the letter A.
            res[i] = (byte) (32 + RANDOM.nextInt(64));
        }
        return res;
    }

    /**
     * this random string sent to the client gets signed with client's private
     * key
     */
    private byte[] challenge;

    /**
     * clientId used to retrieve the client's signature and certificate
     */
    private String clientId;

    /**
     * Set once by the constructor; run derives both streams from it and closes it when the
     * connection ends.
     */
    Socket socket;

    /**
     * Created in run; once handshake sets the socket timeout, reads fail after idleTimeout
     * milliseconds without data.
     */
    DataInputStream input;

    /**
     * Created in run; the server hello, the authentication OK and error replies are all written to
     * it.
     */
    DataOutputStream output;

    /**
     * Null when negotiation picked no cipher; handshake then skips key generation and sends no
     * publish info.
     */
    ProprietaryOrJCECipher cipher;

    /**
     * Non-null only when a stored client signature was found; its presence makes handshake wait
     * for an authentication message after the server hello.
     */
    Signature signature;

    /**
     * Key that verifies the client's signature, taken from the found certificate or, when that
     * gave none, from the certificate fetched from the database during authentication.
     */
    PublicKey publicKey;

    // the negotiated (or default) sira prise version of the protocol
    Version version;

    // milliseconds
    long idleTimeout;

    /**
     * Cleared by handshake when the client answers the server hello with an EndConnectionMessage,
     * so run skips the request loop entirely.
     */
    boolean keepRunning = true;

    /**
     * Never changed in this class, so run's loop relies on handleRequest to raise it toward
     * MAX_IDLE_CYCLES or to clear keepRunning.
     */
    int idleCycles = 0;

    /**
     * Set from the found certificate's verification state or from the user's trust attribute;
     * false whenever no client identity was established.
     */
    boolean trusted = false;

    /**
     * Only stores the socket; the streams are created later in run.
     */
    ClientConnection(Socket client) {
        socket = client;
    }

    /**
     * Called repeatedly by run after a successful handshake; it must change keepRunning or
     * idleCycles for the loop to end, and any throwable it raises ends the connection with a fatal
     * error.
     */
    abstract void handleRequest();

    final byte[] getChallenge() {
        return challenge;
    }

    /**
     * Deals with an error as follows: returns an error to the client, and logs
     * the error to the errorlog
     *
     * @param t  caught exception or error.
     */
    final void sendErrorMessage(final Throwable t, final boolean fatal) {
        // The message type is looked up for the negotiated version so the error is encoded in that
        // version's form; the exception's class name and message are what the client receives.
        final NonLorvaFenErrorMessageType msgType = (NonLorvaFenErrorMessageType) ServerEngine
                .getServerMessageTypeForLorvaFenVersion(
                        NonLorvaFenErrorMessageType.MESSAGETYPEID, version);
        sendErrorResponse(t, msgType.message(t.getClass().getName(),
                t.getMessage(), fatal));
    }

    final void sendErrorResponse(final Throwable t, final ServerMessage errMsg) {
        // Logging comes first so the error is recorded even if sending fails; send failures are
        // only logged and never rethrown, so callers continue to their cleanup.
        logError(t);
        try {
            errMsg.sendMessage(output, null, null, cipher);
        } catch (final IOException e1) {
            ServerEngine.log(e1, Level.SEVERE);
        } catch (final CommunicationProtocolException e) {
            ServerEngine.log(e, Level.SEVERE);
        }
    }

    static final void logError(final Throwable t) {
        ServerEngine.log(t, Level.SEVERE);
    }

    /**
     * Reads the ClientHello message, sends the ServerHello message and, when a
     * signature was negotiated, verifies the client's authentication.
     *
     * @throws CommunicationProtocolException
     * @throws SocketException
     */
    final void handshake() throws CommunicationProtocolException, IOException {
        // Tracks which message is awaited so that an ErrorMessageException can be reported as a
        // protocol error naming the expected class.
        String expectedClass = ClientHelloMessage.class.getName();
        try {
            // The hello is read without a cipher because none has been negotiated yet.
            ServerMessage clientMessage = ServerMessage.readMessage(input, null, null, null);
            if (!(clientMessage instanceof ClientHelloMessage)) {
                throw new CommunicationProtocolException(clientMessage.getClass().getName(), expectedClass);
            }
            ClientHelloMessage chm = (ClientHelloMessage) clientMessage;
            // Version and idle timeout come first because the identity lookup, the challenge and
            // every message type below depend on the version.
            this.version = ServerEngine.negotiateVersion(chm.getClientLorvaFenVersion());
            this.idleTimeout = ServerEngine.negotiateIdleTime(chm.getIdleTime());
            // Only from version 1.5 is a client id read from the hello; for an empty id, an older
            // version or a failed lookup, all identity fields are reset so no signature is
            // requested.
            if (version.isAtLeast(Version.ONE_FIVE)) {
                clientId = chm.getClientID();
                if (clientId.length() > 0) {
                    try {
                        // The result supplies the signature algorithm, an optional certificate and
                        // whether it was verified; a null certificate leaves publicKey null, which
                        // later sends authentication through the database lookup.
                        SignedCertificate sc = ServerEngine.findClientSignature(chm.getClientSignatureNames(), clientId);
                        signature = sc.getSignature();
                        X509Certificate cert = sc.getCertificate();
                        if (cert != null) {
                            publicKey = cert.getPublicKey();
                        }
                        trusted = sc.isVerified();
                    } catch (NotFoundException e) {
                        clientId = null;
                        signature = null;
                        publicKey = null;
                        trusted = false;
                    }
                } else {
                    clientId = null;
                    signature = null;
                    publicKey = null;
                    trusted = false;
                }
            } else {
                clientId = null;
                signature = null;
                publicKey = null;
                trusted = false;
            }
            // The cipher is picked from the names the client offers; the socket timeout is then
            // set to the negotiated idle time in milliseconds.
            this.cipher = ServerEngine.negotiateCipher(
                    chm.getClientCipherNames());
            this.socket.setSoTimeout((int) idleTimeout);
            //init private- and publickeys
            if (cipher != null)
                cipher.generatePrivateAndPublicKey(this);
            byte[] publishInfo;
            String publicKeyName = "";
            if (cipher == null) {
                publishInfo = null;
            } else {
                publishInfo = cipher.getPublishInfo();
                // When a certificate key is known, the publish info is encrypted with it, using
                // the key's algorithm name as the transformation; if any step throws, the plain
                // publish info is sent and publicKeyName stays empty.
                if (version.isAtLeast(Version.ONE_FIVE) && signature != null && publicKey != null) {
                    try {
                        Cipher c = Cipher.getInstance(publicKey.getAlgorithm());
                        c.init(Cipher.ENCRYPT_MODE, publicKey);
                        publishInfo = c.doFinal(publishInfo);
                        publicKeyName = publicKey.getAlgorithm();
                    } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
                    }
                }
            }
            ServerHelloMessageType serverHello = ((ServerHelloMessageType) ServerEngine
                    .getServerMessageTypeForLorvaFenVersion(ServerHelloMessageType.MESSAGETYPEID,
                            version));
            // A fresh challenge for each connection at 1.5 or later; older versions get null.
            this.challenge = version.isAtLeast(Version.ONE_FIVE) ? generateChallenge() : null;
            // Empty strings stand for no signature and no cipher in the hello.
            ServerMessage serverMessage = serverHello.message(
                    signature == null ? "" : signature.getAlgorithm(),
                    cipher == null ? "" : cipher.getAlgorithm(),
                    idleTimeout, version, ServerEngine.acceptedSignatureNames,
                    challenge,
                    publishInfo,
                    publicKeyName);
            // The server hello is sent with a null cipher argument, unlike later messages.
            serverMessage.sendMessage(output, null, null, null);
            if (signature != null) {
                expectedClass = ClientAuthenticationMessage.class.getName();
                // From here on the client's messages are read through the negotiated cipher.
                ServerMessage message = ServerMessage.readMessage(input, cipher, null, null);
                // The client may end the connection instead of authenticating; handshake then
                // returns normally and run skips the request loop.
                if (message instanceof EndConnectionMessage) {
                    keepRunning = false;
                    return;
                } else if (!(message instanceof ClientAuthenticationMessage)) {
                    throw new CommunicationProtocolException(
                            message.getClass().getName(), expectedClass);
                } else {
                    // we found a client who wants to verify
                    ClientAuthenticationMessage authenticationMessage = (ClientAuthenticationMessage) message;
                    // Runs when no certificate key is known yet: the client id is taken from the
                    // authentication message, and the user and its certificate for this signature
                    // algorithm are fetched by two queries in a short session.
                    if (!(version.isAtLeast(Version.ONE_FIVE) && signature != null && publicKey != null)) {
                        clientId = authenticationMessage.getClientID();
                        NamedTypedDescriptor clientIdType = ServerEngine
                                .getAttributeDescriptor(
                                        NAMES$ATTRIBUTENAMES.CLIENTID_I,
                                        null);
                        ValueBuffer clientIdValue = clientIdType
                                .getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException(
                                        clientId, clientIdType.getHeading());
                        NamedTypedDescriptor algorithmType = ServerEngine
                                .getAttributeDescriptor(
                                        NAMES$ATTRIBUTENAMES.ALGORITHM_I,
                                        null);
                        ValueBuffer algorithmValue = algorithmType
                                .getTypeImplementation().valueFromEscapedExternalRepresentationWithoutException(
                                        signature.getAlgorithm(),
                                        algorithmType.getHeading());
                        // Both queries bind their CLIENTID and ALGORITHM parameters from this map.
                        Map params = new HashMap();
                        params.put("CLIENTID", clientIdValue); //$NON-NLS-1$
                        params.put(
                                "ALGORITHM", algorithmValue); //$NON-NLS-1$
                        Transaction trc = new SessionImpl(
                                getClass().getName(), SnapShotIsolationMode.OFF);
                        TupleBuffer userTuple, authenticationTuple;
                        try {
                            RelationBuffer userRelation = (RelationBuffer) ServerEngine.clientsQuery
                                    .evaluate(trc, params);
                            MyReadOnlyCollection users = userRelation
                                    .getTupleBufferCollection();
                            // No matching user raises error 481 with the client id; only the first
                            // user tuple is used.
                            if (users.size() < 1) {
                                // non-existing user
                                throw new DbmsRuntimeException(481L, new String[]{clientId});
                            } else {
                                // existing user
                                userTuple = (TupleBuffer) users.iterator().next();
                            }
                            RelationBuffer authenticationRelation = (RelationBuffer) ServerEngine.clientCertificatesQuery
                                    .evaluate(trc, params);
                            MyReadOnlyCollection algorithms = authenticationRelation
                                    .getTupleBufferCollection();
                            // No certificate for this user and algorithm raises error 487 with
                            // both names.
                            if (algorithms.size() < 1) {
                                // non-existing user/algorithm combination
                                throw new DbmsRuntimeException(487L, new String[]{clientId, signature.getAlgorithm()});
                            } else {
                                // existing algorithm
                                authenticationTuple = (TupleBuffer) algorithms.iterator().next();
                            }
                        } finally {
                            // In finally, so the session is committed and reported ended even when
                            // a lookup throws.
                            trc.commit((JProgressBar) null);
                            ServerEngine.transactionEnded();
                        }
                        try {
                            // A stored certificate that cannot be decoded raises error 482 with
                            // the client id read from the tuple.
                            X509Certificate cert = ServerEngine.certificateFromTuple(authenticationTuple);
                            publicKey = cert.getPublicKey();
                        } catch (CertificateException e) {
                            throw new DbmsRuntimeException(482L, new String[]{DbmsNameImplementation.getJavaString(authenticationTuple.valueBuffer(NAMES$ATTRIBUTENAMES.CLIENTID_I))}, e);
                        }
                        // On this path trust comes from the user's TRUSTAUTHENTICATION attribute
                        // instead of certificate verification.
                        trusted = DbmsBooleanImplementation
                                .getJavaBoolean(userTuple
                                        .valueBuffer(NAMES$ATTRIBUTENAMES.TRUSTAUTHENTICATION_I));
                    }
                    byte[] signedData;
                    // From version 1.5 the client signs the challenge; otherwise it signs its
                    // client id serialized with writeSmallUTF.
                    if (version.isAtLeast(Version.ONE_FIVE)) {
                        signedData = challenge;
                    } else {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        MyDataOutputStream.writeSmallUTF(clientId,
                                new DataOutputStream(byteArrayOutputStream));
                        signedData = byteArrayOutputStream.toByteArray();
                    }
                    // Every verification failure, whether a bad key, an update error or a
                    // signature that does not match, raises error 483 with the algorithm name.
                    try {
                        signature.initVerify(publicKey);
                    } catch (InvalidKeyException e) {
                        throw new DbmsRuntimeException(483L, new String[]{signature.getAlgorithm()}, e);
                    }
                    // update the signature
                    try {
                        signature.update(signedData);
                    } catch (SignatureException e) {
                        throw new DbmsRuntimeException(483L, new String[]{signature.getAlgorithm()}, e);
                    }
                    byte[] reply = authenticationMessage.getSignature();
                    try {
                        boolean verified = signature.verify(reply);
                        if (!verified) {
                            throw new DbmsRuntimeException(483L, new String[]{signature.getAlgorithm()});
                        }
                    } catch (SignatureException e) {
                        throw new DbmsRuntimeException(483L, new String[]{signature.getAlgorithm()}, e);
                    }
                    //authentication valid
                    AuthenticationOKMessageType authenticationOk = (AuthenticationOKMessageType) ServerEngine
                            .getServerMessageTypeForLorvaFenVersion(AuthenticationOKMessageType.MESSAGETYPEID, version);
                    // Reached only after the signature verified; the OK message goes out through
                    // the cipher.
                    authenticationOk.message().sendMessage(output,
                            null, null, cipher);
                }
            }
        } catch (ErrorMessageException e) {
            // An error message from the client where a hello or authentication message was
            // expected is reported as a protocol violation.
            throw new CommunicationProtocolException(
                    e.getServerErrorMessage().getClass().getName(),
                    expectedClass);
        }
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        try {
            // Streams are built here rather than in the constructor, so an IOException while
            // creating them is caught and logged by this method.
            this.input = new DataInputStream(new BufferedInputStream(
                    socket.getInputStream()));
            this.output = new DataOutputStream(new BufferedOutputStream(
                    socket.getOutputStream()));
            try {
                try {
                    handshake();
                    while (keepRunning && idleCycles < MAX_IDLE_CYCLES) {
                        handleRequest();
                    }
                } catch (DbmsRuntimeException e) {
                    // Both branches send the error as fatal, so any failure in the handshake or a
                    // request ends the connection.
                    sendErrorMessage(e, true);
                } catch (Throwable t) {
                    sendErrorMessage(t, true);
                }
            } finally {
                // Input and output are closed separately so that a failure closing one does not
                // skip the other.
                try {
                    this.input.close();
                } catch (IOException e) {
                    ServerEngine.log(e, Level.SEVERE);
                }
                try {
                    this.output.close();
                } catch (IOException e) {
                    ServerEngine.log(e, Level.SEVERE);
                }
            }
        } catch (IOException e) {
            ServerEngine.log(e, Level.SEVERE);
        } finally {
            // The socket is closed and the engine notified even when the streams could not be
            // created.
            try {
                socket.close();
            } catch (IOException e) {
                ServerEngine.log(e, Level.SEVERE);
            }
            //ClientConnection done
            ServerEngine.clientConnectionEnded(this);
        }
    }

}
