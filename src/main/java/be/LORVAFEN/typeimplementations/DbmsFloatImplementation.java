/*
 * Represents FLOAT as an eight-byte encoding of a Java double and acts as its own single possrep,
 * whose one component is the value's decimal text held as a STRING. Text enters through
 * valueFromExternalRepresentation, which parses it and passes the double to getValueBuffer. The
 * reverse path reads the double back with getJavaDouble and formats it with Double.toString. Every
 * component and identifier-component accessor goes through that same formatting, so a component is
 * always a string buffer built from the double. The object keeps no per-value state and a shared
 * instance comes from getInstance.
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
 * a Dbms floating point number, which internally looks like a Java double
 * POSSREP { STRING STRING.}
 */
public final class DbmsFloatImplementation extends AbstractJavaBackedTypeImplementation_V0105 implements PossRepImplementation_V0105 {

	/**
	 * Fixed size of every FLOAT encoding; getEncodingLength reports it and
	 * hasVariableLengthEncoding returns false to match.
	 */
	private final static int DOUBLE_BYTES = 8;

	private static DbmsFloatImplementation INSTANCE = new DbmsFloatImplementation();

	public static DbmsFloatImplementation getInstance() {
		return DbmsFloatImplementation.INSTANCE;
	}

	/**
	 * Reads from the byte buffer's current position, so the caller's buffer must be positioned at
	 * the start of the eight encoded bytes.
	 */
	public static double getJavaDouble(ValueBuffer buffer) {
		return buffer.getByteBuffer().getDouble();
	}

	/**
	 * Builds the stored form of a double: NaN is refused and both zeros share one encoding, so
	 * values that compare equal also have equal bytes.
	 */
	public static ValueBuffer getValueBuffer(double javaFloat) {
		// Any NaN is rejected with IllegalArgumentException, including one that reached here from
		// parsing the text "NaN"; infinities pass through and are stored.
		if (Double.isNaN(javaFloat)) {
			throw new IllegalArgumentException(Messages.getString("DbmsFloatImplementation.NotANumber")); //$NON-NLS-1$
		}
		ByteBuffer byteBuffer = ByteBuffer.allocate(DbmsFloatImplementation.DOUBLE_BYTES);
		// The test is also true for -0.0, so negative zero is written as positive zero; for
		// example both -0.0 and 0.0 give eight zero bytes.
		if (javaFloat == 0.0) {
			byteBuffer.putDouble(0.0);
		} else {
			byteBuffer.putDouble(javaFloat);
		}
		return new ScalarValueBuffer(byteBuffer);
	}
	/**
	 * Declares the single component under the STRING identifier with STRING type; the
	 * component-name and type-declaration maps below are derived from this map on each call.
	 */
	private final MyReadOnlyMap componentIdentifierTypeDeclarations = new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.STRING_I, TypeDeclaration.STRING)));

	/**
	 * The set holds only this object, so FLOAT offers exactly one possrep, which is also the
	 * default.
	 */
	private final MyReadOnlySet possrepImplementations = new MyReadOnlySet(new HashSet(Arrays.asList(new PossRepImplementation[] { this })));

	/**
	 * Default constructor for externalisable, must be made public for
	 * externalisable
	 */
	@Deprecated
	public DbmsFloatImplementation() {
		super("FLOAT"); //$NON-NLS-1$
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
	 * The component name and heading are not consulted: the only component is the whole value as
	 * text, so 2.5 yields a string buffer holding "2.5".
	 */
	@Override
	public ValueBuffer getComponentValue(String possrepComponentName, ValueBuffer buffer, Heading heading) {
		return DbmsStringImplementation.getValueBuffer(this.valueToExternalRepresentation(buffer, null));
	}

	/**
	 * Keyed by the plain name "STRING", while getIdentifierComponentValues keys the same text by
	 * its identifier; valueFromComponentValues reads the plain key back.
	 */
	@Override
	public MyReadOnlyMap getComponentValues(ValueBuffer buffer, Heading heading) {
		return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry("STRING", DbmsStringImplementation //$NON-NLS-1$
				.getValueBuffer(this.valueToExternalRepresentation(buffer, null)))));
	}

	@Override
	public PossRepImplementation getDefaultPossrepImplementation() {
		return this;
	}

	@Override
	public int getEncodingLength() {
		return DbmsFloatImplementation.DOUBLE_BYTES;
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
		return "FLOAT"; //$NON-NLS-1$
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
		// no state
	}

	/**
	 * Round trip through text: the STRING component is unwrapped and parsed exactly as external
	 * input would be.
	 */
	@Override
	public ValueBuffer valueFromComponentValues(Map componentValues) throws InvalidValueException {
		String stringRepresentation = DbmsStringImplementation.getJavaString((ValueBuffer) componentValues.get("STRING")); //$NON-NLS-1$
		return this.valueFromExternalRepresentation(stringRepresentation, null);
	}

	/**
	 * Accepts any text that Double.parseDouble accepts, for example "1e3", which becomes 1000.0
	 * and prints back as "1000.0".
	 */
	@Override
	public ValueBuffer valueFromExternalRepresentation(String externalRepresentation, Heading heading) throws InvalidValueException {
		double javaFloat;
		try {
			// Any failure here, including a null argument, is caught and rethrown as
			// InvalidValueException that names the text and the FLOAT type.
			javaFloat = Double.parseDouble(externalRepresentation);
		} catch (Exception exception) {
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
					new String[] { externalRepresentation, "FLOAT" }), exception); //$NON-NLS-1$
		}
		return DbmsFloatImplementation.getValueBuffer(javaFloat);
	}

	/**
	 * Reads the string buffer stored under TYPENAMES.STRING_I and parses it like external input.
	 */
	@Override
	public ValueBuffer valueFromIdentifierComponentValues(Map identifierComponentValues) throws InvalidValueException {
		String stringRepresentation = DbmsStringImplementation.getJavaString((ValueBuffer) identifierComponentValues
				.get(TYPENAMES.STRING_I));
		return this.valueFromExternalRepresentation(stringRepresentation, null);
	}

	/**
	 * Returns the plain text unchanged; the heading is not passed on.
	 */
	@Override
	public String valueToEscapedExternalRepresentation(ValueBuffer buffer, Heading heading) {
		return this.valueToExternalRepresentation(buffer, null);
	}

	/**
	 * Wraps the escaped text in the type name, for example FLOAT(2.5).
	 */
	@Override
	public String valueToEscapedExternalRepresentationVerbose(ValueBuffer buffer, Heading heading) {
		return new StringBuilder().append("FLOAT").append('(').append(this.valueToEscapedExternalRepresentation(buffer, heading)).append(')') //$NON-NLS-1$
				.toString();
	}

	/**
	 * the external representation of a float is the Java conversion of
	 * this.getJavaDouble
	 */
	@Override
	public String valueToExternalRepresentation(ValueBuffer buffer, Heading heading) {
		// Double.toString gives enough digits for Double.parseDouble to return the same double, so
		// valueFromExternalRepresentation reverses this; large values use exponent form, for
		// example 1.0E7.
		return Double.toString(DbmsFloatImplementation.getJavaDouble(buffer));
	}

	@Override
	public String valueToExternalRepresentationVerbose(ValueBuffer buffer, Heading heading) {
		return new StringBuilder().append("FLOAT").append('(').append(this.valueToExternalRepresentation(buffer, heading)).append(')') //$NON-NLS-1$
				.toString();
	}

	@Override
	public void writeExternal(ObjectOutput output) {
		// no state
	}
}
