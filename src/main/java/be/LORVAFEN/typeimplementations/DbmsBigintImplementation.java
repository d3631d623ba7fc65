/*
 * Encodes and decodes BIGINT, integers of any size, held as a BigInteger's two's-complement bytes
 * in a buffer whose length varies with the number. Its one possible representation has a single
 * STRING component carrying the decimal text, so every path in or out passes through that text.
 * Component values and external text are parsed by getBigIntegerFromString, and component values
 * are produced from valueToExternalRepresentation. The type keeps no per-instance state, so
 * externalisation writes and reads nothing.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.ReadOnlyMap;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/**
 * the built in type BIGINT, integers of any size, POSSREP { STRING STRING.}
 * A value is the two's-complement bytes of the Java BigInteger, big-endian, in as few bytes as
 * hold it (BigInteger.toByteArray), so the encoding has a variable length.
 */
public final class DbmsBigintImplementation extends AbstractJavaBackedTypeImplementation_V0105 implements PossRepImplementation_V0105 {

	private static DbmsBigintImplementation INSTANCE = new DbmsBigintImplementation();

	public static DbmsBigintImplementation getInstance() {
		return DbmsBigintImplementation.INSTANCE;
	}

	/**
	 * Takes the bytes from the buffer's position to its limit; new BigInteger(byte[]) reads them
	 * as big-endian two's complement, so a leading byte with its top bit set makes the number
	 * negative.
	 */
	public static BigInteger getJavaBigInteger(ValueBuffer buffer) {
		ByteBuffer byteBuffer = buffer.getByteBuffer();
		byte[] bytes = new byte[byteBuffer.remaining()];
		byteBuffer.get(bytes);
		return new BigInteger(bytes);
	}

	public static ScalarValueBuffer getValueBuffer(BigInteger javaBigInteger) {
		// toByteArray gives the fewest bytes that keep the sign, e.g. 255 becomes 00 FF, -1
		// becomes FF and 0 becomes 00.
		return new ScalarValueBuffer(ByteBuffer.wrap(javaBigInteger.toByteArray()));
	}

	/**
	 * An optional sign followed by decimal digits, with no blanks. Failures surface as
	 * InvalidValueException.
	 */
	public static BigInteger getBigIntegerFromString(String stringValue) throws InvalidValueException {
		try {
			// Catching RuntimeException covers both NumberFormatException, e.g. for "", "1.5" or
			// "12 ", and the exception for a null string; a leading + or - is accepted, e.g. "+7"
			// gives 7.
			return new BigInteger(stringValue);
		} catch (RuntimeException exception) {
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
					new String[] { stringValue, "BIGINT" }), exception); //$NON-NLS-1$
		}
	}

	/**
	 * Only STRING_I, declared as STRING; the name and type-declaration maps are derived from it.
	 */
	private final MyReadOnlyMap componentIdentifierTypeDeclarations = new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.STRING_I, TypeDeclaration.STRING)));

	/**
	 * Holds only this object, because the type serves as its own single possible representation.
	 */
	private final MyReadOnlySet possrepImplementations = new MyReadOnlySet(new HashSet(Arrays.asList(new PossRepImplementation[] { this })));

	/**
	 * Default constructor for externalisable, must be made public for
	 * externalisable
	 */
	@Deprecated
	public DbmsBigintImplementation() {
		super("BIGINT"); //$NON-NLS-1$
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

	@Override
	public ValueBuffer getComponentValue(String possrepComponentName, ValueBuffer buffer, Heading heading) {
		// STRING is the only component, so every name yields the string form of the value.
		return DbmsStringImplementation.getValueBuffer(this.valueToExternalRepresentation(buffer, null));
	}

	@Override
	public MyReadOnlyMap getComponentValues(ValueBuffer buffer, Heading heading) {
		return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.STRING, DbmsStringImplementation
				.getValueBuffer(this.valueToExternalRepresentation(buffer, null)))));
	}

	@Override
	public PossRepImplementation getDefaultPossrepImplementation() {
		return this;
	}

	@Override
	public int getEncodingLength() {
		// Returns -1, together with hasVariableLengthEncoding returning true, since the byte count
		// grows with the size of the number.
		return -1;
	}

	@Override
	public MyReadOnlyMap getIdentifierComponentValues(ValueBuffer buffer, Heading heading) {
		return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.STRING_I, DbmsStringImplementation
				.getValueBuffer(this.valueToExternalRepresentation(buffer, null)))));
	}

	@Override
	public MyReadOnlySet getPossrepImplementations() {
		return this.possrepImplementations;
	}

	@Override
	public String getPossrepName() {
		return POSSREPNAMES.BIGINT;
	}

	@Override
	public boolean hasVariableLengthEncoding() {
		return true;
	}

	/**
	 * Nothing to restore: the no-argument constructor that externalisation calls rebuilds both
	 * fields.
	 */
	@Override
	public void readExternal(ObjectInput input) {
		// no state
	}

	@Override
	public ValueBuffer valueFromComponentValues(Map componentValues) throws InvalidValueException {
		// The STRING component holds decimal text, so it is parsed exactly like external text.
		return this.valueFromExternalRepresentation(DbmsStringImplementation.getJavaString((ValueBuffer) componentValues.get(POSSREPCOMPONENTNAMES.STRING)), null);
	}

	@Override
	public ValueBuffer valueFromExternalRepresentation(String externalRepresentation, Heading heading) throws InvalidValueException {
		// Parses, then re-encodes in minimal form, so "007" and "7" give the same bytes.
		return DbmsBigintImplementation.getValueBuffer(DbmsBigintImplementation.getBigIntegerFromString(externalRepresentation));
	}

	@Override
	public ValueBuffer valueFromIdentifierComponentValues(Map identifierComponentValues) throws InvalidValueException {
		return this.valueFromExternalRepresentation(DbmsStringImplementation.getJavaString((ValueBuffer) identifierComponentValues
				.get(POSSREPCOMPONENTNAMES.STRING_I)), null);
	}

	@Override
	public String valueToEscapedExternalRepresentation(ValueBuffer buffer, Heading heading) {
		// Returns the plain decimal form unchanged.
		return this.valueToExternalRepresentation(buffer, null);
	}

	@Override
	public String valueToEscapedExternalRepresentationVerbose(ValueBuffer buffer, Heading heading) {
		// Wraps the decimal text in BIGINT and brackets, e.g. BIGINT(-42).
		return new StringBuilder().append("BIGINT").append('(').append(this.valueToEscapedExternalRepresentation(buffer, heading)).append(')') //$NON-NLS-1$
				.toString();
	}

	/**
	 * The decimal form of the value, e.g. -42 gives "-42".
	 */
	@Override
	public String valueToExternalRepresentation(ValueBuffer buffer, Heading heading) {
		// Negative numbers get a leading minus; positive ones get no plus sign.
		return DbmsBigintImplementation.getJavaBigInteger(buffer).toString();
	}

	@Override
	public String valueToExternalRepresentationVerbose(ValueBuffer buffer, Heading heading) {
		return new StringBuilder().append("BIGINT").append('(').append(this.valueToExternalRepresentation(buffer, heading)).append(')') //$NON-NLS-1$
				.toString();
	}

	@Override
	public void writeExternal(ObjectOutput output) {
		// no state
	}
}
