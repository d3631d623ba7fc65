package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.ReadOnlyMap;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/**
 * NAME type implementation. <br>
 * <br>
 * Design pattern: Singleton.
 * 
 */
public final class DbmsNameImplementation extends
		AbstractJavaBackedTypeImplementation_V0105 implements
		PossRepImplementation_V0105 {
	/**
	 * An instance of this object. <br>
	 * Only a single instance of this class exists (Singleton design pattern).
	 */
	private final static DbmsNameImplementation instance = new DbmsNameImplementation();

	/**
	 * The maximum length of an instance of this type (the length in logical
	 * number of characters).
	 */
	private static final int MAXLOGICALSIZE = 250;

	/**
	 * The minimum length of an instance of this type (the length in logical
	 * number of characters).
	 */
	private static final int MINLOGICALSIZE = 1;

	/**
	 * String containing all valid (upper case) characters.
	 */
	private final static String validCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890@_. ";

	/**
	 * The only instance; the public constructor is deprecated in favour of this accessor.
	 */
	public static DbmsNameImplementation getInstance() {
		return instance;
	}

	// @precnd buffer != null
	// @postc result != null
	public static String getJavaString(final ValueBuffer buffer) {
		// The loop below reads from the buffer's position up to its limit and advances the
		// position as it goes.
		final ByteBuffer byteBufferDup = buffer.getByteBuffer();

		// One byte per character, as written by getValueBuffer.
		final byte[] byteArray = new byte[byteBufferDup.remaining()];

		int index = 0;
		while (byteBufferDup.remaining() > 0) {
			byteArray[index++] = byteBufferDup.get();
		}

		// Every stored byte is one of the ASCII characters in validCharacters, so decoding as
		// UTF-8 gives one character per byte and returns the stored upper-case text.
		return new String(byteArray, Charset.forName("UTF-8"));
	}

	// @precnd value != null
	// @postc buffer != null
	public static ScalarValueBuffer getValueBuffer(final String value)
			throws InvalidValueException {
		// The length is counted in Java chars before upper-casing. Only 1 to 250 chars are
		// accepted, so the empty string is rejected here.
		final int length = value.length();
		if (length < MINLOGICALSIZE || length > MAXLOGICALSIZE) {
			throw new InvalidValueException(
					MyMessageFormat.format(
							Messages.getString("DbmsNameImplementation.InvalidSize"), //$NON-NLS-1$
							new String[] { value, Integer.toString(MINLOGICALSIZE),
									Integer.toString(MAXLOGICALSIZE),
									Integer.toString(length) }));
		} else {
			// Capacity equals the length because each accepted character takes one byte, e.g.
			// "my_db.1" gives seven bytes holding "MY_DB.1".
			final ByteBuffer byteBuffer = ByteBuffer.allocate(length);

			int index = 0;
			char nextCharacter;
			while (index < length) {
				nextCharacter = value.charAt(index++);
				// converting character to upper case and check validity
				nextCharacter = Character.toUpperCase(nextCharacter);
				// The check runs on the upper-cased character, so lower-case letters are accepted
				// and stored as capitals, and "abc" and "ABC" become the same value. Only A to Z,
				// 0 to 9, '@', '_', '.' and the space pass.
				if (validCharacters.indexOf(nextCharacter) < 0) {
					throw new InvalidValueException(
							MyMessageFormat.format(
									Messages.getString("DbmsNameImplementation.InvalidToken"), //$NON-NLS-1$
									new Object[] { Character.toString(nextCharacter), "NAME" })); //$NON-NLS-1$
				}
				// The cast cannot lose bits, since every character that passed the check is below
				// 128.
				byteBuffer.put((byte) nextCharacter);
			}

			return new ScalarValueBuffer(byteBuffer);
		}
	}

	// @precnd value != null;
	// @precnd length of value [logical] is between minLogicalNumberChars and
	// @precnd maxLogicalNumberChars
	// @postc result != null
	public static ScalarValueBuffer getValueBufferWithoutException(
			final String value) {
		// For callers whose input is already known to be valid. A bad value still surfaces, as an
		// IllegalArgumentException with the value as its message and the InvalidValueException as
		// its cause.
		try {
			return getValueBuffer(value);
		} catch (final InvalidValueException invalidValueException) {
			throw new IllegalArgumentException(value, invalidValueException);
		}
	}

	/**
	 * Possrep component types of identifier. <br>
	 * The keys are the possrep component names (as defined by the constants of
	 * class {@link POSSREPCOMPONENTNAMES} ) of the identifier the value types
	 * are associated with (i.e. the identifier for which they shall be used).
	 * The values are the type declaration of these possrep components.
	 */
	private final MyReadOnlyMap identifierComponentTypes = new MyReadOnlyMap(
			MyHashMap.<NameIdentifier, TypeDeclaration> createMap(
					new MyReadOnlyEntry<NameIdentifier, TypeDeclaration>(
							POSSREPCOMPONENTNAMES.STRING_I,
							TypeDeclaration.STRING)));

	/**
	 * Constructs a new DbmsNameImplementation.
	 * 
	 * @deprecated Use the {@link #getInstance()} method instead.
	 */
	@Deprecated
	public DbmsNameImplementation() {
		super("NAME"); //$NON-NLS-1$
	}

	// @postc result != null
	@Override
	public ReadOnlyMap getComponentIdentifierTypeDeclarationsMap() {
		return this.identifierComponentTypes;
	}

	// @postc result != null
	@Override
	@SuppressWarnings("synthetic-access")
	public MyReadOnlyMap getComponentNameMap() {
		return MyPossrepImplementation
				.convertFromTypeDeclarationsMapToComponentNameMap(this
						.getComponentTypeDeclarationsMap());
	}

	@Override
	public ReadOnlyMap getComponentTypeDeclarationsMap() {
		return MyPossrepImplementation
				.convertFromIdentifierTypeDeclarationsMapToTypeDeclarationsMap(this
						.getComponentIdentifierTypeDeclarationsMap());
	}

	// @postc resulte != null
	@Override
	public ValueBuffer getComponentValue(final String componentName,
			final ScalarValueBuffer possrepValue) {
		return this.getComponentValue(componentName, possrepValue, null);
	}

	// @precnd possrepValue != null
	// @postc result != null
	@Override
	public ValueBuffer getComponentValue(final String componentName,
			final ValueBuffer possrepValue) {
		return this.getComponentValue(componentName, possrepValue, null);
	}

	// @precnd possrepValue != null
	// @postc result != null
	@Override
	public ValueBuffer getComponentValue(final String componentName,
			final ValueBuffer possrepValue, final Heading heading) {
		// A name has one component, its text, so componentName is not consulted and every
		// component name yields the same string value.
		return DbmsStringImplementation
				.getValueBuffer(this.valueToExternalRepresentation(
						possrepValue, heading));
	}

	// @precnd possrepValue != null
	// @postc result != null
	@Override
	public MyReadOnlyMap getComponentValues(final ValueBuffer possrepValue,
			final Heading heading) {
		// Heading is passed as null because the text form of a name does not depend on it.
		return new MyReadOnlyMap(
				MyHashMap
						.<String, ValueBuffer> createMap(new MyReadOnlyEntry<String, ValueBuffer>(
								POSSREPCOMPONENTNAMES.STRING,
								DbmsStringImplementation
										.getValueBuffer(this
												.valueToExternalRepresentation(
														possrepValue, null)))));
	}

	// @postc result != null
	@Override
	public PossRepImplementation getDefaultPossrepImplementation() {
		return this;
	}

	// -1: the encoding has no fixed length
	@Override
	public int getEncodingLength() {
		// Goes with hasVariableLengthEncoding returning true: a name takes from 1 to 250 bytes.
		return -1;
	}

	@Override
	public MyReadOnlyMap getIdentifierComponentValues(
			final ValueBuffer possrepValue, final Heading heading) {
		return new MyReadOnlyMap(
				MyHashMap
						.<NameIdentifier, ValueBuffer> createMap(new MyReadOnlyEntry<NameIdentifier, ValueBuffer>(
								POSSREPCOMPONENTNAMES.STRING_I,
								DbmsStringImplementation
										.getValueBuffer(this
												.valueToExternalRepresentation(
														possrepValue, null)))));
	}

	/**
	 * The possrep interface(s) presented by this type implementation.
	 */
	@Override
	public MyReadOnlySet getPossrepImplementations() {
		return possrepImplementationSet;
	}

	/**
	 * Initialised while the single instance is built, so the set holds exactly that object.
	 */
	private final MyReadOnlySet possrepImplementationSet = new MyReadOnlySet(
			new HashSet<PossRepImplementation>(
					Arrays.<PossRepImplementation> asList(this)));

	/**
	 * The name of the (most specific) possrep interface most specific for this
	 * type implementation.
	 */
	@Override
	public String getPossrepName() {
		return POSSREPNAMES.NAME;
	}

	@Override
	public boolean hasVariableLengthEncoding() {
		return true;
	}

	/**
	 * The singleton holds no per-instance state, so nothing is read or written.
	 */
	@Override
	public void readExternal(final ObjectInput input) {
	}

	// @precnd typedValues != null && typedValues.contains(null) == false
	@Override
	public ValueBuffer valueFromComponentValues(final Map typedValues) {
		// The text is validated again, so a component string that breaks the NAME rules raises
		// IllegalArgumentException rather than InvalidValueException.
		return getValueBufferWithoutException(DbmsStringImplementation.getJavaString((ValueBuffer) typedValues
				.get(POSSREPCOMPONENTNAMES.STRING)));
	}

	// @precnd externalRepresentation != null
	// @postc valueFromExternalRepresentation(valueToExternalRepresentation(value)).equals(value)
	@Override
	public ValueBuffer valueFromExternalRepresentation(
			final String externalRepresentation, final Heading heading) {
		// Invalid text raises IllegalArgumentException here, not InvalidValueException. Lower-case
		// input comes back upper-cased.
		return getValueBufferWithoutException(externalRepresentation);
	}

	@Override
	public ValueBuffer valueFromIdentifierComponentValues(final Map map) {
		return getValueBufferWithoutException(DbmsStringImplementation.getJavaString((ValueBuffer) map
				.get(POSSREPCOMPONENTNAMES.STRING_I)));
	}

	@Override
	public String valueToEscapedExternalRepresentation(
			final ValueBuffer toEncode, final Heading heading) {
		// Same text as valueToExternalRepresentation, passed through BracketParser.meta so it can
		// be embedded in bracketed text.
		return BracketParser.meta(getJavaString(toEncode));
	}

	// @precnd typedValue.getTypeImplementation() == this
	@Override
	@SuppressWarnings("nls")
	public String valueToEscapedExternalRepresentationVerbose(
			final ValueBuffer typedValue, final Heading heading) {
		return new StringBuilder().append("NAME") //$NON-NLS-1$
				.append('(')
				.append(this.valueToEscapedExternalRepresentation(typedValue,
						heading))
				.append(')').toString();
	}

	// @precnd value != null
	// @postc valueFromExternalRepresentation(valueToExternalRepresentation(value)).equals(value)
	@Override
	public String valueToExternalRepresentation(final ValueBuffer toDecode,
			final Heading heading) {
		return getJavaString(toDecode);
	}

	// @precnd typedValue.getTypeImplementation() == this
	@Override
	@SuppressWarnings("nls")
	public String valueToExternalRepresentationVerbose(
			final ValueBuffer typedValue, final Heading heading) {
		// E.g. a value holding MY_DB gives "NAME(MY_DB)".
		return new StringBuilder().append("NAME") //$NON-NLS-1$
				.append('(')
				.append(this.valueToExternalRepresentation(typedValue, heading))
				.append(')').toString();
	}

	@Override
	public void writeExternal(final ObjectOutput output) {
	}
}
