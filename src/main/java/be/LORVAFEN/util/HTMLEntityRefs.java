/*
 * Converts text between characters and HTML/XHTML entity references. Four shared levels are built
 * once in the static block, each naming the previous one as its parent, so a level's reverse map
 * holds its own references plus those of every ancestor. fromEntityRefsToUnicodeString decodes
 * numeric references first and then named ones from that reverse map. The static toXML goes the
 * other way, escaping five markup characters without using any table. The per-level tables are
 * built by the private builders, and each level inverts its own table into a reverse map.
 */
package be.LORVAFEN.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HTMLEntityRefs {
   /**
    * The chain is V2_0, then V3_2, then V4_0, then XHTMLV1_0, each with the previous as parent, so
    * a later level decodes every name an earlier one does.
    */
   public static final HTMLEntityRefs V2_0;
   public static final HTMLEntityRefs V3_2;
   public static final HTMLEntityRefs V4_0;
   public static final HTMLEntityRefs XHTMLV1_0;
   /**
    * Read only by toString.
    */
   private Version version;
   /**
    * Character to entity reference for this level alone, without any parent entries; the
    * constructor inverts it and toString prints it.
    */
   private HashMap entityMap;
   /**
    * Keyed by entity reference with the character as value, for this version and its parents.
    * This is the map used for decoding.
    */
   private HashMap entityToChar;

   /**
    * Keys are one-character strings and values are full references with the leading '&' and
    * trailing ';', because replaceEntities matches the whole "&name;" text. The quote, ampersand,
    * less-than and greater-than references live here, so every level decodes them.
    */
   private static HashMap buildLatin1Entities() {
      HashMap entities = new HashMap();
      entities.put("\"", "&quot;");
      entities.put("&", "&amp;");
      entities.put("<", "&lt;");
      entities.put(">", "&gt;");
      entities.put("\u00c0", "&Agrave;");
      entities.put("\u00c1", "&Aacute;");
      entities.put("\u00c2", "&Acirc;");
      entities.put("\u00c3", "&Atilde;");
      entities.put("\u00c4", "&Auml;");
      entities.put("\u00c5", "&Aring;");
      entities.put("\u00c6", "&AElig;");
      entities.put("\u00c7", "&Ccedil;");
      entities.put("\u00c8", "&Egrave;");
      entities.put("\u00c9", "&Eacute;");
      entities.put("\u00ca", "&Ecirc;");
      entities.put("\u00cb", "&Euml;");
      entities.put("\u00cc", "&Igrave;");
      entities.put("\u00cd", "&Iacute;");
      entities.put("\u00ce", "&Icirc;");
      entities.put("\u00cf", "&Iuml;");
      entities.put("\u00d0", "&ETH;");
      entities.put("\u00d1", "&Ntilde;");
      entities.put("\u00d2", "&Ograve;");
      entities.put("\u00d3", "&Oacute;");
      entities.put("\u00d4", "&Ocirc;");
      entities.put("\u00d5", "&Otilde;");
      entities.put("\u00d6", "&Ouml;");
      entities.put("\u00d8", "&Oslash;");
      entities.put("\u00d9", "&Ugrave;");
      entities.put("\u00da", "&Uacute;");
      entities.put("\u00db", "&Ucirc;");
      entities.put("\u00dc", "&Uuml;");
      entities.put("\u00dd", "&Yacute;");
      entities.put("\u00de", "&THORN;");
      entities.put("\u00df", "&szlig;");
      entities.put("\u00e0", "&agrave;");
      entities.put("\u00e1", "&aacute;");
      entities.put("\u00e2", "&acirc;");
      entities.put("\u00e3", "&atilde;");
      entities.put("\u00e4", "&auml;");
      entities.put("\u00e5", "&aring;");
      entities.put("\u00e6", "&aelig;");
      entities.put("\u00e7", "&ccedil;");
      entities.put("\u00e8", "&egrave;");
      entities.put("\u00e9", "&eacute;");
      entities.put("\u00ea", "&ecirc;");
      entities.put("\u00eb", "&euml;");
      entities.put("\u00ec", "&igrave;");
      entities.put("\u00ed", "&iacute;");
      entities.put("\u00ee", "&icirc;");
      entities.put("\u00ef", "&iuml;");
      entities.put("\u00f0", "&eth;");
      entities.put("\u00f1", "&ntilde;");
      entities.put("\u00f2", "&ograve;");
      entities.put("\u00f3", "&oacute;");
      entities.put("\u00f4", "&ocirc;");
      entities.put("\u00f5", "&otilde;");
      entities.put("\u00f6", "&ouml;");
      entities.put("\u00f8", "&oslash;");
      entities.put("\u00f9", "&ugrave;");
      entities.put("\u00fa", "&uacute;");
      entities.put("\u00fb", "&ucirc;");
      entities.put("\u00fc", "&uuml;");
      entities.put("\u00fd", "&yacute;");
      entities.put("\u00fe", "&thorn;");
      entities.put("\u00ff", "&yuml;");
      return entities;
   }

   /**
    * Adds the U+00A0..U+00BF range plus the times and divide signs; V3_2 gets these on top of its
    * parent's Latin-1 names.
    */
   private static HashMap buildSymbolEntities() {
      HashMap entities = new HashMap();
      entities.put("\u00d7", "&times;");
      entities.put("\u00f7", "&divide;");
      entities.put("\u00a0", "&nbsp;");
      entities.put("\u00a1", "&iexcl;");
      entities.put("\u00a2", "&cent;");
      entities.put("\u00a3", "&pound;");
      entities.put("\u00a4", "&curren;");
      entities.put("\u00a5", "&yen;");
      entities.put("\u00a6", "&brvbar;");
      entities.put("\u00a7", "&sect;");
      entities.put("\u00a8", "&uml;");
      entities.put("\u00a9", "&copy;");
      entities.put("\u00aa", "&ordf;");
      entities.put("\u00ab", "&laquo;");
      entities.put("\u00ac", "&not;");
      entities.put("\u00ad", "&shy;");
      entities.put("\u00ae", "&reg;");
      entities.put("\u00af", "&macr;");
      entities.put("\u00b0", "&deg;");
      entities.put("\u00b1", "&plusmn;");
      entities.put("\u00b2", "&sup2;");
      entities.put("\u00b3", "&sup3;");
      entities.put("\u00b4", "&acute;");
      entities.put("\u00b5", "&micro;");
      entities.put("\u00b6", "&para;");
      entities.put("\u00b7", "&middot;");
      entities.put("\u00b8", "&cedil;");
      entities.put("\u00b9", "&sup1;");
      entities.put("\u00ba", "&ordm;");
      entities.put("\u00bb", "&raquo;");
      entities.put("\u00bc", "&frac14;");
      entities.put("\u00bd", "&frac12;");
      entities.put("\u00be", "&frac34;");
      entities.put("\u00bf", "&iquest;");
      return entities;
   }

   /**
    * Adds Latin Extended letters, Greek letters, punctuation, arrows and mathematical symbols for
    * V4_0, on top of its parent chain.
    */
   private static HashMap buildExtendedEntities() {
      HashMap entities = new HashMap();
      entities.put("\u0152", "&OElig;");
      entities.put("\u0153", "&oelig;");
      entities.put("\u0160", "&Scaron;");
      entities.put("\u0161", "&scaron;");
      entities.put("\u0178", "&Yuml;");
      entities.put("\u0192", "&fnof;");
      entities.put("\u02c6", "&circ;");
      entities.put("\u02dc", "&tilde;");
      entities.put("\u0391", "&Alpha;");
      entities.put("\u0392", "&Beta;");
      entities.put("\u0393", "&Gamma;");
      entities.put("\u0394", "&Delta;");
      entities.put("\u0395", "&Epsilon;");
      entities.put("\u0396", "&Zeta;");
      entities.put("\u0397", "&Eta;");
      entities.put("\u0398", "&Theta;");
      entities.put("\u0399", "&Iota;");
      entities.put("\u039a", "&Kappa;");
      entities.put("\u039b", "&Lambda;");
      entities.put("\u039c", "&Mu;");
      entities.put("\u039d", "&Nu;");
      entities.put("\u039e", "&Xi;");
      entities.put("\u039f", "&Omicron;");
      entities.put("\u03a0", "&Pi;");
      entities.put("\u03a1", "&Rho;");
      entities.put("\u03a3", "&Sigma;");
      entities.put("\u03a4", "&Tau;");
      entities.put("\u03a5", "&Upsilon;");
      entities.put("\u03a6", "&Phi;");
      entities.put("\u03a7", "&Chi;");
      entities.put("\u03a8", "&Psi;");
      entities.put("\u03a9", "&Omega;");
      entities.put("\u03b1", "&alpha;");
      entities.put("\u03b2", "&beta;");
      entities.put("\u03b3", "&gamma;");
      entities.put("\u03b4", "&delta;");
      entities.put("\u03b5", "&epsilon;");
      entities.put("\u03b6", "&zeta;");
      entities.put("\u03b7", "&eta;");
      entities.put("\u03b8", "&theta;");
      entities.put("\u03b9", "&iota;");
      entities.put("\u03ba", "&kappa;");
      entities.put("\u03bb", "&lambda;");
      entities.put("\u03bc", "&mu;");
      entities.put("\u03bd", "&nu;");
      entities.put("\u03be", "&xi;");
      entities.put("\u03bf", "&omicron;");
      entities.put("\u03c0", "&pi;");
      entities.put("\u03c1", "&rho;");
      entities.put("\u03c2", "&sigmaf;");
      entities.put("\u03c3", "&sigma;");
      entities.put("\u03c4", "&tau;");
      entities.put("\u03c5", "&upsilon;");
      entities.put("\u03c6", "&phi;");
      entities.put("\u03c7", "&chi;");
      entities.put("\u03c8", "&psi;");
      entities.put("\u03c9", "&omega;");
      entities.put("\u03d1", "&thetasym;");
      entities.put("\u03d2", "&upsih;");
      entities.put("\u03d6", "&piv;");
      entities.put("\u2002", "&ensp;");
      entities.put("\u2003", "&emsp;");
      entities.put("\u2009", "&thinsp;");
      entities.put("\u200c", "&zwnj;");
      entities.put("\u200d", "&zwj;");
      entities.put("\u200e", "&lrm;");
      entities.put("\u200f", "&rlm;");
      entities.put("\u2013", "&ndash;");
      entities.put("\u2014", "&mdash;");
      entities.put("\u2018", "&lsquo;");
      entities.put("\u2019", "&rsquo;");
      entities.put("\u201a", "&sbquo;");
      entities.put("\u201c", "&ldquo;");
      entities.put("\u201d", "&rdquo;");
      entities.put("\u201e", "&bdquo;");
      entities.put("\u2020", "&dagger;");
      entities.put("\u2021", "&Dagger;");
      entities.put("\u2022", "&bull;");
      entities.put("\u2026", "&hellip;");
      entities.put("\u2030", "&permil;");
      entities.put("\u2032", "&prime;");
      entities.put("\u2033", "&Prime;");
      entities.put("\u2039", "&lsaquo;");
      entities.put("\u203a", "&rsaquo;");
      entities.put("\u203e", "&oline;");
      entities.put("\u2044", "&frasl;");
      entities.put("\u20ac", "&euro;");
      entities.put("\u2111", "&image;");
      entities.put("\u2118", "&weierp;");
      entities.put("\u211c", "&real;");
      entities.put("\u2122", "&trade;");
      entities.put("\u2135", "&alefsym;");
      entities.put("\u2190", "&larr;");
      entities.put("\u2191", "&uarr;");
      entities.put("\u2192", "&rarr;");
      entities.put("\u2193", "&darr;");
      entities.put("\u2194", "&harr;");
      entities.put("\u21b5", "&crarr;");
      entities.put("\u21d0", "&lArr;");
      entities.put("\u21d1", "&uArr;");
      entities.put("\u21d2", "&rArr;");
      entities.put("\u21d3", "&dArr;");
      entities.put("\u21d4", "&hArr;");
      entities.put("\u2200", "&forall;");
      entities.put("\u2202", "&part;");
      entities.put("\u2203", "&exist;");
      entities.put("\u2205", "&empty;");
      entities.put("\u2207", "&nabla;");
      entities.put("\u2208", "&isin;");
      entities.put("\u2209", "&notin;");
      entities.put("\u220b", "&ni;");
      entities.put("\u220f", "&prod;");
      entities.put("\u2211", "&sum;");
      entities.put("\u2212", "&minus;");
      entities.put("\u2217", "&lowast;");
      entities.put("\u221a", "&radic;");
      entities.put("\u221d", "&prop;");
      entities.put("\u221e", "&infin;");
      entities.put("\u2220", "&ang;");
      entities.put("\u2227", "&and;");
      entities.put("\u2228", "&or;");
      entities.put("\u2229", "&cap;");
      entities.put("\u222a", "&cup;");
      entities.put("\u222b", "&int;");
      entities.put("\u2234", "&there4;");
      entities.put("\u223c", "&sim;");
      entities.put("\u2245", "&cong;");
      entities.put("\u2248", "&asymp;");
      entities.put("\u2260", "&ne;");
      entities.put("\u2261", "&equiv;");
      entities.put("\u2264", "&le;");
      entities.put("\u2265", "&ge;");
      entities.put("\u2282", "&sub;");
      entities.put("\u2283", "&sup;");
      entities.put("\u2284", "&nsub;");
      entities.put("\u2286", "&sube;");
      entities.put("\u2287", "&supe;");
      entities.put("\u2295", "&oplus;");
      entities.put("\u2297", "&otimes;");
      entities.put("\u22a5", "&perp;");
      entities.put("\u22c5", "&sdot;");
      entities.put("\u2308", "&lceil;");
      entities.put("\u2309", "&rceil;");
      entities.put("\u230a", "&lfloor;");
      entities.put("\u230b", "&rfloor;");
      entities.put("\u2329", "&lang;");
      entities.put("\u232a", "&rang;");
      entities.put("\u25ca", "&loz;");
      entities.put("\u2660", "&spades;");
      entities.put("\u2663", "&clubs;");
      entities.put("\u2665", "&hearts;");
      entities.put("\u2666", "&diams;");
      return entities;
   }

   /**
    * Only XHTML 1.0 adds "&apos;"; the HTML versions leave it undecoded.
    */
   private static HashMap buildApostropheEntity() {
      HashMap entities = new HashMap();
      entities.put("'", "&apos;");
      return entities;
   }

   // Replaces every named entity reference found in the map by its character.
   private static StringBuilder replaceEntities(HashMap entities, String input) {
      // Works on a mutable copy so replacements change the text in place and shift later indices.
      StringBuilder buf = new StringBuilder(input);
      int i = 0;

      // Each replacement leaves one character, so the end bound is refreshed and i then moves past
      // it. Replaced text is not rescanned within one call: "&amp;lt;" gives "&lt;".
      for(int e = buf.length(); i < e; ++i) {
         // Any '&' starts a candidate, even inside text that is not a reference; unmatched
         // candidates are left as they are.
         if (buf.charAt(i) == '&') {
            int j = i + 1;
            StringBuilder entityTag = new StringBuilder(16);
            entityTag.append('&');

            // Collects everything up to the next ';' or the end of text, so spaces and other
            // characters become part of the candidate name.
            while(j < e && buf.charAt(j) != ';') {
               entityTag.append(buf.charAt(j++));
            }

            entityTag.append(';');
            // The lookup is exact and case-sensitive: "&Auml;" and "&auml;" map to different
            // characters, and an unknown name such as "&foo;" stays unchanged.
            if (entities.containsKey(entityTag.toString())) {
               // Example: in "a&lt;b" the candidate at i=1 is "&lt;", four characters long, so
               // indices 1 to 5 become "<", giving "a<b", and e drops from 6 to 3.
               buf.replace(i, i + entityTag.length(), (String)entities.get(entityTag.toString()));
               e = buf.length();
            }
         }
      }

      return buf;
   }

   // Replaces decimal (&#nnn;) and hexadecimal (&#xhhh;) character references.
   private static String decodeNumericEntities(StringBuilder input) {
      int i = 0;

      // Stopping at e - 1 keeps charAt(i + 1) in range, so a lone '&' as the last character is
      // never examined.
      for(int e = input.length(); i < e - 1; ++i) {
         if (input.charAt(i) == '&' && input.charAt(i + 1) == '#') {
            int j = i + 2;
            boolean isHexadecimal = false;
            // Either 'x' or 'X' marks hex, as in "&#x41;".
            if (j < e && (input.charAt(j) == 'x' || input.charAt(j) == 'X')) {
               isHexadecimal = true;
               ++j;
            }

            StringBuilder digits = new StringBuilder(16);

            // Only the text up to ';' or the end of input is parsed, so "&#65abc;" yields the
            // digits "65abc", which fails to parse and stays.
            while(j < e && input.charAt(j) != ';') {
               digits.append(input.charAt(j++));
            }

            // Steps past the ';', so delete(i, j) removes the whole reference, terminator
            // included.
            ++j;
            int unicode;
            try {
               if (isHexadecimal) {
                  // Empty or non-numeric digits, as in "&#;", and values beyond int range throw
                  // NumberFormatException, and the reference then stays in the text as it is,
                  // like an unknown named entity.
                  unicode = Integer.parseInt(digits.toString(), 16);
               } else {
                  // Example: "&#8364;" parses as decimal 8364, which is U+20AC. A minus sign
                  // parses too, but the negative result fails the code point check and the text
                  // stays.
                  unicode = Integer.parseInt(digits.toString());
               }
            } catch (NumberFormatException ex) {
               // Skipping here leaves the '&' in place; i then advances one and scanning resumes
               // inside the untouched reference.
               continue;
            }

            // Code points outside 0..0x10FFFF stay in the text unchanged. Example: "&#x41;" is hex
            // 41 = 65, so six characters become 'A'. A code point above U+FFFF inserts a surrogate
            // pair.
            if (Character.isValidCodePoint(unicode)) {
               input.delete(i, j);
               // toChars gives one char, or two for a supplementary code point. The loop then
               // steps past the first one, and a following low surrogate is never '&', so nothing
               // is decoded twice.
               input.insert(i, Character.toChars(unicode));
               e = input.length();
            }
         }
      }

      // The caller then runs the named pass over this result, so text produced here can still be
      // replaced there.
      return input.toString();
   }

   /**
    * Escapes quote, ampersand, apostrophe, less-than and greater-than, one character at a time,
    * and copies every other character unchanged. It always emits "&apos;", even though only the
    * XHTML level decodes it. Example: "a<'b" becomes "a&lt;&apos;b". A null argument throws
    * NullPointerException at s.length().
    */
   public static String toXML(String s) {
      int len = s.length();
      // (len + len) >>> 3 equals len / 4 for normal lengths. This is only the starting capacity;
      // the buffer grows as escapes are appended.
      StringBuffer out = new StringBuffer((len + len) >>> 3);
      int i = 0;

      // The outer loop body runs once: the inner loop consumes the whole string and the return
      // follows.
      while(true) {
         while(i < len) {
            char ch = s.charAt(i++);
            switch (ch) {
               case '"':
                  out.append("&quot;");
                  break;
               case '&':
                  out.append("&amp;");
                  break;
               case '\'':
                  out.append("&apos;");
                  break;
               case '<':
                  out.append("&lt;");
                  break;
               case '>':
                  out.append("&gt;");
                  break;
               default:
                  out.append(ch);
            }
         }

         return out.toString();
      }
   }

   /**
    * Private, so the four static levels are the only instances.
    */
   private HTMLEntityRefs(Version version, HTMLEntityRefs parent, HashMap entityMap) {
      this.version = version;
      this.entityMap = entityMap;
      this.entityToChar = new HashMap();
      // Reverse lookup: entity reference -> character.
      Set set = entityMap.entrySet();
      Iterator iter = set.iterator();

      while(iter.hasNext()) {
         Map.Entry mapEntry = (Map.Entry)iter.next();
         this.entityToChar.put((String)mapEntry.getValue(), (String)mapEntry.getKey());
      }

      // Parent entries are added after this level's own entries, so a reference defined at both
      // levels would decode to the parent's character.
      if (parent != null) {
         // The parent's reverse map already contains all its ancestors, so one putAll brings in
         // the whole chain.
         this.entityToChar.putAll(parent.entityToChar);
      }
   }

   /**
    * Turns numeric references into characters, then replaces the named references of this
    * version and all its parents in one pass, so text made by a replacement is not decoded again:
    * "&amp;nbsp;" becomes "&nbsp;" at every version.
    */
   public String fromEntityRefsToUnicodeString(String input) {
      // Numeric decoding runs first, so the named pass sees its output: "&#38;lt;" becomes "&lt;"
      // and then "<". A null input throws NullPointerException in the StringBuilder constructor.
      return replaceEntities(this.entityToChar, decodeNumericEntities(new StringBuilder(input))).toString();
   }

   @Override
   public String toString() {
      // Prints only this level's own table, not the names inherited from parents.
      return this.version.toString() + this.entityMap.toString();
   }

   static {
      // Each level is created after its parent, because its constructor copies the parent's
      // reverse map at that moment.
      V2_0 = new HTMLEntityRefs(new Version((short)2, (short)0), (HTMLEntityRefs)null, buildLatin1Entities());
      V3_2 = new HTMLEntityRefs(new Version((short)3, (short)2), V2_0, buildSymbolEntities());
      V4_0 = new HTMLEntityRefs(new Version((short)4, (short)0), V3_2, buildExtendedEntities());
      // The chain follows the parent arguments, not the version numbers: this level is numbered
      // 1.0 yet inherits everything from the 4.0 level.
      XHTMLV1_0 = new HTMLEntityRefs(new Version((short)1, (short)0), V4_0, buildApostropheEntity());
   }
}
