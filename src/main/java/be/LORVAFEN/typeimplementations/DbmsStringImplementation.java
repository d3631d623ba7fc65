/*
 * Stores strings as UTF-16 code units, two bytes each in ByteBuffer's default big-endian order,
 * with no length prefix, so the buffer limit alone fixes the length. STRING has a single possrep
 * with no components. Component lookups therefore return the value itself or empty maps, and
 * building a string from components always throws. Incoming text is unescaped with
 * BracketParser.unMeta and escaped output uses BracketParser.meta, while the plain representations
 * return the stored characters as they are.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.ReadOnlyMap;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class DbmsStringImplementation extends AbstractJavaBackedTypeImplementation_V0105 implements
		PossRepImplementation_V0105 {

	/**
	 * The singleton is created when the class initializes; the deprecated public constructor can
	 * still build further instances.
	 */
	private static DbmsStringImplementation instance = new DbmsStringImplementation();

	public static DbmsStringImplementation getInstance() {
		return instance;
	}

	public final static int MAXLOGICALSIZE = 1073741820;

	public final static int MINLOGICALSIZE = 0;

	/**
	 * Reads limit/2 chars through a char view of the buffer; e.g. a 6-byte buffer yields 3 chars,
	 * and a lone trailing byte would be ignored.
	 */
	public static String getJavaString(final ValueBuffer value) {
		final ByteBuffer byteBuffer = value.getByteBuffer();
		final char[] charArray = new char[byteBuffer.limit() / 2];
		byteBuffer.asCharBuffer().get(charArray);
		return new String(charArray);
	}

	/**
	 * Writes through a char view, so the buffer's own position stays 0 and its limit is twice the
	 * length; "abc" takes 6 bytes, and the empty string gives an empty buffer.
	 */
	public static ValueBuffer getValueBuffer(final String s) {
		final ByteBuffer buffer = ByteBuffer.allocate(2 * s.length());
		buffer.asCharBuffer().put(s);
		return new ScalarValueBuffer(buffer);
	}

	/**
	 * STRING has no components, so this map and every component map built below are empty.
	 */
	private final MyReadOnlyMap identifierTypeDeclarations = new MyReadOnlyMap(new HashMap());

	private MyReadOnlySet possrepImplementations;

	@Deprecated
	public DbmsStringImplementation() {
		super("STRING");
		// The possrep set holds only this object.
		possrepImplementations = new MyReadOnlySet(new HashSet(Arrays
					.asList(new PossRepImplementation[] { this })));
	}

	@Override
	public ReadOnlyMap getComponentIdentifierTypeDeclarationsMap() {
		return identifierTypeDeclarations;
	}

	@Override
	public MyReadOnlyMap getComponentNameMap() {
		return MyPossrepImplementation
				.convertFromTypeDeclarationsMapToComponentNameMap(getComponentTypeDeclarationsMap());
	}

	@Override
	public ReadOnlyMap getComponentTypeDeclarationsMap() {
		return MyPossrepImplementation
				.convertFromIdentifierTypeDeclarationsMapToTypeDeclarationsMap(getComponentIdentifierTypeDeclarationsMap());
	}

	/**
	 * With no components to choose from, each overload ignores the name and returns the value it
	 * was given.
	 */
	@Override
	public ValueBuffer getComponentValue(final String name, final ScalarValueBuffer v) {
		return v;
	}

	@Override
	public ValueBuffer getComponentValue(final String name, final ValueBuffer v) {
		return v;
	}

	@Override
	public ValueBuffer getComponentValue(final String name, final ValueBuffer v, final Heading h) {
		return v;
	}

	@Override
	public MyReadOnlyMap getComponentValues(final ValueBuffer v, final Heading h) {
		return new MyReadOnlyMap(new HashMap());
	}

	@Override
	public PossRepImplementation getDefaultPossrepImplementation() {
		return this;
	}

	@Override
	public int getEncodingLength() {
		// Returns -1 because no fixed byte length exists; hasVariableLengthEncoding reports true.
		return -1;
	}

	@Override
	public MyReadOnlyMap getIdentifierComponentValues(final ValueBuffer v, final Heading h) {
		return new MyReadOnlyMap(new HashMap());
	}

	@Override
	public MyReadOnlySet getPossrepImplementations() {
		return possrepImplementations;
	}

	@Override
	public String getPossrepName() {
		return "STRING"; //$NON-NLS-1$
	}

	@Override
	public boolean hasVariableLengthEncoding() {
		return true;
	}

	@Override
	public void readExternal(final ObjectInput in) {
		// Nothing to be done!
	}

	@Override
	public ValueBuffer valueFromComponentValues(final Map m) throws InvalidValueException {
		// No component map can describe a string, so this always throws, naming the map it was
		// given.
		throw new InvalidValueException(MyMessageFormat.format(
				Messages.getString("DbmsStringImplementation.NoStringFromComponents"), //$NON-NLS-1$
				new String[] { m.toString() }));
	}

	@Override
	public ValueBuffer valueFromExternalRepresentation(final String s, final Heading h)
			throws InvalidValueException {
		try {
			// unMeta removes escapes before encoding; either malformed-escape error becomes
			// InvalidValueException naming the text and the STRING type, with the cause kept.
			return getValueBuffer(BracketParser.unMeta(s));
		} catch (final InvalidEscapedCharacterException e) {
			throw new InvalidValueException(
					MyMessageFormat.format(Messages.getString("TypeImplementation.Value"), new String[] { s, "STRING" }), e); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (final MissingEscapedCharacterException e) {
			throw new InvalidValueException(
					MyMessageFormat.format(Messages.getString("TypeImplementation.Value"), new String[] { s, "STRING" }), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public ValueBuffer valueFromIdentifierComponentValues(final Map m) throws InvalidValueException {
		throw new InvalidValueException(MyMessageFormat.format(
				Messages.getString("DbmsStringImplementation.NoStringFromComponents"), //$NON-NLS-1$
				new String[] { m.toString() }));
	}

	@Override
	public String valueToEscapedExternalRepresentation(final ValueBuffer value, final Heading h) {
		// Escapes the stored text with BracketParser.meta; valueFromExternalRepresentation applies
		// unMeta to incoming text.
		return BracketParser.meta(getJavaString(value));
	}

	@Override
	public String valueToEscapedExternalRepresentationVerbose(final ValueBuffer value, final Heading h) {
		return new StringBuilder("STRING").append('(').append(valueToEscapedExternalRepresentation(value, h)) //$NON-NLS-1$
				.append(')').toString();
	}

	@Override
	public String valueToExternalRepresentation(final ValueBuffer v, final Heading h) {
		// Returns the raw characters without escaping, so any brackets or escape characters in the
		// string appear unchanged.
		return getJavaString(v);
	}

	@Override
	public String valueToExternalRepresentationVerbose(final ValueBuffer v, final Heading h) {
		return new StringBuilder("STRING").append('(').append(valueToExternalRepresentation(v, h)). //$NON-NLS-1$
				append(')').toString();
	}

	@Override
	public void writeExternal(final ObjectOutput out) {
		// Nothing to be done!
	}

}
