/*
 * Formats the time of day as 24-hour hours, minutes and seconds through one shared
 * SimpleDateFormat; formatISO synchronizes on the class and returns null for a null date.
 */
package be.LORVAFEN.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ISOTimeFormat extends SimpleDateFormat {
   private static final long serialVersionUID = -5664675154334761602L;
   private static ISOTimeFormat sharedInstance = new ISOTimeFormat();

   public static synchronized String formatISO(Date date) {
      return date == null ? null : sharedInstance.format(date);
   }

   public static ISOTimeFormat getISOTimeFormatInstance() {
      return sharedInstance;
   }

   private ISOTimeFormat() {
      super("HH':'mm':'ss");
   }
}
