/*
 * Stores arbitrary-precision decimals as a 4-byte scale followed by the two's complement bytes of
 * the unscaled value. Trailing zeros are stripped on the way in, so each numeric value has one
 * encoding. The default possrep exposes a single STRING component holding the plain decimal text.
 * That text is built by valueToExternalRepresentation and read back through
 * getValueBuffer(String). The MP possrep, registered alongside it, exposes the same bytes as
 * magnitude and scale, and the only instance state is the two read-only collections built at
 * construction.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyByteBuffer;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.ReadOnlyMap;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public final class DbmsScalednumberImplementation extends AbstractJavaBackedTypeImplementation_V0105 implements PossRepImplementation_V0105 {

	/**
	 * The singleton is built by the static block below, and static initializers run in textual
	 * order, so it exists before zeroPadding is assigned; the constructor therefore must not
	 * render values.
	 */
	private static DbmsScalednumberImplementation instance;

	public static DbmsScalednumberImplementation getInstance() {
		return instance;
	}

	static {
		instance = new DbmsScalednumberImplementation();
	}

	/**
	 * Reverses getValueBuffer: it reads the leading int as the scale, then takes every remaining
	 * byte as the signed unscaled value; e.g. scale 1 followed by the single byte 0x7B (123) gives
	 * 12.3.
	 */
	public static BigDecimal getJavaBigDecimal(final ValueBuffer v) {
		final ByteBuffer byteBuffer = v.getByteBuffer();
		final int scale = byteBuffer.getInt();
		final byte[] bytes = MyByteBuffer.getRemainingBytes(byteBuffer);
		return new BigDecimal(new BigInteger(bytes), scale, MathContext.UNLIMITED);
	}

	/**
	 * Normalizes before encoding, so numerically equal inputs give identical bytes; e.g. 12.300
	 * (unscaled 12300, scale 3) is stored as 123 with scale 1, and 1200 is stored as 12 with scale
	 * -2.
	 */
	public static ValueBuffer getValueBuffer(final BigDecimal decimal) {
		BigInteger unscaledValue = decimal.unscaledValue();
		int scale = decimal.scale();
		// Strip trailing zeros from the unscaled value, adjusting the scale accordingly
		if (unscaledValue.compareTo(BigInteger.ZERO) != 0) {
			while (unscaledValue.remainder(BigInteger.TEN).compareTo(BigInteger.ZERO) == 0) {
				unscaledValue = unscaledValue.divide(BigInteger.TEN);
				scale--;
			}
		} else {
			// Zero is excluded from the loop because 0 mod 10 is always 0, so the loop would never
			// end; every zero is instead forced to scale 0, and 0.00 encodes like 0.
			scale = 0;
		}
		// Layout: 4-byte scale followed by the two's complement bytes of the unscaled value
		final ByteBuffer buffer = ByteBuffer.allocate(4 + (unscaledValue.bitLength() / 8 + 1));
		buffer.putInt(scale);
		// toByteArray returns bitLength/8+1 bytes, exactly the space allocated after the int; e.g.
		// 123 has bitLength 7 and takes 1 byte, while 128 has bitLength 8 and takes 2 bytes to
		// keep its sign bit.
		buffer.put(unscaledValue.toByteArray());
		return new ScalarValueBuffer(buffer);
	}

	private final MyReadOnlyMap identifierTypeDeclarations = new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(
			POSSREPCOMPONENTNAMES.STRING_I, TypeDeclaration.STRING)));
	private final MyReadOnlySet possrepImplementations;

	@Deprecated
	public DbmsScalednumberImplementation() {
		super("SCALEDNUMBER");
		// The possrep set holds this decimal-text possrep and a new MP possrep over the same
		// encoding.
		possrepImplementations = new MyReadOnlySet(new HashSet(Arrays.asList(new PossRepImplementation[] { this,
				new DbmsScalednumberImplementation_MP() })));
	}

	/**
	 * Parses text such as "-0.005" or "1.2E+3" through BigDecimal, then normalizes it; a parse
	 * failure is rethrown with a message naming the text and the SCALEDNUMBER type.
	 */
	private static ValueBuffer getValueBuffer(final String s) {
		try {
			return getValueBuffer(new BigDecimal(s));
		} catch (final NumberFormatException e) {
			throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
					new String[] { s, "SCALEDNUMBER" })); //$NON-NLS-1$
		}
	}

	@Override
	public ReadOnlyMap getComponentIdentifierTypeDeclarationsMap() {
		return identifierTypeDeclarations;
	}

	@Override
	public MyReadOnlyMap getComponentNameMap() {
		return MyPossrepImplementation
				.convertFromTypeDeclarationsMapToComponentNameMap(getComponentTypeDeclarationsMap());
	}

	@Override
	public ReadOnlyMap getComponentTypeDeclarationsMap() {
		return MyPossrepImplementation
				.convertFromIdentifierTypeDeclarationsMapToTypeDeclarationsMap(getComponentIdentifierTypeDeclarationsMap());
	}

	@Override
	public ValueBuffer getComponentValue(final String s, final ScalarValueBuffer v) {
		return getComponentValue(s, v, null);
	}

	@Override
	public ValueBuffer getComponentValue(final String s, final ValueBuffer v) {
		return getComponentValue(s, v, null);
	}

	/**
	 * The component name is not checked: every request returns the plain decimal text as a STRING
	 * value, e.g. "12.3" for a stored 123 with scale 1.
	 */
	@Override
	public ValueBuffer getComponentValue(final String s, final ValueBuffer v, final Heading h) {
		return DbmsStringImplementation.getValueBuffer(valueToExternalRepresentation(v, h));
	}

	@Override
	public MyReadOnlyMap getComponentValues(final ValueBuffer v, final Heading h) {
		return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry("STRING", //$NON-NLS-1$
				DbmsStringImplementation.getValueBuffer(valueToExternalRepresentation(v, h)))));
	}

	@Override
	public PossRepImplementation getDefaultPossrepImplementation() {
		return this;
	}

	@Override
	public int getEncodingLength() {
		// There is no fixed byte length, because the unscaled part grows with the value;
		// hasVariableLengthEncoding reports true instead.
		throw new UnsupportedOperationException();
	}

	@Override
	public MyReadOnlyMap getIdentifierComponentValues(final ValueBuffer v, final Heading h) {
		return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(
				POSSREPCOMPONENTNAMES.STRING_I, DbmsStringImplementation.getValueBuffer(valueToExternalRepresentation(v,
						h)))));
	}

	@Override
	public MyReadOnlySet getPossrepImplementations() {
		return possrepImplementations;
	}

	@Override
	public String getPossrepName() {
		return "SCALEDNUMBER"; //$NON-NLS-1$
	}

	@Override
	public boolean hasVariableLengthEncoding() {
		return true;
	}

	@Override
	public void readExternal(final ObjectInput in) {
		// Nothing to be done!
	}

	@Override
	public ValueBuffer valueFromComponentValues(final Map m) {
		// Reads the "STRING" entry as text and parses it as a decimal, so invalid text surfaces as
		// IllegalArgumentException from getValueBuffer(String).
		final String javaString = DbmsStringImplementation.getJavaString((ValueBuffer) m.get("STRING")); //$NON-NLS-1$
		return DbmsScalednumberImplementation.getValueBuffer(javaString);
	}

	@Override
	public ValueBuffer valueFromExternalRepresentation(final String s, final Heading h) {
		return getValueBuffer(s);
	}

	@Override
	public ValueBuffer valueFromIdentifierComponentValues(final Map map) {
		final String javaString = DbmsStringImplementation.getJavaString((ValueBuffer) map
				.get(TYPENAMES.STRING_I));
		return DbmsScalednumberImplementation.getValueBuffer(javaString);
	}

	@Override
	public String valueToEscapedExternalRepresentation(final ValueBuffer v, final Heading h) {
		// The plain form holds only digits, an optional leading minus and a point, so nothing
		// needs escaping and it is returned unchanged.
		return valueToExternalRepresentation(v, null);
	}

	@Override
	public String valueToEscapedExternalRepresentationVerbose(final ValueBuffer v, final Heading h) {
		return new StringBuilder("SCALEDNUMBER").append('(').append(valueToEscapedExternalRepresentation(v, h)).append(')').toString(); //$NON-NLS-1$
	}

	/**
	 * Supplies the zeros appended for negative scales, up to 18 characters at a time.
	 */
	private static StringBuffer zeroPadding = new StringBuffer("000000000000000000");

	@Override
	public String valueToExternalRepresentation(final ValueBuffer v, final Heading h) {
		final BigDecimal decimal = getJavaBigDecimal(v);

		final StringBuilder resCurrent = new StringBuilder(decimal.unscaledValue().toString());
		int addedZeros = 0;
		int remaining = decimal.scale();
		// A negative scale means trailing zeros must be appended
		while (remaining < 0) {
			// Taking at most 18 zeros per pass keeps each substring inside zeroPadding; e.g. scale
			// -20 appends 18 zeros and then 2.
			addedZeros = Math.min(-remaining, zeroPadding.length());
			resCurrent.append(zeroPadding.substring(0, addedZeros));
			remaining += addedZeros;
		}
		// For a positive scale, zeros are inserted after any minus sign until at least one digit
		// precedes the point; e.g. unscaled -5 with scale 3 grows to -0005, and inserting the
		// point 3 places from the end gives -0.005.
		if (remaining > 0) {
			final int digitsStart = decimal.signum() < 0 ? 1 : 0;
			while (resCurrent.length() - digitsStart <= remaining) {
				resCurrent.insert(digitsStart, '0');
			}
			resCurrent.insert(resCurrent.length() - remaining, '.');
		}
		return resCurrent.toString();
	}

	@Override
	public String valueToExternalRepresentationVerbose(final ValueBuffer v, final Heading h) {
		return new StringBuilder("SCALEDNUMBER").append('(').append(valueToExternalRepresentation(v, h)).append(')').toString(); //$NON-NLS-1$
	}

	@Override
	public void writeExternal(final ObjectOutput out) {
		// Nothing to be done!
	}

}
