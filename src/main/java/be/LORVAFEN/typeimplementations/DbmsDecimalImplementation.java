/*
 * Implements a deprecated fixed-point DECIMAL type that is also its own single possible
 * representation, with one STRING component holding the number's text. The private getValueBuffer
 * parses text into a ten-byte encoding: an eight-byte signed coefficient, then one byte for the
 * count of integer digits and one for the count of fraction digits. valueToExternalRepresentation
 * rebuilds text from those three fields. Component access also goes through text: reading a
 * component formats the value, and building from components parses the STRING value again. The
 * instance has no attributes, so serialization reads and writes nothing.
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

@Deprecated
public final class DbmsDecimalImplementation extends AbstractJavaBackedTypeImplementation_V0105 implements PossRepImplementation_V0105 {

    /**
     * Eight bytes of coefficient plus one byte each for the digit count and the decimal count.
     */
    private static final int ENCODING_LENGTH = 10;

    /**
     * Shared instance returned by getInstance. The public constructor can still create other
     * instances.
     */
    private static DbmsDecimalImplementation INSTANCE = new DbmsDecimalImplementation();

    public static DbmsDecimalImplementation getInstance() {
        return INSTANCE;
    }
    
    /**
     * Entry i holds 10 to the power i, up to 10^18, the largest power of ten a long can hold.
     */
    static final long[] POWERS_OF_TEN = {
        1L,
        10L,
        100L,
        1000L,
        10000L,
        100000L,
        1000000L,
        10000000L,
        100000000L,
        1000000000L,
        10000000000L,
        100000000000L,
        1000000000000L,
        10000000000000L,
        100000000000000L,
        1000000000000000L,
        10000000000000000L,
        100000000000000000L,
        1000000000000000000L};

    /**
     * Accepts an optional sign at either end and a '.' or ',' separator. It strips trailing
     * fraction zeros and leading integer zeros before counting. For example, "-0012.500" gives
     * sign -1, intPart "0012" and fraction "5", so decimals is 1; digitString "00125" with digits
     * 4 becomes "125" with digits 2, and the stored fields are coefficient -125, digits 2,
     * decimals 1. An empty string fails at charAt(0) with StringIndexOutOfBoundsException.
     */
    private static ValueBuffer getValueBuffer(String value) {
        int sign = 1;
        String unsignedValue;
        if (value.charAt(0) == '+' || value.charAt(0) == '-') {
            unsignedValue = value.substring(1);
            if (value.charAt(0) == '-') {
                sign = -1;
            }
        }
        else {
            // With no leading sign, a trailing one is checked instead, so "12-" is read as -12.
            int l = value.length() - 1;
            if (value.charAt(l) == '+' || value.charAt(l) == '-') {
                unsignedValue = value.substring(0, l);
                if (value.charAt(l) == '-') {
                    sign = -1;
                }
            }
            else {
                unsignedValue = value;
            }
        }
        // A '.' takes precedence; a ',' is looked for only when no dot is present.
        int dotOffset = unsignedValue.indexOf('.');
        if (dotOffset < 0) {
            dotOffset = unsignedValue.indexOf(',');
        }
        String digitString;
        int decimals;
        if (dotOffset < 0) {
            digitString = unsignedValue;
            decimals = 0;
        }
        else {
            String intPart = unsignedValue.substring(0, dotOffset);
            String decimalPart = unsignedValue.substring(dotOffset + 1);
            decimals = decimalPart.length();
            // Trailing fraction zeros carry no value, so "1.50" is stored as coefficient 15 with
            // decimals 1.
            while (decimals > 0 && decimalPart.charAt(decimals - 1) == '0') {
                --decimals;
                decimalPart = decimalPart.substring(0, decimals);
            }
            digitString = intPart + decimalPart;
        }
        // Counts integer-part digits only, and leading zeros are removed next. For "0.05" this
        // leaves digitString "05" with digits 0 and decimals 2.
        int digits = digitString.length() - decimals;
        while (digits > 0 && digitString.charAt(0) == '0') {
            --digits;
            digitString = digitString.substring(1);
        }
        // At most 18 significant digits are allowed, which keeps the coefficient within a long; 19
        // digits could exceed Long.MAX_VALUE.
        if (digits + decimals > 18) {
            throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("DbmsDecimalImplementation.TotalDigits"), //$NON-NLS-1$
                    new String[] { value, Integer.toString(digits + decimals) })); //$NON-NLS-1$

        }
        long coefficient;
        try {
            // An empty digit string, as left by input "0" or "0.0", encodes as coefficient 0. Text
            // that parseLong rejects, such as letters, is reported as IllegalArgumentException.
            coefficient = digitString.length() > 0 ? sign * Long.parseLong(digitString) : 0L;
        }
        catch (final NumberFormatException e) {
            throw new IllegalArgumentException(MyMessageFormat
                    .format(Messages.getString("DbmsDecimalImplementation.NumericDigits"), new String[] { value })); //$NON-NLS-1$
        }
        // The layout is fixed at ENCODING_LENGTH bytes: coefficient, then digits, then decimals,
        // with each count stored as a signed byte.
        final ByteBuffer result = ByteBuffer.allocate(ENCODING_LENGTH);
        result.putLong(coefficient);
        result.put((byte) digits);
        result.put((byte) decimals);
        return new ScalarValueBuffer(result);
    }

    private final MyReadOnlyMap stringComponentTypes = new MyReadOnlyMap(
            MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.STRING_I, TypeDeclaration.STRING)));

    /**
     * Contains only this object, so the type is its own sole possible representation, consistent
     * with getDefaultPossrepImplementation.
     */
    private MyReadOnlySet possrepImplementations = new MyReadOnlySet(new HashSet(Arrays.asList(new PossRepImplementation[] { this })));

    @Deprecated
    public DbmsDecimalImplementation() {
        super("DECIMAL");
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
    public ValueBuffer getComponentValue(String componentName, ValueBuffer bytes, Heading sortDefinition) {
        // The component name is not checked, so any name returns the value's text as a STRING.
        return DbmsStringImplementation.getValueBuffer(this.valueToExternalRepresentation(bytes, sortDefinition));
    }

    @Override
    public MyReadOnlyMap getComponentValues(ValueBuffer bytes, Heading sortDefinition) {
        // Keyed by the literal "STRING" name, which valueFromComponentValues reads back.
        return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry("STRING", DbmsStringImplementation.getValueBuffer(this
                .valueToExternalRepresentation(bytes, null)))));
    }

    @Override
    public PossRepImplementation getDefaultPossrepImplementation() {
        return this;
    }

    @Override
    public int getEncodingLength() {
        return ENCODING_LENGTH;
    }

    @Override
    public MyReadOnlyMap getIdentifierComponentValues(ValueBuffer bytes, Heading sortDefinition) {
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
        return "DECIMAL";
    }

    @Override
    public boolean hasVariableLengthEncoding() {
        // Every encoding is exactly ten bytes, as getEncodingLength reports.
        return false;
    }

    @Override
    public void readExternal(ObjectInput in) {
        // no attributes, nothing to do
    }

    @Override
    public ValueBuffer valueFromComponentValues(Map componentValues) {
        return DbmsDecimalImplementation.getValueBuffer(DbmsStringImplementation.getJavaString((ValueBuffer) componentValues
                .get("STRING")));
    }

    @Override
    public ValueBuffer valueFromExternalRepresentation(String externalRepresentation, Heading sortDefinition) {
        // IllegalArgumentException from getValueBuffer passes through unchanged; this method
        // declares no InvalidValueException.
        return DbmsDecimalImplementation.getValueBuffer(externalRepresentation);
    }

    @Override
    public ValueBuffer valueFromIdentifierComponentValues(Map componentValues) {
        return DbmsDecimalImplementation.getValueBuffer(DbmsStringImplementation
                .getJavaString((ValueBuffer) componentValues.get(TYPENAMES.STRING_I)));
    }

    @Override
    public String valueToEscapedExternalRepresentation(ValueBuffer bytes, Heading sortDefinition) {
        return this.valueToExternalRepresentation(bytes, null);
    }

    @Override
    public String valueToEscapedExternalRepresentationVerbose(ValueBuffer bytes, Heading sortDefinition) {
        return new StringBuilder("DECIMAL").append('(').append(this.valueToEscapedExternalRepresentation(bytes, sortDefinition)).append(')')
                .toString(); //$NON-NLS-1$
    }

    @Override
    public String valueToExternalRepresentation(ValueBuffer bytes, Heading sortDefinition) {
        final ByteBuffer byteBuffer = bytes.getByteBuffer();
        // Fields are read in the order getValueBuffer wrote them. minus is 1 when the
        // coefficient's text starts with '-', so every insert offset skips past the sign.
        final long coefficient = byteBuffer.getLong();
        final int minus = coefficient < 0L ? 1 : 0;
        final byte digits = byteBuffer.get();
        final byte decimals = byteBuffer.get();
        final StringBuilder result = new StringBuilder(Long.toString(coefficient));
        // restore the leading zeros of the fraction that the numeric coefficient does not keep
        while (result.length() - minus < digits + decimals) {
            result.insert(minus, '0');
        }
        // Places the point after the integer digits. Coefficient 5 with digits 0 and decimals 2 is
        // padded from "5" to "05" and gives ".05". Coefficient -125 with digits 2 and decimals 1
        // gives "-12.5". A whole number such as 42 comes out as "42." with a trailing point.
        result.insert(digits + minus, '.');
        return result.toString();
    }

    @Override
    public String valueToExternalRepresentationVerbose(ValueBuffer bytes, Heading sortDefinition) {
        return new StringBuilder("DECIMAL").append('(').append(this.valueToExternalRepresentation(bytes, sortDefinition)).append(')')
                .toString(); //$NON-NLS-1$
    }

    @Override
    public void writeExternal(ObjectOutput out) {
        // no attributes, nothing to do
    }
}
