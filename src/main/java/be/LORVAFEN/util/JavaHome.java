/*
 * Locates the keytool program. getJavaHomeToolsDirName gives the bin directory under the running
 * JVM's java.home property. getKeytoolFileName lists a given directory with a PrefixFilter built
 * from "keytool" and returns the absolute path of the first accepted entry. If nothing is
 * accepted, it throws NotFoundException naming the expected path.
 */
package be.LORVAFEN.util;

import java.io.File;

public abstract class JavaHome {
   private static final String keytoolName = "keytool";

   public static String getKeytoolFileName(String javaToolsDir) throws NotFoundException {
      try {
         File dirFile = new File(javaToolsDir);
         File[] keytoolFiles = dirFile.listFiles(new PrefixFilter(keytoolName));
         // listFiles returns null when the path is not a readable directory, so a missing
         // directory and an empty match both end in NotFoundException.
         if (keytoolFiles == null || keytoolFiles.length == 0) {
            throw new NotFoundException(javaToolsDir + File.separatorChar + keytoolName);
         } else {
            // With several accepted entries, the one returned depends on the order listFiles
            // gives, which File does not guarantee.
            return keytoolFiles[0].getAbsolutePath();
         }
      } catch (Throwable t) {
         // Every throwable, including the NotFoundException thrown just above, is rethrown
         // unchanged rather than wrapped.
         throw rethrowUnchecked(t);
      }
   }

   public static String getJavaHomeToolsDirName() {
      return System.getProperty("java.home") + File.separatorChar + "bin";
   }

   private JavaHome() {
   }

   // Rethrows any throwable, checked or not, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
