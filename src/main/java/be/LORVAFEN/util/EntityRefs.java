package be.LORVAFEN.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EntityRefs {
	// local version declarations
	private static final Version VERSION_4_0 = new Version((short)4, (short)0);
	private static Version VERSION_3_2 = new Version((short)3, (short)2);
	private static Version VERSION_2_0 = new Version((short)2, (short)0);
	
	// data structures
	@SuppressWarnings("unchecked")
	private static HashMap xmlEntities;
	@SuppressWarnings("unchecked")
	private static HashMap latin1Letters;
	@SuppressWarnings("unchecked")
	private static HashMap latin1Symbols;
	@SuppressWarnings("unchecked")
	private static HashMap htmlSymbols;
	
	static {
		// All four maps are filled once, at class load, and only read afterwards. Each value is a
		// code string such as "U+00C0", and that text is what replaces the entity. Every key
		// starts with '&' and ends with its only ';', and replaceEntities relies on that.
		latin1Letters = new HashMap();		
				
		// quotation mark = APL	quote, U+0022 ISOnum
		latin1Letters.put("&quot;", "U+0022");
		// ampersand, U+0026 ISOnum
		latin1Letters.put("&amp;", "U+0026");
		// less-than sign, U+003C ISOnum
		latin1Letters.put("&lt;", "U+003C");
		// greater-than sign, U+003E ISOnum
		latin1Letters.put("&gt;", "U+003E");
		// latin capital letter A with grave = latin capital letter A grave, U+00C0 ISOlat1
		latin1Letters.put("&Agrave;", "U+00C0");
		// latin capital letter A with acute, U+00C1 ISOlat1
		latin1Letters.put("&Aacute;", "U+00C1");
		// latin capital letter A with circumflex, U+00C2 ISOlat1
		latin1Letters.put("&Acirc;", "U+00C2");
		// latin capital letter A with tilde, U+00C3 ISOlat1
		latin1Letters.put("&Atilde;", "U+00C3");
		// latin capital letter A with diaeresis, U+00C4 ISOlat1
		latin1Letters.put("&Auml;", "U+00C4");
		// latin capital letter A with ring above = latin capital letter A ring, U+00C5 ISOlat1
		latin1Letters.put("&Aring;", "U+00C5");
		// latin capital letter AE = latin capital ligature AE, U+00C6 ISOlat1
		latin1Letters.put("&AElig;", "U+00C6");
		// latin capital letter C with cedilla, U+00C7 ISOlat1
		latin1Letters.put("&Ccedil;", "U+00C7");
		// latin capital letter E with grave, U+00C8 ISOlat1
		latin1Letters.put("&Egrave;", "U+00C8");
		// latin capital letter E with acute, U+00C9 ISOlat1
		latin1Letters.put("&Eacute;", "U+00C9");
		// latin capital letter E with circumflex, U+00CA ISOlat1
		latin1Letters.put("&Ecirc;", "U+00CA");
		// latin capital letter E with diaeresis, U+00CB ISOlat1
		latin1Letters.put("&Euml;", "U+00CB");
		// latin capital letter I with grave, U+00CC ISOlat1
		latin1Letters.put("&Igrave;", "U+00CC");
		// latin capital letter I with acute, U+00CD ISOlat1
		latin1Letters.put("&Iacute;", "U+00CD");
		// latin capital letter I with circumflex, U+00CE ISOlat1
		latin1Letters.put("&Icirc;", "U+00CE");
		// latin capital letter I with diaeresis, U+00CF ISOlat1
		latin1Letters.put("&Iuml;", "U+00CF");
		// latin capital letter ETH, U+00D0 ISOlat1
		latin1Letters.put("&ETH;", "U+00D0");
		// latin capital letter N with tilde, U+00D1 ISOlat1
		latin1Letters.put("&Ntilde;", "U+00D1");
		// latin capital letter O with grave, U+00D2 ISOlat1
		latin1Letters.put("&Ograve;", "U+00D2");
		// latin capital letter O with acute, U+00D3 ISOlat1
		latin1Letters.put("&Oacute;", "U+00D3");
		// latin capital letter O with circumflex, U+00D4 ISOlat1
		latin1Letters.put("&Ocirc;", "U+00D4");
		// latin capital letter O with tilde, U+00D5 ISOlat1
		latin1Letters.put("&Otilde;", "U+00D5");
		// latin capital letter O with diaeresis, U+00D6 ISOlat1
		latin1Letters.put("&Ouml;", "U+00D6");
		// latin capital letter O with stroke = latin capital letter O slash, U+00D8 ISOlat1
		latin1Letters.put("&Oslash;", "U+00D8");
		// latin capital letter U with grave, U+00D9 ISOlat1
		latin1Letters.put("&Ugrave;", "U+00D9");
		// latin capital letter U with acute, U+00DA ISOlat1
		latin1Letters.put("&Uacute;", "U+00DA");
		// latin capital letter U with circumflex, U+00DB ISOlat1
		latin1Letters.put("&Ucirc;", "U+00DB");
		// latin capital letter U with diaeresis, U+00DC ISOlat1
		latin1Letters.put("&Uuml;", "U+00DC");
		// latin capital letter Y with acute, U+00DD ISOlat1
		latin1Letters.put("&Yacute;", "U+00DD");
		// latin capital letter THORN, U+00DE ISOlat1
		latin1Letters.put("&THORN;", "U+00DE");
		// latin small letter sharp s = ess-zed, U+00DF ISOlat1
		latin1Letters.put("&szlig;", "U+00DF");
		// latin small letter a with grave = latin small letter a grave, U+00E0 ISOlat1
		latin1Letters.put("&agrave;", "U+00E0");
		// latin small letter a with acute, U+00E1 ISOlat1
		latin1Letters.put("&aacute;", "U+00E1");
		// latin small letter a with circumflex, U+00E2 ISOlat1
		latin1Letters.put("&acirc;", "U+00E2");
		// latin small letter a with tilde, U+00E3 ISOlat1
		latin1Letters.put("&atilde;", "U+00E3");
		// latin small letter a with diaeresis, U+00E4 ISOlat1
		latin1Letters.put("&auml;", "U+00E4");
		// latin small letter a with ring above = latin small letter a ring, U+00E5 ISOlat1
		latin1Letters.put("&aring;", "U+00E5");
		// latin small letter ae = latin small ligature ae, U+00E6 ISOlat1
		latin1Letters.put("&aelig;", "U+00E6");
		// latin small letter c with cedilla, U+00E7 ISOlat1
		latin1Letters.put("&ccedil;", "U+00E7");
		// latin small letter e with grave, U+00E8 ISOlat1
		latin1Letters.put("&egrave;", "U+00E8");
		// latin small letter e with acute, U+00E9 ISOlat1
		latin1Letters.put("&eacute;", "U+00E9");
		// latin small letter e with circumflex, U+00EA ISOlat1
		latin1Letters.put("&ecirc;", "U+00EA");
		// latin small letter e with diaeresis, U+00EB ISOlat1
		latin1Letters.put("&euml;", "U+00EB");
		// latin small letter i with grave, U+00EC ISOlat1
		latin1Letters.put("&igrave;", "U+00EC");
		// latin small letter i with acute, U+00ED ISOlat1
		latin1Letters.put("&iacute;", "U+00ED");
		// latin small letter i with circumflex, U+00EE ISOlat1
		latin1Letters.put("&icirc;", "U+00EE");
		// latin small letter i with diaeresis, U+00EF ISOlat1
		latin1Letters.put("&iuml;", "U+00EF");
		// latin small letter eth, U+00F0 ISOlat1
		latin1Letters.put("&eth;", "U+00F0");
		// latin small letter n with tilde, U+00F1 ISOlat1
		latin1Letters.put("&ntilde;", "U+00F1");
		// latin small letter o with grave, U+00F2 ISOlat1
		latin1Letters.put("&ograve;", "U+00F2");
		// latin small letter o with acute, U+00F3 ISOlat1
		latin1Letters.put("&oacute;", "U+00F3");
		// latin small letter o with circumflex, U+00F4 ISOlat1
		latin1Letters.put("&ocirc;", "U+00F4");
		// latin small letter o with tilde, U+00F5 ISOlat1
		latin1Letters.put("&otilde;", "U+00F5");
		// latin small letter o with diaeresis, U+00F6 ISOlat1
		latin1Letters.put("&ouml;", "U+00F6");
		// latin small letter o with stroke, = latin small letter o slash, U+00F8 ISOlat1
		latin1Letters.put("&oslash;", "U+00F8");
		// latin small letter u with grave, U+00F9 ISOlat1
		latin1Letters.put("&ugrave;", "U+00F9");
		// latin small letter u with acute, U+00FA ISOlat1
		latin1Letters.put("&uacute;", "U+00FA");
		// latin small letter u with circumflex, U+00FB ISOlat1
		latin1Letters.put("&ucirc;", "U+00FB");
		// latin small letter u with diaeresis, U+00FC ISOlat1
		latin1Letters.put("&uuml;", "U+00FC");
		// latin small letter y with acute, U+00FD ISOlat1
		latin1Letters.put("&yacute;", "U+00FD");
		// latin small letter thorn, U+00FE ISOlat1
		latin1Letters.put("&thorn;", "U+00FE");
		// latin small letter y with diaeresis, U+00FF ISOlat1
		latin1Letters.put("&yuml;", "U+00FF");
		
		// mathematical times symbol
		latin1Symbols = new HashMap();
		latin1Symbols.put("&times;", "U+00D7");
		// division sign
		latin1Symbols.put("&divide;", "U+00F7");
		// no-break space = non-breaking space, U+00A0 ISOnum
		latin1Symbols.put("&nbsp;", "U+00A0");
		// inverted exclamation mark, U+00A1 ISOnum
		latin1Symbols.put("&iexcl;", "U+00A1");
		// cent sign, U+00A2 ISOnum
		latin1Symbols.put("&cent;", "U+00A2");
		// pound sign, U+00A3 ISOnum
		latin1Symbols.put("&pound;", "U+00A3");
		// currency sign, U+00A4 ISOnum
		latin1Symbols.put("&curren;", "U+00A4");
		// yen sign = yuan sign, U+00A5 ISOnum
		latin1Symbols.put("&yen;", "U+00A5");
		// broken bar = broken vertical bar,U+00A6 ISOnum
		latin1Symbols.put("&brvbar;", "U+00A6");
		// section sign, U+00A7 ISOnum
		latin1Symbols.put("&sect;", "U+00A7");
		// diaeresis = spacing diaeresis, U+00A8 ISOdia
		latin1Symbols.put("&uml;", "U+00A8");
		// copyright sign, U+00A9 ISOnum
		latin1Symbols.put("&copy;", "U+00A9");
		// feminine ordinal indicator, U+00AA ISOnum
		latin1Symbols.put("&ordf;", "U+00AA");
		// left-pointing double angle quotation mark = left pointing guillemet, U+00AB ISOnum
		latin1Symbols.put("&laquo;", "U+00AB");
		// not sign = angled dash, U+00AC ISOnum
		latin1Symbols.put("&not;", "U+00AC");
		// soft hyphen = discretionary hyphen, U+00AD ISOnum
		latin1Symbols.put("&shy;", "U+00AD");
		// registered sign = registered trade mark sign, U+00AE ISOnum
		latin1Symbols.put("&reg;", "U+00AE");
		// macron = spacing macron = overline = APL overbar, U+00AF ISOdia
		latin1Symbols.put("&macr;", "U+00AF");
		// degree sign, U+00B0 ISOnum
		latin1Symbols.put("&deg;", "U+00B0");
		// plus-minus sign = plus-or-minus sign, U+00B1 ISOnum
		latin1Symbols.put("&plusmn;", "U+00B1");
		// superscript two = superscript digit two = squared, U+00B2 ISOnum
		latin1Symbols.put("&sup2;", "U+00B2");
		// superscript three = superscript digit three = cubed, U+00B3 ISOnum
		latin1Symbols.put("&sup3;", "U+00B3");
		// acute accent = spacing acute, U+00B4 ISOdia
		latin1Symbols.put("&acute;", "U+00B4");
		// micro sign, U+00B5 ISOnum
		latin1Symbols.put("&micro;", "U+00B5");
		// pilcrow sign = paragraph sign, U+00B6 ISOnum
		latin1Symbols.put("&para;", "U+00B6");
		// middle dot = Georgian comma =Greek middle dot, U+00B7 ISOnum
		latin1Symbols.put("&middot;", "U+00B7");
		// cedilla = spacing cedilla, U+00B8 ISOdia
		latin1Symbols.put("&cedil;", "U+00B8");
		// superscript one = superscript digit one, U+00B9 ISOnum
		latin1Symbols.put("&sup1;", "U+00B9");
		// masculine ordinal indicator, U+00BA ISOnum
		latin1Symbols.put("&ordm;", "U+00BA");
		// right-pointing double angle quotation mark = right pointing guillemet, U+00BB ISOnum
		latin1Symbols.put("&raquo;", "U+00BB");
		// vulgar fraction one quarter = fraction one quarter, U+00BC ISOnum
		latin1Symbols.put("&frac14;", "U+00BC");
		// vulgar fraction one half = fraction one half, U+00BD ISOnum
		latin1Symbols.put("&frac12;", "U+00BD");
		// vulgar fraction three quarters = fraction three quarters, U+00BE ISOnum
		latin1Symbols.put("&frac34;", "U+00BE");
		// inverted question mark = turned question mark, U+00BF ISOnum
		latin1Symbols.put("&iquest;", "U+00BF");
		
		
		// The entries of this table are replaced only for HTML 4.0 and XHTML. latin1Symbols
		// applies from 3.2 upward, and latin1Letters applies from 2.0 upward.
		htmlSymbols = new HashMap();
		// latin capital ligature OE, U+0152 ISOlat2
		htmlSymbols.put("&OElig;", "U+0152");
		// latin small ligature oe, U+0153 ISOlat2
		htmlSymbols.put("&oelig;", "U+0153");
		// latin capital letter S with caron, U+0160 ISOlat2
		htmlSymbols.put("&Scaron;", "U+0160");
		// latin small letter s with caron, U+0161 ISOlat2
		htmlSymbols.put("&scaron;", "U+0161");
		// latin capital letter Y with diaeresis, U+0178 ISOlat2
		htmlSymbols.put("&Yuml;", "U+0178");
		// latin small f with hook = function= florin, U+0192 ISOtech
		htmlSymbols.put("&fnof;", "U+0192");
		// modifier letter circumflex accent, U+02C6 ISOpub
		htmlSymbols.put("&circ;", "U+02C6");
		// small tilde, U+02DC ISOdia
		htmlSymbols.put("&tilde;", "U+02DC");
		// greek capital letter Alpha
		htmlSymbols.put("&Alpha;", "U+0391");
		// greek capital letter Beta
		htmlSymbols.put("&Beta;", "U+0392");
		// greek capital letter Gamma
		htmlSymbols.put("&Gamma;", "U+0393");
		// greek capital letter Delta
		htmlSymbols.put("&Delta;", "U+0394");
		// greek capital letter Epsilon
		htmlSymbols.put("&Epsilon;", "U+0395");
		// greek capital letter Zeta
		htmlSymbols.put("&Zeta;", "U+0396");
		// greek capital letter Eta
		htmlSymbols.put("&Eta;", "U+0397");
		// greek capital letter Theta
		htmlSymbols.put("&Theta;", "U+0398");
		// greek capital letter Iota
		htmlSymbols.put("&Iota;", "U+0399");
		// greek capital letter Kappa
		htmlSymbols.put("&Kappa;", "U+039A");
		// greek capital letter Lambda
		htmlSymbols.put("&Lambda;", "U+039B");
		// greek capital letter Mu
		htmlSymbols.put("&Mu;", "U+039C");
		// greek capital letter Nu
		htmlSymbols.put("&Nu;", "U+039D");
		// greek capital letter Xi
		htmlSymbols.put("&Xi;", "U+039E");
		// greek capital letter Omicron
		htmlSymbols.put("&Omicron;", "U+039F");
		// greek capital letter Pi
		htmlSymbols.put("&Pi;", "U+03A0");
		// greek capital letter Rho
		htmlSymbols.put("&Rho;", "U+03A1");
		// greek capital letter Sigma
		htmlSymbols.put("&Sigma;", "U+03A3");
		// greek capital letter Tau
		htmlSymbols.put("&Tau;", "U+03A4");
		// greek capital letter Upsilon
		htmlSymbols.put("&Upsilon;", "U+03A5");
		// greek capital letter Phi
		htmlSymbols.put("&Phi;", "U+03A6");
		// greek capital letter Chi
		htmlSymbols .put("&Chi;", "U+03A7");
		// greek capital letter Psi
		htmlSymbols.put("&Psi;", "U+03A8");
		// greek capital letter Omega
		htmlSymbols.put("&Omega;", "U+03A9");
		// greek small letter alpha
		htmlSymbols.put("&alpha;", "U+03B1");
		// greek small letter beta
		htmlSymbols.put("&beta;", "U+03B2");
		// greek small letter gamma
		htmlSymbols.put("&gamma;", "U+03B3");
		// greek small letter delta
		htmlSymbols.put("&delta;", "U+03B4");
		// greek small letter epsilon
		htmlSymbols.put("&epsilon;", "U+03B5");
		// greek small letter zeta
		htmlSymbols.put("&zeta;", "U+03B6");
		// greek small letter eta
		htmlSymbols.put("&eta;", "U+03B7");
		// greek small letter theta
		htmlSymbols.put("&theta;", "U+03B8");
		// greek small letter iota
		htmlSymbols.put("&iota;", "U+03B9");
		// greek small letter kappa
		htmlSymbols.put("&kappa;", "U+03BA");
		// greek small letter lambda
		htmlSymbols.put("&lambda;", "U+03BB");
		// greek small letter mu
		htmlSymbols.put("&mu;", "U+03BC");
		// greek small letter nu
		htmlSymbols.put("&nu;", "U+03BD");
		// greek small letter xi
		htmlSymbols.put("&xi;", "U+03BE");
		// greek small letter omicron
		htmlSymbols.put("&omicron;", "U+03BF");
		// greek small letter pi
		htmlSymbols.put("&pi;", "U+03C0");
		// greek small letter rho
		htmlSymbols.put("&rho;", "U+03C1");
		// greek small letter final sigma
		htmlSymbols.put("&sigmaf;", "U+03C2");
		// greek small letter sigma
		htmlSymbols.put("&sigma;", "U+03C3");
		// greek small letter tau
		htmlSymbols.put("&tau;", "U+03C4");
		// greek small letter upsilon
		htmlSymbols.put("&upsilon;", "U+03C5");
		// greek small letter phi
		htmlSymbols.put("&phi;", "U+03C6");
		// greek small letter chi
		htmlSymbols.put("&chi;", "U+03C7");
		// greek small letter psi
		htmlSymbols.put("&psi;", "U+03C8");
		// greek small letter omega
		htmlSymbols.put("&omega;", "U+03C9");
		// greek small letter theta symbol
		htmlSymbols.put("&thetasym;", "U+03D1");
		// greek upsilon with hook symbol
		htmlSymbols.put("&upsih;", "U+03D2");
		// greek pi symbol
		htmlSymbols.put("&piv;", "U+03D6");
		// en space, U+2002 ISOpub
		htmlSymbols.put("&ensp;", "U+2002");
		// em space, U+2003 ISOpub
		htmlSymbols.put("&emsp;", "U+2003");
		// thin space, U+2009 ISOpub
		htmlSymbols.put("&thinsp;", "U+2009");
		// zero width non-joiner, U+200C NEW RFC 2070
		htmlSymbols.put("&zwnj;", "U+200C");
		// zero width joiner, U+200D NEW RFC 2070
		htmlSymbols.put("&zwj;", "U+200D");
		// left-to-right mark, U+200E NEW RFC 2070
		htmlSymbols.put("&lrm;", "U+200E");
		// right-to-left mark, U+200F NEW RFC 2070
		htmlSymbols.put("&rlm;", "U+200F");
		// en dash, U+2013 ISOpub
		htmlSymbols.put("&ndash;", "U+2013");
		// em dash, U+2014 ISOpub
		htmlSymbols.put("&mdash;", "U+2014");
		// left single quotation mark, U+2018 ISOnum
		htmlSymbols.put("&lsquo;", "U+2018");
		// right single quotation mark, U+2019 ISOnum
		htmlSymbols.put("&rsquo;", "U+2019");
		// single low-9 quotation mark, U+201A NEW
		htmlSymbols.put("&sbquo;", "U+201A");
		// left double quotation mark, U+201C ISOnum
		htmlSymbols.put("&ldquo;", "U+201C");
		// right double quotation mark, U+201D ISOnum
		htmlSymbols.put("&rdquo;", "U+201D");
		// double low-9 quotation mark, U+201E NEW
		htmlSymbols.put("&bdquo;", "U+201E");
		// dagger, U+2020 ISOpub
		htmlSymbols.put("&dagger;", "U+2020");
		// double dagger, U+2021 ISOpub
		htmlSymbols.put("&Dagger;", "U+2021");
		// bullet = black small circle, U+2022 ISOpub
		htmlSymbols.put("&bull;", "U+2022");
		// horizontal ellipsis = three dot leader, U+2026 ISOpub
		htmlSymbols.put("&hellip;", "U+2026");
		// per mille sign, U+2030 ISOtech
		htmlSymbols.put("&permil;", "U+2030");
		// prime = minutes = feet, U+2032 ISOtech
		htmlSymbols.put("&prime;", "U+2032");
		// double prime= seconds = inches, U+2033 ISOtech
		htmlSymbols.put("&Prime;", "U+2033");
		// single left-pointing angle quotation mark, U+2039 ISO proposed
		htmlSymbols.put("&lsaquo;", "U+2039");
		// single right-pointing angle quotation mark, U+203A ISO proposed
		htmlSymbols.put("&rsaquo;", "U+203A");
		// overline = spacing overscore, U+203E NEW
		htmlSymbols.put("&oline;", "U+203E");
		// fraction slash, U+2044 NEW
		htmlSymbols.put("&frasl;", "U+2044");
		// euro sign, U+20AC NEW
		htmlSymbols.put("&euro;", "U+20AC");
		// blackletter capital I = imaginary part, U+2111 ISOamso
		htmlSymbols.put("&image;", "U+2111");
		// script capital P = power set= Weierstrass p, U+2118 ISOamso
		htmlSymbols.put("&weierp;", "U+2118");
		// blackletter capital R = real part symbol, U+211C ISOamso
		htmlSymbols.put("&real;", "U+211C");
		// trade mark sign, U+2122 ISOnum
		htmlSymbols.put("&trade;", "U+2122");
		// alef symbol = first transfinite cardinal, U+2135 NEW
		htmlSymbols.put("&alefsym;", "U+2135");
		// leftwards arrow, U+2190 ISOnum
		htmlSymbols.put("&larr;", "U+2190");
		// upwards arrow, U+2191 ISOnum
		htmlSymbols.put("&uarr;", "U+2191");
		// rightwards arrow, U+2192 ISOnum
		htmlSymbols.put("&rarr;", "U+2192");
		// downwards arrow, U+2193 ISOnum
		htmlSymbols.put("&darr;", "U+2193");
		// left right arrow, U+2194 ISOamsa
		htmlSymbols.put("&harr;", "U+2194");
		// downwards arrow with corner leftwards = carriage return, U+21B5 NEW
		htmlSymbols.put("&crarr;", "U+21B5");
		//	leftwards double arrow, U+21D0 ISOtech
		htmlSymbols.put("&lArr;", "U+21D0");
		// upwards double arrow, U+21D1 ISOamsa
		htmlSymbols.put("&uArr;", "U+21D1");
		// rightwards double arrow, U+21D2 ISOtech
		htmlSymbols.put("&rArr;", "U+21D2");
		// downwards double arrow, U+21D3 ISOamsa
		htmlSymbols.put("&dArr;", "U+21D3");
		// left right double arrow, U+21D4 ISOamsa
		htmlSymbols.put("&hArr;", "U+21D4");
		// for all, U+2200 ISOtech
		htmlSymbols.put("&forall;", "U+2200");
		// partial differential, U+2202 ISOtech
		htmlSymbols.put("&part;", "U+2202");
		// there exists, U+2203 ISOtech
		htmlSymbols.put("&exist;", "U+2203");
		// empty set = null set, U+2205 ISOamso
		htmlSymbols.put("&empty;", "U+2205");
		// nabla = backward difference, U+2207 ISOtech
		htmlSymbols.put("&nabla;", "U+2207");
		// element of, U+2208 ISOtech
		htmlSymbols.put("&isin;", "U+2208");
		// not an element of, U+2209 ISOtech
		htmlSymbols.put("&notin;", "U+2209");
		// contains as member, U+220B ISOtech
		htmlSymbols.put("&ni;", "U+220B");
		// n-ary product = product sign,  U+220F ISOamsb
		htmlSymbols.put("&prod;", "U+220F");
		// n-ary summation, U+2211 ISOamsb
		htmlSymbols.put("&sum;", "U+2211");
		// minus sign, U+2212 ISOtech
		htmlSymbols.put("&minus;", "U+2212");
		// asterisk operator, U+2217 ISOtech
		htmlSymbols.put("&lowast;", "U+2217");
		// square root = radical sign,U+221A ISOtech
		htmlSymbols.put("&radic;", "U+221A");
		// proportional to, U+221D ISOtech
		htmlSymbols.put("&prop;", "U+221D");
		// infinity, U+221E ISOtech
		htmlSymbols.put("&infin;", "U+221E");
		// angle, U+2220 ISOamso
		htmlSymbols.put("&ang;", "U+2220");
		// logical and = wedge, U+2227 ISOtech
		htmlSymbols.put("&and;", "U+2227");
		// logical or = vee, U+2228 ISOtech
		htmlSymbols.put("&or;", "U+2228");
		// intersection = cap, U+2229 ISOtech
		htmlSymbols.put("&cap;", "U+2229");
		// union = cup, U+222A ISOtech
		htmlSymbols.put("&cup;", "U+222A");
		// integral, U+222B ISOtech
		htmlSymbols.put("&int;", "U+222B");
		// therefore, U+2234 ISOtech
		htmlSymbols.put("&there4;", "U+2234");
		// tilde operator = varies with = similar to, U+223C ISOtech
		htmlSymbols.put("&sim;", "U+223C");
		// approximately equal to, U+2245 ISOtech
		htmlSymbols.put("&cong;", "U+2245");
		// almost equal to = asymptotic to, U+2248 ISOamsr
		htmlSymbols.put("&asymp;", "U+2248");
		// not equal to, U+2260 ISOtech
		htmlSymbols.put("&ne;", "U+2260");
		// identical to, U+2261 ISOtech
		htmlSymbols.put("&equiv;", "U+2261");
		// less-than or equal to, U+2264 ISOtech
		htmlSymbols.put("&le;", "U+2264");
		// greater-than or equal to, U+2265 ISOtech
		htmlSymbols.put("&ge;", "U+2265");
		// subset of, U+2282 ISOtech
		htmlSymbols.put("&sub;", "U+2282");
		// superset of, U+2283 ISOtech
		htmlSymbols.put("&sup;", "U+2283");
		// not a subset of, U+2284 ISOamsn
		htmlSymbols.put("&nsub;", "U+2284");
		// subset of or equal to, U+2286 ISOtech
		htmlSymbols.put("&sube;", "U+2286");
		// superset of or equal to, U+2287 ISOtech
		htmlSymbols.put("&supe;", "U+2287");
		// circled plus = direct sum, U+2295 ISOamsb
		htmlSymbols.put("&oplus;", "U+2295");
		// circled times = vector product, U+2297 ISOamsb
		htmlSymbols.put("&otimes;", "U+2297");
		// up tack = orthogonal to = perpendicular, U+22A5 ISOtech
		htmlSymbols.put("&perp;", "U+22A5");
		// dot operator, U+22C5 ISOamsb
		htmlSymbols.put("&sdot;", "U+22C5");
		// left ceiling = APL upstile, U+2308 ISOamsc
		htmlSymbols.put("&lceil;", "U+2308");
		// right ceiling, U+2309 ISOamsc
		htmlSymbols.put("&rceil;", "U+2309");
		// left floor = APL downstile, U+230A ISOamsc
		htmlSymbols.put("&lfloor;", "U+230A");
		// right floor, U+230B ISOamsc
		htmlSymbols.put("&rfloor;", "U+230B");
		// left-pointing angle bracket = bra, U+2329 ISOtech
		htmlSymbols.put("&lang;", "U+2329");
		// right-pointing angle bracket = ket, U+232A ISOtech
		htmlSymbols.put("&rang;", "U+232A");
		// lozenge, U+25CA ISOpub
		htmlSymbols.put("&loz;", "U+25CA");
		// black spade suit, U+2660 ISOpub
		htmlSymbols.put("&spades;", "U+2660");
		// black club suit= shamrock, U+2663 ISOpub
		htmlSymbols.put("&clubs;", "U+2663");
		// black heart suit = valentine, U+2665 ISOpub
		htmlSymbols.put("&hearts;", "U+2665");
		// black diamond suit, U+2666 ISOpub
		htmlSymbols.put("&diams;", "U+2666");
		
		// -----------------------------------------------
		
		xmlEntities = new HashMap();
		// apostrophe = APL quote, U+0027 ISOnum
		xmlEntities.put("&apos;", "U+0027");
	}
	
	/**
	 * Replaces all entities found as keys in targets with the code strings
	 * stored as their values.
	 * @param targets
	 * @param in
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static StringBuilder replaceEntities(HashMap targets, StringBuilder in) {
		// in.length() is read again on every pass because replacements change the length. After a
		// replacement the scan goes on at i+1. The code strings hold no '&', so the inserted text
		// is never expanded again. Example: "&amp;lt;" becomes "U+0026lt;", not "U+0026" followed
		// by a decoded "&lt;".
		for (int i = 0; i < in.length(); i++) {
			if (in.charAt(i) == '&') {
				boolean found = false;
				// Map order does not matter. Every key ends with its only ';', so at most one key
				// can match at a given position. For example, "&sup;" cannot match where "&sup2;"
				// does.
				Iterator iter = targets.entrySet().iterator();
				while (iter.hasNext() && !found) {
					Map.Entry entry = (Map.Entry)iter.next();
					String enttok = (String)entry.getKey(), uchar = (String)entry.getValue();
					// The length check keeps substring inside the text when an '&' sits near the
					// end.
					if (i + enttok.length() <= in.length() && in.substring(i, i+enttok.length()).equals(enttok)) {
						// The builder is changed in place, and the same builder is returned.
						in.replace(i, i+enttok.length(), uchar);
						found = true;
					}
				}
			}
		}
		return in;
	}
	
	/**
	 * Replaces all numeric character references (decimal, or hexadecimal when
	 * prefixed with x) with the characters they denote.
	 * @param in
	 * @return
	 */
	private static StringBuilder decodeNumericRefs(StringBuilder in) {
		int len = in.length();
		// The scan stops one short of the end, because a reference needs both '&' and '#'.
		for (int i = 0; i < len - 1; i++) {
			if (in.charAt(i) == '&' && in.charAt(i+1) == '#') {
				boolean hexformat = false;
				int pos = i + 2;
				
				// Either 'x' or 'X' marks hex, as in "&#x41;".
				if (pos < len && (in.charAt(pos) == 'x' || in.charAt(pos) == 'X')) {
					hexformat = true;
					pos++;
				}
				
				// Characters are collected up to the first ';', or up to the end of the text when
				// no ';' follows. pos then points just past the ';'.
				StringBuilder entity = new StringBuilder(16);
				while (pos < len) {
					char c = in.charAt(pos);
					if (c == ';') {
						pos++;
						break;
					}
					entity.append(in.charAt(pos++));
				}
				
				// An empty or non-numeric reference, or one that overflows int, makes parseInt
				// throw NumberFormatException out of this method.
				int u16char;
				if (hexformat)
					u16char = Integer.parseInt(entity.toString(), 16);
				else
					u16char = Integer.parseInt(entity.toString());
				
				// A value that is not a valid code point, such as "&#-1;", leaves the reference as
				// it is. Example: "a&#65;b" loses "&#65;" (i up to pos), gains 'A', and becomes
				// "aAb".
				if (Character.isValidCodePoint(u16char)) {
					in.delete(i, pos);
					in.insert(i, Character.toChars(u16char));
					// The text has shrunk, so the loop bound is refreshed. The scan resumes after
					// the inserted character, so "&#38;#65;" turns into "&#65;" and stays that
					// way.
					len = in.length();
				}
			}
		}
		
		return in;
	}
	
	/**
	 * Replaces the character entities defined by version v of HTML (and the
	 * versions it builds on) in in.
	 * @param in Text that can contain both UTF-8 characters and character
	 * entities.
	 * @param v HTML version
	 * @return the text with the entities of version v replaced.
	 */
	@SuppressWarnings("unchecked")
	public static String fromHtml(String in, Version v) {
		// Each version first applies the version it builds on, then its own table. So 4.0 runs
		// numeric references, then latin1Letters, then latin1Symbols, then htmlSymbols. Numeric
		// references are decoded before any named entity. An unrecognised version returns the
		// input unchanged. A null v throws NullPointerException.
		if (v.equals(VERSION_4_0))
			return replaceEntities(htmlSymbols, new StringBuilder(fromHtml(in, VERSION_3_2))).toString();
		else if (v.equals(VERSION_3_2))
			return replaceEntities(latin1Symbols, new StringBuilder(fromHtml(in, VERSION_2_0))).toString();
		else if (v.equals(VERSION_2_0))
			return replaceEntities(latin1Letters, decodeNumericRefs(new StringBuilder(in))).toString();
		else
			return in;
	}
	
	/**
	 * Replaces the character entities defined by version v of XHTML in in.
	 * @param in Text that can contain both UTF-8 characters and character
	 * entities.
	 * @param v XHTML version
	 * @return the text with the entities of version v replaced.
	 */
	@SuppressWarnings("unchecked")
	public static String fromXHtml(String in, Version v) {
		// Only a version equal to Version.ONE_ZERO is handled. It gets the whole HTML 4.0 chain
		// and then &apos;, which HTML 4.0 does not define. Any other version returns in unchanged.
		if (v.equals(Version.ONE_ZERO))
			return replaceEntities(xmlEntities, new StringBuilder(fromHtml(in, VERSION_4_0))).toString();
		else
			return in;
	}
	
	/**
	 * Returns a string where all reserved characters have been replaced by their
	 * XML entity representation.
	 * @param s Data to be inserted in XML element or attribute.
	 * @return an XML-proof version of s.
	 */
	public static String toXML(String s)
	{
       int i, len;
       // These must be final locals with constant values, so that they can serve as case labels
       // below.
       final char apos = '\''; // convention: replace by &apos;
       final char quot = '"'; // convention: replace by &quot;

       char[] chars = s.toCharArray();
       // This is only the starting capacity; the builder grows as characters are appended.
       StringBuilder ret = new StringBuilder((chars.length + chars.length) >>> 3);

       len = chars.length;

       for (i = 0; i < len; i++)
       {
          switch (chars[i])
          {
              case '<':
                 ret.append("&lt;");
                 break;
              case '>':
                 ret.append("&gt;");
                 break;
              // Every '&' is escaped, including one that already starts an entity, so "&lt;" in s
              // comes out as "&amp;lt;". A null s throws NullPointerException.
              case '&':
                 ret.append("&amp;");
                 break;
              case apos:
                 ret.append("&apos;");
                 break;
              case quot:
                 ret.append("&quot;");
                 break;
              default:
            	  ret.append(chars[i]);
                 break;
            }
      }
      return ret.toString();
    }
	
	/**
	 * Private and never called, so the class is used only through its static methods.
	 */
	private EntityRefs() {}
}
