/*
 * Exposes a stored scaled number as two components: MAG, the unscaled BIGINT, and SCALE, an INT.
 * Both are read directly from the byte layout written by DbmsScalednumberImplementation, where
 * SCALE is the leading int and MAG is every byte after the first four. Building a value from
 * components or from text requires exactly the keys MAG and SCALE. The resulting BigDecimal passes
 * through DbmsScalednumberImplementation.getValueBuffer, which strips trailing zeros, so
 * components read back can differ from those supplied while denoting the same number. Text output
 * has the form SCALEDNUMBER(SCALE(s)MAG(m)).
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
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;
import be.LORVAFEN.util.ReadOnlyMap;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.nio.ByteBuffer;
import java.util.Map;

public final class DbmsScalednumberImplementation_MP implements PossRepImplementation_V0105 {

	/**
	 * Identifier-keyed declarations: MAG is looked up as the BIGINT type and SCALE uses the INT
	 * declaration.
	 */
	private final MyReadOnlyMap identifierTypeDeclarations = new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(
			POSSREPCOMPONENTNAMES.MAG_I, TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BIGINT_I)), new MyReadOnlyEntry(
			POSSREPCOMPONENTNAMES.SCALE_I, TypeDeclaration.INT)));
	/**
	 * Maps each component name to its type name; only its key set is used here, as the exact set
	 * of names a component map must have.
	 */
	private MyReadOnlyMap componentTypeNames;

	public DbmsScalednumberImplementation_MP() {
		componentTypeNames = new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry("MAG", "BIGINT"), new MyReadOnlyEntry("SCALE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"INT"))); //$NON-NLS-1$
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
	public ValueBuffer getComponentValue(final String name, final ScalarValueBuffer v) {
		return getComponentValue(name, v, null);
	}

	@Override
	public ValueBuffer getComponentValue(final String name, final ValueBuffer v) {
		return getComponentValue(name, v, null);
	}

	@Override
	public ValueBuffer getComponentValue(final String name, final ValueBuffer v, final Heading h) {
		// Names match regardless of case, so "mag" also selects MAG; any other name throws
		// IllegalArgumentException with the name as its message.
		switch (name.toUpperCase()) {
		case "MAG":
			// Skip the leading 4-byte scale
			final ByteBuffer byteBuffer = v.getByteBuffer().position(4);
			// The slice covers only the bytes after the scale, i.e. the unscaled value's two's
			// complement bytes, starting at index 0 of the new buffer.
			return new ScalarValueBuffer(byteBuffer.slice());
		case "SCALE":
			// SCALE is the int in the first four bytes, read at the position of the buffer that
			// getByteBuffer returns.
			final int scale = v.getByteBuffer().getInt();
			return DbmsIntImplementation.getValueBuffer(scale);
		default:
			throw new IllegalArgumentException(name);
		}
	}

	@Override
	public MyReadOnlyMap getComponentValues(final ValueBuffer v, final Heading h) {
		// Builds both entries from the same layout as getComponentValue: MAG from the bytes after
		// offset 4, and SCALE from a getInt on a separate getByteBuffer call.
		return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry("MAG", new ScalarValueBuffer(v
				.getByteBuffer().position(4).slice())), new MyReadOnlyEntry("SCALE", DbmsIntImplementation
				.getValueBuffer(v.getByteBuffer().getInt()))));
	}

	@Override
	public MyReadOnlyMap getIdentifierComponentValues(final ValueBuffer v, final Heading h) {
		// Same layout as getComponentValues, but keyed by the identifier names MAG_I and SCALE_I.
		return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.MAG_I,
				new ScalarValueBuffer(v.getByteBuffer().position(4).slice())), new MyReadOnlyEntry(
				POSSREPCOMPONENTNAMES.SCALE_I, DbmsIntImplementation.getValueBuffer(v.getByteBuffer().getInt()))));
	}

	@Override
	public String getPossrepName() {
		return "MP"; //$NON-NLS-1$
	}

	@Override
	public ValueBuffer valueFromComponentValues(final Map map) throws InvalidValueException {
		// The key sets must be equal, so both a missing key and an extra key are rejected. For
		// example, MAG 1200 with SCALE 2 is 12.00, which is stored as unscaled 12 with scale 0, so
		// reading it back gives MAG 12 and SCALE 0.
		if (map.keySet().equals(componentTypeNames.keySet())) {
			return DbmsScalednumberImplementation.getValueBuffer(new BigDecimal(DbmsBigintImplementation.getJavaBigInteger((ValueBuffer) map
					.get("MAG")), DbmsIntImplementation.getJavaInt((ValueBuffer) map.get("SCALE")),
					java.math.MathContext.UNLIMITED));
		}
		// The message lists the expected names, the type name and the map that was supplied.
		throw new InvalidValueException(MyMessageFormat.format(
				Messages.getString("TypeImplementation.ComponentMissing"), new String[] { componentTypeNames.keySet().toString(), //$NON-NLS-1$
						"SCALEDNUMBER", map.toString() })); //$NON-NLS-1$
	}

	@Override
	public ValueBuffer valueFromExternalRepresentation(final String s, final Heading h) throws InvalidValueException {
		Map map;
		try {
			// Each of the five parse failures of the bracketed text is rethrown as
			// InvalidValueException with the same message, keeping the parser's exception as its
			// cause.
			map = BracketParser.createMapFromEscapedString(s, false);
		} catch (final NoClosingBracketException e) {
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
					new String[] { s, "SCALEDNUMBER" }), e); //$NON-NLS-1$
		} catch (final InvalidEscapedCharacterException e) {
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
					new String[] { s, "SCALEDNUMBER" }), e); //$NON-NLS-1$
		} catch (final MissingEscapedCharacterException e) {
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
					new String[] { s, "SCALEDNUMBER" }), e); //$NON-NLS-1$
		} catch (final NoValueCorrespondingToNameException e) {
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
					new String[] { s, "SCALEDNUMBER" }), e); //$NON-NLS-1$
		} catch (final DuplicateNameException e) {
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
					new String[] { s, "SCALEDNUMBER" }), e); //$NON-NLS-1$
		}
		if (map.keySet().equals(componentTypeNames.keySet())) {
			// A malformed number is reported as InvalidValueException, like the parse failures above.
			try {
				// Component values arrive here as raw strings; new BigInteger rejects a
				// non-integer MAG with NumberFormatException, a subclass of
				// IllegalArgumentException, which the catch below turns into
				// InvalidValueException.
				return DbmsScalednumberImplementation.getValueBuffer(new BigDecimal(new BigInteger((String) map.get("MAG")),
						DbmsIntImplementation.getIntegerFromString((String) map.get("SCALE")), java.math.MathContext.UNLIMITED));
			} catch (final IllegalArgumentException e) {
				throw new InvalidValueException(MyMessageFormat.format(Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
						new String[] { s, "SCALEDNUMBER" }), e); //$NON-NLS-1$
			}
		}
		// Reached when the text parsed but its names are not exactly MAG and SCALE.
		throw new InvalidValueException(MyMessageFormat.format(
				Messages.getString("TypeImplementation.ComponentMissing"), new String[] { componentTypeNames.keySet().toString(), //$NON-NLS-1$
						"SCALEDNUMBER", s })); //$NON-NLS-1$
	}

	@Override
	public ValueBuffer valueFromIdentifierComponentValues(final Map map) throws InvalidValueException {
		if (map.keySet().equals(componentTypeNames.keySet())) {
			// Builds the value like valueFromComponentValues, decoding the BIGINT and INT buffers
			// and normalizing the result through getValueBuffer.
			return DbmsScalednumberImplementation.getValueBuffer(new BigDecimal(DbmsBigintImplementation.getJavaBigInteger((ValueBuffer) map
					.get(POSSREPCOMPONENTNAMES.MAG_I)), DbmsIntImplementation.getJavaInt((ValueBuffer) map
					.get(POSSREPCOMPONENTNAMES.SCALE_I)), java.math.MathContext.UNLIMITED));
		}
		throw new InvalidValueException(MyMessageFormat.format(
				Messages.getString("TypeImplementation.ComponentMissing"), new String[] { componentTypeNames.keySet().toString(), //$NON-NLS-1$
						"SCALEDNUMBER", map.toString() })); //$NON-NLS-1$
	}

	@Override
	public String valueToEscapedExternalRepresentation(final ValueBuffer v, final Heading h) {
		// The output holds only names, brackets, digits and minus signs, so the escaped form is
		// the plain one.
		return valueToExternalRepresentation(v, h);
	}

	@Override
	public String valueToEscapedExternalRepresentationVerbose(final ValueBuffer v, final Heading h) {
		return new StringBuilder("SCALEDNUMBER").append('(').append( //$NON-NLS-1$
				valueToEscapedExternalRepresentation(v, h)).append(')').toString();
	}

	@Override
	public String valueToExternalRepresentation(final ValueBuffer v, final Heading h) {
		// Uses the stored, already-normalized scale and unscaled value; e.g. 12.3 renders as
		// SCALEDNUMBER(SCALE(1)MAG(123)), and 1200 renders as SCALEDNUMBER(SCALE(-2)MAG(12)).
		final BigDecimal decimal = DbmsScalednumberImplementation.getJavaBigDecimal(v);

		return new StringBuilder("SCALEDNUMBER").append('(').append("SCALE"). //$NON-NLS-1$ //$NON-NLS-2$
				append('(').append(Integer.toString(decimal.scale())).append(')').append("MAG").append('(').append(decimal.unscaledValue().toString()).append(')').append(')').toString(); //$NON-NLS-1$
	}

	@Override
	public String valueToExternalRepresentationVerbose(final ValueBuffer v, final Heading h) {
		// The plain form already begins with SCALEDNUMBER, so this wraps it a second time, e.g.
		// SCALEDNUMBER(SCALEDNUMBER(SCALE(1)MAG(123))).
		return new StringBuilder("SCALEDNUMBER").append('(').append( //$NON-NLS-1$
				valueToExternalRepresentation(v, h)).append(')').toString();
	}

}
