/*
 * Represents INT as a four-byte Java int. Its default possrep is this object, whose single
 * component is the value's decimal text held as a STRING. Text is parsed by getIntegerFromString
 * and stored by getValueBuffer, and read back by getJavaInt and formatted with Integer.toString.
 * Every component accessor wraps that decimal text in a string buffer, and
 * valueFromComponentValues and valueFromIdentifierComponentValues parse it back. A second possrep
 * object is listed with this one in the possrep set.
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
 * the built in type INT POSSREP { STRING STRING.}
 */
public final class DbmsIntImplementation extends AbstractJavaBackedTypeImplementation_V0105 implements PossRepImplementation_V0105 {

	/**
	 * Fixed size of every INT encoding; getEncodingLength reports it and hasVariableLengthEncoding
	 * returns false to match.
	 */
	private final static int INT_BYTES = 4;

	/**
	 * Accepts only what Integer.parseInt accepts: an optional sign followed by decimal digits
	 * within the int range.
	 */
	public static int getIntegerFromString(String stringValue) {
		String stringRepresentation = stringValue;
		try {
			// Out-of-range text such as "2147483648", empty text and null all raise
			// NumberFormatException here.
			return Integer.parseInt(stringRepresentation);
		} catch (NumberFormatException exception) {
			// Rethrown as IllegalArgumentException carrying the offending text, so malformed
			// external text reaches callers of valueFromExternalRepresentation in this form.
			throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("DbmsIntImplementation.Value"), //$NON-NLS-1$
					new String[] { stringRepresentation }));
		}
	}

	private static DbmsIntImplementation INSTANCE = new DbmsIntImplementation();

	public static DbmsIntImplementation getInstance() {
		return DbmsIntImplementation.INSTANCE;
	}

	/**
	 * Relative read from the buffer's current position, which must be the start of the four
	 * encoded bytes.
	 */
	public static int getJavaInt(ValueBuffer buffer) {
		return buffer.getByteBuffer().getInt();
	}

	/**
	 * Any int is stored as given, in ByteBuffer's default big-endian order.
	 */
	public static ScalarValueBuffer getValueBuffer(int javaInt) {
		ByteBuffer bb = ByteBuffer.allocate(DbmsIntImplementation.INT_BYTES);
		bb.putInt(javaInt);
		return new ScalarValueBuffer(bb);
	}

	/**
	 * Declares the single component under the STRING identifier with STRING type; the name and
	 * type-declaration maps are derived from it on each call.
	 */
	private final MyReadOnlyMap componentIdentifierTypeDeclarations = new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.STRING_I, TypeDeclaration.STRING)));
	/**
	 * Holds two possrep objects, a new DbmsIntImplementation_HEX and this one;
	 * getDefaultPossrepImplementation returns this one.
	 */
	private final MyReadOnlySet possrepImplementations = new MyReadOnlySet(new HashSet(Arrays.asList(new PossRepImplementation[] { new DbmsIntImplementation_HEX(), this })));

	/**
	 * Default constructor for externalisable, must be made public for
	 * externalisable
	 */
	@Deprecated
	public DbmsIntImplementation() {
		super("INT"); //$NON-NLS-1$
	}

	@Override
	public ReadOnlyMap getComponentIdentifierTypeDeclarationsMap() {
		return this.componentIdentifierTypeDeclarations;
	}

	@Override
	public MyReadOnlyMap getComponentNameMap() {
		return MyPossrepImplementation
				.convertFromTypeDeclarationsMapToComponentNameMap(this.getComponentTypeDeclarationsMap());
	}

	@Override
	public ReadOnlyMap getComponentTypeDeclarationsMap() {
		return MyPossrepImplementation
				.convertFromIdentifierTypeDeclarationsMapToTypeDeclarationsMap(this
						.getComponentIdentifierTypeDeclarationsMap());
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
	 * The component name is ignored: the only component is the whole value as text, for example 42
	 * gives a string buffer holding "42".
	 */
	@Override
	public ValueBuffer getComponentValue(String possrepComponentName, ValueBuffer buffer, Heading heading) {
		return DbmsStringImplementation.getValueBuffer(this
				.valueToExternalRepresentation(buffer, heading));
	}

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
		return DbmsIntImplementation.INT_BYTES;
	}

	/**
	 * Keyed by the STRING identifier rather than the plain name used by getComponentValues;
	 * valueFromIdentifierComponentValues reads back under TYPENAMES.STRING_I.
	 */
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
		return "INT"; //$NON-NLS-1$
	}

	@Override
	public boolean hasVariableLengthEncoding() {
			return false;
	}

	@Override
	public void readExternal(ObjectInput input) {
		// has no state attributes
	}

	/**
	 * Unwraps the "STRING" component and parses it like external text, so bad text surfaces as
	 * IllegalArgumentException.
	 */
	@Override
	public ValueBuffer valueFromComponentValues(Map componentValues) {
		String stringRepresentation = DbmsStringImplementation.getJavaString((ValueBuffer) componentValues
				.get("STRING")); //$NON-NLS-1$
		return this.valueFromExternalRepresentation(stringRepresentation, null);
	}

	/**
	 * The heading is not used; all parsing and error reporting happen in getIntegerFromString.
	 */
	@Override
	public ValueBuffer valueFromExternalRepresentation(String externalRepresentation, Heading heading) {
		return DbmsIntImplementation.getValueBuffer(DbmsIntImplementation.getIntegerFromString(externalRepresentation));
	}

	/**
	 * Reads the string buffer stored under TYPENAMES.STRING_I and parses it like external text.
	 */
	@Override
	public ValueBuffer valueFromIdentifierComponentValues(Map identifierComponentValues) {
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

	@Override
	public String valueToEscapedExternalRepresentationVerbose(ValueBuffer buffer, Heading heading) {
		return new StringBuilder().append("INT").append('(').append(this.valueToEscapedExternalRepresentation(buffer, heading)) //$NON-NLS-1$
				.append(')').toString();
	}

	/**
	 * the external representation of an int is the Java conversion of this.getJavaInt
	 */
	@Override
	public String valueToExternalRepresentation(ValueBuffer buffer, Heading heading) {
		// Integer.toString gives text that getIntegerFromString parses back to the same int, for
		// example -7 becomes "-7".
		return Integer.toString(DbmsIntImplementation.getJavaInt(buffer));
	}

	/**
	 * Wraps the text in the type name, for example INT(-7).
	 */
	@Override
	public String valueToExternalRepresentationVerbose(ValueBuffer buffer, Heading heading) {
		return new StringBuilder().append("INT").append('(').append(this.valueToExternalRepresentation(buffer, heading)) //$NON-NLS-1$
				.append(')').toString();
	}

	/**
	 * No state to write: all fields are rebuilt by the constructor.
	 */
	@Override
	public void writeExternal(ObjectOutput output) {
		// has no state attributes
	}
}
