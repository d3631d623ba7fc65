/*
 * Serves one monitor connection: run opens the socket streams, performs a handshake that fixes the
 * protocol version and may authenticate the client by certificate, then serves one monitor request
 * and closes the streams and the socket. The handshake must come first because it sets
 * protocolVersion, the signature object and the client public key that reading the request and
 * choosing reply message types depend on. A request names a monitor function and a parameter, and
 * the user who issued it is checked against stored user rows and, unless the client is trusted to
 * authenticate users, against a signature over the user name. The function's relation goes back to
 * the client, and failures go back as an error message.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.CommunicationProtocolException;
import be.LORVAFEN.client.ErrorMessageException;
import be.LORVAFEN.client.Version;
import be.LORVAFEN.messages.AuthenticationOKMessageType;
import be.LORVAFEN.messages.ClientAuthenticationMessage;
import be.LORVAFEN.messages.ClientAuthenticationMessageType;
import be.LORVAFEN.messages.ClientHelloMessage;
import be.LORVAFEN.messages.ClientHelloMessageType;
import be.LORVAFEN.messages.DmlExecutedMessageType;
import be.LORVAFEN.messages.EndConnectionMessage;
import be.LORVAFEN.messages.ExecuteMonitorCommandMessage;
import be.LORVAFEN.messages.ExecuteMonitorCommandMessageType;
import be.LORVAFEN.messages.NonLorvaFenErrorMessage;
import be.LORVAFEN.messages.NonLorvaFenErrorMessageType;
import be.LORVAFEN.messages.ServerHelloMessageType;
import be.LORVAFEN.messages.ServerMessage;
import be.LORVAFEN.messages.ServerMessageTypes;
import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;

/**
 * Holds per-connection state that run and the handshake fill in, so that each accepted socket can
 * be served on its own thread.
 */
final class MonitorConnectionHandler implements Runnable {

  /*
  Handles a monitor connection: performs the handshake with the client and then executes one monitor command.
  */
  
  private Socket connection;
  /**
   * Both streams are opened in run and closed in its finally block, and every message of the
   * exchange passes through them.
   */
  private DataInputStream input;
  private DataOutputStream output;
  /**
   * Set by the handshake from the version the client offered, and used to pick the message type
   * implementations for every reply, error replies included.
   */
  private Version protocolVersion;
  /**
   * Null when no signature protocol was agreed, and then no client authentication takes place;
   * otherwise it first verifies the client id and is then handed to readMessage for the command
   * message.
   */
  private Signature client_decrypter;
  /**
   * Taken from the client certificate during authentication and passed to readMessage along with
   * the signature object; it stays null without authentication.
   */
  private PublicKey clientPublicKey;
  private String clientName;
  /**
   * Read from the client's TRUSTAUTHENTICATION value; when true, users that the client reports as
   * authenticated skip the user signature check, and it stays false if the handshake did no
   * authentication.
   */
  private boolean trustAuthentication;

  MonitorConnectionHandler(final Socket aConnection) {
    connection = aConnection;
  }
  
  //handles monitoring request.
  private void handleMonitorCommand() {
    // Named in the protocol error thrown when an unexpected message type arrives.
    final String readExpectedServerMessageType = ExecuteMonitorCommandMessageType.class.getName();
    try {      
      // Reading needs the signature state the handshake set, so this method must run after
      // performHandshake.
      ServerMessage message = ServerMessage.readMessage(input, null, client_decrypter, clientPublicKey);
      // An end-connection message ends the exchange with no reply.
      if (message instanceof EndConnectionMessage) {
        //Do nothing.
      } else if (message instanceof ExecuteMonitorCommandMessage) {
        final ExecuteMonitorCommandMessage emc = (ExecuteMonitorCommandMessage)message;
        
        //following method throws error if signature verification fails.        
        verifyUserSignature(emc);
        
        // The session is built from the user id claimed in the message, and only after
        // verifyUserSignature has returned without throwing.
        final Session session = new Session(emc.getUserID());
        
        final String msg = emc.getMonitorCommand();
        ServerEngine.log(MyMessageFormat.format(Messages.getString("MonitorConnectionHandler.Request"), new Object[] {session, msg}), getClass().getName(), Level.INFO); //$NON-NLS-1$
        // Splits at the first space: for "stats  foo " the selector is "stats" and the trimmed
        // parameter is "foo"; with no space the whole text is the selector and the parameter is
        // empty.
        final int i = msg.indexOf(' ');
        final String selector;
        final String param;
        if (i < 0) {
          selector = msg;
          param = "";
        }
        else {
          selector = msg.substring(0, i);
          param = msg.substring(i + 1).trim();
        }
        AbstractValueLookup funktie;
        try {
          // An unknown selector becomes DbmsRuntimeException 442 carrying the lookup's message,
          // which the catch below then reports to the client.
          funktie = ServerEngine.getMonitorFunction(selector);
        } catch (NotFoundException nfe) {
          throw new DbmsRuntimeException(442, new String[] {nfe.getMessage()});
        }
        Relation resultRelation = funktie.lookupValue(param, session);
        // The result relation is wrapped in the DML-executed message type for the negotiated
        // version.
        ServerMessage resultMessage = ((DmlExecutedMessageType)ServerMessageTypes.getInstance().getServerMessageTypeForLorvaFenVersion(-437517843, protocolVersion)).getDmlExecutedMessage(resultRelation);
        resultMessage.sendMessage(output, null, null, null);        
      } else {
        // Any other message type is a protocol error, answered like every other failure below.
        throw new CommunicationProtocolException(message.getClass().getName(), readExpectedServerMessageType);
      }
    } catch (Throwable t) {
      // Each failure, signature and lookup errors included, is logged and reported to the client
      // as an error message with the exception's class name and text; if sending that report fails
      // with one of the three caught kinds, the failure is only logged.
      ServerEngine.logException(t, Level.SEVERE);
      try {
        final NonLorvaFenErrorMessage m2 = ((NonLorvaFenErrorMessageType)ServerMessageTypes.getInstance().getServerMessageTypeForLorvaFenVersion(858993459, protocolVersion)).message(t.getClass().getName(), t.getMessage(), true);
        m2.sendMessage(output, null, null, null);
      } catch (NotFoundException e) {
        ServerEngine.logException(e, Level.SEVERE);
      } catch (IOException e) {
        ServerEngine.logException(e, Level.SEVERE);
      } catch (CommunicationProtocolException e) {
        ServerEngine.logException(e, Level.SEVERE);
      }        
    }
  }
  

  
  /*
   * Verify the user signature or throw an error if the signature could not be verified
   */
  private void verifyUserSignature (final ExecuteMonitorCommandMessage emc) {
    // Holds the lookup keys: USERID first, and ALGORITHM is added later for the certificate
    // lookup.
    final IntersectableHashMap arg;
    final String uName = emc.getUserID();
    final boolean userAuthentication = emc.isUserAuthenticatedByClient();
    final String algorithmName = emc.getUserAuthenticationAlgorithm();
    final byte[] clientSignature = emc.getSignature();
    // An empty user id skips the user lookup and the signature check, and the method returns
    // without error.
    if (uName.length() > 0) {
      {  
        final Value user = ServerEngine.getAttributeType("USERID", null).parse(uName);
        arg = new IntersectableHashMap();
        arg.put("USERID", user);
      }
      // One local transaction serves both lookups, and each evaluate is followed by commit in a
      // finally block, so the commit runs even when the lookup throws.
      final SessionState sp = new LocalTransaction("CONNECTION", false);
      final Relation output;
      try {
        output = (Relation)ServerEngine.userLookup.evaluate(sp, arg, null);
      } finally {
        sp.commit();
      }
      // No matching user row gives error 484, naming the user.
      if (output.size() < 1) throw new DbmsRuntimeException(484, new String[] {uName});
      boolean done = false;
      // The signature check is skipped only when the handshake marked the client as trusted and
      // the message says the client itself authenticated the user.
      if (trustAuthentication && userAuthentication) done = true;
      if (!done) {
        Signature useDecrypter;
        try {
          // The algorithm is the one named in the message, and an unknown name gives error 483.
          useDecrypter = Signature.getInstance(algorithmName);
        } catch (NoSuchAlgorithmException e) {
          throw new DbmsRuntimeException(483, new String[] {}, e);
        }
        {
          final Value algorithm = ServerEngine.getAttributeType("ALGORITHM", null).parse(algorithmName);
          arg.put("ALGORITHM", algorithm);
        }
        final Relation answer;
        try {
          answer = (Relation)ServerEngine.userCertificateLookup.evaluate(sp, arg, null);
        } finally {
          sp.commit();
        }
        // No stored certificate for this user and algorithm gives error 485; when several rows
        // match, the first one the iterator yields is used.
        if (answer.size() < 1) throw new DbmsRuntimeException(485, new String[] {uName, algorithmName});
        final Restriction set = (Restriction)answer.iterator().next();
        final ByteBuffer tmp = ((ScalarValueBuffer)set.getAttributeValue("CERTIFICATE").getBuffer()).getByteBuffer();

        // The stored value starts with an int that sets the capacity of the copy, and the bytes
        // after it are copied in; ByteBuffer.put throws BufferOverflowException if more bytes
        // follow than that capacity allows.
        final ByteBuffer tmp2 = ByteBuffer.allocate(tmp.getInt());
        tmp2.put(tmp);
        X509Certificate certificate;
        try {
          // The copy's backing array is parsed as an X.509 certificate, and a parse failure gives
          // error 482.
          certificate = (X509Certificate)ServerEngine.certificateFactory.generateCertificate(new ByteArrayInputStream(tmp2.array()));
        } catch (CertificateException e) {
          throw new DbmsRuntimeException(482, new String[] {uName}, e);
        }
        try {
          useDecrypter.initVerify(certificate.getPublicKey());
        } catch (InvalidKeyException e) {
          throw new DbmsRuntimeException(483, new String[] {}, e);
        }
        // The signed data is the user name as writeSmallUTF encodes it, so the client must have
        // signed exactly that encoding and not the raw string.
        final ByteArrayOutputStream tmpStream = new ByteArrayOutputStream();
        MyDataOutputStream.writeSmallUTF(uName, new DataOutputStream(tmpStream));
        final byte[] uNameBytes = tmpStream.toByteArray();
        try {
          useDecrypter.update(uNameBytes);
        } catch (SignatureException e) {
          throw new DbmsRuntimeException(483, new String[] {}, e);
        }
        try {
          // A false result from verify, or any signature exception, gives error 483 and stops the
          // command.
          if (!useDecrypter.verify(clientSignature)) throw new DbmsRuntimeException(483, new String[] {});
        } catch (SignatureException e) {
          throw new DbmsRuntimeException(483, new String[] {}, e);
        }
      }
    }
  }
  

  /*
  Reads the client hello and answers with the server hello.
  If a signature protocol was agreed upon, the client is then authenticated by verifying its signature
  on its client id, and an AuthenticationOK message is sent.
  */
  private void performHandshake() throws CommunicationProtocolException {
    // Updated before each read so that a protocol error names the message type expected at that
    // point.
    String readExpectedServerMessageType = ClientHelloMessageType.class.getName();
    try {      
      // The first message is read with no signature state, because none has been agreed yet.
      ServerMessage message = ServerMessage.readMessage(input, null, null, null);
      if (message instanceof ClientHelloMessage) {
        final ClientHelloMessage hello = (ClientHelloMessage)message;
        // The version and the signature protocol are both chosen from what the client offered, and
        // the server hello announcing them is sent before any authentication.
        protocolVersion = ServerEngine.negotiateVersion(hello.getClientLorvaFenVersion());
        client_decrypter = ServerEngine.selectSignature(hello.getClientSignatureProtocolNames());
        long siraprisenumber = ServerEngine.lorvaFenNumber;
        {
          ServerMessage message2 = ((ServerHelloMessageType)ServerEngine.getServerMessageTypeForLorvaFenVersion(464515565, protocolVersion)).message(client_decrypter, null, 0L, protocolVersion, siraprisenumber);
          message2.sendMessage(output, null, null, null);
        }
        // A null signature means no protocol was agreed, and the handshake then ends after the
        // server hello with no client authentication.
        if (client_decrypter != null) {
          readExpectedServerMessageType = ClientAuthenticationMessageType.class.getName();
          ServerMessage message3 = ServerMessage.readMessage(input, null, null, null);
          if (message3 instanceof ClientAuthenticationMessage) {
            final ClientAuthenticationMessage cAm = (ClientAuthenticationMessage)message3;
            clientName = cAm.getClientID();
            final Value client;
            {
              client = ServerEngine.getAttributeType("CLIENTID", null).parse(clientName);
            }
            final Value algorithm;
            {
              algorithm = ServerEngine.getAttributeType("ALGORITHM", null).parse(client_decrypter.getAlgorithm());
            }
            final IntersectableHashMap arg = new IntersectableHashMap();
            arg.put("CLIENTID", client);
            arg.put("ALGORITHM", algorithm);
            // Both client lookups run in this transaction keyed by CLIENTID and ALGORITHM, with a
            // commit after each in a finally block.
            final SessionState sp = new LocalTransaction("CLIENTCERTIFICATE", false);
            final Relation answer;
            try {
              answer = (Relation)ServerEngine.clientLookup.evaluate(sp, arg, null);
            } finally {
              sp.commit();
            }
            // No client row gives error 481; the first row is kept for its TRUSTAUTHENTICATION
            // value.
            if (answer.size() < 1) throw new DbmsRuntimeException(481, new String[] {clientName});
            final Restriction set = (Restriction)answer.iterator().next();
            final Relation certificates;
            try {
              certificates = (Relation)ServerEngine.clientCertificateLookup.evaluate(sp, arg, null);
            } finally {
              sp.commit();
            }
            // No certificate for this client and algorithm gives error 487.
            if (certificates.size() < 1) throw new DbmsRuntimeException(487, new String[] {clientName, client_decrypter.getAlgorithm()});
            final Restriction set2 = (Restriction)certificates.iterator().next();
            
            final ByteBuffer tmp = ((ScalarValueBuffer)set2.getAttributeValue("CERTIFICATE").getBuffer()).getByteBuffer();
            // The leading int is read and discarded, and every byte after it is copied and parsed
            // as the certificate.
            tmp.getInt();
            final ByteBuffer tmp2 = ByteBuffer.allocate(tmp.remaining());
            tmp2.put(tmp);
            X509Certificate certificate;
            try {
              certificate = (X509Certificate)ServerEngine.certificateFactory.generateCertificate(new ByteArrayInputStream(tmp2.array()));
            } catch (CertificateException e) {
              throw new DbmsRuntimeException(482, new String[] {clientName}, e);
            }
            // Kept in a field because the command message is later read with it.
            clientPublicKey = certificate.getPublicKey();
            try {
              client_decrypter.initVerify(clientPublicKey);
            } catch (InvalidKeyException e) {
              throw new DbmsRuntimeException(483, new String[] {}, e);
            }
            // As with users, the verified data is the client id in writeSmallUTF encoding, and a
            // failure at any step gives error 483.
            final ByteArrayOutputStream tmpStream = new ByteArrayOutputStream();
            MyDataOutputStream.writeSmallUTF(clientName, new DataOutputStream(tmpStream));
            final byte[] clientNameBytes = tmpStream.toByteArray();
            try {
              client_decrypter.update(clientNameBytes);
            } catch (SignatureException e) {
              throw new DbmsRuntimeException(483, new String[] {}, e);
            }
            try {
              if (!client_decrypter.verify(cAm.getSignature())) throw new DbmsRuntimeException(483, new String[] {});
            } catch (SignatureException e) {
              throw new DbmsRuntimeException(483, new String[] {}, e);
            }
            // Trust is recorded only after the signature has verified, and AuthenticationOK is
            // sent last, so the client receives it only on success.
            trustAuthentication = DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer)set.getAttributeValue("TRUSTAUTHENTICATION").getBuffer());
            {
              ServerMessage AOMessage = ((AuthenticationOKMessageType)ServerEngine.getServerMessageTypeForLorvaFenVersion(135352576, protocolVersion)).message();
              AOMessage.sendMessage(output, null, null, null);
            }
          } else {
            throw new CommunicationProtocolException(message3.getClass().getName(), ClientAuthenticationMessageType.class.getName());
          }
        }
      } else {
        // A first message that is not a client hello is a protocol error naming the received and
        // expected types.
        throw new CommunicationProtocolException(message.getClass().getName(), readExpectedServerMessageType);
      }
    } catch (ErrorMessageException e) {
      // An error message received from the client becomes a protocol error naming its class, and
      // I/O failures are rethrown unchecked to run.
      throw new CommunicationProtocolException(e.getServerErrorMessage().getClass().getName(), readExpectedServerMessageType);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }


  
  /**
   * Exceptions that escape the handshake are reported to the client here in the same error message
   * form, and the finally block tries to close everything whatever the outcome.
   */
  @Override
  public void run() {
    try {
      try {
        input = new DataInputStream(connection.getInputStream());
        output = new DataOutputStream(connection.getOutputStream());
        performHandshake();
        handleMonitorCommand();
      } catch (Throwable t) {
        // The error message type is chosen with whatever protocolVersion the handshake had
        // reached.
        final ServerMessage m2 = ((NonLorvaFenErrorMessageType)ServerEngine.getServerMessageTypeForLorvaFenVersion(858993459, protocolVersion)).message(t.getClass().getName(), t.getMessage(), true);
        ServerEngine.logException(t, Level.SEVERE);
        try {
          m2.sendMessage(output, null, null, null);
        } catch (IOException e) {
          ServerEngine.logException(e, Level.SEVERE);
        } catch (CommunicationProtocolException e) {
          ServerEngine.logException(e, Level.SEVERE);
        }
      }
    } finally {
      // Each close has its own try, so a failure closing the output still lets the input and the
      // socket be closed.
      try {
        output.close();
      } catch (IOException e) {
        ServerEngine.logException(e, Level.SEVERE);
      }
      try {
        input.close();
      } catch (IOException e) {
        ServerEngine.logException(e, Level.SEVERE);
      }
      try {
        connection.close();
      } catch (IOException e) {
        ServerEngine.logException(e, Level.SEVERE);
      }
    }
  }

}
