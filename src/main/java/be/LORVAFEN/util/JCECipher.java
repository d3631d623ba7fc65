package be.LORVAFEN.util;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;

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
      try {
         byte[] encPrivateKey = this.cipher.wrap(this.privateKey);
         byte[] encPublicKey = this.cipher.wrap(this.publicKey);
         // Layout is an int length, the wrapped private key, an int length, then the wrapped
         // public key. Two 16-byte wrapped keys give 4+16+4+16 = 40 bytes.
         ByteBuffer buffer = ByteBuffer.allocate(4 + encPrivateKey.length + 4 + encPublicKey.length);
         buffer.putInt(encPrivateKey.length).put(encPrivateKey).putInt(encPublicKey.length).put(encPublicKey);
         return buffer.array();
      } catch (InvalidKeyException e) {
         throw new RuntimeException(e);
      } catch (IllegalBlockSizeException e) {
         throw new RuntimeException(e);
      }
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

      try {
         this.privateKey = this.cipher.unwrap(encPrivateKey, this.getAlgorithm(), Cipher.SECRET_KEY);
         this.publicKey = this.cipher.unwrap(encPublicKey, this.getAlgorithm(), Cipher.SECRET_KEY);
      } catch (InvalidKeyException e) {
         throw new RuntimeException(e);
      } catch (NoSuchAlgorithmException e) {
         throw new RuntimeException(e);
      }
   }

   // Rethrows any throwable, checked or not, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // T is inferred as RuntimeException at call sites, so checked throwables leave undeclared.
      // The return type only lets callers write "throw".
      throw (T) thrown;
   }
}
