/*
 * Implements the built-in LONG type as a fixed eight-byte encoding with one possible
 * representation, a single string component holding the decimal text. Callers share the instance
 * from getInstance, and that instance is its own default and only possrep implementation. Static
 * helpers convert between Java longs, buffers and decimal strings. The instance methods produce
 * every component, escaped and verbose output through getExternalRepresentation, and every parse
 * goes through getLongFromString.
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
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/**
 * the built in type LONG POSSREP { STRING STRING.}
 * A value is a Java long in 8 big-endian bytes.
 */
public final class DbmsLongImplementation extends AbstractJavaBackedTypeImplementation_V0105 implements PossRepImplementation_V0105 {

	/**
	 * A long always takes 8 bytes, so the encoding is fixed-length and getEncodingLength reports
	 * this size.
	 */
	private final static int LONG_BYTES = 8;

	/**
	 * A shared instance created when the class loads. The type keeps no per-instance value state,
	 * so one object can serve all callers.
	 */
	private static DbmsLongImplementation INSTANCE = new DbmsLongImplementation();

	public static DbmsLongImplementation getInstance() {
		return DbmsLongImplementation.INSTANCE;
	}

	/**
	 * The decimal form of the value, as in the external representation: -42 gives "-42".
	 */
	public static String getExternalRepresentation(ValueBuffer buffer) {
		return Long.toString(DbmsLongImplementation.getJavaLong(buffer));
	}

	/**
	 * parseLong accepts only an optional sign followed by decimal digits, with no blanks, in the
	 * long range. Failures surface as InvalidValueException.
	 */
	public static long getLongFromString(String stringValue) throws InvalidValueException {
		try {
			// parseLong accepts a leading plus and leading zeros, so "+42" and "0042" both give 42
			// and print back as "42". "9223372036854775808" is one above Long.MAX_VALUE and fails,
			// and so does an empty string.
			return Long.parseLong(stringValue);
		} catch (NumberFormatException exception) {
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
					new String[] { stringValue, "LONG" }), exception); //$NON-NLS-1$
		}
	}

	/**
	 * This is a read of the 8 bytes at the start of the buffer.
	 */
	public static long getJavaLong(ValueBuffer buffer) {
		// The read uses an absolute index, so the buffer's position does not matter.
		// DbmsTimeofdayImplementation also decodes its nanosecond count through this method.
		return buffer.getByteBuffer().getLong(0);
	}

	public static ScalarValueBuffer getValueBuffer(long javaLong) {
		// allocate yields a big-endian buffer, so -42 is stored as FF FF FF FF FF FF FF D6. After
		// putLong the position is 8, which the absolute read in getJavaLong ignores.
		ByteBuffer bb = ByteBuffer.allocate(DbmsLongImplementation.LONG_BYTES);
		bb.putLong(javaLong);
		return new ScalarValueBuffer(bb);
	}

	/**
	 * The one component, keyed by its identifier. The type-declaration and name maps are
	 * recomputed from it on each call.
	 */
	private final MyReadOnlyMap componentIdentifierTypeDeclarations = new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.STRING_I, TypeDeclaration.STRING)));

	/**
	 * This set holds only this object, so the type lists itself as its sole possible
	 * representation. It is filled during construction with the instance being built.
	 */
	private final MyReadOnlySet possrepImplementations = new MyReadOnlySet(new HashSet(Arrays.asList(new PossRepImplementation[] { this })));

	/**
	 * Default constructor for externalisable, must be made public for
	 * externalisable
	 */
	@Deprecated
	public DbmsLongImplementation() {
		super("LONG"); //$NON-NLS-1$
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
		// The plain component name keys this map and the identifier keys
		// getIdentifierComponentValues. Each matching valueFrom method reads back its own key.
		return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.STRING, DbmsStringImplementation
				.getValueBuffer(this.valueToExternalRepresentation(buffer, null)))));
	}

	@Override
	public PossRepImplementation getDefaultPossrepImplementation() {
		return this;
	}

	@Override
	public int getEncodingLength() {
		// Fixed at 8, in step with hasVariableLengthEncoding returning false.
		return DbmsLongImplementation.LONG_BYTES;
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
		return POSSREPNAMES.LONG;
	}

	@Override
	public boolean hasVariableLengthEncoding() {
		return false;
	}

	@Override
	public void readExternal(ObjectInput input) {
		// no state
	}

	@Override
	public ValueBuffer valueFromComponentValues(Map componentValues) throws InvalidValueException {
		// The STRING entry's text goes through the same parser as a literal, so "-42" gives the
		// buffer for -42.
		return this.valueFromExternalRepresentation(DbmsStringImplementation.getJavaString((ValueBuffer) componentValues.get(POSSREPCOMPONENTNAMES.STRING)), null);
	}

	@Override
	public ValueBuffer valueFromExternalRepresentation(String externalRepresentation, Heading heading) throws InvalidValueException {
		// A parse error surfaces as InvalidValueException before any buffer is allocated.
		return DbmsLongImplementation.getValueBuffer(DbmsLongImplementation.getLongFromString(externalRepresentation));
	}

	@Override
	public ValueBuffer valueFromIdentifierComponentValues(Map identifierComponentValues) throws InvalidValueException {
		return this.valueFromExternalRepresentation(DbmsStringImplementation.getJavaString((ValueBuffer) identifierComponentValues
				.get(POSSREPCOMPONENTNAMES.STRING_I)), null);
	}

	@Override
	public String valueToEscapedExternalRepresentation(ValueBuffer buffer, Heading heading) {
		return this.valueToExternalRepresentation(buffer, null);
	}

	@Override
	public String valueToEscapedExternalRepresentationVerbose(ValueBuffer buffer, Heading heading) {
		// For -42 this gives LONG(-42). The decimal text needs no escaping, so the escaped and
		// plain forms match.
		return new StringBuilder().append("LONG").append('(').append(this.valueToEscapedExternalRepresentation(buffer, heading)).append(')') //$NON-NLS-1$
				.toString();
	}

	/**
	 * Long.toString gives plain decimal that getLongFromString reads back.
	 */
	@Override
	public String valueToExternalRepresentation(ValueBuffer buffer, Heading heading) {
		return DbmsLongImplementation.getExternalRepresentation(buffer);
	}

	@Override
	public String valueToExternalRepresentationVerbose(ValueBuffer buffer, Heading heading) {
		return new StringBuilder().append("LONG").append('(').append(this.valueToExternalRepresentation(buffer, heading)).append(')') //$NON-NLS-1$
				.toString();
	}

	@Override
	public void writeExternal(ObjectOutput output) {
		// no state
	}
}
