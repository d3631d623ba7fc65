/*
 * Validates and stores FILENAME values: strings of 1 to 250 characters drawn from uppercase
 * letters, digits, '/', '.' and '_', with lowercase input folded to uppercase first. Each
 * character is stored as one byte, so the encoding length equals the name length and is reported
 * as variable. The type is its own single possible representation, with one STRING component.
 * Every path that builds a value, whether from components, from escaped text or through
 * getValueBufferWithoutException, ends in getValueBuffer, so the same checks apply throughout.
 * Escaped text goes through BracketParser: unMeta on input and meta on output.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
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
 * An implementation of the Filename type that limits the allowed values to a subset of all strings.
 * <p>
 * A filename can be composed of all upper case characters from the alphabet, supplemented by 0..9, underscore, / and dot. Lowercase characters
 * will be converted to uppercase before interpretation.
 * <p>
 * It is limited to {@link DbmsFilenameImplementation#MAXLOGICALSIZE}
 * characters.
 */
public final class DbmsFilenameImplementation extends AbstractJavaBackedTypeImplementation_V0105 implements PossRepImplementation_V0105 {

    /**
     * Simple getter for the singleton.
     */
    public static DbmsFilenameImplementation getInstance() {
        return INSTANCE;
    }

    /**
     * The singleton that allows access to the filenameImplementation object.
     */
    private static final DbmsFilenameImplementation INSTANCE = new DbmsFilenameImplementation();

    /**
     * Copies limit() bytes using relative gets, so the buffer's position must be 0; otherwise the
     * reads run past the limit and throw BufferUnderflowException. The bytes are decoded as UTF-8,
     * and bytes written by getValueBuffer are all ASCII, so each byte becomes one character.
     */
    public static String getJavaString(ValueBuffer attributeValue) {
        final ByteBuffer byteBuffer = attributeValue.getByteBuffer();
        final int size = byteBuffer.limit();
        final byte[] byteArray = new byte[size];
        int index = 0;
        for (int i = size; i-- > 0;) {
            byteArray[index++] = byteBuffer.get();
        }
        return new String(byteArray, Charset.forName("UTF-8")); //$NON-NLS-1$
    }

    public static ScalarValueBuffer getValueBuffer(String value)
            throws InvalidValueException {
        // Length is checked before content, so a 300-character name is rejected for size even if
        // it also holds invalid characters. The empty string fails here because it is below
        // MINLOGICALSIZE.
        if (value.length() < MINLOGICALSIZE || value.length() > MAXLOGICALSIZE)
            throw new InvalidValueException(MyMessageFormat.format(Messages.getString("DbmsNameImplementation.InvalidSize"), //$NON-NLS-1$
                    new String[] { value, Integer.toString(MINLOGICALSIZE), Integer.toString(MAXLOGICALSIZE), Integer.toString(value.length()) })); //$NON-NLS-1$
        // One byte per character; the length check above bounds the buffer at 250 bytes.
        final ByteBuffer bytes = ByteBuffer.allocate(value.length());
        int i = 0;
        while (i < value.length()) {
            // Case folding happens before the allowed-character test, so "dir/a.txt" is stored as
            // DIR/A.TXT in nine bytes, while "a-b" is rejected at '-'.
            final char characterAt = Character.toUpperCase(value.charAt(i++));
            if (ALLOWED_CHARACTERS.indexOf(characterAt) < 0)
                throw new InvalidValueException(MyMessageFormat
                        .format(Messages.getString("DbmsNameImplementation.InvalidToken"), new Object[] { Character.toString(characterAt), "FILENAME" })); //$NON-NLS-1$
            // The narrowing cast is lossless for the allowed characters, because each of them is
            // ASCII.
            bytes.put((byte) characterAt);
        }
        return new ScalarValueBuffer(bytes);
    }

    /**
     * For callers that cannot handle the checked exception. It rethrows as
     * IllegalArgumentException, with the rejected value as message and the original exception as
     * cause.
     */
    public static ValueBuffer getValueBufferWithoutException(String value) {
        try {
            return DbmsFilenameImplementation.getValueBuffer(value);
        }
        catch (final InvalidValueException e) {
            throw new IllegalArgumentException(value, e);
        }
    }

    /** The maximum number of valid characters */
    private static final int MAXLOGICALSIZE = 250;

    /** The minimum number of valid characters */
    private static final int MINLOGICALSIZE = 1;

    /** The characters allowed in a filename */
    private static final String ALLOWED_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789/._";

    /** The single name component */
    private final MyReadOnlyMap stringComponentTypes = new MyReadOnlyMap(
            MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.STRING_I, TypeDeclaration.STRING)));

    /**
     * Contains only this object; together with getDefaultPossrepImplementation returning this, the
     * type is its own single possible representation.
     */
    private MyReadOnlySet possrepImplementations = new MyReadOnlySet(new HashSet(Arrays.asList(new PossRepImplementation[] { this })));

    @Deprecated
    public DbmsFilenameImplementation() {
        super("FILENAME");
    }

    @Override
    public ReadOnlyMap getComponentIdentifierTypeDeclarationsMap() {
        return this.stringComponentTypes;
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
    public ValueBuffer getComponentValue(String componentName, ScalarValueBuffer bytes) {
        return this.getComponentValue(componentName, bytes, null);
    }

    @Override
    public ValueBuffer getComponentValue(String componentName, ValueBuffer bytes) {
        return this.getComponentValue(componentName, bytes, null);
    }

    @Override
    public ValueBuffer getComponentValue(String componentName, ValueBuffer bytes, Heading heading) {
        // The component name and heading are ignored, so any name yields the stored text as a
        // STRING value.
        return DbmsStringImplementation.getValueBuffer(this.valueToExternalRepresentation(bytes, null));
    }

    @Override
    public MyReadOnlyMap getComponentValues(ValueBuffer bytes, Heading heading) {
        // Keyed by POSSREPCOMPONENTNAMES.STRING, the same key valueFromComponentValues reads,
        // while the identifier variant uses STRING_I.
        return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.STRING, DbmsStringImplementation.getValueBuffer(this
                .valueToExternalRepresentation(bytes, null)))));
    }

    @Override
    public PossRepImplementation getDefaultPossrepImplementation() {
        return this;
    }

    @Override
    public int getEncodingLength() {
        // No fixed length is given, in line with hasVariableLengthEncoding, because each value's
        // byte count equals its character count.
        return -1;
    }

    @Override
    public MyReadOnlyMap getIdentifierComponentValues(ValueBuffer bytes, Heading heading) {
        return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.STRING_I, DbmsStringImplementation
                .getValueBuffer(this
                        .valueToExternalRepresentation(bytes, null)))));
    }

    @Override
    public MyReadOnlySet getPossrepImplementations() {
        return this.possrepImplementations;
    }

    @Override
    public String getPossrepName() {
        return POSSREPNAMES.FILENAME;
    }

    @Override
    public boolean hasVariableLengthEncoding() {
        return true;
    }

    /** No attributes, nothing to do */
    @Override
    public void readExternal(ObjectInput in) {
    }

    @Override
    public ValueBuffer valueFromComponentValues(Map componentValues)
            throws InvalidValueException {
        // Rebuilding from components re-runs the size and character checks, and lowercase text in
        // the component is folded to uppercase.
        return getValueBuffer(DbmsStringImplementation.getJavaString((ValueBuffer) componentValues.get(POSSREPCOMPONENTNAMES.STRING)));
    }

    @Override
    public ValueBuffer valueFromExternalRepresentation(String representation, Heading heading)
            throws InvalidValueException {
        try {
            // Escapes are removed before validation, so the checks see the plain name. The two
            // escape errors are wrapped with the original exception as cause.
            return getValueBuffer(BracketParser.unMeta(representation));
        }
        catch (final InvalidEscapedCharacterException e) {
            throw new InvalidValueException(MyMessageFormat
                    .format(Messages.getString("TypeImplementation.Value"), new String[] { representation, "FILENAME" }), e); //$NON-NLS-1$ 
        }
        catch (final MissingEscapedCharacterException e) {
            throw new InvalidValueException(MyMessageFormat
                    .format(Messages.getString("TypeImplementation.Value"), new String[] { representation, "FILENAME" }), e); //$NON-NLS-1$ 
        }
    }

    @Override
    public ValueBuffer valueFromIdentifierComponentValues(Map componentValues)
            throws InvalidValueException {
        return DbmsFilenameImplementation.getValueBuffer(DbmsStringImplementation.getJavaString((ValueBuffer) componentValues.get(POSSREPCOMPONENTNAMES.STRING_I)));
    }

    @Override
    public String valueToEscapedExternalRepresentation(ValueBuffer bytes, Heading heading) {
        // Escapes the stored text with BracketParser.meta. valueFromExternalRepresentation applies
        // unMeta to text in this form.
        return BracketParser.meta(getJavaString(bytes));
    }

    @Override
    public String valueToEscapedExternalRepresentationVerbose(ValueBuffer bytes, Heading heading) {
        return new StringBuilder("FILENAME").append('(').append(this.valueToEscapedExternalRepresentation(bytes, heading)).append(')')
                .toString(); //$NON-NLS-1$
    }

    @Override
    public String valueToExternalRepresentation(ValueBuffer bytes, Heading heading) {
        // Returns the stored uppercase text as it is, without escaping.
        return getJavaString(bytes);
    }

    @Override
    public String valueToExternalRepresentationVerbose(ValueBuffer value, Heading heading) {
        // For example, a stored DIR/A.TXT gives FILENAME(DIR/A.TXT).
        return new StringBuilder("FILENAME").append('(').append(this.valueToExternalRepresentation(value, heading)).append(')').toString(); //$NON-NLS-1$
    }

    /** No attributes, nothing to do */
    @Override
    public void writeExternal(ObjectOutput out) {
    }
}
