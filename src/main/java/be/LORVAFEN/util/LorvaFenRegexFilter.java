/*
 * Accepts a file name only when the whole name matches a regular expression compiled once at
 * construction; the directory is ignored.
 */
package be.LORVAFEN.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public class   LorvaFenRegexFilter
               implements   FilenameFilter {
   
   
   private   Pattern  pattern;

   
   public LorvaFenRegexFilter(String regex) {
      this.pattern   =  
         Pattern.compile(regex);
   }

   
   @Override
   public boolean accept(File dir, String name) {
      return pattern.matcher(name).matches();
   }

   
}
