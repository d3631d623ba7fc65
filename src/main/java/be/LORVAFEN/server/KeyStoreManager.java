/*
 * Creates the server's RSA key pair by running the JDK keytool as external processes, then reads
 * the keys into ServerEngine.serverKeys. run moves an old keystore aside, generates a key under
 * KEY_ALIAS and exports its certificate. It then marks completion and wakes a waiting thread
 * through notify on this object. loadKeys must follow run, since keystorePath is set only there.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.JavaHome;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Generates the server engine's keystore and loads its RSA keys.
 */
final class KeyStoreManager implements Runnable {
  /**
   * The server signs as client SERVERENGINE with MD5WITHRSA; ServerKeyStoreSigner reads the key
   * under the client id followed by the algorithm name.
   */
  static final String KEY_ALIAS = "SERVERENGINEMD5WITHRSA";
  private Exception exception;
  /**
   * Set in run's finally block, so it turns true after failure as well as success.
   */
  private boolean finished = false;
  private String keystorePath;
  private boolean succeeded = false;

  final Exception getException() {
    return exception;
  }
  final boolean isComplete() {
    return finished;
  }
  public final boolean isSuccessful() {
    return succeeded;
  }
  @Override
  public void run() {
    // With a data directory named data and '/' as separator this gives
    // data/be.LORVAFEN.server.ServerEngine.keystore, since getName returns the qualified class
    // name.
    keystorePath = new StringBuilder(String.valueOf(ServerEngine.dataDirectory)).append(File.separatorChar).append(ServerEngine.class.getName()).append(".keystore").toString();

    // The store and key password (KEYSTOREPASSWORD); loadKeys uses the same value to open the store.
    String password = ServerEngine.keyStorePassword;
    try {
      File keystoreFile = new File(keystorePath);
      if (keystoreFile.exists()) {
        int ctr = -1;
        File backupFile;
        // ctr starts at -1, so the first candidate is .bak with no number; later tries are .bak1,
        // .bak2 and so on until an unused name is found.
        do backupFile = new File(new StringBuilder(keystorePath).append(".bak").append(++ctr > 0 ? Integer.toString(ctr) : "").toString());
        while (backupFile.exists());
        keystoreFile.renameTo(backupFile);
      }

      String dir = JavaHome.getJavaHomeToolsDirName();
      try {
        // Arguments go as an array, so the path and password reach keytool without shell parsing;
        // waitFor blocks until the process exits, and status 0 counts as success.
        succeeded = Runtime.getRuntime().exec(
          new String[] {
            JavaHome.getKeytoolFileName(dir)
            , "-genkey"
            , "-keystore"
            , keystorePath
            , "-storepass"
            , password
            , "-alias"
            , KEY_ALIAS
            , "-keyalg"
            , "RSA"
            , "-keysize"
            , "4080"
            , "-sigalg"
            , "MD5WITHRSA"
            , "-keypass"
            , password
            , "-dname"
            , "cn=SERVERENGINE"
            , "-validity"
            , "7300"
          }
          , null
          , new File(dir)
        ).waitFor() == 0;
        // The certificate of the new key is what SysGen registers for SERVERENGINE, so the key
        // that signs as SERVERENGINE and its registered certificate are one pair.
        File certificateFile = new File(ServerEngine.dataDirectory, ServerEngine.class.getName() + ".crt");
        certificateFile.delete();
        // The && short-circuits, so export is skipped when genkey did not exit with 0.
        succeeded = succeeded && Runtime.getRuntime().exec(
          new String[] {
            JavaHome.getKeytoolFileName(dir)
            , "-export"
            , "-keystore"
            , keystorePath
            , "-storepass"
            , password
            , "-alias"
            , KEY_ALIAS
            , "-file"
            , certificateFile.getPath()
          }
          , null
          , new File(dir)
        ).waitFor() == 0;
      }
      catch (Exception e) {
        // Catches an IOException from exec or an InterruptedException from waitFor, for
        // getException to report.
        exception = e;
      }
    }
    finally {
      // notify needs this object's monitor to be held; it wakes one thread waiting here.
      synchronized(this) {
        finished = true;
        notify();
      }
    }
  }

  /**
   * Failures are printed to standard error, not thrown. If load fails the store stays
   * uninitialised, so getKey throws KeyStoreException, which is caught below, and serverKeys is
   * left unset.
   */
  void loadKeys() {
    KeyStore ks;
    try {
      ks = KeyStore.getInstance("JKS");
    }
    catch (KeyStoreException ex) {
      ex.printStackTrace(System.err);
      return;
    }
    String password = ServerEngine.keyStorePassword;
    try {
      InputStream is = null;
      try {
        is = new BufferedInputStream(new FileInputStream(keystorePath));
        ks.load(is, password.toCharArray());
      }
      finally {
        if (is != null) is.close();
      }
    }
    catch (NoSuchAlgorithmException ex) {
      ex.printStackTrace(System.err);
    }
    catch (CertificateException ex) {
      ex.printStackTrace(System.err);
    }
    catch (IOException ex) {
      ex.printStackTrace(System.err);
    }

    try {
      // RSAPrivateKey exposes only the private exponent and modulus, so the public exponent comes
      // from the certificate under the same alias.
      RSAPrivateKey privKey = (RSAPrivateKey)ks.getKey(KEY_ALIAS, password.toCharArray());
      ServerEngine.serverKeys.setKeys(
        privKey.getPrivateExponent()
        , privKey.getModulus()
        , ((RSAPublicKey)ks.getCertificate(KEY_ALIAS).getPublicKey()).getPublicExponent()
      );
    }
    catch (UnrecoverableKeyException ex) {
      ex.printStackTrace(System.err);
    }
    catch (NoSuchAlgorithmException ex) {
      ex.printStackTrace(System.err);
    }
    catch (KeyStoreException ex) {
      ex.printStackTrace(System.err);
    }
  }
}
