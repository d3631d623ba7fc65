/*
 * Converts text between plain characters and HTML or XHTML entity references. Four versioned
 * tables are built as static constants, each linked to the one before it. Each instance's reverse
 * map from "&name;" to character holds its own names plus those of every earlier version.
 * fromEntityRefsToUnicodeString first turns numeric references into characters, then replaces
 * known named references in a second pass using that reverse map. toXML works in the other
 * direction, but it is static and escapes only five markup characters, whatever the version tables
 * hold.
 */
package be.RENROVEX.PresentationLayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Instances are created only through the private constructor, so the four constants below are the
 * only tables, and callers pick a version by picking a constant.
 */
public class HTMLEntityRefs {
    static final HTMLEntityRefs V2_0 = new HTMLEntityRefs(new Version((short) 2, (short) 0), null, getHTML20Map());

    /**
     * These constants must stay in this order. Each constructor copies its predecessor's reverse
     * map at that moment, so the predecessor has to be fully built first, and static fields are
     * initialized in textual order.
     */
    static final HTMLEntityRefs V3_2 = new HTMLEntityRefs(new Version((short) 3, (short) 2), V2_0, getHTML32Map());
    static final HTMLEntityRefs V4_0 = new HTMLEntityRefs(new Version((short) 4, (short) 0), V3_2, getHTML40Map());
    /**
     * Version (1, 0) here counts the XHTML series, yet this table still inherits every HTML 4.0,
     * 3.2 and 2.0 name through V4_0.
     */
    static final HTMLEntityRefs XHTMLV1_0 = new HTMLEntityRefs(new Version((short) 1, (short) 0), V4_0, getXHTML10Map());
    /**
     * Holds only the entries this version adds, keyed by one-character strings, with values in
     * full "&name;" form. It is the map passed in, not a copy.
     */
    private HashMap<String, String> unicodeCharToEntityRef;
    /**
     * Keys are full "&name;" strings, the same shape translateEntityRefs builds, so a lookup
     * matches only when both the ampersand and the semicolon are included.
     */
    private HashMap<String, String> entityRefToUniCodeChar;

    /**
     * This is null only for V2_0, which ends the chain.
     */
    private HTMLEntityRefs overAndAboveVersion;

    /**
     * Read only by toString.
     */
    private Version version;

    private static HashMap<String, String> getHTML20Map() {
        // This base table holds the four markup characters and the accented Latin letters. It
        // omits the apostrophe, which is added only at the XHTML level.
        HashMap<String, String> html20Map = new HashMap<>();
        html20Map.put("\"", "&quot;");
        html20Map.put("&", "&amp;");
        html20Map.put("<", "&lt;");
        html20Map.put(">", "&gt;");
        html20Map.put("À", "&Agrave;");
        html20Map.put("Á", "&Aacute;");
        html20Map.put("Â", "&Acirc;");
        html20Map.put("Ã", "&Atilde;");
        html20Map.put("Ä", "&Auml;");
        html20Map.put("Å", "&Aring;");
        html20Map.put("Æ", "&AElig;");
        html20Map.put("Ç", "&Ccedil;");
        html20Map.put("È", "&Egrave;");
        html20Map.put("É", "&Eacute;");
        html20Map.put("Ê", "&Ecirc;");
        html20Map.put("Ë", "&Euml;");
        html20Map.put("Ì", "&Igrave;");
        html20Map.put("Í", "&Iacute;");
        html20Map.put("Î", "&Icirc;");
        html20Map.put("Ï", "&Iuml;");
        html20Map.put("Ð", "&ETH;");
        html20Map.put("Ñ", "&Ntilde;");
        html20Map.put("Ò", "&Ograve;");
        html20Map.put("Ó", "&Oacute;");
        html20Map.put("Ô", "&Ocirc;");
        html20Map.put("Õ", "&Otilde;");
        html20Map.put("Ö", "&Ouml;");
        html20Map.put("Ø", "&Oslash;");
        html20Map.put("Ù", "&Ugrave;");
        html20Map.put("Ú", "&Uacute;");
        html20Map.put("Û", "&Ucirc;");
        html20Map.put("Ü", "&Uuml;");
        html20Map.put("Ý", "&Yacute;");
        html20Map.put("Þ", "&THORN;");
        html20Map.put("ß", "&szlig;");
        html20Map.put("à", "&agrave;");
        html20Map.put("á", "&aacute;");
        html20Map.put("â", "&acirc;");
        html20Map.put("ã", "&atilde;");
        html20Map.put("ä", "&auml;");
        html20Map.put("å", "&aring;");
        html20Map.put("æ", "&aelig;");
        html20Map.put("ç", "&ccedil;");
        html20Map.put("è", "&egrave;");
        html20Map.put("é", "&eacute;");
        html20Map.put("ê", "&ecirc;");
        html20Map.put("ë", "&euml;");
        html20Map.put("ì", "&igrave;");
        html20Map.put("í", "&iacute;");
        html20Map.put("î", "&icirc;");
        html20Map.put("ï", "&iuml;");
        html20Map.put("ð", "&eth;");
        html20Map.put("ñ", "&ntilde;");
        html20Map.put("ò", "&ograve;");
        html20Map.put("ó", "&oacute;");
        html20Map.put("ô", "&ocirc;");
        html20Map.put("õ", "&otilde;");
        html20Map.put("ö", "&ouml;");
        html20Map.put("ø", "&oslash;");
        html20Map.put("ù", "&ugrave;");
        html20Map.put("ú", "&uacute;");
        html20Map.put("û", "&ucirc;");
        html20Map.put("ü", "&uuml;");
        html20Map.put("ý", "&yacute;");
        html20Map.put("þ", "&thorn;");
        html20Map.put("ÿ", "&yuml;");
        return html20Map;
    }

    private static HashMap<String, String> getHTML32Map() {
        HashMap<String, String> html32Map = new HashMap<>();
        html32Map.put("×", "&times;");
        html32Map.put("÷", "&divide;");
        // "&nbsp;" decodes to U+00A0, the no-break space, which differs from an ordinary space
        // character in the decoded text.
        html32Map.put("\u00A0", "&nbsp;");
        html32Map.put("¡", "&iexcl;");
        html32Map.put("¢", "&cent;");
        html32Map.put("£", "&pound;");
        html32Map.put("¤", "&curren;");
        html32Map.put("¥", "&yen;");
        html32Map.put("¦", "&brvbar;");
        html32Map.put("§", "&sect;");
        html32Map.put("¨", "&uml;");
        html32Map.put("©", "&copy;");
        html32Map.put("ª", "&ordf;");
        html32Map.put("«", "&laquo;");
        html32Map.put("¬", "&not;");
        html32Map.put("\u00AD", "&shy;");
        html32Map.put("®", "&reg;");
        html32Map.put("¯", "&macr;");
        html32Map.put("°", "&deg;");
        html32Map.put("±", "&plusmn;");
        html32Map.put("²", "&sup2;");
        html32Map.put("³", "&sup3;");
        html32Map.put("´", "&acute;");
        html32Map.put("µ", "&micro;");
        html32Map.put("¶", "&para;");
        html32Map.put("·", "&middot;");
        html32Map.put("¸", "&cedil;");
        html32Map.put("¹", "&sup1;");
        html32Map.put("º", "&ordm;");
        html32Map.put("»", "&raquo;");
        html32Map.put("¼", "&frac14;");
        html32Map.put("½", "&frac12;");
        html32Map.put("¾", "&frac34;");
        html32Map.put("¿", "&iquest;");
        return html32Map;
    }

    private static HashMap<String, String> getHTML40Map() {
        HashMap<String, String> html40Map = new HashMap<>();

        html40Map.put("Œ", "&OElig;");
        html40Map.put("œ", "&oelig;");
        html40Map.put("Š", "&Scaron;");
        html40Map.put("š", "&scaron;");
        html40Map.put("Ÿ", "&Yuml;");
        html40Map.put("ƒ", "&fnof;");
        html40Map.put("ˆ", "&circ;");
        html40Map.put("˜", "&tilde;");
        html40Map.put("Α", "&Alpha;");
        html40Map.put("Β", "&Beta;");
        html40Map.put("Γ", "&Gamma;");
        html40Map.put("Δ", "&Delta;");
        html40Map.put("Ε", "&Epsilon;");
        html40Map.put("Ζ", "&Zeta;");
        html40Map.put("Η", "&Eta;");
        html40Map.put("Θ", "&Theta;");
        html40Map.put("Ι", "&Iota;");
        html40Map.put("Κ", "&Kappa;");
        html40Map.put("Λ", "&Lambda;");
        html40Map.put("Μ", "&Mu;");
        html40Map.put("Ν", "&Nu;");
        html40Map.put("Ξ", "&Xi;");
        html40Map.put("Ο", "&Omicron;");
        html40Map.put("Π", "&Pi;");
        html40Map.put("Ρ", "&Rho;");
        html40Map.put("Σ", "&Sigma;");
        html40Map.put("Τ", "&Tau;");
        html40Map.put("Υ", "&Upsilon;");
        html40Map.put("Φ", "&Phi;");
        html40Map.put("Χ", "&Chi;");
        html40Map.put("Ψ", "&Psi;");
        html40Map.put("Ω", "&Omega;");
        html40Map.put("α", "&alpha;");
        html40Map.put("β", "&beta;");
        html40Map.put("γ", "&gamma;");
        html40Map.put("δ", "&delta;");
        html40Map.put("ε", "&epsilon;");
        html40Map.put("ζ", "&zeta;");
        html40Map.put("η", "&eta;");
        html40Map.put("θ", "&theta;");
        html40Map.put("ι", "&iota;");
        html40Map.put("κ", "&kappa;");
        html40Map.put("λ", "&lambda;");
        html40Map.put("μ", "&mu;");
        html40Map.put("ν", "&nu;");
        html40Map.put("ξ", "&xi;");
        html40Map.put("ο", "&omicron;");
        html40Map.put("π", "&pi;");
        html40Map.put("ρ", "&rho;");
        // Final sigma has its own name, "&sigmaf;", separate from "&sigma;", so each form of the
        // letter decodes to a different character.
        html40Map.put("ς", "&sigmaf;");
        html40Map.put("σ", "&sigma;");
        html40Map.put("τ", "&tau;");
        html40Map.put("υ", "&upsilon;");
        html40Map.put("φ", "&phi;");
        html40Map.put("χ", "&chi;");
        html40Map.put("ψ", "&psi;");
        html40Map.put("ω", "&omega;");
        html40Map.put("ϑ", "&thetasym;");
        html40Map.put("ϒ", "&upsih;");
        html40Map.put("ϖ", "&piv;");
        html40Map.put("\u2002", "&ensp;");
        html40Map.put("\u2003", "&emsp;");
        html40Map.put("\u2009", "&thinsp;");
        // These four names decode to invisible joiner and direction-mark characters, so decoded
        // text can gain characters that take no visible width.
        html40Map.put("\u200C", "&zwnj;");
        html40Map.put("\u200D", "&zwj;");
        html40Map.put("\u200E", "&lrm;");
        html40Map.put("\u200F", "&rlm;");
        html40Map.put("–", "&ndash;");
        html40Map.put("—", "&mdash;");
        html40Map.put("‘", "&lsquo;");
        html40Map.put("’", "&rsquo;");
        html40Map.put("‚", "&sbquo;");
        html40Map.put("“", "&ldquo;");
        html40Map.put("”", "&rdquo;");
        html40Map.put("„", "&bdquo;");
        html40Map.put("†", "&dagger;");
        html40Map.put("‡", "&Dagger;");
        html40Map.put("•", "&bull;");
        html40Map.put("…", "&hellip;");
        html40Map.put("‰", "&permil;");
        html40Map.put("\u2032", "&prime;");
        html40Map.put("\u2033", "&Prime;");
        html40Map.put("‹", "&lsaquo;");
        html40Map.put("›", "&rsaquo;");
        html40Map.put("\u203E", "&oline;");
        html40Map.put("\u2044", "&frasl;");
        html40Map.put("€", "&euro;");
        html40Map.put("\u2111", "&image;");
        html40Map.put("\u2118", "&weierp;");
        html40Map.put("\u211C", "&real;");
        html40Map.put("™", "&trade;");
        html40Map.put("\u2135", "&alefsym;");
        html40Map.put("←", "&larr;");
        html40Map.put("↑", "&uarr;");
        html40Map.put("→", "&rarr;");
        html40Map.put("↓", "&darr;");
        html40Map.put("↔", "&harr;");
        html40Map.put("\u21B5", "&crarr;");
        html40Map.put("\u21D0", "&lArr;");
        html40Map.put("\u21D1", "&uArr;");
        html40Map.put("\u21D2", "&rArr;");
        html40Map.put("\u21D3", "&dArr;");
        html40Map.put("\u21D4", "&hArr;");
        html40Map.put("\u2200", "&forall;");
        html40Map.put("\u2202", "&part;");
        html40Map.put("\u2203", "&exist;");
        html40Map.put("\u2205", "&empty;");
        html40Map.put("\u2207", "&nabla;");
        html40Map.put("\u2208", "&isin;");
        html40Map.put("\u2209", "&notin;");
        html40Map.put("\u220B", "&ni;");
        html40Map.put("\u220F", "&prod;");
        html40Map.put("\u2211", "&sum;");
        html40Map.put("\u2212", "&minus;");
        html40Map.put("\u2217", "&lowast;");
        html40Map.put("\u221A", "&radic;");
        html40Map.put("\u221D", "&prop;");
        html40Map.put("\u221E", "&infin;");
        html40Map.put("\u2220", "&ang;");
        html40Map.put("\u2227", "&and;");
        html40Map.put("\u2228", "&or;");
        html40Map.put("\u2229", "&cap;");
        html40Map.put("\u222A", "&cup;");
        html40Map.put("\u222B", "&int;");
        html40Map.put("\u2234", "&there4;");
        html40Map.put("\u223C", "&sim;");
        html40Map.put("\u2245", "&cong;");
        html40Map.put("\u2248", "&asymp;");
        html40Map.put("\u2260", "&ne;");
        html40Map.put("\u2261", "&equiv;");
        html40Map.put("\u2264", "&le;");
        html40Map.put("\u2265", "&ge;");
        html40Map.put("\u2282", "&sub;");
        html40Map.put("\u2283", "&sup;");
        html40Map.put("\u2284", "&nsub;");
        html40Map.put("\u2286", "&sube;");
        html40Map.put("\u2287", "&supe;");
        html40Map.put("\u2295", "&oplus;");
        html40Map.put("\u2297", "&otimes;");
        html40Map.put("\u22A5", "&perp;");
        html40Map.put("\u22C5", "&sdot;");
        html40Map.put("\u2308", "&lceil;");
        html40Map.put("\u2309", "&rceil;");
        html40Map.put("\u230A", "&lfloor;");
        html40Map.put("\u230B", "&rfloor;");
        html40Map.put("\u2329", "&lang;");
        html40Map.put("\u232A", "&rang;");
        html40Map.put("◊", "&loz;");
        html40Map.put("\u2660", "&spades;");
        html40Map.put("\u2663", "&clubs;");
        html40Map.put("\u2665", "&hearts;");
        html40Map.put("\u2666", "&diams;");
        return html40Map;
    }

    /**
     * Adds only &apos;, which exists in XHTML but not in the HTML versions above.
     */
    private static HashMap<String, String> getXHTML10Map() {
        HashMap<String, String> xhtml10Map = new HashMap<>();
        xhtml10Map.put("'", "&apos;");
        return xhtml10Map;
    }

    // Replaces every named entity reference known to the given map by its unicode character.
    private static StringBuilder translateEntityRefs(HashMap<String, String> entityRefToUniCodeChar, String s) {
        // Works on a copy in a builder so replacements can shrink the text in place.
        StringBuilder sb = new StringBuilder(s);
        int sLength = sb.length();
        int e;
        int p = 0;
        // A failed lookup advances p by only one. A later '&' inside the span just collected is
        // therefore still examined, so "&a &amp;" becomes "&a &".
        while (p < sLength) {
            if (sb.charAt(p) == '&') {
                e = p + 1;
                StringBuilder entityRefName = new StringBuilder(16).append('&');
                // The candidate name runs from the ampersand to the next ';' or to the end of the
                // text, whichever comes first.
                while (e < sLength && sb.charAt(e) != ';') {
                    entityRefName.append(sb.charAt(e++));
                }
                entityRefName.append(';');
                if (entityRefToUniCodeChar.containsKey(entityRefName.toString())) {
                    sb.replace(p, p + entityRefName.length(), entityRefToUniCodeChar.get(entityRefName.toString()));
                    // The length is refreshed because a replacement shortens the text. For example
                    // "&amp;" (5 chars) becomes "&" (1 char), and a stale bound would let charAt
                    // run past the end and throw.
                    sLength = sb.length();
                }
            }
            // p always advances past the replacement, so the character just inserted is never
            // rescanned within this pass. For example "&amp;lt;" becomes "&lt;" here, not "<".
            p++;
        }
        return sb;
    }

    // Replaces decimal (&#nnn;) and hexadecimal (&#xhhh;) character references by their character.
    private static String translateNumeralEntityRefs(StringBuilder stringBuilder) {
        int number;
        boolean hexmode;
        StringBuilder numeral;
        int sLength = stringBuilder.length();
        int e;
        // The bound is sLength - 1 because each step also reads p + 1. A lone trailing '&' is
        // never treated as a reference.
        for (int p = 0; p < sLength - 1; p++) {
            if (stringBuilder.charAt(p) == '&' && stringBuilder.charAt(p + 1) == '#') {
                e = p + 2;
                // An 'x' or 'X' directly after "&#" selects hex, so "&#x41;" and "&#X41;" both
                // give 'A'.
                if (e < sLength && (stringBuilder.charAt(e) == 'x' || stringBuilder.charAt(e) == 'X')) {
                    hexmode = true;
                    e++;
                } else {
                    hexmode = false;
                }
                numeral = new StringBuilder(16);
                while (e < sLength && stringBuilder.charAt(e) != ';') {
                    numeral.append(stringBuilder.charAt(e++));
                }
                // Steps e past the ';' so the later delete removes the whole reference, including
                // its terminator.
                e++;
                try {
                    if (hexmode) {
                        // A body that is not valid hex, or that is empty as in "&#x;", makes parseInt
                        // throw NumberFormatException, and the text is then left as it is.
                        number = Integer.parseInt(numeral.toString(), 16);
                    } else {
                        // The same applies to decimal: "&#;" or "&#12a;" is left as it is.
                        number = Integer.parseInt(numeral.toString());
                    }
                } catch (NumberFormatException nfe) {
                    // Skipping leaves the reference text untouched. This also covers numbers too
                    // large for an int.
                    continue;
                }
                // Values that parse but are not code points stay as text. "&#-5;" is negative and
                // "&#1114112;" is one above 0x10FFFF, so both remain unchanged.
                if (Character.isValidCodePoint(number)) {
                    stringBuilder.delete(p, e);
                    // The code point is inserted as one char, or as a surrogate pair above
                    // U+FFFF. For example 0x41 inserts 'A'.
                    stringBuilder.insert(p, Character.toChars(number));
                    // The length is refreshed because "&#65;" (5 chars) shrinks to "A" (1). After
                    // p++ the loop continues past the inserted text, so "&#38;#65;" yields "&#65;"
                    // rather than "A".
                    sLength = stringBuilder.length();
                }
            }
        }
        // Returns a String, which translateEntityRefs then copies into a new builder for the named
        // pass.
        return stringBuilder.toString();
    }

    /**
     * Static and independent of any version table. A null argument throws NullPointerException at
     * s.length(). For example, "a<b" becomes "a&lt;b".
     */
    public static String toXML(String s) {
        int l = s.length();
        char c;
        @SuppressWarnings("PointlessArithmeticExpression")
        StringBuffer sb = new StringBuffer(l + (l << 0) >>> 3);
        int i = 0;
        while (i < l) {
            // The input is read one char at a time. Characters outside the five cases, including
            // both halves of a surrogate pair, are copied unchanged.
            switch (c = s.charAt(i++)) {
                // '&' is escaped here just like the others. Because each input char is handled
                // once, an existing "&amp;" in the input becomes "&amp;amp;".
                case '&':
                    sb.append("&amp;");
                    break;
                case '\"':
                    sb.append("&quot;");
                    break;
                // Within this class, "&apos;" is decoded only by XHTMLV1_0. Text escaped here and
                // then decoded with V4_0 or earlier keeps "&apos;" as it is.
                case '\'':
                    sb.append("&apos;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * The reverse map is built from the forward map, and then takes the names of all earlier
     * versions too. If two characters ever mapped to the same entity name, only one of them would
     * survive in entityRefToUniCodeChar.
     */
    private HTMLEntityRefs(Version version, HTMLEntityRefs overAndAboveVersion, HashMap<String, String> unicodeCharToEntityRef) {
        // Each instance builds its own reverse map, while the forward map is kept only for this
        // version's additions.
        this.version = version;
        this.overAndAboveVersion = overAndAboveVersion;
        this.unicodeCharToEntityRef = unicodeCharToEntityRef;
        entityRefToUniCodeChar = new HashMap<>();
        for (Map.Entry<String, String> me : unicodeCharToEntityRef.entrySet()) {
            entityRefToUniCodeChar.put(me.getValue(), me.getKey());
        }
        if (overAndAboveVersion != null) {
            // putAll runs after this version's own entries, so on a shared name the earlier
            // version's character wins. The predecessor's map is already cumulative, so XHTMLV1_0
            // ends up with the names of all four tables.
            entityRefToUniCodeChar.putAll(overAndAboveVersion.entityRefToUniCodeChar);
        }
    }

    /**
     * Which names decode depends on the instance. V2_0 leaves "&euro;" as it is, while V4_0 and
     * XHTMLV1_0 turn it into "€". A null argument throws NullPointerException when the
     * StringBuilder is created.
     */
    public String fromEntityRefsToUnicodeString(String stringWithEntityRefs) {
        // The names of this version and all earlier ones are decoded together in one pass, so a
        // name exposed by an unescaped ampersand is not decoded again. Numeric references are
        // translated before any named ones. For example "&#38;lt;" first becomes "&lt;" and is
        // then decoded to "<".
        return translateEntityRefs(entityRefToUniCodeChar, translateNumeralEntityRefs(new StringBuilder(stringWithEntityRefs))).toString();
    }

    @Override
    public String toString() {
        // Prints the version followed by only this version's own character-to-name entries, not
        // the inherited ones.
        return new StringBuilder(version.toString()).append(unicodeCharToEntityRef.toString()).toString();
    }
}
