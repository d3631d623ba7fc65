/*
 * Creates the server's keystore by running the JDK keytool as external processes, then reads one
 * RSA key pair back out of it into ServerEngine.rsaKeys. run() first moves any existing keystore
 * aside, generates three key pairs, exports two certificates into the data directory, and records
 * whether every process exited with code zero. The finished flag is set, and a waiting thread is
 * notified, in a finally block, so a waiter also wakes after a failure. loadKeyPair() reads the
 * keystore path that run() sets, so it must be called after run().
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.NotFoundException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

final class KeyStoreSetup implements Runnable {
  /**
   * finished becomes true when run ends, whatever the outcome; success is true only when all five
   * keytool processes exit with code 0.
   */
  private boolean finished = false, success = false;
  private String keyStorePath;

  boolean isComplete() {
    return finished;
  }

  public final boolean isSuccess() {
    return success;
  }

  @Override
  public void run() {
    // The keystore sits in the data directory and is named after the ServerEngine class, with a
    // .keystore suffix.
    this.keyStorePath = ServerEngine.dataDirectory + File.separatorChar + ServerEngine.class.getName() + ".keystore"; //$NON-NLS-1$
    final String ksPass = ServerEngine.keyStorePassword;
    try {
      try {
        // First, move existing keystore file if such exists: keytool is unable
        // to create a new keystore, if the old one exists too already.
        final File f = new File(keyStorePath);
        if (f.exists()) {
          // Starting at -1 makes the first candidate the plain .bak name. For example, if x.bak
          // and x.bak1 already exist, the loop tries x.bak, then x.bak1, and settles on x.bak2.
          int i = -1; // Initial rename without suffix.
          File f2; // New unique filename for old keystore.
          do {
            f2 = new File(keyStorePath + ".bak" //$NON-NLS-1$
                + ((++i > 0) ? Integer.toString(i) : "")); //$NON-NLS-1$
          } while (f2.exists());
          f.renameTo(f2);
        }

        // The keytool directory is also the working directory of every process. A
        // NotFoundException here skips all key generation and leaves success false.
        final String keytool = SysGen_CP.getKeytoolDirectory();
        final String keytool2 = SysGen_CP.getKeytoolPath(keytool);

        // First pair: a 2048-bit RSA key under alias SERVERENGINEMD5WITHRSA, whose certificate
        // command4 exports to se.crt.
        final String[] command = { keytool2, "-genkey", "-keystore", //$NON-NLS-1$ //$NON-NLS-2$
            keyStorePath, "-storepass", ksPass, "-alias", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            "SERVERENGINEMD5WITHRSA", "-keyalg", "RSA", "-keysize", "2048", "-sigalg", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
            "MD5WITHRSA", "-keypass", ksPass, "-dname", "cn=SERVERENGINE", "-validity", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            "7300" }; //$NON-NLS-1$

        // Second pair, under alias REGISTERX509CERTIFICATEMD5WITHRSA; command5 exports its
        // certificate to rc.crt.
        final String[] command2 = { keytool2, "-genkey", "-keystore", keyStorePath, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "-storepass", ksPass, "-alias", "REGISTERX509CERTIFICATEMD5WITHRSA", "-keyalg", "RSA", "-keysize", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            "2048", "-sigalg", "MD5WITHRSA", "-keypass", ksPass, "-dname", "cn=REGISTERX509CERTIFICATE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            "-validity", "7300" }; //$NON-NLS-1$ //$NON-NLS-2$
        
        // Extra keypair of 4080 bits:
        final String[] command3 = { keytool2, "-genkey", "-keystore", //$NON-NLS-1$ //$NON-NLS-2$
            keyStorePath, "-storepass", ksPass, "-alias", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "SERVERENGINE", "-keyalg", "RSA", "-keysize", "4080", "-sigalg", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
            "MD5WITHRSA", "-keypass", ksPass, "-dname", "cn=SERVERENGINE", "-validity", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            "7300" }; //$NON-NLS-1$
        
        // Exports need the alias and its key to exist already, so they run after the genkey
        // commands.
        final String[] command4 = { keytool2, "-export", "-keystore", keyStorePath, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "-storepass", ksPass, "-alias", "SERVERENGINEMD5WITHRSA", "-keypass", ksPass, "-file", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            ServerEngine.dataDirectory + File.separatorChar + "se.crt" }; //$NON-NLS-1$

        final String[] command5 = { keytool2, "-export", "-keystore", keyStorePath, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "-storepass", ksPass, "-alias", "REGISTERX509CERTIFICATEMD5WITHRSA", "-keypass", ksPass, "-file", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            ServerEngine.dataDirectory + File.separatorChar + "rc.crt" }; //$NON-NLS-1$

        try {
          final File workDir = new File(keytool);
          // All commands are run, whatever the outcome of the earlier ones.
          final int result1 = Runtime.getRuntime().exec(command, null, workDir).waitFor();
          final int result2 = Runtime.getRuntime().exec(command2, null, workDir).waitFor();
          final int result3 = Runtime.getRuntime().exec(command3, null, workDir).waitFor();
          final int result4 = Runtime.getRuntime().exec(command4, null, workDir).waitFor();
          final int result5 = Runtime.getRuntime().exec(command5, null, workDir).waitFor();

          // An IOException or an interruption in any process jumps past this line, so success
          // keeps its initial false.
          this.success = result1 == 0 && result2 == 0 && result4 == 0 && result5 == 0 && result3 == 0;
        } catch (IOException e) {
          e.printStackTrace(System.err);
        } catch (InterruptedException e2) {
          e2.printStackTrace(System.err);
        }

      } catch (NotFoundException e3) {
        e3.printStackTrace(System.err);
      }

    } finally {
      // notify may only be called while holding this object's monitor, and it wakes one thread
      // waiting on that monitor.
      synchronized (this) {
        this.finished = true;
        notify();
      }
    }
  }

  /**
   * Loads the keystore as JKS with the shared password and takes the private key and certificate
   * under alias SERVERENGINE, which is the 4080-bit pair from command3. The private key's exponent
   * and modulus, together with the certificate's public exponent, go to ServerEngine.rsaKeys.init.
   * Every failure is only printed to standard error, and the keys are then not set.
   */
  void loadKeyPair() {
    try {

      final KeyStore ks = KeyStore.getInstance("JKS"); //$NON-NLS-1$
      final InputStream is = new BufferedInputStream(new FileInputStream(this.keyStorePath));
      final String ksPass = ServerEngine.keyStorePassword;
      try {
        // If loading fails, the error is only printed, and the getKey that follows on the unloaded
        // store raises KeyStoreException, which is caught by the outer handler.
        ks.load(is, ksPass.toCharArray());
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace(System.err);
      } catch (CertificateException e2) {
        e2.printStackTrace(System.err);
      } catch (IOException e3) {
        e3.printStackTrace(System.err);
      } finally {
        try {
          // The stream is closed in finally, whether or not load succeeded.
          is.close();
        } catch (IOException e4) {
          e4.printStackTrace(System.err);
        }
      } // try/finally
      try {

        // The private half comes from the key entry and the public exponent from the certificate
        // stored under the same alias.
        final RSAPrivateKey pk =
          (RSAPrivateKey) ks.getKey("SERVERENGINE", ksPass.toCharArray()); //$NON-NLS-1$
        final Certificate cert =
          ks.getCertificate("SERVERENGINE"); //$NON-NLS-1$
        final BigInteger d, n, e;
        d = pk.getPrivateExponent();
        n = pk.getModulus();
        final RSAPublicKey publicKey = (RSAPublicKey) cert.getPublicKey();
        e = publicKey.getPublicExponent();
        ServerEngine.rsaKeys.init(d, n, e);

      } catch (UnrecoverableKeyException e5) {
        e5.printStackTrace(System.err);
      } catch (NoSuchAlgorithmException e6) {
        e6.printStackTrace(System.err);
      }
    } catch (KeyStoreException e7) {
      e7.printStackTrace(System.err);
    } catch (FileNotFoundException e8) {
      e8.printStackTrace(System.err);
    }
  }}
