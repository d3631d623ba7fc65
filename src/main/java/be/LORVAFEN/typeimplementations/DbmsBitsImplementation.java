/*
 * Encodes and decodes BITS, a byte sequence of any length stored as the bytes themselves, so the
 * encoding length varies. Its one possible representation has a single STRING component, the base
 * 64 text of the bytes. MyB64 writes that text and the JDK MIME decoder reads it back, so the two
 * must stay compatible for a value to survive a round trip. Component values and external text
 * both go through valueFromExternalRepresentation, which turns decoding errors into
 * InvalidValueException, and the type keeps no per-instance state, so externalisation writes and
 * reads nothing.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyB64;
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
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;

/**
 * the built in type BITS, a bit pattern of any number of bytes, POSSREP { STRING STRING.}
 * A value is its bytes as they are, so its length is the buffer limit (see LENGTH_BITS). Its
 * external representation is the bytes in base 64 (MyB64.getUUencodedString), as certificates
 * are stored.
 */
public final class DbmsBitsImplementation extends AbstractJavaBackedTypeImplementation_V0105 implements PossRepImplementation_V0105 {

	private static DbmsBitsImplementation INSTANCE = new DbmsBitsImplementation();

	public static DbmsBitsImplementation getInstance() {
		return DbmsBitsImplementation.INSTANCE;
	}

	/**
	 * Copies the bytes from the buffer's position to its limit into a new array, so the caller can
	 * change the array without touching the stored value.
	 */
	public static byte[] getJavaByteArray(ValueBuffer buffer) {
		ByteBuffer byteBuffer = buffer.getByteBuffer();
		byte[] bytes = new byte[byteBuffer.remaining()];
		byteBuffer.get(bytes);
		return bytes;
	}

	/**
	 * @return the base 64 form of the bytes, the external representation of a BITS value.
	 */
	public static String getBase64String(byte[] bytes) {
		// Its output is read back by getValueBuffer(String), so whatever this produces must stay
		// decodable by the MIME decoder.
		return MyB64.getUUencodedString(bytes);
	}

	public static ScalarValueBuffer getValueBuffer(byte[] bytes) {
		// Clones the array so later changes to the caller's array do not alter the stored value.
		return new ScalarValueBuffer(ByteBuffer.wrap(bytes.clone()));
	}

	/**
	 * @param base64String the base 64 form of the bytes
	 * @throws IllegalArgumentException if the text is no base 64
	 */
	public static ScalarValueBuffer getValueBuffer(String base64String) {
		// Trims outer blanks, and the MIME decoder also skips line breaks and any other characters
		// outside the base 64 alphabet, so wrapped text decodes; malformed padding throws
		// IllegalArgumentException, and empty text gives an empty value.
		return new ScalarValueBuffer(ByteBuffer.wrap(Base64.getMimeDecoder().decode(base64String.trim())));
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
	public DbmsBitsImplementation() {
		super("BITS"); //$NON-NLS-1$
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
		// Holds the base 64 text under the component name STRING.
		return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry("STRING", DbmsStringImplementation //$NON-NLS-1$
				.getValueBuffer(this.valueToExternalRepresentation(buffer, null)))));
	}

	@Override
	public PossRepImplementation getDefaultPossrepImplementation() {
		return this;
	}

	@Override
	public int getEncodingLength() {
		// Returns -1, together with hasVariableLengthEncoding returning true, since a value may
		// have any number of bytes, including none.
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
		return "BITS"; //$NON-NLS-1$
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
		// The STRING component carries base 64 text, so it is decoded the same way as external
		// text.
		return this.valueFromExternalRepresentation(DbmsStringImplementation.getJavaString((ValueBuffer) componentValues.get("STRING")), null); //$NON-NLS-1$
	}

	@Override
	public ValueBuffer valueFromExternalRepresentation(String externalRepresentation, Heading heading) throws InvalidValueException {
		try {
			return DbmsBitsImplementation.getValueBuffer(externalRepresentation);
		} catch (IllegalArgumentException exception) {
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
					new String[] { externalRepresentation, "BITS" }), exception); //$NON-NLS-1$
		}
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
		// Wraps the base 64 text in BITS and brackets.
		return new StringBuilder().append("BITS").append('(').append(this.valueToEscapedExternalRepresentation(buffer, heading)).append(')') //$NON-NLS-1$
				.toString();
	}

	@Override
	public String valueToExternalRepresentation(ValueBuffer buffer, Heading heading) {
		// Copies the bytes out of the buffer and has MyB64 produce the base 64 text.
		return DbmsBitsImplementation.getBase64String(DbmsBitsImplementation.getJavaByteArray(buffer));
	}

	@Override
	public String valueToExternalRepresentationVerbose(ValueBuffer buffer, Heading heading) {
		// Wraps the base 64 text in BITS and brackets.
		return new StringBuilder().append("BITS").append('(').append(this.valueToExternalRepresentation(buffer, heading)).append(')') //$NON-NLS-1$
				.toString();
	}

	@Override
	public void writeExternal(ObjectOutput output) {
		// no state
	}
}
