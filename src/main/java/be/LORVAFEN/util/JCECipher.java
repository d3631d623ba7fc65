package be.LORVAFEN.util;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class JCECipher extends ProprietaryOrJCECipher {
   private Cipher cipher;
   private Key privateKey;
   private Key publicKey;

   public JCECipher(Cipher cipher) {
      this.cipher = cipher;
   }

   @Override
   public String getAlgorithm() {
      return this.cipher.getAlgorithm();
   }

   @Override
   public byte[] encrypt(byte[] data) {
      try {
         // Calling init on every call resets any state left by the previous operation; checked
         // exceptions escape undeclared.
         this.cipher.init(Cipher.ENCRYPT_MODE, this.privateKey);
         return this.cipher.doFinal(data);
      } catch (Throwable t) {
         throw rethrowUnchecked(t);
      }
   }

   @Override
   public byte[] decrypt(byte[] data) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
      this.cipher.init(Cipher.DECRYPT_MODE, this.publicKey);
      return this.cipher.doFinal(data);
   }

   @Override
   public void generatePrivateAndPublicKey(ProprietaryOrJCECipherCallbackObject callbackObject) {
      try {
         KeyGenerator keyGenerator = KeyGenerator.getInstance(this.cipher.getAlgorithm(), this.cipher.getProvider());
         // A single symmetric key serves both roles, so both fields hold the same key.
         this.privateKey = this.publicKey = keyGenerator.generateKey();
      } catch (NoSuchAlgorithmException e) {
         throw new RuntimeException(e);
      }
   }

   @Override
   public byte[] getPublishInfo() {
      // The keys go out in their encoded form, as SPE publishes its tables: the receiver has no
      // key yet to unwrap them with.
      byte[] encPrivateKey = this.privateKey.getEncoded();
      byte[] encPublicKey = this.publicKey.getEncoded();
      // Layout is an int length, the encoded private key, an int length, then the encoded
      // public key. Two 16-byte keys give 4+16+4+16 = 40 bytes.
      ByteBuffer buffer = ByteBuffer.allocate(4 + encPrivateKey.length + 4 + encPublicKey.length);
      buffer.putInt(encPrivateKey.length).put(encPrivateKey).putInt(encPublicKey.length).put(encPublicKey);
      return buffer.array();
   }

   @Override
   public void setPublishedInfo(byte[] publishedInfo) {
      // Reads the getPublishInfo layout. Input shorter than its lengths claim throws
      // BufferUnderflowException.
      ByteBuffer buffer = ByteBuffer.wrap(publishedInfo);
      byte[] encPrivateKey = new byte[buffer.getInt()];
      buffer.get(encPrivateKey);
      byte[] encPublicKey = new byte[buffer.getInt()];
      buffer.get(encPublicKey);

      this.privateKey = new SecretKeySpec(encPrivateKey, this.getAlgorithm());
      this.publicKey = new SecretKeySpec(encPublicKey, this.getAlgorithm());
   }

   // Rethrows any throwable, checked or not, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // T is inferred as RuntimeException at call sites, so checked throwables leave undeclared.
      // The return type only lets callers write "throw".
      throw (T) thrown;
   }
}
