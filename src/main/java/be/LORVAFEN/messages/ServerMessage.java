/*
 * Frames server messages on a stream in both directions. sendMessage serializes the type
 * identifier, the two version shorts and the type's own fields, optionally wraps them with a
 * length-prefixed signature, optionally encrypts the result, and writes it after an int byte
 * count. readMessage undoes these layers in reverse order, looks up the registered type for the
 * identifier and version, and lets that type parse the body. Both sides must agree on whether a
 * cipher and a signature are used, since nothing in the frame records it. Every failure leaves
 * either method through rethrow.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.NotFoundException;
import be.LORVAFEN.util.ProprietaryOrJCECipher;
import be.LORVAFEN.util.Signer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public abstract class ServerMessage {
	/**
	 * @post \ result!=null;
	 */
	public static ServerMessage readMessage (DataInputStream in, ProprietaryOrJCECipher cipher, Signature signatureInstance, PublicKey clientServerPublicKey) throws IOException, CommunicationProtocolException, ErrorMessageException {
/*
 *		    ABSTRACTION:		PHYSICAL IMPLEMENTATION:
 *
 *			+-------------+  	+--------------+	+---------------+
 * Level 1:   	|  Byte count |  	| Byte count   | 	| N Byte count  |
 *		+-------------+  	+--------------+	+---------------+
 *			 
 *			+-------------+  	+--------------+	+----------------------+
 * Level 2:   	| Message type|  	| Cipher type  | 	| Encrypted Byte count |
 *		+-------------+  	+--------------+	+----------------------+
 *
 *			+-------------+  	+--------------+	+----------------------+
 * Level 3:	|  Signature  |  	|                    	|  Signature bytes     |
 *		+-------------+  	|    N bytes   	+----------------------+
 *			+-------------+  	|    to be     	| N    Byte count      |
 * Level 4:   	| Message type|  	|  encrypted   	+----------------------+
 *		+-------------+  	|     and      	|                      |
 *			+-------------+  	|    signed    	|   N bytes to be 	 |
 * Level 5:	| Data fields |  	|                    	|    signed	 |
 *		+-------------+  	+--------------+	+----------------------+
*/

		try {
			// The outer int counts the bytes that follow, encrypted or not; a negative count is
			// rejected before any read of the body.
			int byteCount = in.readInt();
			if (byteCount < 0) {
				throw new IOException(Messages.getString("ServerMessage.NegativeByteCount")); //$NON-NLS-1$
			}
	
			// Reads the whole frame at once, so decryption and signature checking see the complete
			// payload.
			byte[] byteData = MyDataInputStream.readExactNumberOfBytes(in, byteCount);
	
			// A null cipher means the frame is plain; all three cipher failures are reported as
			// the same decryption protocol error.
			if (cipher != null) {
				try {
					byteData = cipher.decrypt(byteData);
				} catch (InvalidKeyException e) {
					throw new CommunicationProtocolException(Messages.getString("ServerMessage.DecryptionFailed"), e); //$NON-NLS-1$
				} catch (IllegalBlockSizeException e) {
					throw new CommunicationProtocolException(Messages.getString("ServerMessage.DecryptionFailed"), e); //$NON-NLS-1$
				} catch (BadPaddingException e) {
					throw new CommunicationProtocolException(Messages.getString("ServerMessage.DecryptionFailed"), e); //$NON-NLS-1$
				}				
			}
	
			DataInputStream decryptedStream = new DataInputStream(new ByteArrayInputStream(byteData));
			// With a signature instance, the decrypted bytes are a short signature length, the
			// signature, an int length and the signed body, which is the layout sendMessage
			// writes.
			if (signatureInstance != null) {
				try {
					short signatureByteCount = decryptedStream.readShort();
					byte[] signature = ServerMessageType.readBytes(decryptedStream, signatureByteCount);
					byte[] bytesToBeSigned = MyDataInputStream.readExactNumberOfBytes(decryptedStream, decryptedStream.readInt());
					// Replaces the stream so that the type identifier below is read from the
					// verified body and not from the signature header.
					decryptedStream = new DataInputStream(new ByteArrayInputStream(bytesToBeSigned));
					
					// Verification uses the given public key; a false result, a bad key and a
					// signature exception all become the same verification-failed protocol error.
					signatureInstance.initVerify(clientServerPublicKey);
					signatureInstance.update(bytesToBeSigned);
					if (!signatureInstance.verify(signature)) {
						throw new CommunicationProtocolException(Messages.getString("ServerMessage.VerificationFailed"), (Exception) null); //$NON-NLS-1$
					}
				} catch (InvalidKeyException e) {
					throw new CommunicationProtocolException(Messages.getString("ServerMessage.VerificationFailed"), e); //$NON-NLS-1$
				} catch (SignatureException e) {
					throw new CommunicationProtocolException(Messages.getString("ServerMessage.VerificationFailed"), e); //$NON-NLS-1$
				}
			}
	
			int messageTypeID = decryptedStream.readInt();
			// The version is read as one int spanning the major and minor shorts that sendMessage
			// writes, with major in the high 16 bits, so version 1.5 arrives as 65541.
			int messageVersion = decryptedStream.readInt();
	
			ServerMessageType serverMessageType;
			try {
				// An unknown type and version pair becomes a protocol exception carrying both
				// numbers.
				serverMessageType = ServerMessageTypes.getInstance().getServerMessageTypeForMessageVersion(messageTypeID, messageVersion);
			} catch (NotFoundException e) {
				throw new CommunicationProtocolException(messageTypeID, messageVersion);
			}
			
			// Error message types are still parsed in full and then thrown as
			// ErrorMessageException, so a caller never receives one as a return value.
			ServerMessage result = serverMessageType.read(decryptedStream);
			if (serverMessageType instanceof ErrorMessageType) {
				throw new ErrorMessageException((ServerErrorMessage)result);					
			}
			return result;
		} catch (Throwable e) {
			// Every failure, including a checked IOException, leaves unchanged through rethrow.
			throw rethrow(e);
		}
	}

	/**
	 * Type that serializes this message: sendMessage writes its identifier and version, then
	 * delegates the body to its write.
	 */
	private ServerMessageType messageType;

	ServerMessage (ServerMessageType messageType) {
		this.messageType = messageType;
	}

	/**
	 * Reports the identifier of the type, which all messages of that type share.
	 */
	public final int getMessageTypeID () {
		return messageType.getMessageTypeID();
	}

	public final void sendMessage (DataOutputStream out, Signature signatureInstance, Signer signer, ProprietaryOrJCECipher encryptorInstance) throws IOException, CommunicationProtocolException {
/*  ABSTRACTION           PHYSICAL IMPLEMENTATION

       +-------------+   +--------------+  +---------------+
   1   |  Byte count |   | Byte count   |  | N Byte count  |
       +-------------+   +--------------+  +---------------+
     				
       +-------------+   +--------------+  +----------------------+
   2   | Cipher type |   | Cipher type  |  | Encrypted Byte count |
       +-------------+   +--------------+  +----------------------+

      +-------------+    +--------------+  +----------------------+
 3    |  Signature  |    |		|  |  Signature Bytes     |
      +-------------+    +  N Bytes     +  +----------------------+
      +-------------+    |  to be       |  |  N Bytes to be       |
 4    |  Signature  |    | encrypted    |  |  signed              |
      +-------------+    |    and       |  +----------------------+
      +-------------+    | signed       |  
 5    | Data fields |    |              |  
      +-------------+    +--------------+  */
		try {
			// Set on exactly one branch below to the stream that holds the final frame body.
			ByteArrayOutputStream signedAndEncryptedPayloadByteStream = null;
			byte[] signedAndEncryptedPayload = null;
			
			// 256 is only an initial capacity; the stream grows as needed.
			ByteArrayOutputStream dataByteStream = new ByteArrayOutputStream(256);
			try {
				DataOutputStream dataStream = new DataOutputStream(dataByteStream);
				// Header layout is an int type identifier followed by major and minor as shorts;
				// readMessage reads the two shorts back as a single int.
				dataStream.writeInt(messageType.getMessageTypeID());
				dataStream.writeShort(messageType.getMajorVersion());
				dataStream.writeShort(messageType.getMinorVersion());
				// Delegates the body to the type, which must accept this message's class.
				messageType.write(this, dataStream);
				
				// Signing covers the plain header and body, and any encryption is applied
				// afterwards to the signed bundle, matching the decrypt-then-verify order in
				// readMessage.
				if (signatureInstance != null) {
		
					ByteArrayOutputStream signatureByteStream = new ByteArrayOutputStream(dataByteStream.size());
					try {
						try {
							// Java rejects a catch of a checked exception that its try body cannot
							// throw; these never-executed throws keep the catch clauses below
							// compiling regardless of what sign declares.
							if(false) throw new InvalidKeyException();
							if(false) throw new SignatureException();
							if(false) throw (NotFoundException) null;
							byte[] dataBytes = dataByteStream.toByteArray();
							byte[] signatureBytes = signer.sign(signatureInstance, dataBytes);
			
							DataOutputStream signatureStream = new DataOutputStream(signatureByteStream);
							// Layout read back by readMessage: a short signature length, the
							// signature, an int body length, then the body.
							signatureStream.writeShort(signatureBytes.length);
							signatureStream.write(signatureBytes);
							signatureStream.writeInt(dataByteStream.size());
							signatureStream.write(dataBytes);
						} catch (InvalidKeyException e) {
							throw new CommunicationProtocolException(Messages.getString("ServerMessageType.SigningFailed"), e);
						} catch (SignatureException e) {
							throw new CommunicationProtocolException(Messages.getString("ServerMessageType.SigningFailed"), e);
						} catch (NotFoundException e) {
							throw new CommunicationProtocolException(Messages.getString("ServerMessageType.SigningFailed"), e);
					    }
					} finally {
						if (signatureByteStream != null) {
							// Closing a ByteArrayOutputStream has no effect, so its contents stay
							// readable after these finally blocks.
							signatureByteStream.close();
						}
					}
				
					if (encryptorInstance != null) {
						signedAndEncryptedPayloadByteStream = new ByteArrayOutputStream();
						try {
							try {
								// The same never-executed throws keep the three cipher catch
								// clauses compiling.
								if(false) throw new InvalidKeyException();
								if(false) throw new IllegalBlockSizeException();
								if(false) throw new BadPaddingException();
								// Encrypts the whole signed bundle; the ciphertext length, not the
								// plain length, becomes the outer byte count.
								signedAndEncryptedPayloadByteStream.write(encryptorInstance.encrypt(signatureByteStream.toByteArray()));
							} catch (InvalidKeyException e) {
								throw new CommunicationProtocolException(Messages.getString("ServerMessageType.EncryptionFailed"), e);
							} catch (IllegalBlockSizeException e) {
								throw new CommunicationProtocolException(Messages.getString("ServerMessageType.EncryptionFailed"), e);
							} catch (BadPaddingException e) {
								throw new CommunicationProtocolException(Messages.getString("ServerMessageType.EncryptionFailed"), e);							
							}
						} finally {
							if (signedAndEncryptedPayloadByteStream != null) {
								signedAndEncryptedPayloadByteStream.close();
							}
						}
					} else {
						// Signed but not encrypted: the signed bundle is sent as it is.
						signedAndEncryptedPayloadByteStream = signatureByteStream;
					}
					
	
				} else if (encryptorInstance != null) {
					// Encrypted but not signed: the plain header and body are encrypted directly.
					signedAndEncryptedPayloadByteStream = new ByteArrayOutputStream();
					try {
						try {
							if(false) throw new InvalidKeyException();
							if(false) throw new IllegalBlockSizeException();
							if(false) throw new BadPaddingException();
							signedAndEncryptedPayloadByteStream.write(encryptorInstance.encrypt(dataByteStream.toByteArray()));
						} catch (InvalidKeyException e) {
							throw new CommunicationProtocolException(Messages.getString("ServerMessageType.EncryptionFailed"), e);
						} catch (IllegalBlockSizeException e) {
							throw new CommunicationProtocolException(Messages.getString("ServerMessageType.EncryptionFailed"), e);
						} catch (BadPaddingException e) {
							throw new CommunicationProtocolException(Messages.getString("ServerMessageType.EncryptionFailed"), e);							
						}
					} finally {
						if (signedAndEncryptedPayloadByteStream != null) {
							signedAndEncryptedPayloadByteStream.close();
						} 
					}
				} else {
					// With neither signer nor cipher, the plain header and body form the frame.
					signedAndEncryptedPayloadByteStream = dataByteStream;
				}
			} finally {
				if (dataByteStream != null) {
					dataByteStream.close();
				}
			}
			// Outer framing writes an int length and then the bytes, which readMessage's first
			// readInt consumes. For example, a 40-byte body goes out as 44 bytes.
			signedAndEncryptedPayload = signedAndEncryptedPayloadByteStream.toByteArray();
			out.writeInt(signedAndEncryptedPayload.length);
			signedAndEncryptedPayloadByteStream.writeTo(out);
			// Flushes so that a buffered stream does not hold back a frame the peer is waiting
			// for.
			out.flush();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// Rethrows any exception, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow (Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so no throws clause is needed, yet
		// the original throwable is thrown as is; the return type only lets callers write throw
		// rethrow(e).
		throw (T) thrown;
	}
}
