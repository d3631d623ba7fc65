/*
 * Represents FOO as a pair of doubles, X then Y, stored in sixteen bytes, and acts as its own
 * single possrep whose two components are FLOAT values. getFooValuebuffer writes the pair, and
 * readers take X from the buffer's current position and Y from byte offset 8. Text has the form
 * X(1.0)Y(2.0): valueFromExternalRepresentation splits it with BracketParser and parses each part,
 * and valueToExternalRepresentation rebuilds it. Component maps come in two forms, one keyed by
 * the names "X" and "Y" and one keyed by the NameIdentifier objects, each with its matching
 * value-from method. A shared instance comes from getInstance.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;
import be.LORVAFEN.util.ReadOnlyMap;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public final class DbmsFooImplementation extends AbstractJavaBackedTypeImplementation_V0105 implements PossRepImplementation_V0105 {

	/**
	 * Static fields are set in declaration order, so these two must stay above INSTANCE: the
	 * INSTANCE constructor builds componentIdentifierTypeDeclarations from them and would
	 * otherwise see null.
	 */
	private static final NameIdentifier firstComponentIdentifier = NameIdentifier.get("X"); //$NON-NLS-1$
	private static final NameIdentifier secondComponentIdentifier = NameIdentifier.get("Y"); //$NON-NLS-1$

	/**
	 * Writes a first, then b, as big-endian doubles in one sixteen-byte buffer; no NaN check
	 * happens here, only the zero sign is normalized.
	 */
	public static ValueBuffer getFooValuebuffer(double a, double b) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(PAIR_BYTES);

		// -0.0 == 0.0 is true, so a negative zero in either component is stored as positive zero
		// and equal pairs get equal bytes.
		if (a == 0.0) {
			byteBuffer.putDouble(0.0);
		} else {
			byteBuffer.putDouble(a);
		}
		if (b == 0.0) {
			byteBuffer.putDouble(0.0);
		} else {
			byteBuffer.putDouble(b);
		}
		return new ScalarValueBuffer(byteBuffer);
	}

	/**
	 * Two doubles of eight bytes each: X occupies bytes 0 to 7 and Y bytes 8 to 15.
	 */
	private static final int PAIR_BYTES = 16;

	private static final String POSSREP_NAME = "FOO"; //$NON-NLS-1$

	private static final DbmsFooImplementation INSTANCE = new DbmsFooImplementation();

	public static DbmsFooImplementation getInstance() {
		return DbmsFooImplementation.INSTANCE;
	}

	/**
	 * Both components X and Y are declared with the FLOAT type, looked up by type name with no
	 * further context.
	 */
	private final MyReadOnlyMap componentIdentifierTypeDeclarations = new MyReadOnlyMap(MyHashMap.createMap(
			new MyReadOnlyEntry(DbmsFooImplementation.firstComponentIdentifier, TypeDeclaration.getTypeDeclaration(null,
					TYPENAMES.FLOAT_I)), new MyReadOnlyEntry(DbmsFooImplementation.secondComponentIdentifier, TypeDeclaration
					.getTypeDeclaration(null, TYPENAMES.FLOAT_I))));

	private final MyReadOnlySet possrepImplementations = new MyReadOnlySet(new HashSet(Arrays.asList(new PossRepImplementation[] { this })));

	/**
	 * Default constructor for externalisable, must be made public for
	 * externalisable
	 */
	@Deprecated
	public DbmsFooImplementation() {
		super(DbmsFooImplementation.POSSREP_NAME);
	}

	@Override
	public ReadOnlyMap getComponentIdentifierTypeDeclarationsMap() {
		return this.componentIdentifierTypeDeclarations;
	}

	@Override
	public MyReadOnlyMap getComponentNameMap() {
		return MyPossrepImplementation.convertFromTypeDeclarationsMapToComponentNameMap(this.getComponentTypeDeclarationsMap());
	}

	@Override
	public ReadOnlyMap getComponentTypeDeclarationsMap() {
		return MyPossrepImplementation.convertFromIdentifierTypeDeclarationsMapToTypeDeclarationsMap(this.getComponentIdentifierTypeDeclarationsMap());
	}

	@Override
	public ValueBuffer getComponentValue(String possrepComponentName, ScalarValueBuffer buffer) {
		return this.getComponentValue(possrepComponentName, buffer, null);
	}

	@Override
	public ValueBuffer getComponentValue(String possrepComponentName, ValueBuffer buffer) {
		return this.getComponentValue(possrepComponentName, buffer, null);
	}

	/**
	 * Matches the name case-insensitively, so "x" and "X" both select the first component; any
	 * other name throws IllegalArgumentException carrying that name.
	 */
	@Override
	public ValueBuffer getComponentValue(String possrepComponentName, ValueBuffer buffer, Heading heading) {
		if (possrepComponentName.equalsIgnoreCase(DbmsFooImplementation.firstComponentIdentifier.getString())) {
			// Re-wrapped through DbmsFloatImplementation.getValueBuffer, which throws
			// IllegalArgumentException if the stored double is NaN.
			return DbmsFloatImplementation.getValueBuffer(buffer.getByteBuffer().getDouble());
		} else if (possrepComponentName.equalsIgnoreCase(DbmsFooImplementation.secondComponentIdentifier.getString())) {
			// Moves the position to byte 8 before the relative read, so Y is taken from the second
			// half of the encoding.
			return DbmsFloatImplementation.getValueBuffer(buffer.getByteBuffer().position(8)
					.getDouble());
		} else {
			throw new IllegalArgumentException(possrepComponentName);
		}
	}

	/**
	 * Keys are the strings "X" and "Y", the form valueFromComponentValues expects; each value is a
	 * FLOAT buffer.
	 */
	@Override
	public MyReadOnlyMap getComponentValues(ValueBuffer buffer, Heading heading) {
		return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(DbmsFooImplementation.firstComponentIdentifier.getString(),
				DbmsFloatImplementation.getValueBuffer(buffer.getByteBuffer().getDouble())), new MyReadOnlyEntry(
				DbmsFooImplementation.secondComponentIdentifier.getString(), DbmsFloatImplementation.getValueBuffer(buffer
						.getByteBuffer().position(8).getDouble()))));
	}

	@Override
	public PossRepImplementation getDefaultPossrepImplementation() {
		return this;
	}

	@Override
	public int getEncodingLength() {
		return DbmsFooImplementation.PAIR_BYTES;
	}

	/**
	 * Same pair as getComponentValues, but keyed by the NameIdentifier objects, the form
	 * valueFromIdentifierComponentValues expects.
	 */
	@Override
	public MyReadOnlyMap getIdentifierComponentValues(ValueBuffer buffer, Heading heading) {
		return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(DbmsFooImplementation.firstComponentIdentifier,
				DbmsFloatImplementation.getValueBuffer(buffer.getByteBuffer().getDouble())), new MyReadOnlyEntry(
				DbmsFooImplementation.secondComponentIdentifier, DbmsFloatImplementation.getValueBuffer(buffer
						.getByteBuffer().position(8).getDouble()))));
	}

	@Override
	public MyReadOnlySet getPossrepImplementations() {
		return this.possrepImplementations;
	}

	@Override
	public String getPossrepName() {
		return DbmsFooImplementation.POSSREP_NAME;
	}

	@Override
	public boolean hasVariableLengthEncoding() {
		return false;
	}

	/**
	 * Nothing to restore: all fields are rebuilt by the constructor.
	 */
	@Override
	public void readExternal(ObjectInput input) {
		// has no state attributes
	}

	/**
	 * Needs FLOAT buffers under the string keys "X" and "Y"; a missing entry gives null and
	 * getJavaDouble then throws NullPointerException.
	 */
	@Override
	public ValueBuffer valueFromComponentValues(Map componentValues) {
		return DbmsFooImplementation.getFooValuebuffer(DbmsFloatImplementation.getJavaDouble((ValueBuffer) componentValues
				.get(DbmsFooImplementation.firstComponentIdentifier.getString())), DbmsFloatImplementation
				.getJavaDouble((ValueBuffer) componentValues.get(DbmsFooImplementation.secondComponentIdentifier.getString())));
	}

	/**
	 * For example "X(1.5)Y(-2)" gives the pair 1.5 and -2.0; every parser exception is turned into
	 * an InvalidValueException naming the text and FOO.
	 */
	@Override
	public ValueBuffer valueFromExternalRepresentation(String externalRepresentation, Heading heading) throws InvalidValueException {
		Map nameValuePairs;
		try {
			// The parser yields a map from component name to the unparsed text inside its
			// brackets.
			nameValuePairs = BracketParser.createMapFromEscapedString(externalRepresentation, false);
		} catch (NoClosingBracketException exception) {
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("TypeImplementation.Value"), new String[] { //$NON-NLS-1$
					externalRepresentation, DbmsFooImplementation.POSSREP_NAME }), exception);
		} catch (InvalidEscapedCharacterException exception) {
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("TypeImplementation.Value"), new String[] { //$NON-NLS-1$
					externalRepresentation, DbmsFooImplementation.POSSREP_NAME }), exception);
		} catch (MissingEscapedCharacterException exception) {
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("TypeImplementation.Value"), new String[] { //$NON-NLS-1$
					externalRepresentation, DbmsFooImplementation.POSSREP_NAME }), exception);
		} catch (NoValueCorrespondingToNameException exception) {
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("TypeImplementation.Value"), new String[] { //$NON-NLS-1$
					externalRepresentation, DbmsFooImplementation.POSSREP_NAME }), exception);
		} catch (DuplicateNameException exception) {
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("TypeImplementation.Value"), new String[] { //$NON-NLS-1$
					externalRepresentation, DbmsFooImplementation.POSSREP_NAME }), exception);
		}
		// Lookups use the exact strings "X" and "Y".
		String aString = (String) nameValuePairs.get(DbmsFooImplementation.firstComponentIdentifier.getString());
		String bString = (String) nameValuePairs.get(DbmsFooImplementation.secondComponentIdentifier.getString());
		// Both components are required; the message lists the declared component identifiers, the
		// possrep name and the input text.
		if ((aString == null) || (bString == null)) {
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("TypeImplementation.ComponentMissing"), //$NON-NLS-1$
					new String[] { this.componentIdentifierTypeDeclarations.keySet().toString(), DbmsFooImplementation.POSSREP_NAME,
							externalRepresentation }));
		}
		// A malformed number is reported as InvalidValueException, like the parse failures above.
		try {
			// X is parsed before Y, so if both are malformed the first failure comes from X.
			return DbmsFooImplementation.getFooValuebuffer(Double.parseDouble(aString), Double.parseDouble(bString));
		} catch (NumberFormatException exception) {
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("TypeImplementation.Value"), new String[] { //$NON-NLS-1$
					externalRepresentation, DbmsFooImplementation.POSSREP_NAME }), exception);
		}
	}

	/**
	 * Needs FLOAT buffers stored under the NameIdentifier keys; a missing entry fails in
	 * getJavaDouble with NullPointerException.
	 */
	@Override
	public ValueBuffer valueFromIdentifierComponentValues(Map identifierComponentValues) {
		return DbmsFooImplementation.getFooValuebuffer(DbmsFloatImplementation.getJavaDouble((ValueBuffer) identifierComponentValues
				.get(DbmsFooImplementation.firstComponentIdentifier)), DbmsFloatImplementation.getJavaDouble((ValueBuffer) identifierComponentValues
				.get(DbmsFooImplementation.secondComponentIdentifier)));
	}

	/**
	 * Returns the plain text unchanged; the heading is not passed on.
	 */
	@Override
	public String valueToEscapedExternalRepresentation(ValueBuffer buffer, Heading heading) {
		return this.valueToExternalRepresentation(buffer, null);
	}

	@Override
	public String valueToEscapedExternalRepresentationVerbose(ValueBuffer buffer, Heading heading) {
		return new StringBuilder().append(DbmsFooImplementation.POSSREP_NAME).append('(')
				.append(this.valueToEscapedExternalRepresentation(buffer, heading)).append(')').toString();
	}

	/**
	 * For example the pair 1.5 and -2.0 gives X(1.5)Y(-2.0), the form
	 * valueFromExternalRepresentation parses back.
	 */
	@Override
	public String valueToExternalRepresentation(ValueBuffer buffer, Heading heading) {
		ByteBuffer byteBuffer = buffer.getByteBuffer();
		// The two relative reads advance the position, so the first getDouble gives X and the
		// second gives Y; the buffer must start at the X bytes.
		return DbmsFooImplementation.firstComponentIdentifier + "(" + Double.toString(byteBuffer.getDouble()) + ")" //$NON-NLS-1$ //$NON-NLS-2$
				+ DbmsFooImplementation.secondComponentIdentifier + "(" + Double.toString(byteBuffer.getDouble()) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Wraps the pair in the possrep name, for example FOO(X(1.5)Y(-2.0)).
	 */
	@Override
	public String valueToExternalRepresentationVerbose(ValueBuffer buffer, Heading heading) {
		return new StringBuilder().append(DbmsFooImplementation.POSSREP_NAME).append('(')
				.append(this.valueToExternalRepresentation(buffer, heading)).append(')').toString();
	}

	/**
	 * No state to write: the object carries no per-value fields.
	 */
	@Override
	public void writeExternal(ObjectOutput output) {
		// has no state attributes
	}
}
