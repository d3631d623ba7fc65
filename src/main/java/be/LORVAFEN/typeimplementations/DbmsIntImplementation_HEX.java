/*
 * Gives INT values a second possible representation: one string component holding the 32 bits in
 * uppercase hexadecimal. The int is read from and written to buffers through
 * DbmsIntImplementation, so this class keeps no value state. Every component, escaped and verbose
 * output is built from valueToExternalRepresentation. Every parse goes through
 * valueFromExternalRepresentation.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.ReadOnlyMap;

import java.util.Map;

/**
 * The possrep HEX of the built in type INT: POSSREP HEX { HEX STRING.}, the 32 bits of the int in
 * hexadecimal, so -1 is FFFFFFFF and 255 is FF.
 */
public final class DbmsIntImplementation_HEX implements PossRepImplementation_V0105 {

	private static final String POSSREP_NAME = POSSREPNAMES.HEX;

	/**
	 * The single component, keyed by its identifier. getComponentTypeDeclarationsMap and
	 * getComponentNameMap rebuild their maps from this entry on each call.
	 */
	private final MyReadOnlyMap componentIdentifierTypeDeclarations = new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.HEX_I, TypeDeclaration.STRING)));

	public DbmsIntImplementation_HEX() {
		super();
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
	 * The component name and the heading are both ignored, so for -1 any name yields the string
	 * value FFFFFFFF.
	 */
	@Override
	public ValueBuffer getComponentValue(String possrepComponentName, ValueBuffer buffer, Heading heading) {
		// HEX is the only component.
		return DbmsStringImplementation.getValueBuffer(this.valueToExternalRepresentation(buffer, null));
	}

	@Override
	public MyReadOnlyMap getComponentValues(ValueBuffer buffer, Heading heading) {
		// This map is keyed by the plain component name, which is the key valueFromComponentValues
		// reads; getIdentifierComponentValues uses the identifier instead.
		return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.HEX, DbmsStringImplementation
				.getValueBuffer(this.valueToExternalRepresentation(buffer, null)))));
	}

	@Override
	public MyReadOnlyMap getIdentifierComponentValues(ValueBuffer buffer, Heading heading) {
		return new MyReadOnlyMap(MyHashMap.createMap(new MyReadOnlyEntry(POSSREPCOMPONENTNAMES.HEX_I, DbmsStringImplementation
				.getValueBuffer(this.valueToExternalRepresentation(buffer, null)))));
	}

	@Override
	public String getPossrepName() {
		return POSSREP_NAME;
	}

	@Override
	public ValueBuffer valueFromComponentValues(Map componentValues) throws InvalidValueException {
		// The HEX entry's text goes through the same rules as a literal, so "ff" and "FF" both
		// give 255.
		return this.valueFromExternalRepresentation(DbmsStringImplementation.getJavaString((ValueBuffer) componentValues.get(POSSREPCOMPONENTNAMES.HEX)), null);
	}

	/**
	 * One to eight hexadecimal digits, in either letter case.
	 */
	@Override
	public ValueBuffer valueFromExternalRepresentation(String externalRepresentation, Heading heading) throws InvalidValueException {
		try {
			// Without this check, parseUnsignedInt would accept a leading plus, and more than
			// eight digits when the extra ones are leading zeros. A leading minus, an empty string
			// or a non-hex digit still fail inside parseUnsignedInt.
			if (externalRepresentation.length() > 8 || externalRepresentation.startsWith("+")) //$NON-NLS-1$
				throw new NumberFormatException(externalRepresentation);
			// Reading the digits as unsigned lets FFFFFFFF wrap to -1 and 80000000 to
			// Integer.MIN_VALUE, which inverts toHexString. "00ff" gives 255.
			return DbmsIntImplementation.getValueBuffer(Integer.parseUnsignedInt(externalRepresentation, 16));
		} catch (NumberFormatException exception) {
			// Every NumberFormatException, the two thrown above included, becomes an
			// InvalidValueException naming the text and INT.
			throw new InvalidValueException(MyMessageFormat.format(Messages.getString("TypeImplementation.Value"), //$NON-NLS-1$
					new String[] { externalRepresentation, "INT" }), exception); //$NON-NLS-1$
		}
	}

	@Override
	public ValueBuffer valueFromIdentifierComponentValues(Map identifierComponentValues) throws InvalidValueException {
		return this.valueFromExternalRepresentation(DbmsStringImplementation.getJavaString((ValueBuffer) identifierComponentValues
				.get(POSSREPCOMPONENTNAMES.HEX_I)), null);
	}

	@Override
	public String valueToEscapedExternalRepresentation(ValueBuffer buffer, Heading heading) {
		return this.valueToExternalRepresentation(buffer, null);
	}

	@Override
	public String valueToEscapedExternalRepresentationVerbose(ValueBuffer buffer, Heading heading) {
		// For 255 this builds INT, then the possrep name, then FF, each inner part wrapped in
		// parentheses.
		return new StringBuilder().append("INT").append('(').append(POSSREP_NAME).append('(') //$NON-NLS-1$
				.append(this.valueToEscapedExternalRepresentation(buffer, heading)).append(')').append(')').toString();
	}

	@Override
	public String valueToExternalRepresentation(ValueBuffer buffer, Heading heading) {
		// toHexString treats the int as unsigned and drops leading zeros, so 255 gives ff and -1
		// gives ffffffff. After uppercasing, valueFromExternalRepresentation reads FF and FFFFFFFF
		// back to the same ints.
		return Integer.toHexString(DbmsIntImplementation.getJavaInt(buffer)).toUpperCase();
	}

	@Override
	public String valueToExternalRepresentationVerbose(ValueBuffer buffer, Heading heading) {
		return new StringBuilder().append("INT").append('(').append(POSSREP_NAME).append('(') //$NON-NLS-1$
				.append(this.valueToExternalRepresentation(buffer, heading)).append(')').append(')').toString();
	}
}
