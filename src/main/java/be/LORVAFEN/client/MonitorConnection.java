/*
 * Opens a socket to a monitor server, performs a hello exchange and optional signed login, and
 * then lets the caller run one monitor command and get back its result relation. The constructors
 * connect and call handshake, which fills the session fields that later messages depend on. Those
 * fields are the server's signing protocol, version, challenge and alternative protocol names.
 * Both execCommand and end close the socket in their finally blocks, so the object serves at most
 * one command or one orderly shutdown.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.messages.AuthenticationOKMessage;
import be.LORVAFEN.messages.CommunicationProtocolException;
import be.LORVAFEN.messages.AuthenticationOKMessageType;
import be.LORVAFEN.messages.ClientAuthenticationMessageType;
import be.LORVAFEN.messages.ClientHelloMessageType;
import be.LORVAFEN.messages.DmlExecutedMessage;
import be.LORVAFEN.messages.EndConnectionMessageType;
import be.LORVAFEN.messages.ExecuteMonitorCommandMessageType;
import be.LORVAFEN.messages.ServerHelloMessage;
import be.LORVAFEN.messages.ServerHelloMessageType;
import be.LORVAFEN.messages.ServerMessage;
import be.LORVAFEN.messages.ServerMessageTypes;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.Signer;
import be.LORVAFEN.util.Version;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class MonitorConnection
{
    /**
     * Signature algorithm names the server announced in its hello; execCommand tries them in
     * iteration order to sign the local user's credential.
     */
    private Set               alternativeSigningProtocols;

    private Signer            signer;
    /**
     * Session signing algorithm picked by the server; null when the server named none, in which
     * case no login step runs.
     */
    private Signature         signingProtocol;
    private Socket            socket;
    private DataInputStream   input;
    private DataOutputStream  output;
    private Version           version;
    /**
     * Bytes from the server hello; for servers at version 1.5 or later, execCommand signs these
     * instead of the encoded local name.
     */
    private byte[]            challenge;

    public MonitorConnection(String ip, int port) throws CommunicationProtocolException, DBException, IOException
    {
        // The client offers no signing protocols and gives an empty user name and a null signer.
        // If the server still names a signature, the sign call in handshake fails and the
        // connection is closed with a signing error.
        this(ip, port, new HashSet(), "", null);
    }

    public MonitorConnection(String ip, int port, Set clientSigningProtocols, String userName, Signer signer) throws CommunicationProtocolException, DBException, IOException
    {
        this.signer = signer;
        socket = new Socket(ip, port);
        // The output is buffered, so each message only reaches the server once sendMessage flushes
        // it.
        output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        input = new DataInputStream(socket.getInputStream());
        handshake(clientSigningProtocols, userName);
    }

    public MonitorConnection(InetAddress ip, int port) throws CommunicationProtocolException, DBException, IOException
    {
        this(ip, port, new HashSet(), "", null);
    }

    public MonitorConnection(InetAddress ip, int port, Set clientSigningProtocols, String userName, Signer signer) throws CommunicationProtocolException, DBException, IOException
    {
        this.signer = signer;
        socket = new Socket(ip, port);
        output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        input = new DataInputStream(socket.getInputStream());
        handshake(clientSigningProtocols, userName);
    }

    /**
     * Each close is attempted independently, so a failure on the input stream still lets the
     * output stream and socket close.
     */
    private void closeStreams()
    {
        try
        {
            input.close();
        }
        catch (IOException ignore)
        {
        }
        try
        {
            output.close();
        }
        catch (IOException ignore)
        {
        }
        try
        {
            socket.close();
        }
        catch (IOException ignore)
        {
        }
    }

    /**
     * Runs once, right after the streams exist, and must finish before any other message is sent,
     * because it sets version, challenge and the signing fields.
     */
    private void handshake(Set clientSigningProtocols, String userName) throws CommunicationProtocolException, DBException, IOException
    {
        try
        {
            ClientHelloMessageType clientHello;
            try
            {
                clientHello = (ClientHelloMessageType) ServerMessageTypes.getInstance().getServerMessageType(ClientHelloMessageType.MESSAGETYPEID);
            }
            catch (NotFoundException nfe)
            {
                throw new CommunicationProtocolException(Messages.getString("DBConnection.ClientHelloMessagetypeNotFound"), nfe);
            }
            // The hello goes out unsigned, since no signing protocol is agreed yet.
            clientHello.message(clientSigningProtocols, new HashSet(), 0L, ServerMessageTypes.getInstance().getThisPackagesLorvaFenVersion()).sendMessage(output, null, null, null);
            ServerMessage replyMessage = ServerMessage.readMessage(input, null, null, null);
            if (!(replyMessage instanceof ServerHelloMessage))
                throw new CommunicationProtocolException(replyMessage.getClass().getName(), ServerHelloMessageType.class.getName());
            ServerHelloMessage reply = (ServerHelloMessage) replyMessage;
            // An empty signature name from the server means unauthenticated mode: signingProtocol
            // stays null and the login block below is skipped.
            signingProtocol = reply.getSignatureName().length() > 0 ? getSignature(reply.getSignatureName()) : null;
            version = reply.getVersion();
            challenge = reply.getChallenge();
            alternativeSigningProtocols = reply.getAlternativeSignatureNames();
            if (signingProtocol != null)
            {
                try
                {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The user name is signed in the same writeSmallUTF encoding that the stream
                    // format uses, not as raw string bytes.
                    MyDataOutputStream.writeSmallUTF(userName, new DataOutputStream(baos));
                    byte[] usernameData = baos.toByteArray();
                    byte[] signature = signer.sign(signingProtocol, usernameData);
                    // Unlike the other lookups, this message type is chosen for the server's
                    // reported version.
                    ClientAuthenticationMessageType clientAuthentication = (ClientAuthenticationMessageType) ServerMessageTypes.getInstance().getServerMessageTypeForLorvaFenVersion(ClientAuthenticationMessageType.MESSAGETYPEID, version);
                    clientAuthentication.message(userName, signature).sendMessage(output, null, null, null);
                }
                catch (Exception se)
                {
                    closeStreams();
                    throw new CommunicationProtocolException(Messages.getString("DBConnection.SigningFailed"), se);
                }
                replyMessage = ServerMessage.readMessage(input, null, null, null);
                if (!(replyMessage instanceof AuthenticationOKMessage))
                    throw new CommunicationProtocolException(replyMessage.getClass().getName(), AuthenticationOKMessageType.class.getName());
            }
        }
        catch (ErrorMessageException eme)
        {
            closeStreams();
            throw new DBException(eme);
        }
    }

    private static Signature getSignature(String name) throws CommunicationProtocolException
    {
        try
        {
            return Signature.getInstance(name);
        }
        catch (NoSuchAlgorithmException nsae)
        {
            throw new CommunicationProtocolException(Messages.getString("DBConnection.SigningFailed"), nsae);
        }
    }

    /**
     * Sends the end message signed with the session protocol and signer from the handshake; the
     * socket is closed in finally even if sending fails.
     */
    public void end() throws DBException
    {
        try
        {
            EndConnectionMessageType endConnection = (EndConnectionMessageType) ServerMessageTypes.getInstance().getServerMessageType(EndConnectionMessageType.MESSAGETYPEID);
            endConnection.message().sendMessage(output, signingProtocol, signer, null);
        }
        catch (IOException ioe)
        {
            throw new DBException(ioe);
        }
        catch (NotFoundException nfe)
        {
            throw new DBException(nfe);
        }
        catch (CommunicationProtocolException cpe)
        {
            throw new DBException(cpe);
        }
        finally
        {
            closeStreams();
        }
    }

    /**
     * Signs the local user with the given signer, which is separate from the session signer field
     * used to sign the message itself. Signing is attempted only when local is non-empty and a
     * signer is given. Algorithms the JVM lacks, rejected keys and not-found errors move on to the
     * next alternative. IO and signature errors abort the call.
     */
    public Relation execCommand(String hostname, String local, Signer signer, boolean secure) throws DBException
    {
        Iterator it;
        boolean found;

        String signingProtocol2Use = "";
        byte[] signature = new byte[0];
        if ((local.length() > 0) && (signer != null))
        {
            found = false;
            it = alternativeSigningProtocols.iterator();
            // Stops at the first algorithm that signs successfully; signature is assigned only on
            // success, so it stays empty until then.
            while (it.hasNext() & !found)
            {
                signingProtocol2Use = (String) it.next();
                try
                {
                    // sign throws these without declaring them
                    if (false) throw new InvalidKeyException();
                    if (false) throw new SignatureException();
                    if (false) throw (NotFoundException) null;
                    if (false) throw new IOException();
                    Signature toUse = Signature.getInstance(signingProtocol2Use);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    MyDataOutputStream.writeSmallUTF(local, new DataOutputStream(baos));
                    // from 1.5 the user signs the server's challenge, as DBMonitorConnection does
                    byte[] localInBytes = version.isAtLeast(Version.ONE_FIVE) ? challenge : baos.toByteArray();
                    signature = signer.sign(toUse, localInBytes);
                    found = true;
                }
                catch (NoSuchAlgorithmException ignore)
                {
                }
                catch (InvalidKeyException ignore)
                {
                }
                catch (NotFoundException ignore)
                {
                }
                catch (IOException ioe)
                {
                    throw new DBException(ioe);
                }
                catch (SignatureException se)
                {
                    throw new DBException(se);
                }
            }
            // When no alternative worked, an empty protocol name and the empty signature are sent,
            // so the command goes out without local-user authentication.
            if (!found)
                signingProtocol2Use = "";
        }
        try
        {
            ExecuteMonitorCommandMessageType executeSql = (ExecuteMonitorCommandMessageType) ServerMessageTypes.getInstance().getServerMessageType(ExecuteMonitorCommandMessageType.MESSAGETYPEID);
            // The command message itself is signed with the session protocol negotiated in the
            // handshake, independently of the local-user signature inside it.
            executeSql.message(hostname, signature, signingProtocol2Use, secure, local).sendMessage(output, this.signingProtocol, this.signer, null);
            ServerMessage message = ServerMessage.readMessage(input, null, null, null);
            // Any reply other than a DmlExecutedMessage, including an unexpected valid message, is
            // turned into a DBException naming the received class.
            if (!(message instanceof DmlExecutedMessage))
                throw new DBException(MyMessageFormat.format(Messages.getString("DBConnection.UnexpectedMessageType"), new String[]{message.getClass().getName(), Long.toHexString(531345901L)}));
            DmlExecutedMessage dmlExecuted = (DmlExecutedMessage) message;
            return dmlExecuted.getRelation();
        }
        catch (IOException ioe)
        {
            throw new DBException(ioe);
        }
        catch (NotFoundException nfe)
        {
            throw new DBException(nfe);
        }
        catch (CommunicationProtocolException cpe)
        {
            throw new DBException(cpe);
        }
        catch (ErrorMessageException eme)
        {
            throw new DBException(eme);
        }
        finally
        {
            closeStreams();
        }
    }

}
