/*
 * Looks up message texts by key in one shared instance, falling back to the "Messages.NotFound"
 * text formatted with the missing key. If that fallback key is itself missing, a severe log entry
 * is written and an empty string returned, which also stops getString from recursing.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyProperties;

import java.util.logging.Logger;

/**
 * The message texts of this package, loaded as the properties of this class.
 */
final class Messages extends MyProperties {
   private static final long serialVersionUID = -1870584336467716412L;
   private static Messages instance = new Messages();

   private static Messages getInstance() {
      return instance;
   }

   static String getString(String key) {
      String rslt = getInstance().getProperty(key);
      if (rslt == null) {
         if (key.equals("Messages.NotFound")) {
            Logger.getLogger(Messages.class.getName()).severe("Problem with messages ...");
            rslt = "";
         } else {
            // The missing key is the only format argument.
            rslt = MyMessageFormat.format(getString("Messages.NotFound"), new String[]{key});
         }
      }

      return rslt;
   }

   private Messages() {
   }
}
