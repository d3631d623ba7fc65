/*
 * Formats and parses dates as year-month-day through one shared SimpleDateFormat. The two static
 * conversions synchronize on the class because that instance keeps mutable state between calls.
 * formatISO maps null to null, and parseISO returns null for null, empty or unparseable text.
 */
package be.LORVAFEN.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ISODateFormat extends SimpleDateFormat {
   private static final long serialVersionUID = 7939229832215825528L;
   private static ISODateFormat sharedInstance = new ISODateFormat();

   public static synchronized String formatISO(Date date) {
      return date == null ? null : sharedInstance.format(date);
   }

   public static ISODateFormat getISODateFormatInstance() {
      return sharedInstance;
   }

   public static synchronized Date parseISO(String s) {
      if (s != null && s.length() >= 1) {
         try {
            return sharedInstance.parse(s);
         } catch (ParseException e) {
            return null;
         }
      } else {
         return null;
      }
   }

   private ISODateFormat() {
      super("yyyy'-'MM'-'dd");
   }
}
