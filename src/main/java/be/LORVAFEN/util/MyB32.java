/*
 * Encodes a long as exactly 13 characters from a 32-symbol alphabet, five bits per character, with
 * the least significant group last.
 */
package be.LORVAFEN.util;

public class MyB32 {
   private static final char[] chars = "ZYXWVUTSRQPONMLKJIHGFEDCBA987654".toCharArray();

   public static String getString(long value) {
      char[] rslt = new char[13];
      long x = value;
      int i = 12;

      // Thirteen groups of five give 65 bits, enough for all 64. Because >>= keeps the sign, a
      // negative value fills the top group with ones. Example: 1 gives twelve 'Z' then 'Y'.
      while(i >= 0) {
         rslt[i--] = chars[(int)(x & 31L)];
         x >>= 5;
      }

      return new String(rslt);
   }
}
