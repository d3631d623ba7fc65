package be.LORVAFEN.util;

import java.text.SimpleDateFormat;

/**
 * Date and time "yyyy-MM-dd'T'HH:mm:ss" (ISO 8601) on one shared instance. SimpleDateFormat is
 * not thread-safe, so users synchronize on this class.
 */
public class ISOTimeStampFormat extends SimpleDateFormat {
   private static final long serialVersionUID = 2817399158826130372L;
   /**
    * Created when the class loads; every caller shares this one mutable formatter.
    */
   private static ISOTimeStampFormat sharedInstance = new ISOTimeStampFormat();

   public static ISOTimeStampFormat getISOTimeStampFormatInstance() {
      return sharedInstance;
   }

   private ISOTimeStampFormat() {
      // The quotes make the separators literal. No time zone or fraction is written, and the JVM
      // default zone applies.
      super("yyyy'-'MM'-'dd'T'HH':'mm':'ss");
   }
}
