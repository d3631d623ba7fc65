/*
 * Unit tests pinning down the utility text and data rules through their public entry points:
 * backslash escaping, parsing of bracketed name(value) lists into lists and maps, NAME=value
 * command-line parsing with a default name and default properties, message formatting,
 * terminator-delimited name search, and HTML entity decoding. They also round-trip data through
 * the JCE cipher wrapper, including between two instances. Further cases check that the read-only
 * map's hash follows later changes and that the hash-backed list's per-element counts survive
 * every removal path.
 */
package be.LORVAFEN.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;

/**
 * The text rules the other packages rest on: bracketed name(value) lists and their escapes,
 * NAME=value command lines, and message formatting.
 */
class UtilRulesTest {

	@Test
	void escapesRoundTripAndBadEscapesAreRejected() throws Exception {
		String raw = "f(x) \\ y";
		// Only '(', ')' and the backslash itself get a preceding backslash; the space and letters
		// stay as they are.
		String escaped = BracketParser.meta(raw);
		assertEquals("f\\(x\\) \\\\ y", escaped);
		assertEquals(raw, BracketParser.unMeta(escaped));
		// A backslash before a character that needs no escaping, such as 'b', is rejected rather
		// than dropped.
		assertThrows(InvalidEscapedCharacterException.class, () -> BracketParser.unMeta("a\\b"));
		assertThrows(MissingEscapedCharacterException.class, () -> BracketParser.unMeta("a\\"));
		// The non-throwing variant still fails on a dangling backslash, but as an unchecked
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> BracketParser.unMetaWithoutException("a\\"));
	}

	@Test
	void bracketedListsKeepNestingAndEscapedBrackets() throws Exception {
		// an escaped ')' does not close the value, and values stay escaped
		assertEquals(Arrays.asList("A(1)B(2)", "A(x\\)y)"),
				BracketParser.createListFromEscaped("TUPLE(A(1)B(2)) TUPLE(A(x\\)y))"));
		// The second TUPLE value is never closed, so parsing fails instead of taking the rest of
		// the text.
		assertThrows(NoClosingBracketException.class, () -> BracketParser.createListFromEscaped("TUPLE(A(1)"));
		// the escape is no escape in non-escaped text, so the ')' closes
		assertEquals("x\\", BracketParser.getNameValueFromNonEscaped("A(x\\)y", 0).getNameValuePair().getValue());

		NameValueResult result = BracketParser.getNameAndMandatoryValueFromEscaped("R( x ),ORD(y)", 0);
		assertEquals("R", result.getNameValuePair().getName());
		assertEquals("x", result.getNameValuePair().getValue());
		// The position is one past the closing bracket: in "R( x ),ORD(y)" the ')' sits at index
		// 5, so parsing resumes at the comma, index 6.
		assertEquals(6, result.getNextParsePos());
		assertEquals(" x ", BracketParser.getNameAndMandatoryValueUntrimmedFromEscaped("R( x )", 0).getNameValuePair().getValue());

		// Both bracket pairs enclose the whole text, so both are stripped; in the next case the
		// first '(' closes at index 2, so nothing is stripped.
		assertEquals("a, B", BracketParser.removeSuperfluousOuterBrackets("((a, B))"));
		assertEquals("(a)(b)", BracketParser.removeSuperfluousOuterBrackets("(a)(b)"));
	}

	@Test
	void namedValueMapsRejectDuplicatesAndMissingValues() throws Exception {
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("FROM", "3");
		expected.put("TO", "T(5)");
		// The nested value T(5) is kept whole, and the trailing space does not produce an empty
		// entry.
		assertEquals(expected, BracketParser.createMapFromEscapedString("FROM(3) TO(T(5)) ", true));
		assertThrows(DuplicateNameException.class, () -> BracketParser.createHashMapFromEscaped("A(1)A(2)"));
		// a name without value: an error when values are mandatory, a null value otherwise
		NoOpeningBracketException missing = assertThrows(NoOpeningBracketException.class,
				() -> BracketParser.createMapFromEscapedString("A(1)B", true));
		// The single thrown exception is both kinds, so callers catching either type see it.
		assertInstanceOf(NoValueCorrespondingToNameException.class, missing);
		Map<String, String> optional = BracketParser.createMapFromEscapedString("A(1)B", false);
		assertTrue(optional.containsKey("B"));
		assertNull(optional.get("B"));
	}

	@Test
	void commandLineParametersAreNameValuePairsWithOneDefaultName() {
		Properties defaults = new Properties();
		defaults.setProperty("USER", "u");
		// "host" is stored upper-cased as HOST, the bare "x.SPS" goes to the default name FILE,
		// and only the first '=' splits "PORT=1=2".
		MyCommandLineParameters p = MyCommandLineParameters.getCommandLineParameters(
				new String[] { "host=h", "x.SPS", "PORT=1=2" }, "FILE", defaults);
		assertEquals("h", p.getProperty("HOST"));
		assertEquals("x.SPS", p.getProperty("FILE"));
		assertEquals("1=2", p.getProperty("PORT"));
		assertEquals("u", p.getProperty("USER"));
		// Only HOST, FILE and PORT count; USER comes from the defaults, which Properties leaves
		// out of keySet.
		assertEquals(3, p.keySet().size());
		// A second bare value has no name left to take, since the default name serves only once.
		assertThrows(IllegalArgumentException.class,
				() -> MyCommandLineParameters.getCommandLineParameters(new String[] { "a", "b" }, "FILE", null));
		assertThrows(IllegalArgumentException.class,
				() -> CommandLineParameters.getCommandLineParameters(new String[] { "a" }, null, null));
		// Names are compared after upper-casing, so "HOST" and "host" are duplicates.
		assertThrows(IllegalArgumentException.class,
				() -> CommandLineParameters.getCommandLineParameters(new String[] { "HOST=a", "host=b" }, null, null));
	}

	@Test
	void jceCipherRoundTripsMoreThanOneBlock() throws Exception {
		JCECipher cipher = new JCECipher(Cipher.getInstance("AES"));
		cipher.generatePrivateAndPublicKey(null);
		// The 40 ASCII bytes span three 16-byte AES blocks (16 + 16 + 8).
		byte[] plain = "forty bytes of a message, three blocks..".getBytes("US-ASCII");
		assertArrayEquals(plain, cipher.decrypt(cipher.encrypt(plain)));
	}

	@Test
	void jceCipherKeysArePublishedToTheOtherSide() throws Exception {
		JCECipher server = new JCECipher(Cipher.getInstance("AES"));
		server.generatePrivateAndPublicKey(null);
		JCECipher client = new JCECipher(Cipher.getInstance("AES"));
		// The client generates no key of its own; it decrypts with what the server published.
		client.setPublishedInfo(server.getPublishInfo());
		assertArrayEquals(new byte[] { 1, 2 }, client.decrypt(server.encrypt(new byte[] { 1, 2 })));
	}

	@Test
	void readOnlyMapHashFollowsTheWrappedMap() {
		Map map = new HashMap();
		MyReadOnlyMap view = new MyReadOnlyMap(map);
		// The hash is taken once while the map is empty, so the later check would catch a cached
		// value.
		view.hashCode();
		map.put("a", "b");
		assertEquals(map.hashCode(), view.hashCode());
	}

	@Test
	void messageFormatKeepsSingleQuotes() {
		// Unlike java.text.MessageFormat, a single quote is output literally and starts no quoted
		// section.
		assertEquals("It's 7 o'clock for x", MyMessageFormat.format("It's {0} o'clock for {1}", new Object[] { "7", "x" }));
		// quotes cannot protect a brace: every {n} is an argument
		assertEquals("5 '5'", MyMessageFormat.format("{0} '{0}'", new Object[] { "5" }));
	}

	@Test
	void termSearchRestartsAtEachTerminator() {
		// a whole name followed by more text is no match; the search goes on at the next terminator
		assertEquals(4, MyString.indexOf("ab", ';', ";abc;ab;"));
		// a terminator that breaks a partial match opens the next candidate
		assertEquals(2, MyString.indexOf("AB", ';', ";a;ab;"));
		// a candidate that is never closed is no match
		assertEquals(-1, MyString.indexOf("ab", ';', "x;"));
	}

	@Test
	void malformedNumericReferenceStaysAsText() {
		// Only "&#65;" becomes 'A'; non-digit "&#ab;" and the unterminated trailing "&#" stay
		// literal.
		assertEquals("A&#ab; &#", HTMLEntityRefs.V2_0.fromEntityRefsToUnicodeString("&#65;&#ab; &#"));
	}

	@Test
	void anEscapedAmpersandIsDecodedOnceAtEveryVersion() {
		// Decoding runs once, so "&amp;" yields '&' and the following "nbsp;" is not decoded
		// again.
		assertEquals("&nbsp;", HTMLEntityRefs.V4_0.fromEntityRefsToUnicodeString("&amp;nbsp;"));
	}

	@Test
	void hashBackedListCountsEachElementOnce() {
		MyLinkedListBackedByHash list = new MyLinkedListBackedByHash();
		list.addAll(Arrays.asList("a", "b"));
		list.remove("b");
		assertFalse(list.contains("b"));
		// The list now holds "a" twice, and remove() drops only the head, so one "a" must stay
		// counted.
		list.addFirst("a");
		list.remove();
		assertTrue(list.contains("a"));
		list.remove("a");
		assertFalse(list.contains("a"));
	}

	@Test
	void hashBackedListUncountsWhatItsIteratorsRemove() {
		MyLinkedListBackedByHash list = new MyLinkedListBackedByHash();
		list.addAll(Arrays.asList("a", "b", "c"));
		// Bulk removals must lower the counts just as single removals do.
		list.removeAll(Arrays.asList("a"));
		list.removeIf("b"::equals);
		assertFalse(list.contains("a") || list.contains("b"));
		assertTrue(list.contains("c"));
	}
}
