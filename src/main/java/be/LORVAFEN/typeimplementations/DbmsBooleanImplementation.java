/*
 * Encodes and decodes BOOLEAN as a single byte, 1 for TRUE and 0 for FALSE, and converts between
 * that byte and Java booleans. Two shared buffers, trueValue and falseValue, are built once
 * through createValueBuffer, and getValueBuffer and getNegatedJavaBooleanBuffer hand back one of
 * them instead of allocating a new one. Reading looks only at the byte at index 0. The text TRUE
 * or FALSE is what both the external representation and the single STRING component carry, so text
 * and component values coming in both end in getBooleanFromString, and the type keeps no
 * per-instance state, so externalisation writes and reads nothing.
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
 * the built in type BOOLEAN POSSREP { STRING STRING.}
 * A value is one byte: 1 for TRUE, 0 for FALSE.
 */
public final class DbmsBooleanImplementation extends AbstractJavaBackedTypeImplementation_V0105 implements PossRepImplementation_V0105 {

	/**
	 * A boolean always takes 1 byte, so the encoding is fixed-length and getEncodingLength reports
	 * this size.
	 */
	private final static int BOOLEAN_BYTES = 1;

	/**
	 * Used only to build the two shared values below.
	 */
	private static ScalarValueBuffer createValueBuffer(boolean javaBoolean) {
		ByteBuffer bb = ByteBuffer.allocate(DbmsBooleanImplementation.BOOLEAN_BYTES);
		bb.put(javaBoolean ? (byte) 1 : (byte) 0);
		return new ScalarValueBuffer(bb);
	}

	/**
	 * The two values of the type. Every operator returns one of these instances, so callers may
	 * return them as they are.
	 */
	public final static ScalarValueBuffer trueValue = createValueBuffer(true), falseValue = createValueBuffer(false);

	private static DbmsBooleanImplementation INSTANCE = new DbmsBooleanImplementation();

	public static DbmsBooleanImplementation getInstance() {
		return DbmsBooleanImplementation.INSTANCE;
	}

	/**
	 * Any byte other than 0 reads as TRUE.
	 */
	public static boolean getJavaBoolean(ValueBuffer buffer) {
		// Reads at absolute index 0, so the buffer's current position does not change the result.
		return buffer.getByteBuffer().get(0) != 0;
	}

	public static boolean getNegatedJavaBoolean(ValueBuffer buffer) {
		return !DbmsBooleanImplementation.getJavaBoolean(buffer);
	}

	/**
	 * @return falseValue for a TRUE buffer and trueValue for a FALSE one.
	 */
	public static ValueBuffer getNegatedJavaBooleanBuffer(ValueBuffer buffer) {
		return DbmsBooleanImplementation.getJavaBoolean(buffer) ? DbmsBooleanImplementation.falseValue : DbmsBooleanImplementation.trueValue;
	}

	public static ScalarValueBuffer getValueBuffer(boolean javaBoolean) {
		// Hands out the shared instances, so no buffer is allocated per value.
		return javaBoolean ? DbmsBooleanImplementation.trueValue : DbmsBooleanImplementation.falseValue;
	}

	/**
	 * TRUE and FALSE in any letter case; surrounding blanks are ignored.
	 */
	public static boolean getBooleanFromString(String stringValue) throws InvalidValueException {
		// Null is treated as empty text, so it reaches the InvalidValueException below instead of
		// failing on trim; e.g. " true " gives true, while "yes" or "1" throw.
		String trimmed = stringValue == null ? "" : stringValue.trim(); //$NON-NLS-1$
		if (trimmed.equalsIgnoreCase("TRUE")) //$NON-NLS-1$
			return true;
		if (trimmed.equalsIgnoreCase("FALSE")) //$NON-NLS-1$
			return false;
		// The message shows the text as it was given, before trimming.
		throw new InvalidValueException(MyMessageFormat.format(Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
				new String[] { stringValue, "BOOLEAN" })); //$NON-NLS-1$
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
	public DbmsBooleanImplementation() {
		super("BOOLEAN"); //$NON-NLS-1$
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
		// Holds TRUE or FALSE as STRING text under the component name STRING;
		// getIdentifierComponentValues keys the same text by STRING_I.
		return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.STRING, DbmsStringImplementation
				.getValueBuffer(this.valueToExternalRepresentation(buffer, null)))));
	}

	@Override
	public PossRepImplementation getDefaultPossrepImplementation() {
		return this;
	}

	@Override
	public int getEncodingLength() {
		return DbmsBooleanImplementation.BOOLEAN_BYTES;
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
		return "BOOLEAN"; //$NON-NLS-1$
	}

	@Override
	public boolean hasVariableLengthEncoding() {
		return false;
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
		// Component text is parsed like external text, so TRUE, false and True all work.
		return this.valueFromExternalRepresentation(DbmsStringImplementation.getJavaString((ValueBuffer) componentValues.get(POSSREPCOMPONENTNAMES.STRING)), null);
	}

	@Override
	public ValueBuffer valueFromExternalRepresentation(String externalRepresentation, Heading heading) throws InvalidValueException {
		// Parses the text, then maps the result to one of the shared instances.
		return DbmsBooleanImplementation.getValueBuffer(DbmsBooleanImplementation.getBooleanFromString(externalRepresentation));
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
		// Wraps the text in BOOLEAN and brackets, e.g. BOOLEAN(TRUE).
		return new StringBuilder().append("BOOLEAN").append('(').append(this.valueToEscapedExternalRepresentation(buffer, heading)).append(')') //$NON-NLS-1$
				.toString();
	}

	/**
	 * TRUE or FALSE.
	 */
	@Override
	public String valueToExternalRepresentation(ValueBuffer buffer, Heading heading) {
		// Always upper case, which getBooleanFromString reads back since it ignores letter case.
		return DbmsBooleanImplementation.getJavaBoolean(buffer) ? "TRUE" : "FALSE"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String valueToExternalRepresentationVerbose(ValueBuffer buffer, Heading heading) {
		// Wraps the text in BOOLEAN and brackets, e.g. BOOLEAN(FALSE).
		return new StringBuilder().append("BOOLEAN").append('(').append(this.valueToExternalRepresentation(buffer, heading)).append(')') //$NON-NLS-1$
				.toString();
	}

	@Override
	public void writeExternal(ObjectOutput output) {
		// no state
	}
}
