/*
 * Accepts a file name whose ending equals a fixed suffix ignoring case, so ".xml" accepts
 * "Data.XML"; the directory is ignored.
 */
package be.LORVAFEN.util;

import java.io.File;
import java.io.FilenameFilter;

public class   LorvaFenSuffixFilter
               implements   FilenameFilter {


   private  String suffix;

   public   LorvaFenSuffixFilter(String suffix) {
      this.suffix = suffix;
   }

   @Override
   public boolean accept(File dir, String name) {
      int len  =   name.length();
      // Rejecting short names first keeps the substring start index from going negative.
      if (len<this.suffix.length())
         return false;

      String  end =  name.substring(
                        len-this.suffix.length(), len);
      if (end.equalsIgnoreCase(this.suffix))
         return  true;
      return   false;
   }


}
